/*
 * Starts three SDKs and replaces the process-wide uncaught-exception handler with one that writes
 * a crash log and then defers to the previous handler. In the main process only, it also
 * initialises the utility library and the message database and tracks MainActivity. onCreate runs
 * in every process the app starts, so the SDK setup and crash handler apply everywhere, while the
 * later block is gated on the process name. sInstance is assigned first, so getInstance returns
 * null only before onCreate.
 */
package com.obrivia.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obrivia.mobile.advert.TTAdManagerHolder;
import com.obrivia.mobile.advert.TencentUtil;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;

import iknow.android.utils.BaseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends Application {
    private static final String TAG = MyApplication.class.getName();
    public static MyApplication sInstance;
    /**
     * Set to true when a MainActivity is created and to false when one is destroyed; only the main
     * process maintains it.
     */
    public boolean mActivityExists = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // These run before the crash handler below is installed, so an exception thrown here goes
        // to the previous default handler.
        Init_Ad_csj();
        Init_Ad_tencent();
        Init_Ad_baidu();
        String curProcessName = Constants.getCurProcessName(this);
        Log.d(TAG, "MyApplication onCreate:" + curProcessName);
        //全局异常捕获

        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler captured just above is called on both paths, directly for debug
        // builds and after writing the log otherwise, so the platform's usual crash handling still
        // follows.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                //测试环境直接走系统处理逻辑，方便调试
                if (Constants.isApkInDebug(MyApplication.this)) {
                    defaultHandler.uncaughtException(t, e);
                    return;
                }
                long timestamp = System.currentTimeMillis();
                // File names have one-second resolution, so a second crash within the same second
                // deletes and replaces the earlier log.
                SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
                Date date = new Date(timestamp);
                String time = format.format(date);
                String processName = Constants.getCurProcessName(MyApplication.this);
                String ver = Constants.getAppVersion(MyApplication.this);
                String os = Constants.getOSInfo();
                int sdk = Constants.getAndroidOSVersion();
                String userID = UserManager.getUserID();

                //将错误日志写入应用目录
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                e.printStackTrace(printWriter);
                String stacktrace = writer.toString();

                String errormsg = "";
                errormsg += "ProcessName:" + processName + "\n";
                errormsg += "AppVersion:" + ver + "\n";
                errormsg += "SystemInfo:" + os + "\n";
                errormsg += "AndroidSDK:" + sdk + "\n";
                errormsg += "UserInfo:" + userID + "\n";
                errormsg += "\n--------------------------------------------------\n\n";
                errormsg += stacktrace;

                String dirPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "ErrorLog";
                File dir = new File(dirPath);
                dir.mkdirs();

                String filePath = dirPath + File.separator + time + ".log";
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }

                // Any failure while writing is swallowed so that the call to the previous handler
                // below is still reached.
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(errormsg.getBytes());
                    fos.close();

                } catch (Exception ignored) {
                }
                defaultHandler.uncaughtException(t, e);
            }
        });

        if(curProcessName.equals(getPackageName()) ) {
            BaseUtils.init(this);
            // Only the directory is wanted: the database file path is resolved, and its parent, or
            // an empty string if that throws, is passed to MsgManagerAsync2.initDB.
            File f = getDatabasePath(MediaManager.DB_NAME);
            String dbpath;
            try {
                dbpath = f.getParent();
            } catch (Exception e) {
                dbpath = "";
                e.printStackTrace();
            }

            MsgManagerAsync2.getInstance().initDB(dbpath,MyApplication.this);

            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    // An exact class comparison, so subclasses of MainActivity do not count.
                    if (activity.getClass().equals(MainActivity.class)) {
                        Log.d(TAG, "MainActivity Create");
                        mActivityExists = true;
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity.getClass().equals(MainActivity.class)) {
                        Log.d(TAG, "MainActivity Destroyed");
                        mActivityExists = false;
                    }
                }
            });
        }
    }

    //mdid初始化
    private void Init_Ad_baidu() {
        // Logs the result code of MdidSdkHelper.InitSdk; the listener logs getOAID only when a
        // supplier is delivered.
        Log.e("mdidsdk", "初始化"+MdidSdkHelper.InitSdk(getApplicationContext(), true,
                new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                        if (idSupplier != null) {
                            Log.e("oaid", "oaid=" + idSupplier.getOAID());
                        }
                    }
                }
        ));
    }

    private void Init_Ad_tencent() {
        config(this);
        TencentUtil.setAQueryImageUserAgent();
    }

    private void Init_Ad_csj() {
        TTAdManagerHolder.init(this);
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    /**
     * Registers the app ID with GDTADManager using the given context, then sets channel 999 and
     * enables the mediation tool through GlobalSetting.
     */
    void config(Context context) {
        GDTADManager.getInstance().initWith(context, "YOUR_GDT_APP_ID");
        GlobalSetting.setChannel(999);
        GlobalSetting.setEnableMediationTool(true);
    }
}
