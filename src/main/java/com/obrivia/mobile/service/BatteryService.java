/*
 * Shows a full-screen overlay with a charging animation and the battery percentage while the
 * device is on external power. onCreate registers a BatteryListener and builds the overlay view
 * once. The listener's power-connected callback calls show() and its power-disconnected callback
 * calls dismiss(). Both reuse the same view and LayoutParams, and hasShown keeps the view from
 * being added or removed twice. The back key, a tap on rl_all, unplugging, or destroying the
 * service removes the overlay.
 */
package com.obrivia.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrivia.mobile.R;
import com.obrivia.mobile.util.SpUtil;

public class BatteryService extends Service {
    private View batteryView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    /**
     * True only between addView in show() and removeView in dismiss(); each of those checks it
     * first, so WindowManager is never asked to add this view twice or remove it while detached.
     */
    private boolean hasShown;
    private ImageView iv_bg,iv_bg2;
    private TextView tv_dianliang,tv_dianliang2;
    private AnimationDrawable animationDrawable;
    private RelativeLayout rl_1,rl_2,rl_all;
    private BatteryListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initBatteryListener();
        // initBatteryView must finish before any power callback reaches show(), because show()
        // uses windowManager, params and the child views found here.
        initBatteryView();
    }

    /**
     * Only the power-connected and power-disconnected callbacks change the overlay; the
     * state-changed, low and okay callbacks only log.
     */
    private void initBatteryListener() {
        listener=new BatteryListener(this);
        listener.register(new BatteryListener.BatteryStateListener() {
            @Override
            public void onStateChanged() {
                Log.e("charge", "MainActivity --> onStateChanged--> ");
            }

            @Override
            public void onStateLow() {
                Log.e("charge", "MainActivity --> onStateLow--> ");
            }

            @Override
            public void onStateOkay() {
                Log.e("charge", "MainActivity --> onStateOkay--> ");
            }

            @Override
            public void onStatePowerConnected() {
                Log.e("charge", "MainActivity --> onStatePowerConnected--> ");
                show();
            }

            @Override
            public void onStatePowerDisconnected() {
                Log.e("charge", "MainActivity --> onStatePowerDisconnected--> ");
                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means no power callback can re-add the overlay after the dismiss()
        // below removes it.
        if (listener!=null){
            listener.unregister();
        }
        dismiss();
    }

    /**
     * Sets up the overlay window once: full screen, transparent, drawn over other apps and over
     * the lock screen, and keeping the display on while shown. The view is only attached later, by
     * show().
     */
    private void initBatteryView() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();

        // Overlay windows on API 26+ need TYPE_APPLICATION_OVERLAY; below that TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.flags|=WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // Focusable, so the back key reaches the overlay's dispatchKeyEvent; not touch-modal.
        params.flags|=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.flags|=WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSPARENT;
        // A back-key press removes the overlay but returns false, so the event is reported as not
        // handled.
        FrameLayout contentView = new FrameLayout(this){
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                {
                    dismiss();
                    return false;
                }
                else
                    return super.dispatchKeyEvent(event);
            }
        };
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because a root is passed, inflate attaches the layout to contentView and returns that
        // root, so batteryView is the FrameLayout whose dispatchKeyEvent handles back.
        batteryView = inflater.inflate(R.layout.view_battery, contentView);
        initView();
    }

    private void initView() {
        iv_bg = batteryView.findViewById(R.id.iv_bg);
        iv_bg2 = batteryView.findViewById(R.id.iv_bg2);

        tv_dianliang = batteryView.findViewById(R.id.tv_dianliang);
        tv_dianliang2 = batteryView.findViewById(R.id.tv_dianliang2);

        rl_1 = batteryView.findViewById(R.id.rl_1);
        rl_2 = batteryView.findViewById(R.id.rl_2);
        rl_all = batteryView.findViewById(R.id.rl_all);

        checkBattery();
    }

    /**
     * Starts the second style's frame animation and makes a tap on rl_all close the overlay; this
     * runs on every show(), replacing the earlier click listener.
     */
    private void Style_Two() {
        animationDrawable = (AnimationDrawable) iv_bg2.getBackground();
        animationDrawable.start();
        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void Style_One() {
        animationDrawable = (AnimationDrawable) iv_bg.getBackground();
        animationDrawable.start();
        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Passing a null receiver with the sticky ACTION_BATTERY_CHANGED filter returns the last
     * battery broadcast without registering anything. The percentage uses integer division, e.g.
     * level 3 and scale 4 give 75, and level 57 and scale 100 give 57.
     */
    private void checkBattery() {
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            int level = intent.getIntExtra("level", 0); // 获得当前电量
            int scale = intent.getIntExtra("scale", 100); // 获得最大电量
            int percentage = level * 100 / scale;
            tv_dianliang.setText(percentage+"");
            tv_dianliang2.setText(percentage+"");
        }
    }

    /**
     * Refreshes the percentage and reapplies the style on every call, even when the overlay is
     * already showing; only addView is skipped then. Any value of "charge_style_type" other than 1
     * selects style two.
     */
    private void show() {
        checkBattery();
        if (SpUtil.getInstance().getIntValue("charge_style_type")==1){
            rl_1.setVisibility(View.VISIBLE);
            iv_bg.setVisibility(View.VISIBLE);
            rl_2.setVisibility(View.GONE);
            iv_bg2.setVisibility(View.GONE);
            Style_One();
        }else{
            rl_2.setVisibility(View.VISIBLE);
            iv_bg2.setVisibility(View.VISIBLE);
            rl_1.setVisibility(View.GONE);
            iv_bg.setVisibility(View.GONE);
            Style_Two();
        }
        if (!hasShown){
            windowManager.addView(batteryView, params);
            hasShown = true;
        }
    }

    private void dismiss() {
        if (hasShown){
            windowManager.removeView(batteryView);
            hasShown = false;
        }
    }
}
