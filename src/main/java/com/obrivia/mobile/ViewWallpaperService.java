/*
 * Runs a background service that watches screen and call events and opens LockScreenActivity to
 * play a lock-screen video. On Android O and later, onCreate first puts the service in the
 * foreground. It then registers ScreenReceiver for screen on, off and unlock, and CustomReceiver
 * for ACTION_VIEW_WALLPAPER messages. Screen-on and a call-ringing message both call
 * startWallpaper, which checks stored settings before launching the activity. On destruction the
 * service unregisters both receivers and starts itself again, and START_STICKY asks the system to
 * recreate it after it is killed.
 */
package com.obrivia.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.obrivia.mobile.service.CallListenerService;

import java.io.File;

public class ViewWallpaperService extends Service {

    /**
     * Broadcast action for call-state messages; KEY_MSG holds one of the VALUE_CALL_ strings, and
     * only VALUE_CALL_RINGING triggers anything.
     */
    public final static String ACTION_VIEW_WALLPAPER = "com.obrivia.mobile.action.view_wallpaper";
    public final static String KEY_MSG = "msg";
    public final static String VALUE_CALL_RINGING = "call_ringing";
    public final static String VALUE_CALL_ANSWER = "call_answer";
    public final static String VALUE_CALL_OFF = "call_off";
    public final static String KEY_NUMBER = "number";

    private static final String TAG = ViewWallpaperService.class.getName();
    private CustomReceiver mCustomReceiver;
    private ScreenReceiver mScreenReceiver;

    public ViewWallpaperService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new binder for each bind; its getService gives callers in the same process
        // direct access to this service.
        return new ViewWallpaperBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "ViewWallpaperService:onCreate()");

        // The channel and foreground notification are created only from Android O on; any failure
        // there is printed, and the receivers are still registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationChannel channel = new NotificationChannel("obrivia", "obrivia Service", NotificationManager.IMPORTANCE_LOW);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(getApplicationContext(), "obrivia")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setContentText("\u963f\u5657\u55b5\u58c1\u7eb8\u670d\u52a1\u6b63\u5728\u8fd0\u884c")
                        .build();
                // startForeground requires a non-zero notification id.
                startForeground(2, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mScreenReceiver = new ScreenReceiver();
        mScreenReceiver.registerScreenActionReceiver(this);
        mCustomReceiver = new CustomReceiver();
        mCustomReceiver.registerCustomReceiver(this);
    }

    @Override
    public void onDestroy() {
        mScreenReceiver.unRegisterScreenActionReceiver(this);
        mCustomReceiver.unregisterCustomReceiver(this);
        super.onDestroy();
        Log.d(TAG, "ViewWallpaperService:onDestroy()");
        // After unregistering, the service starts itself again. On O and later this goes through
        // startForegroundService, which requires onCreate to call startForeground again; below O
        // it also starts CallListenerService.
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(getApplicationContext(), ViewWallpaperService.class);
            startForegroundService(intent);
        } else {
            intent = new Intent(getApplicationContext(), ViewWallpaperService.class);
            startService(intent);
            intent = new Intent(getApplicationContext(), CallListenerService.class);
            startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "ViewWallpaperService:onStartCommand()");
        return Service.START_STICKY;
    }


    //界面启动函数
    private boolean startWallpaper() {
        // Returns false without launching anything when the lock-screen path is empty, the file
        // does not exist, or the lock-screen wallpaper flag is off. Otherwise it launches
        // LockScreenActivity and returns true, even if startActivity throws.
        VideoParam.loadParam(this);
        final String videoPath = VideoParam.getLockScreenVideoPath();
        boolean isMute = VideoParam.getIsMute();
        boolean isLockScreenWallpaper = VideoParam.getIsLockScreenVideoWallpaper();
        if (videoPath.isEmpty())
            return false;
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            return false;
        }
        if (!isLockScreenWallpaper)
            return false;
        Intent intent = new Intent(this, LockScreenActivity.class);
        //非Activity内启动Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * isRegisterReceiver makes a second register call a no-op.
     */
    class CustomReceiver extends BroadcastReceiver {
        private boolean isRegisterReceiver = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra(KEY_MSG);
            // Answer and call-off messages are accepted but do nothing.
            if (VALUE_CALL_RINGING.equals(msg)) {
                startWallpaper();
            } else if (VALUE_CALL_ANSWER.equals(msg)) {
            } else if (VALUE_CALL_OFF.equals(msg)) {
            }
        }

        public void registerCustomReceiver(Context context) {
            if (!isRegisterReceiver) {
                isRegisterReceiver = true;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_VIEW_WALLPAPER);
                context.registerReceiver(this, intentFilter);
            }
        }

        public void unregisterCustomReceiver(Context context) {
            if (isRegisterReceiver) {
                context.unregisterReceiver(this);
            }
        }
    }

    class ScreenReceiver extends BroadcastReceiver {
        private boolean isRegisterReceiver = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only screen-on launches the lock-screen activity; screen-off and unlock are just
            // logged.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                //开屏
                Log.d(TAG, "ACTION_SCREEN_ON");
                startWallpaper();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                //息屏
                Log.d(TAG, "ACTION_SCREEN_OFF");
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                //解锁
                Log.d(TAG, "ACTION_USER_PRESENT");
            }
        }

        public void registerScreenActionReceiver(Context context) {
            if (!isRegisterReceiver) {
                isRegisterReceiver = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                context.registerReceiver(this, filter);
            }
        }

        /**
         * Clearing the flag makes a second unregister call a no-op and lets
         * registerScreenActionReceiver register again.
         */
        public void unRegisterScreenActionReceiver(Context context) {
            if (isRegisterReceiver) {
                isRegisterReceiver = false;
                context.unregisterReceiver(this);
            }
        }
    }

    /**
     * Bound callers use getService to reach this service instance directly, which works only
     * within the same process.
     */
    public class ViewWallpaperBinder extends Binder {
        public ViewWallpaperService getService() {
            return ViewWallpaperService.this;
        }
    }
}
