/*
 * Hosts the app's bundled HTML interface in a WebView and connects it to native features: media
 * picking, video trimming, download dialogs, analytics and splash ads. onCreate resolves the
 * channel and version, prepares storage paths and managers, registers WebInterface on the page as
 * "Upupoo", and queues delayed messages for mHandler. mHandler is the hub: it runs integer-coded
 * messages on the main thread, so page-driven work reaches views there. About three seconds after
 * start, CancelStartpage reveals the page and either skips ads or loads one splash ad. Picker
 * results pass through onActivityResult and parseMedia: images return to the page through CallJS
 * and videos open VideoTrimmerActivity.
 */
package com.obrivia.mobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.obrivia.mobile.VideoEdit.UCenterDialog;
import com.obrivia.mobile.VideoEdit.VideoTrimmerActivity;
import com.obrivia.mobile.VideoEdit.utils.StorageUtil;
import com.obrivia.mobile.advert.TTAdManagerHolder;
import com.obrivia.mobile.guiidpage.GuidePagerAdapter;
import com.obrivia.mobile.guiidpage.StartImageView;
import com.obrivia.mobile.httpapi.RequestUtils;
import com.obrivia.mobile.httpapi.apiutils.MyObserver;
import com.obrivia.mobile.imagechooser.MediaTools;
import com.obrivia.mobile.imagechooser.ThumbUtil;
import com.obrivia.mobile.imagechooser.VideoLoadTask;
import com.obrivia.mobile.micro_wallpaper.ForegroundManager;
import com.obrivia.mobile.oss.OssUploader;
import com.obrivia.mobile.qqapi.QQApiUtils;
import com.obrivia.mobile.qqapi.QQShareListener;
import com.obrivia.mobile.service.CallListenerService;
import com.obrivia.mobile.util.CommonHttp;
import com.obrivia.mobile.util.SpUtil;
import com.obrivia.mobile.util.ToastUtil;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashLpCloseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.analytics.type.ReportPolicy;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.upupoo.cropper.CropImage;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity {

    /**
     * Only this base page is loaded directly; the tab pages below are hash routes inside the same
     * HTML file, so switching tabs never leaves this document.
     */
    final String mUrl="file:///android_asset/upupoo.html";
    WebView mWebView;
    WebInterface mWebInterFace;
    /**
     * Requested together with request code 100 whenever at least one of them is missing;
     * EasyPermissions.hasPermissions returns false if any single entry is not granted.
     */
    private String[] mPerms = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Storage-only subset that setMediaDir checks before probing external storage, so the probe
     * runs only while both read and write are granted.
     */
    private String[] mPermsStorage = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private SplashAd splashAd;
    private FrameLayout mSplashContainer;

    /**
     * H5页面地址
     */
    String mUrlHome = "file:///android_asset/upupoo.html#/home";
    /**
     * onBackPressed compares WebView.getUrl() against these exact strings, hash included, so a tab
     * URL with an extra query or trailing slash counts as an inner page and goes back through the
     * page instead of exiting.
     */
    String mUrlLook = "file:///android_asset/upupoo.html#/look";
    String mUrlLocal= "file:///android_asset/upupoo.html#/location";
    String mUrlUser="file:///android_asset/upupoo.html#/user";


    /**
     * Time in milliseconds of the last "press again to exit" back press. Starting at 0 makes the
     * first press always exceed the 2000 ms window.
     */
    private long mExitTime=0;
    /**
     * True only on the launch that found the first-start preference at 0; CancelStartpage reads it
     * to decide whether to show the guide pager.
     */
    boolean mFirstStartup=false;
    StartImageView mStartpage;
    ViewPager  mGuidepage;

    // 获取选择照片code
    private static int REQUEST_SYSTEM_PIC = 1001;
    /**
     * Both picker request codes pick the branch in onActivityResult and in both parseMedia
     * overloads; the trimmer uses request code 1, which is distinct from both.
     */
    private static int REQUEST_SYSTEM_VIDEO = 1002;

    /**
     * Created in onCreate from TTAdManagerHolder and used only by Ad_csj.
     */
    private TTAdNative mTTAdNative;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets content draw behind a transparent status bar. Clearing the translucent flag and
        // adding the bar-background flag are both needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // The analytics instance must exist before any handler message reaches SendDataCollection,
        // which dereferences mHiAnalytics without a null check.
        HiAnalyticsTools.enableLog();
        mHiAnalytics = HiAnalytics.getInstance(this.getApplicationContext());
        Set<ReportPolicy> set = new HashSet<>();
        set.add(ReportPolicy.ON_APP_LAUNCH_POLICY);
        mHiAnalytics.setReportPolicies(set);
        setContentView(R.layout.activity_main);
        // mStartpage must be bound before the request below because its success callback loads
        // into it. If the request fails, the view keeps the image set in the layout; if Glide
        // fails on the returned URL, the error drawable is shown instead.
        mStartpage=findViewById(R.id.startpage);
        //获取开屏页图片地址
        RequestUtils.getLoading(this,new MyObserver<String>(this) {
            @Override
            public void onSuccess(String imageUrl) {
                RequestOptions options = new RequestOptions();
                options.error(R.drawable.start);
                Glide.with(MainActivity.this).load(imageUrl).apply(options).into(mStartpage);
            }

            @Override
            public void onFalied(Throwable e, String errormsg) {

            }
        });

        //穿山甲广告
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

        // Reads the "channel" meta-data and the version name. If the meta-data bundle or the key
        // is missing, the null dereference lands in the catch, which resets both values to the
        // defaults. For example, a missing channel key leaves Channel "official" and VersionId
        // "1.0.0" even though the version name was never read.
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            if(packageManager!=null) {
                Constants.Channel = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("channel");
                if(Constants.Channel.isEmpty())
                {
                    Constants.Channel = "official";
                }
                Constants.VersionId = packageManager.getPackageInfo(getPackageName(), 0).versionName;
                if(Constants.VersionId.isEmpty())
                {
                    Constants.VersionId = "1.0.0";
                }
            }
        } catch (Exception e) {
            Constants.Channel = "official";
            Constants.VersionId =  "1.0.0";
        }

        // Storage paths are set early so later managers can use them; this runs again from
        // OnPermissionGrantedStorage after the permission dialog returns.
        setMediaDir();
        Constants.FileDirPath = getFilesDir().getAbsolutePath();
        // The in-app update check runs only for the "official" channel, which also covers builds
        // where the channel lookup failed and fell back to that value.
        if (Constants.Channel.equals("official")) {
            UpdateManager manager = new UpdateManager(this, false);
            manager.checkUpdateInfo();
        }

        // The request is asynchronous, so the rest of onCreate continues before any answer; the
        // result arrives in onRequestPermissionsResult.
        if(!EasyPermissions.hasPermissions(this, mPerms)) {
            EasyPermissions.requestPermissions(this, "为了正确的设置壁纸，需要您允许以下权限", 100, mPerms);
        }

        // Both files sit under the internal files directory, so FileDirPath must be assigned
        // before these calls.
        AppConfig.init(Constants.FileDirPath + File.separator + "config.json");
        UserManager.Init(Constants.FileDirPath + File.separator + "UserInfo");

        File dbFile = getDatabasePath("wallpaper.db");
        MediaManager.getInstance().Init(dbFile.getAbsolutePath(), this);

        ForegroundManager.getInstance().init(this);

        // 停止极光推送
        JPushInterface.stopPush(this);

        // 获取屏幕的宽度
        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Width and height in pixels are stored globally for other code to size content.
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        Constants.ScreenWidth = outMetrics.widthPixels;
        Constants.ScreenHeight = outMetrics.heightPixels;

        // oss
        OssUploader.getInstance().init(this.getApplicationContext());
        // upload dump
        File error = new File(getFilesDir() + File.separator + "ErrorLog");
        // listFiles returns null when ErrorLog does not exist, hence the null check. Each regular
        // file is handed to the uploader; subdirectories are skipped, and nothing here removes the
        // files.
        File[] errorLogs = error.listFiles();
        if (errorLogs != null && errorLogs.length > 0) {
            for (int i = 0; i < errorLogs.length; i++) {
                if (!errorLogs[i].isDirectory()) {
                    OssUploader.getInstance().uploadDump(errorLogs[i].getAbsolutePath());
                }
            }
        }

        // Umeng is initialised with the resolved channel, so this must follow the channel lookup
        // above.
        UMConfigure.init(this, Constants.UMENG_APP_KEY,Constants.Channel,UMConfigure.DEVICE_TYPE_PHONE, null);
        // 选用手动页面采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        //设置可以在子进程中统计页面
        UMConfigure.setProcessEvent(true);

        mWebView = findViewById(R.id.web_view);
        mSplashContainer = findViewById(R.id.splash_container);
        // Bundled asset URLs load inside the WebView, and any other URL is handed to an
        // ACTION_VIEW intent. Returning true in both cases means the WebView never navigates to
        // outside pages by itself; if no app can handle the intent, the exception is printed and
        // nothing opens.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                } else {
                    // Pages outside the app open in the browser, away from the page's bridge.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){


            // Confirms every alert() at once without a dialog, so page scripts waiting on an alert
            // resume immediately and the user sees nothing.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            // Supplies the poster shown before a video element plays: the app's own image first,
            // then the platform default if decoding throws.
            @Override
            public Bitmap getDefaultVideoPoster() {
                try {
                    return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.video_poster);
                } catch (Exception e) {
                    try {
                        return super.getDefaultVideoPoster();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return Bitmap.createBitmap(0, 0, Bitmap.Config.ARGB_8888);
                    }
                }
            }
        });
       // JavaScript is required for the Upupoo bridge. The file-access flags let the asset page
       // read other file URLs, including local media paths the native side sends it, and DOM
       // storage keeps the page's local state.
       WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Lets the page start media playback without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);


        // WebInterface is initialised with this activity before it is exposed. It must be added
        // before loadUrl, because a JavaScript interface becomes visible to a page only from the
        // next load.
        WebInterface.getInstance().init(this);
        mWebInterFace=WebInterface.getInstance();
        mWebView.addJavascriptInterface(mWebInterFace, "Upupoo");

         mWebView.loadUrl(mUrl);

        // The guide pager is always given its adapter, but it is only made visible on first start,
        // in CancelStartpage.
        mGuidepage=findViewById(R.id.viewpager);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(this);
        mGuidepage.setAdapter(pagerAdapter);


        // On the first launch the stored value is 0: it is set to 1 with commit, which writes
        // synchronously, and mFirstStartup is raised. Every later launch reads 1 and skips the
        // guide.
        SharedPreferences settings = getSharedPreferences("upupoo.mobile.startup", Context.MODE_PRIVATE);
        int startup= settings.getInt("upupoomobilefirst", 0);
        if(startup==0)
        {
               SharedPreferences.Editor editor = settings.edit();
               editor.putInt("upupoomobilefirst", 1);
               editor.commit();
               mFirstStartup=true;
               Log.d("UPUPOOAPP", " upupoo mobile first starts up, do shared");
        }



        // Code 259 reaches mHandler after 3000 ms and triggers CancelStartpage. The start image
        // therefore stays up for about three seconds whatever the page's load state.
        Message timermsg = new Message();
        timermsg.what = 259;
        mHandler.sendMessageDelayed(timermsg,3000);

        Message uploadMsg = new Message();
        uploadMsg.what = 2457;
        mHandler.sendMessageDelayed(uploadMsg,5000);

        // Cleared at each onCreate, so the cache directory does not carry files between launches.
        StorageUtil.clearCacheDir(this);

        // setSystemUiVisibility replaces the whole flag set, so from here on LAYOUT_STABLE from
        // the first call no longer applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        Constants.SetStatusBarFontColor(this,true);

        // Both services are started from the application context on every onCreate; starting a
        // service that is already running only delivers another start command to it.
        startService(new Intent(getApplicationContext(), ViewWallpaperService.class));
        startService(new Intent(getApplicationContext(), CallListenerService.class));
    }

    private HiAnalyticsInstance mHiAnalytics;

    /**
     * Back is ignored while Constants.isWebBusy is set. On one of the five top-level URLs, two
     * presses within 2000 ms exit. For example, a press at 10000 ms with mExitTime 0 shows the
     * toast and stores 10000; a press at 11500 ms finishes the activity, but one at 12500 ms (gap
     * 2500) only shows the toast again.
     */
    @Override
    public void onBackPressed() {

        if(Constants.isWebBusy==true)
           return;

        // getUrl can return null before the first page has loaded; mapping it to an empty string
        // sends that case to the page-back branch instead of throwing.
        String webUrl =mWebView.getUrl();
        String currentUrl="";
        if(webUrl!=null)
           currentUrl=webUrl;

        if(currentUrl.equals(mUrlHome)||currentUrl.equals(mUrlLook)||currentUrl.equals(mUrlLocal)||
                currentUrl.equals(mUrlUser)||currentUrl.equals("file:///android_asset/test.html"))
        {

            if ((System.currentTimeMillis()-mExitTime)>2000)
            {
                Toast.makeText(MainActivity.this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
                mExitTime=System.currentTimeMillis();

            } else  {
                finish();
                if (mWebView != null) {
                    mWebView.loadUrl("");
                }

            }
        }
        else
        {
            // The WebView's own history is not used: the page is asked to go back by calling its
            // goBack and then its onGoBack function, in that order.
            mWebInterFace.CallJS("goBack","",null);
            mWebInterFace.CallJS("onGoBack","",null);
        }
    }

    /**
     * Public exit path matching the second back press, for callers outside this class.
     */
    public void QuitApp()
    {
        finish();
        if (mWebView != null) {
            mWebView.loadUrl("");
        }
    }

    /**
     * Created during activity construction on the main thread, so every case runs on the UI
     * thread. Work that touches views or the WebView, such as evaluateJavascript, is posted here
     * when triggered from another thread. JavascriptInterface methods, for example, run off the UI
     * thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // 定时关闭启动页
                case 259:
                    CancelStartpage();
                    Log.d("UPUPOOAPP", "timer to cancel start page");
                    break;

                // 引导页进入应用
                case 262:
                    // Case 262 hides the guide pager and records the click event on both analytics
                    // services.
                    mGuidepage.setVisibility(View.GONE);
                    SendDataCollection("StartLeadP3In_Click");
                    break;

                // 打开系统相册选择图片或视频
                case 265:
                    {
                        Intent intent;
                        try {
                            String mimetype = (String) msg.obj;
                            if (mimetype.equals("image/*")) {
                                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("image/*");
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(intent, REQUEST_SYSTEM_PIC);
                                } else {
                                    Toast.makeText(MainActivity.this, "无法打开相册", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("video/*");
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(intent, REQUEST_SYSTEM_VIDEO);
                                } else {
                                    Toast.makeText(MainActivity.this, "无法打开相册", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // 在H5中执行JS
                case 260:
                    try {
                        // Case 260 runs the script string in the page; evaluateJavascript must be
                        // called on the UI thread, which this handler provides. The result
                        // callback is null, so return values are dropped.
                        String js = (String) msg.obj;
                        Log.d("WebInterface","App==>H5" + msg.obj);
                        mWebView.evaluateJavascript(js, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 数据统计
                case 261:
                    SendDataCollection((String) msg.obj);
                    break;
                // 处理H5发来的命令
                case 263:
                    // Case 263 passes the command string through to WebInterface.OnJsCmd, now on
                    // the main thread.
                    String cmd = (String) msg.obj;
                    WebInterface.getInstance().OnJsCmd(cmd);
                    break;
                // 编辑视频
                case 272:{
                    String path = (String) msg.obj;
                    startEditVideo(path);
                    break;
                }
                // 显示下载等待框
                case 273:{
                    // Case 273 shows the download wait dialog and stores it in m_waitdialog; the
                    // dialog's tip click cancels the download through WebInterface.
                    m_waitdialog = UCenterDialog.getInstance().buildDownloadWait(MainActivity.this, new UCenterDialog.OnTipClickListener() {
                        @Override
                        public void onTipClick() {
                            WebInterface.getInstance().cancelDownloadPCWallpaper();
                        }
                    });
                    m_waitdialog.show();
                    break;
                }
                // 下载进度
                case 274:
                {
                    // Case 274 expects msg.obj to be an Integer progress value. Progress that
                    // arrives before case 273 or after case 275 is dropped by the null check.
                    int per = (int) msg.obj;
                    if (m_waitdialog != null)
                    {
                        m_waitdialog.onProgress(per);
                    }
                    break;
                }
                // 关闭下载等待框
                case 275:
                {
                    // Dismissing and clearing the field makes any later progress message a no-op
                    // until a new dialog is built.
                    if (m_waitdialog != null)
                    {
                        m_waitdialog.dismiss();
                        m_waitdialog = null;
                    }
                }
            }
        }
    };

    /**
     * Non-null only between the show and close messages.
     */
    private UCenterDialog.DownloadWaitDialog m_waitdialog = null;
    /**
     * Runs once from message 259. A logged-in user is first checked for VIP status: the isSure
     * callback skips the splash ad and goes straight to QueryShowAdv, while NoVip and users who
     * are not logged in load a splash ad.
     */
    public void CancelStartpage()
    {
        mStartpage.fadeOutAndHideImage();
        mWebView.setVisibility(View.VISIBLE);
        if(mFirstStartup)
        {
            mGuidepage.setVisibility(View.VISIBLE);
        }
        //广告
        if(SpUtil.getInstance().getBooleanValue("user_is_login")){
            CommonHttp.isVip(this, new CommonHttp.OnCommonHttpListener() {
                @Override
                public void isSure() {
                    WebInterface.getInstance().QueryShowAdv();
                }

                @Override
                public void NoVip() {
                    loadSplashAd();
                }
            });
        }
        else {
            loadSplashAd();
        }
    }

    /**
     * The container is shown before the ad type is known. The server's answer picks one provider:
     * 1, 2 or 3. For any other value, or a failed request, no ad is loaded and GoneSplashAd is not
     * called from this method.
     */
    private void loadSplashAd() {
        Log.e("MainActivity", "LoadAds");
        mSplashContainer.setVisibility(View.VISIBLE);
        RequestUtils.getAdType_splash(this, new MyObserver<Integer>(this) {
            @Override
            public void onSuccess(Integer adType) {
                switch (adType) {
                    case 1:
                        Ad_csj();
                        break;
                    case 2:
                        Ad_tencent();
                        break;
                    case 3:
                        Ad_baidu();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFalied(Throwable e, String errormsg) {
            }

        });
    }

    /**
     * Constructing SplashAd both loads the ad and shows it in mSplashContainer. Landing-page
     * close, dismissal and failure each route to GoneSplashAd. onADLoaded reads extra data through
     * the splashAd field, which holds the object this constructor returns.
     */
    private void Ad_baidu() {
        SplashLpCloseListener listener = new SplashLpCloseListener() {
            @Override
            public void onLpClosed() {
                Log.i("RSplashActivity", "lp页面关闭");
                GoneSplashAd();
            }

            @Override
            public void onAdDismissed() {
                Log.i("RSplashActivity", "onAdDismissed");
                GoneSplashAd();
            }

            @Override
            public void onADLoaded() {
                Log.i("RSplashActivity", "onADLoaded");
                JSONObject jsonObject = splashAd.getExtData();
                Log.i("ext_data", jsonObject.toString());
            }

            @Override
            public void onAdFailed(String failReason) {
                Log.i("RSplashActivity", failReason);
                GoneSplashAd();
            }

            @Override
            public void onAdPresent() {
                Log.i("RSplashActivity", "onAdPresent");
            }

            @Override
            public void onAdClick() {
                Log.i("RSplashActivity", "onAdClick");
            }
        };

        splashAd = new SplashAd(this, mSplashContainer, listener, "BAIDU_SPLASH_AD_ID", true,
                null, 4200, true, true);
    }

    /**
     * Only dismissal and the no-ad case hide the container here; the other callbacks are left
     * empty.
     */
    private void Ad_tencent() {
        fetchSplashAD(this, mSplashContainer,
                "GDT_SPLASH_POS_ID",
                new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        GoneSplashAd();
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        GoneSplashAd();

                    }

                    @Override
                    public void onADPresent() {
                        //有广告得到展现

                    }

                    @Override
                    public void onADClicked() {
                        //点击事件
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                        //倒计时返回
                    }

                    @Override
                    public void onADExposure() {
                        //曝光
                    }

                    @Override
                    public void onADLoaded(long expireTimestamp) {
                        //广告加载成功

                    }

                },
                0);
    }

    /**
     * 拉取开屏广告
     *
     * @param activity       展示广告的Activity
     * @param container      展示广告的容器
     * @param posId          广告位ID
     * @param listener       广告状态监听器
     * @param fetchDelay     拉取广告的超时时长
     */
    private void fetchSplashAD(Activity activity, ViewGroup container, String posId, SplashADListener listener, int fetchDelay) {
        // The SplashAD object is kept in a field so it stays referenced while the ad is on screen.
        splashAD = new SplashAD(activity, posId, listener, fetchDelay);
        splashAD.fetchAndShowIn(container);
    }

    private SplashAD splashAD;

    /**
     * Loads a splash ad with a 3000 ms load timeout. Error and timeout hide the container. A
     * loaded ad's view replaces whatever the container held; a null view hides it, but a null ad
     * object returns without hiding. Skip and time-over also end in GoneSplashAd.
     */
    private void Ad_csj() {
        //开屏广告加载超时时间
        int AD_TIME_OUT = 3000;
        TTAdNative.SplashAdListener listener = new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                GoneSplashAd();
            }

            @Override
            public void onTimeout() {
                GoneSplashAd();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                if (ttSplashAd == null) {
                    return;
                }
                //获取SplashView
                View view = ttSplashAd.getSplashView();
                if (view != null && mSplashContainer != null) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    GoneSplashAd();
                }
                //设置SplashView的交互监听器
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onAdSkip() {
                        GoneSplashAd();
                    }

                    @Override
                    public void onAdTimeOver() {
                        GoneSplashAd();
                    }
                });

                // Download listeners are attached only for ads whose click installs an app. Each
                // stage shows a toast, and the active-download toast is shown only once.
                if (ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    //设置SplashView的下载监听器
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        // One flag per listener instance, so the "downloading" toast appears once
                        // per ad download, while progress callbacks keep arriving.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                ToastUtil.show("下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            ToastUtil.show("下载暂停...");

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            ToastUtil.show("下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            ToastUtil.show("下载完成...");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            ToastUtil.show("安装完成...");
                        }
                    });
                }
            }
        };

        //加载开屏广告
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("CSJ_SPLASH_CODE_ID")
                .setImageAcceptedSize(1080, 1920)
                .build();
        mTTAdNative.loadSplashAd(adSlot, listener, AD_TIME_OUT);
    }

    /**
     * Common end of every ad path: it hides the container and makes the same QueryShowAdv call as
     * the VIP path, so the page continues the same way whichever branch ran.
     */
    private void GoneSplashAd() {
        mSplashContainer.setVisibility(View.GONE);
        WebInterface.getInstance().QueryShowAdv();
    }


    /**
     * Each request code is tested with its own if rather than else-if, inside one try. An
     * exception in one branch, such as a malformed downloads document id, is printed and skips the
     * remaining checks, but super.onActivityResult still runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // QQ登录
            if(requestCode == 11101) {
                Tencent.onActivityResultData(requestCode, resultCode, data, QQApiUtils.getInstance().getLoginListener());
            }
            if(requestCode == 10100) {
                // The share result is passed on only for these three result codes; any other
                // result for this request is ignored.
                if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                    Tencent.handleResultData(data, QQShareListener.getInstance());
                }
            }

            if(requestCode == REQUEST_SYSTEM_PIC) {
                if (resultCode == RESULT_OK) {
                    if(data != null) {
                        // Both picker codes share the same URI handlers and pass the request code
                        // through, so parseMedia can tell an image from a video.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            handleImageOnKitkat(data,REQUEST_SYSTEM_PIC);
                        } else {
                            handleImageBeforeKitkat(data,REQUEST_SYSTEM_PIC);
                        }
                    }
                }
            }

            if(requestCode == REQUEST_SYSTEM_VIDEO) {
                if (resultCode == RESULT_OK) {
                    if(data != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            handleImageOnKitkat(data,REQUEST_SYSTEM_VIDEO);
                        } else {
                            handleImageBeforeKitkat(data,REQUEST_SYSTEM_VIDEO);
                        }
                    }
                }
            }

            // The crop result is read before checking resultCode. On success, the cropped file's
            // path goes to ImageEditor; on the library's error code, only the error is logged.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    ImageEditor.getInstance(this).onCropImage(resultUri.getPath());
                    Log.d("UPUPOOAPP", " crop image " + resultUri.getPath());
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Log.d("UPUPOOAPP", "CropImage Error： " + result.getError());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * If any requested permission is a storage one, setMediaDir runs again whether it was granted
     * or not. setMediaDir rechecks the grant itself, so a denial leaves storagePermission
     * unchanged. The result is then forwarded to EasyPermissions for its own callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        boolean storage = false;
        for (String perm : permissions) {
            if(perm.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                storage = true;
                break;
            }
        }
        if(storage) {
            OnPermissionGrantedStorage();
        }

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void OnPermissionGrantedPhoneState() {

    }

    private void OnPermissionGrantedSMS() {

    }

    private void OnPermissionGrantedStorage() {
        setMediaDir();
    }

    /**
     * Turns the picked URI into a file path by its kind. Media-provider documents are looked up by
     * _ID, download documents by a numeric id, and file URIs use their path. Plain content URIs
     * use the _data column up to API 25; from API 26, the Uri itself goes to parseMedia, which
     * copies it through MediaTools. A document from any other authority leaves imagePath null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitkat(Intent data,int code) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A document id of "image:1234" splits into "image" and "1234", giving the
                // selection "_id=1234".
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                Log.d("UPUPOOAPP", "1::" + imagePath);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Long.valueOf requires a purely numeric document id; any other form throws
                // NumberFormatException, which the try in onActivityResult catches.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
                Log.d("UPUPOOAPP", "2::" + imagePath);
            }
            parseMedia(imagePath,code);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            Log.d("UPUPOOAPP", "SDK_INT  " + Build.VERSION.SDK_INT);
            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1)
            {
                imagePath = getImagePath(uri, null);
                parseMedia(imagePath, code);
            }
            else  //android 8及以上
            {
                parseMedia(uri,code);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
            parseMedia(imagePath, code);
            Log.d("UPUPOOAPP", "4::" + imagePath);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageBeforeKitkat(Intent data,int code) {
        String imagePath;
        Uri uri = data.getData();
        imagePath = getImagePath(uri, null);
        Log.d("UPUPOOAPP", "5::" + imagePath);
        parseMedia(imagePath, code);
    }

    private String getImageId(Uri uri) {
        Log.d("UPUPOOAPP","getImagePath "+uri);
        String[] buf = uri.toString().split("/");
        String id = buf[buf.length - 1];
        Log.d("UPUPOOAPP","id= "+id);
        return id;
    }


    /**
     * SaveTempMedia is called with 1 for video and 0 for image. A saved video goes straight to the
     * trimmer, and its JSON is only logged. A saved image returns to the page as JSON whose
     * thumbnail is the image path itself. When nothing is saved, the page's LoadVideos or
     * LoadImages gets an empty string.
     */
    private void parseMedia(Uri uri,int code) {
        Log.d("UPUPOOAPP","parseMedia  uri--->"+uri );

        if (code ==  REQUEST_SYSTEM_VIDEO)
        {
            try {
                MediaTools.MediaInfo mediaInfo = MediaTools.SaveTempMedia(this, uri, 1);
                if (mediaInfo != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mime", 1);
                    jsonObject.put("path", mediaInfo.path);
                    jsonObject.put("thumbnail", mediaInfo.thumbnail);
                    jsonObject.put("duration", mediaInfo.duration);
                    jsonObject.put("size", mediaInfo.size);

                    Log.d("UPUPOOAPP", "media info::" + jsonObject.toString());
                    startEditVideo(mediaInfo.path);

                } else {
                    mWebInterFace.CallJS("LoadVideos", "", null);
                }
            } catch (Exception e) {
                Log.e("UPUPOOAPP", e.getMessage());
                e.printStackTrace();
            }
        }
        else  if (code ==  REQUEST_SYSTEM_PIC)
        {
            try {
                MediaTools.MediaInfo mediaInfo = MediaTools.SaveTempMedia(this, uri, 0);
                if (mediaInfo != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mime", 0);
                    jsonObject.put("path", mediaInfo.path);
                    jsonObject.put("thumbnail",mediaInfo.path);
                    jsonObject.put("duration", 0);
                    jsonObject.put("size", mediaInfo.size);
                    Log.d("UPUPOOAPP", "media info::" + jsonObject.toString());

                    mWebInterFace.CallJS("LoadImages", jsonObject.toString(), null);
                } else {
                    mWebInterFace.CallJS("LoadImages","",null);
                }
            } catch (Exception e) {
                Log.e("UPUPOOAPP", e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Looks the path up in MediaStore by its _data column. For video, the query also requires mime
     * type "video/mp4", so other video formats fall into the "Can not find" branch and the page's
     * LoadVideos gets an empty string.
     */
    private void parseMedia(String imagePath,int code) {
        Cursor cursor = null;
        StringBuilder selection = null;
        Log.d("UPUPOOAPP","parseMedia---> " + imagePath);
        if (code == REQUEST_SYSTEM_VIDEO) {
            selection = new StringBuilder().append(MediaStore.Video.Media.MIME_TYPE);
            selection.append("=?").append(" and ").append(MediaStore.Video.Media.DATA).append("=?");
            try {
                cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE},
                        selection.toString(),
                        new String[]{"video/mp4", imagePath}, null);

                if (cursor.moveToFirst()) {
                    // Duration is turned from milliseconds to whole seconds by long division
                    // before rounding, so 12999 ms becomes 12, not 13.
                    int duration = Math.round(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))/1000L);
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    // A cached thumbnail from ThumbUtil is preferred; only when none exists is a
                    // frame decoded from the video file.
                    String thumbnail = ThumbUtil.getInstance().hasThumbFile(this, ThumbUtil.ExtractFilename(imagePath, 1));
                    if (thumbnail == null) {
                        Log.i("UPUPOOAPP", "parseMedia doesn't find video thumbnail " + imagePath);
                        thumbnail = VideoLoadTask.decodeVideoThumbnail(this, imagePath, false);
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mime", 1);
                    jsonObject.put("path", imagePath);
                    jsonObject.put("thumbnail", thumbnail);
                    jsonObject.put("duration", duration);
                    jsonObject.put("size", size);
                    Log.d("UPUPOOAPP", "parseMedia media info::" + jsonObject.toString());

                    startEditVideo(imagePath);

                } else {
                    Log.e("UPUPOOAPP", "parseMedia Can not find " + imagePath);
                    mWebInterFace.CallJS("LoadVideos","",null);
                }
            } catch (Exception e) {
                Log.e("UPUPOOAPP",e.getMessage());
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else if (code == REQUEST_SYSTEM_PIC) {
            // Images match on _data alone with all columns returned. The size and system thumbnail
            // go to the page through LoadImages, and a missing row sends LoadImages an empty
            // string.
            selection = new StringBuilder().append(MediaStore.Images.Media.DATA);
            selection.append("=?");
            try {
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                        selection.toString(),
                        new String[]{imagePath}, null);
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    String thumbnail = VideoLoadTask.getSystemThumbnail(this, imagePath);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mime", 0);
                    jsonObject.put("path", imagePath);
                    jsonObject.put("thumbnail", thumbnail);
                    jsonObject.put("duration", 0);
                    jsonObject.put("size", size);
                    Log.d("UPUPOOAPP", "media info::" + jsonObject.toString());
                    mWebInterFace.CallJS("LoadImages", jsonObject.toString(), null);

                } else {
                    Log.e("UPUPOOAPP", code + "  Can not find " + imagePath);
                    mWebInterFace.CallJS("LoadImages", "", null);
                }
            } catch (Exception e) {
                Log.e("UPUPOOAPP",e.getMessage());
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The trimmer reads the path from the "video-file-path" extra; it is started with request code
     * 1, which onActivityResult does not test for.
     */
    private void startEditVideo(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("video-file-path",path);
        Intent intent = new Intent(this, VideoTrimmerActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent,1);
    }

    /**
     * Returns the _data column of the first row, or null when the query yields no cursor or no
     * rows. The cursor is closed in finally even if reading the column throws.
     */
    private String getImagePath(Uri uri,String selection) {
        Log.d("UPUPOOAPP","getImagePath "+uri);
        String path = null;
        Cursor cursor = getContentResolver().query(uri,null,selection,null,null);
        if(cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    Log.d("UPUPOOAPP","  path = ");
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Sends the same event name, with no parameters, to both analytics services, so the two counts
     * stay aligned.
     */
    public void SendDataCollection(String eventname)
    {
        MobclickAgent.onEvent(this,eventname);
        mHiAnalytics.onEvent(eventname,null);
    }

    @Override
    public void onResume() {
        super.onResume();
        //需要调用onResume
        MobclickAgent.onResume(this);

    }


    @Override
    public void onPause() {
        super.onPause();
        //需要调用onPause
        MobclickAgent.onPause(this);
    }


    /**
     * Uses the first app-specific external media directory and creates the wallpaper folder under
     * it, so WallpaperPath is set whether or not storage permission is held.
     */
    private void setMediaDir() {
        File[] mediaPaths = getExternalMediaDirs();
        if (mediaPaths.length > 0) {
            Constants.inAppDir = true;
            Constants.MediaDirPath = mediaPaths[0].getAbsolutePath();
            Constants.WallpaperPath = Constants.MediaDirPath + File.separator + "Upupoo壁纸I";
            File wallerDir = new File(Constants.WallpaperPath);
            wallerDir.mkdirs();
        }
        else {
            System.out.print("无法获取到mediaPath");
        }

        // 通过在外部存储创建临时目录来确认存储权限
        if(EasyPermissions.hasPermissions(this, mPermsStorage)) {
            UUID uid = UUID.randomUUID();
            String permissionPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "UpupooStoragePermission" + File.separator + uid;
            File permissionFile = new File(permissionPath);
            permissionFile.mkdirs();
            if (permissionFile.exists()) {
                Constants.storagePermission = true;
                try {
                    permissionFile.delete();
                    permissionFile.getParentFile().delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
