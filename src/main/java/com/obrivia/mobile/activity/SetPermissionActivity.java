/*
 * Shows one button for each of four grants (answering phone calls, reading contacts, being the
 * default dialer, drawing over other apps) and sets up all four again in onResume. Each button is
 * therefore recomputed whenever the screen returns from a system dialog or settings page. A button
 * whose grant is held is disabled, selected and given the granted label. A missing grant leaves
 * the button enabled with a click listener that starts the matching request or settings screen.
 * The result callbacks only delegate, so onResume is the one place state is read; isServiceRunning
 * is a standalone lookup by service class name.
 */
package com.obrivia.mobile.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.VideoEdit.utils.WindowUtil;

import java.lang.reflect.Field;
import java.util.Iterator;

public class SetPermissionActivity extends BaseActivity {
    /**
     * Request code sent with the READ_CONTACTS request; the ANSWER_PHONE_CALLS request uses the
     * literal 111 instead.
     */
    public static final int REQUEST_CODE_CONSTACTS_PERMISSION =3;
    public static final String LOCAL_CALL_SHOW_PATH = "local_call_show_path";
    private Button btn_sub;
    private Button btn_defaultphone_permission;
    private Button btn_constacts_permission;
    private Button btn_window_permission;
    private Button btn_phone_permission;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_permission;
    }

    @Override
    protected void initUI() {
        btn_defaultphone_permission = findViewById(R.id.btn_defaultphone_permission);
        btn_constacts_permission = findViewById(R.id.btn_constacts_permission);
        btn_window_permission = findViewById(R.id.btn_window_permission);
        btn_phone_permission = findViewById(R.id.btn_phone_permission);
        btn_sub = findViewById(R.id.btn_sub);

        btn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void loadData() {
        setTitle("需要授权");
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // A listener attached on an earlier resume stays on the button, but the granted branch
        // disables the button, so it cannot fire once the grant exists.
        super.onResume();
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS)!= PackageManager.PERMISSION_GRANTED){
            btn_phone_permission.setText("去开启");
            btn_phone_permission.setEnabled(true);
            btn_phone_permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Activity.requestPermissions needs API 23 or later; the outcome is seen on
                    // the next onResume.
                    SetPermissionActivity.this.requestPermissions(new String[]{Manifest.permission.ANSWER_PHONE_CALLS},111);
                }
            });
        }else{
            btn_phone_permission.setSelected(true);
            btn_phone_permission.setText("已开启");
            btn_phone_permission.setEnabled(false);
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED){
            btn_constacts_permission.setText("去开启");
            btn_constacts_permission.setEnabled(true);
            btn_constacts_permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetPermissionActivity.this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},REQUEST_CODE_CONSTACTS_PERMISSION);
                }
            });
        }else{
            btn_constacts_permission.setSelected(true);
            btn_constacts_permission.setText("已开启");
            btn_constacts_permission.setEnabled(false);
        }

        // Default-dialer status comes from WindowUtil; this branch mirrors the permission branches
        // above, with a different label when not held.
        if (WindowUtil.isDefaultPhoneCallApp(this)) {
            btn_defaultphone_permission.setEnabled(false);
            btn_defaultphone_permission.setText("已开启");
            btn_defaultphone_permission.setSelected(true);
        }else{
            btn_defaultphone_permission.setEnabled(true);
            btn_defaultphone_permission.setText("未开启");
            btn_defaultphone_permission.setSelected(false);
            btn_defaultphone_permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The listener is only attached in the branch that just cleared the
                        // selection, so on first click this normally asks the telecom service to
                        // make this package the default dialer; the settings branch runs only if
                        // something selected the button later.
                        if (!btn_defaultphone_permission.isSelected()) {
                            Intent intent=new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
                            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,getPackageName());
                            startActivity(intent);
                        }else{
                            // 打开默认电话应用设置界面
                            Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
                            startActivity(intent);
                        }
                    }else{
                        // Below API 23 there is no dialer-change intent, so the user is only told
                        // and the button is reset to its unselected state.
                        Toast.makeText(SetPermissionActivity.this,"Android 6.0 以上才支持修改默认电话应用！",Toast.LENGTH_LONG).show();
                        btn_defaultphone_permission.setText("未开启");
                        btn_defaultphone_permission.setSelected(false);
                    }
                }
            });

        }

        if (Settings.canDrawOverlays(this)) {
            btn_window_permission.setEnabled(false);
            btn_window_permission.setText("已开启");
            btn_window_permission.setSelected(true);
        }else{
            btn_window_permission.setEnabled(true);
            btn_window_permission.setText("未开启");
            btn_window_permission.setSelected(false);
            btn_window_permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Checked again at click time because the grant may have arrived after
                        // onResume; if it has, the button is switched to the granted look without
                        // leaving the screen.
                        if (!Settings.canDrawOverlays(SetPermissionActivity.this)) {

                            try {
                                // The action string is read reflectively from the static Settings
                                // field (hence get(null)); any failure here, including no activity
                                // to handle the intent, falls to the catch and a toast asking the
                                // user to enable it in overlay management.
                                Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                                Intent intent = new Intent(field.get(null).toString());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The package URI points the overlay settings screen at this app's
                                // own entry.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(SetPermissionActivity.this, "请在悬浮窗管理中打开权限", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            btn_window_permission.setEnabled(false);
                            btn_window_permission.setText("已开启");
                            btn_window_permission.setSelected(true);
                        }
                    }
                }
            });
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when any service reported by ActivityManager has exactly the given class name,
     * false when the manager is null or the list runs out. Since Android 8.0 getRunningServices
     * reports only the caller's own services.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        } else {
            Iterator<ActivityManager.RunningServiceInfo> iterator = manager.getRunningServices(Integer.MAX_VALUE).iterator();

            ActivityManager.RunningServiceInfo service;
            // Every pass first checks for a next element; the do-while ends with true on the first
            // class-name match.
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                service = iterator.next();
            } while(!serviceClass.getName().equals(service.service.getClassName()));

            return true;
        }
    }
}
