/*
 * Previews one of two animated charging styles, chosen by the sort value of the recordsBean extra,
 * and lets the user apply it. loadData reveals the matching layout and starts its frame animation.
 * initUI wires the apply button and shows the current battery percentage. Applying needs the
 * draw-over-other-apps permission. With it, the style number is saved to preferences,
 * BatteryService is started and the screen closes; without it, the system permission screen is
 * opened.
 */
package com.obrivia.mobile.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.bean.AssemblyStyleBean;
import com.obrivia.mobile.service.BatteryService;
import com.obrivia.mobile.util.CommonHttp;
import com.obrivia.mobile.util.DateUtils;
import com.obrivia.mobile.util.SpUtil;
import com.obrivia.mobile.util.ToastUtil;
import com.obrivia.mobile.util.YouMengUtil;

import java.lang.reflect.Field;

/**
 * 充电动画播放
 */
public class PreChargeActivity extends BaseActivity {


    private ImageView iv_bg,iv_bg2;
    private TextView tv_dianliang,tv_dianliang2;  //电量
    private Button btn_apply;
    private RelativeLayout rl_1,rl_2;


    /**
     * Holds whichever style's animation was started in loadData so that onDestroy can stop it.
     */
    private AnimationDrawable animationDrawable;


    /**
     * Set in loadData and read by the apply click handler; its sort decides both the visible style
     * and the stored style number.
     */
    private AssemblyStyleBean.RecordsBean recordsBean;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pre_charge;
    }

    @Override
    protected void initUI() {
        iv_bg=findViewById(R.id.iv_bg);
        iv_bg2=findViewById(R.id.iv_bg2);
        tv_dianliang=findViewById(R.id.tv_dianliang);
        tv_dianliang2=findViewById(R.id.tv_dianliang2);
        btn_apply=findViewById(R.id.btn_apply);
        rl_1=findViewById(R.id.rl_1);
        rl_2=findViewById(R.id.rl_2);

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applying proceeds only once the app may draw overlays; otherwise the else branch
                // sends the user to grant that permission.
                if(Settings.canDrawOverlays(PreChargeActivity.this)){
                    if(recordsBean.getSort()==1){
                        // For style 1, the key passed to isTodayFirst is the same key the isSure
                        // callback later stamps with the current time. This path therefore goes
                        // through CommonHttp.UseZujianAd and records that time before saving the
                        // style.
                        if(DateUtils.isTodayFirst("toast_charge_first")){
                            CommonHttp.UseZujianAd(PreChargeActivity.this, new CommonHttp.OnCommonHttpListener() {
                                @Override
                                public void isSure() {
                                    // Stored as a millisecond timestamp string.
                                    SpUtil.getInstance().setStringValue("toast_charge_first",System.currentTimeMillis()+"");
                                    // The style number is saved before BatteryService is started;
                                    // a toast, an analytics event and finish then complete the
                                    // apply.
                                    SpUtil.getInstance().setIntValue("charge_style_type",recordsBean.getSort()); //选择风格1。
                                    startService(new Intent(PreChargeActivity.this, BatteryService.class));
                                    ToastUtil.show("应用成功");
                                    YouMengUtil.SendDataCollection(PreChargeActivity.this,"ChargeApply_Click");  //充电锁-应用 埋点
                                    finish();
                                }

                                @Override
                                public void NoVip() {

                                }
                            });
                        }else{
                            // Runs the same apply steps as the callback, directly, without going
                            // through UseZujianAd.
                            SpUtil.getInstance().setIntValue("charge_style_type",recordsBean.getSort()); //选择风格1。
                            startService(new Intent(PreChargeActivity.this, BatteryService.class));
                            ToastUtil.show("应用成功");
                            YouMengUtil.SendDataCollection(PreChargeActivity.this,"ChargeApply_Click");  //充电锁-应用 埋点
                            finish();
                        }
                    }else if(recordsBean.getSort()==2){
                        // Style 2 repeats the style 1 flow with its own key, so each style is
                        // tracked separately.
                        if(DateUtils.isTodayFirst("toast_charge2_first")){
                            CommonHttp.UseZujianAd(PreChargeActivity.this, new CommonHttp.OnCommonHttpListener() {
                                @Override
                                public void isSure() {
                                    SpUtil.getInstance().setStringValue("toast_charge2_first",System.currentTimeMillis()+"");
                                    SpUtil.getInstance().setIntValue("charge_style_type",recordsBean.getSort()); //选择风格2。
                                    startService(new Intent(PreChargeActivity.this, BatteryService.class));
                                    ToastUtil.show("应用成功");
                                    YouMengUtil.SendDataCollection(PreChargeActivity.this,"ChargeApply_Click");  //充电锁-应用 埋点
                                    finish();
                                }

                                @Override
                                public void NoVip() {

                                }
                            });
                        }else{
                            SpUtil.getInstance().setIntValue("charge_style_type",recordsBean.getSort()); //选择风格2。
                            startService(new Intent(PreChargeActivity.this, BatteryService.class));
                            ToastUtil.show("应用成功");
                            YouMengUtil.SendDataCollection(PreChargeActivity.this,"ChargeApply_Click");  //充电锁-应用 埋点
                            finish();
                        }
                    }
                }else{
                    //若没有权限，提示获取.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(PreChargeActivity.this)) {
                            try {
                                // The intent action is read from the Settings constant by
                                // reflection. If the lookup or the settings launch throws, the
                                // catch asks the user to enable the permission by hand.
                                Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

                                Intent intent = new Intent(field.get(null).toString());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The package URI points the settings screen at this app's own
                                // entry.
                                intent.setData(Uri.parse("package:" + PreChargeActivity.this.getPackageName()));
                                startActivity(intent);
                            } catch (Exception e) {

                                Toast.makeText(PreChargeActivity.this, "请在悬浮窗管理中打开权限", Toast.LENGTH_LONG).show();

                            }
                        }
                    }

                }
            }
        });

        // Reads the battery once when the screen is set up; the numbers are not refreshed while
        // the preview stays open.
        checkBattery(); //查询充电电量
    }

    @Override
    protected void loadData() {
        recordsBean=(AssemblyStyleBean.RecordsBean)getIntent().getSerializableExtra("recordsBean");
        // Any sort other than 1 is displayed as style two.
        if(recordsBean.getSort()==1){ //风格一
            rl_1.setVisibility(View.VISIBLE);
            iv_bg.setVisibility(View.VISIBLE);
            Style_One();
        }else{
            rl_2.setVisibility(View.VISIBLE);
            iv_bg2.setVisibility(View.VISIBLE);
            Style_Two();
        }
    }

    private void Style_One(){
        // The cast requires the view's background, as set by the layout, to be an
        // AnimationDrawable.
        animationDrawable = (AnimationDrawable) iv_bg.getBackground();
        animationDrawable.start();
    }

    private void Style_Two(){
        animationDrawable = (AnimationDrawable) iv_bg2.getBackground();
        animationDrawable.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the frame animation only if one was started and is still running.
        if(animationDrawable!=null && animationDrawable.isRunning()){
            animationDrawable.stop();
        }
    }

    private void checkBattery(){
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything, so there is nothing to unregister.
        Intent batteryInfoIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if(batteryInfoIntent != null){
            int level = batteryInfoIntent.getIntExtra("level", 0);
            int scale = batteryInfoIntent.getIntExtra("scale", 100);
            // Scales the raw level to a percentage: level 45 with scale 50 gives 4500 / 50 = 90.
            // Multiplying first keeps integer division from truncating the result to 0.
            int percentage = (level * 100) / scale;
            tv_dianliang.setText(percentage+"");
            tv_dianliang2.setText(percentage+"");
        }
    }

}
