/*
 * Connects the H5 page in the app's WebView to native Android features, with JSON strings moving
 * both ways. Page calls arrive in Invoke as {"function","param"} and are posted to MainActivity's
 * handler with what 263. OnJsCmd then picks a handler by function name, and each handler parses
 * its own param. Replies go out through CallJS, which escapes the function name and JSON payload
 * into a javascript: URL calling $Hybrid.registerHandler and posts it with what 260. Shared state
 * lives on one singleton: the context given to init, which must be a MainActivity because most
 * handlers cast it, and a single download-task slot used by three download flows.
 * Constants.isWebBusy is true while a download, cache clean or micro-wallpaper generation runs.
 */
package com.obrivia.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.HttpDownload.HttpDownloadTask;
import com.obrivia.mobile.HttpDownload.HttpDownloader;
import com.obrivia.mobile.HttpDownload.IHttpDownloadTaskProgressListener;
import com.obrivia.mobile.VideoEdit.ImageSynthesisUtil;
import com.obrivia.mobile.VideoEdit.UCenterDialog;
import com.obrivia.mobile.VideoEdit.utils.StorageUtil;
import com.obrivia.mobile.activity.CallShowPreActivity;
import com.obrivia.mobile.activity.CountDownActivity;
import com.obrivia.mobile.activity.GameWebActivity;
import com.obrivia.mobile.activity.HelpActivity;
import com.obrivia.mobile.activity.StyleChargeActivity;
import com.obrivia.mobile.activity.StyleClockActivity;
import com.obrivia.mobile.activity.StyleShuntActivity;
import com.obrivia.mobile.activity.VipCenterActivity;
import com.obrivia.mobile.activity.WebActivity;
import com.obrivia.mobile.advert.AdConfig_baidu;
import com.obrivia.mobile.advert.AdConfig_csj;
import com.obrivia.mobile.advert.AdConfig_tencent;
import com.obrivia.mobile.bean.AdBean;
import com.obrivia.mobile.bean.AssemblyStyleBean;
import com.obrivia.mobile.bean.UserBean;
import com.obrivia.mobile.httpapi.RequestUtils;
import com.obrivia.mobile.httpapi.apiutils.MyObserver;
import com.obrivia.mobile.imagechooser.LoadDownloadTask;
import com.obrivia.mobile.imagechooser.OnTaskResultListener;
import com.obrivia.mobile.imagechooser.VideoLoadTask;
import com.obrivia.mobile.micro_wallpaper.ForegroundManager;
import com.obrivia.mobile.oss.OssUploader;
import com.obrivia.mobile.qqapi.QQApiUtils;
import com.obrivia.mobile.setPictureWallpaper.RomUtil;
import com.obrivia.mobile.sinaapi.SinaApiUtils;
import com.obrivia.mobile.util.FileUtil;
import com.obrivia.mobile.util.SDW_Config;
import com.obrivia.mobile.util.SpUtil;
import com.obrivia.mobile.util.ToastUtil;
import com.obrivia.mobile.wxapi.WXApiUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Handlers reply through the CallJSKey* helpers, whose payloads usually carry ret ("0" for
 * success, "1" for failure) and errorInfo. Most settings persist through SpUtil keys or
 * VideoParam, and a query handler reads back what its matching set handler wrote.
 */
public class WebInterface {

    public static final String TAG = "WebInterface";

    /**
     * Set only by init. It is cast to MainActivity, AppCompatActivity and Activity in different
     * handlers, so anything other than the main activity fails at the first such cast.
     */
    public Context mContext;

    /**
     * Each task field holds the last task started for its feature. A handler starts a new task
     * only when the stored one is absent or no longer RUNNING, so at most one task of each kind
     * runs at a time.
     */
    private VideoLoadTask mLoadVideoTask = null;
    private LoadDownloadTask mLoadDownloadTask = null;
    /**
     * DownloadWallpaper, DownloadAndSetWallpaper and DownloadVideoFromPC all share this slot, so a
     * running download of any of these types blocks the other two. The type check in the callbacks
     * tells which flow currently owns it.
     */
    private HttpDownloadTask mHttpDownloadTask = null;
    /**
     * Set by ClearCache. A second clear request is refused while this task is RUNNING.
     */
    private CleanCacheTask mClearCacheTask = null;
    /**
     * Kept apart from mHttpDownloadTask, so downloading a share image never blocks a wallpaper
     * download and a wallpaper download never blocks a share.
     */
    private HttpDownloadTask mSharePicDownloadTask = null;

    /**
     * Progress dialog of the current wallpaper download. The cancel path dismisses it and sets it
     * to null. The result path only dismisses it, so the reference stays until the next download
     * builds a new one.
     */
    private UCenterDialog.DownloadWaitDialog mDownloadDialog = null;

    //OnJsCmd function names
    private static final String JS_ON_SAVE_DRAFT = "OnSaveDraft";
    private static final String JS_ON_QUERY_DRAFT = "OnQueryDraft";
    private static final String JS_ON_DELETE_DRAFT = "OnDeleteDraft";
    private static final String JS_ON_QUERY_CACHE_SIZE = "OnQueryCacheSize";
    private static final String JS_ON_CLEAR_CACHE = "OnClearCache";
    private static final String JS_ON_DOWNLOAD_WALLPAPER = "OnDownloadWallpaper";
    private static final String JS_ON_SET_WALLPAPER = "OnSetWallpaper";
    private static final String JS_ON_DOWNLOAD_AND_SET_WALLPAPER = "OnDownloadAndSetWallpaper";
    private static final String JS_ON_DELETE_WALLPAPER = "OnDeleteWallpaper";
    private static final String JS_ON_GENERATE_MICRO_WALLPAPER = "OnGenerateMicroWallpaper";

    /**
     * Reply keys. ret is "0" on success and "1" on failure. errorInfo holds the message.
     * isDownload is "1" only when a file was fetched and registered in this call.
     */
    private static final String KEY_RET = "ret";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String KEY_IS_DOWNLOAD = "isDownload";

    /**
     * Must run before any other call, because every handler uses mContext. A later call replaces
     * the context for all later work.
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * volatile lets the double-checked read in getInstance see a fully built instance without
     * taking the lock.
     */
    private static volatile WebInterface mSingleton = null;

    /**
     * Lazy singleton with double-checked locking. The monitor is MediaManager's class object, not
     * this class, so this lock is shared with any other code that synchronizes on
     * MediaManager.class.
     */
    public static WebInterface getInstance() {
        if (null == mSingleton) {
            synchronized (MediaManager.class) {
                if (null == mSingleton) {
                    mSingleton = new WebInterface();
                }
            }
        }

        return mSingleton;
    }

    /**
     * Runs on the WebView's JavaScript bridge thread. It does no dispatch itself: it wraps the raw
     * payload in a Message with what 263 and posts it to MainActivity's handler.
     */
    @JavascriptInterface
    public void Invoke(String data) {
        //只记录函数名，参数中可能带有密码等敏感信息
        Log.d(TAG, "H5==>App:" + Constants.safeParseJsonObject(data).getString("function"));

        Message message = new Message();

        message.what = 263;
        message.obj = data;

        ((MainActivity) mContext).mHandler.sendMessage(message);
    }

    /**
     * Dispatch table for page commands. A missing or empty function name is logged and dropped. A
     * name that matches no branch is ignored without a reply, so the page gets no response.
     */
    public void OnJsCmd(String data) {
        JSONObject jsonObject = Constants.safeParseJsonObject(data);
        String function = jsonObject.getString("function");
        if (function == null || function.isEmpty()) {
            Log.e(TAG, "Empty invoke function!");
            return;
        }

        // fastjson's getString returns null when "param" is absent, and that null is passed to the
        // handler unchanged. Each handler parses the string again with
        // Constants.safeParseJsonObject.
        String param = jsonObject.getString("param");

        if (function.equals("InvokeTest")) {
            InvokeTest(param);
        } else if (function.equals("QueryLocalMedia")) {
            QueryLocalMedia(param);
        } else if (function.equals("QueryDownloadWallpaper")) {
            QueryDownloadWallpaper(param);
        } else if (function.equals("UploadWallpaper")) {
            UploadWallpaper(param);
        } else if (function.equals("DownloadWallpaper")) {
            // When showAd equals 1, ShowAd plays a rewarded video first, and DownloadWallpaper
            // runs only from the video-complete callback with the same param. Any other value,
            // including a missing key, downloads at once.
            if (Constants.safeGetJsonInt(Constants.safeParseJsonObject(param), "showAd") == 1) {//showAd为1时先播放激励广告
                ShowAd(param, false);
            } else {
                DownloadWallpaper(param);
            }
        } else if (function.equals("SetWallpaper")) {
            SetWallpaper(param);
        } else if (function.equals("DownloadAndSetWallpaper")) {
            // Same ad gate as DownloadWallpaper, with andSet true so the reward leads to
            // DownloadAndSetWallpaper and any failure reply goes to OnDownloadAndSetWallpaper.
            if (Constants.safeGetJsonInt(Constants.safeParseJsonObject(param), "showAd") == 1) {//showAd为1时先播放激励广告
                ShowAd(param, true);
            } else {
                DownloadAndSetWallpaper(param);
            }
        } else if (function.equals("DeleteWallpaper")) {
            DeleteWallpaper(param);
        } else if (function.equals("onloadend")) {
            OnFirstPageLoadend();
        } else if (function.equals("QueryLoginInfo")) {
            QueryLoginInfo(param);
        } else if (function.equals("SyncLoginInfo")) {
            SyncLoginInfo(param);
            //同步用户登录后，开启一个线程，获取oss上传视频bucket_name
            if (SpUtil.getInstance().getStringValue("oss_bucket_name").equals("")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OssUploader.getInstance().getBucketName();
                    }
                }).start();
            }

        } else if (function.equals("CallLogin")) {
            CallLogin(param);
        } else if (function.equals("CallShare")) {
            CallShare(param);
        } else if (function.equals("QueryDraft")) {
            QueryDraft(param);
        } else if (function.equals("SaveDraft")) {
            SaveDraft(param);
        } else if (function.equals("DeleteDraft")) {
            DeleteDraft(param);
        } else if (function.equals("QueryCacheSize")) {
            QueryCacheSize(param);
        } else if (function.equals("ClearCache")) {
            ClearCache(param);
        } else if (function.equals("DataCollect")) {
            DataCollect(param);
        } else if (function.equals("Exit")) {
            Exit(param);
        } else if (function.equals("QueryAppVersion")) {
            QueryAppVersion(param);
        } else if (function.equals("QueryMsgContent")) {
            QueryMsgContent(param);
        } else if (function.equals("QueryMsgNumber")) {
            QueryMsgNumber(param);
        } else if (function.equals("MarkMsgRead")) {
            MarkMsgRead(param);
        } else if (function.equals("MarkMsgReadAll")) {
            MarkMsgReadAll(param);
        } else if (function.equals("DeleteMsg")) {
            DeleteMsg(param);
        } else if (function.equals("MarkBothFollow")) {
            MarkBothFollow(param);
        } else if (function.equals("QueryAppUpdate")) {
            queryAppUpdate(param);
        } else if (function.equals("CropImage")) {
            CropImage(param);
        } else if (function.equals("QueryIsUsingLockScreenWallpaper")) {
            QueryIsUsingLockScreenWallpaper(param);
        } else if (function.equals("QueryVideoWallpaperConfig")) {
            QueryVideoWallpaperConfig(param);
        } else if (function.equals("SetIsUsingLockScreenWallpaper")) {
            SetIsUsingLockScreenWallpaper(param);
        } else if (function.equals("SetIsMute")) {
            SetIsMute(param);
        } else if (function.equals("SetVolume")) {
            SetVolume(param);
        } else if (function.equals("SwitchToAppMarket")) {
            SwitchToAppMarket(param);
        } else if (function.equals("SetUserProtocolPopped")) {
            SetUserProtocolPopped(param);
        } else if (function.equals("SetScoredPopped")) {
            SetScorePopped(param);
        } else if (function.equals("GenerateMicroWallpaper")) {
            GenerateMicroWallpaper(param);
        } else if (function.equals("QueryMicroWallpaperResource")) {
            QueryMicroWallpaperResource(param);
        } else if (function.equals("DownloadMicroWallpaperResource")) {
            DownloadMicroWallpaperResource(param);
        } else if (function.equals("EmptyPointerCrash")) {
            EmptyPointerCrash();
        } else if (function.equals("ANRSleep")) {
            ANRSleep();
        } else if (function.equals("TestImageSynthesis")) {
            //图片合成测试
            TestImageSynthesis();
        } else if (function.equals("TestSwitchToAppMarket")) {
            TestSwitchToAppMarket();
        } else if (function.equals("PushSupportMessage")) {
            TestPushMessage.PushSupportMessage();
        } else if (function.equals("PushCommentWorkMessage")) {
            TestPushMessage.PushCommentWorkMessage();
        } else if (function.equals("PushCommentCommentMessage")) {
            TestPushMessage.PushCommentCommentMessage();
        } else if (function.equals("PushCommentSupportMessage")) {
            TestPushMessage.PushCommentSupportMessage();
        } else if (function.equals("PushPrivateMessage")) {
            TestPushMessage.PushPrivateMessage();
        } else if (function.equals("PushFollowMessage")) {
            TestPushMessage.PushFollowMessage();
        } else if (function.equals("PushActivityWebMessage")) {
            TestPushMessage.PushActivityWebMessage();
        } else if (function.equals("PushWorkStateMessage")) {
            TestPushMessage.PushWorkStateMessage();
        } else if (function.equals("PushNotifyMessage")) {
            TestPushMessage.PushNotifyMessage();
        } else if (function.equals("TestQueryMessageContent")) {
            TestPushMessage.QueryMessageContent();
        } else if (function.equals("TestQueryMessageNumber")) {
            TestPushMessage.QueryMessageNumber();
        } else if (function.equals("TestMarkMessageRead")) {
            TestPushMessage.MarkMessageRead();
        } else if (function.equals("TestMarkMessageReadAll")) {
            TestPushMessage.MarkMessageReadAll();
        } else if (function.equals("TestDeleteMessage")) {
            TestPushMessage.DeleteMessage();
        } else if (function.equals("TestDeleteMessageAll")) {
            TestPushMessage.DeleteMessageAll();
        } else if (function.equals("TestMarkBothFollow")) {
            TestPushMessage.MarkBothFollow();
        } else if (function.equals("setUserID")) {
            TestPushMessage.setUserID();
        } else if (function.equals("TestQueryMicroWallpaperResource")) {
            TestQueryMicroWallpaperResource(param);
        } else if (function.equals("TestDownloadMicroWallpaperResource1")) {
            TestDownloadMicroWallpaperResource1(param);
        } else if (function.equals("TestDownloadMicroWallpaperResource2")) {
            TestDownloadMicroWallpaperResource2(param);
        } else if (function.equals("TestGenerateMicroWallpaper")) {
            TestGenerateMicroWallpaper(param);
        } else if (function.equals("openAlbum")) {
//打开相册
            Message message = new Message();
            // The album request is posted to MainActivity's handler with what 265 and the raw
            // param, instead of being handled here.
            message.what = 265;
            message.obj = param;
            ((MainActivity) mContext).mHandler.sendMessage(message);
        } else if (function.equals("syncPCvideo")) {
//从PC同步视频
            DownloadVideoFromPC(param);
        } else if (function.equals("CheckWallpaperIsDownload")) {
//检测是否下载
            CheckWallpaperIsDownload(param);
        } else if (function.equals("QueryCallShow")) {
//查询是否开启来电秀
            QueryCallShow();
        } else if (function.equals("SetIsCallShow")) {
//设置来电秀开关
            SetIsCallShow(param);
        } else if (function.equals("QueryYouthModel")) {
//查询青少年模式
            QueryYouthModel();
        } else if (function.equals("setYouthModel")) {
//设置青少年模式
            setYouthModel(param);
        } else if (function.equals("QueryChannel")) {
//渠道信息
            QueryChannel();
        } else if (function.equals("GoVipCenter")) {
//会员中心跳转
            GoVipCenter();
        } else if (function.equals("SaveAssembly")) {
//保存组件列表
            SaveAssembly(param);
        } else if (function.equals("GetAssembly")) {
//获取组件列表
            GetAssembly();
        } else if (function.equals("OnClickAssembly")) {
//组件点击
            OnClickAssembly(param);
        } else if (function.equals("OnClickAssemblyHelp")) {
//组件帮助页
            OnClickAssemblyHelp();
        } else if (function.equals("SetCallShowVoice")) {
//设置来电秀声音
            SetCallShowVoice(param);
        } else if (function.equals("QueryAlarmClock")) {
//查询闹钟秀状态
            QueryAlarmClock();
        } else if (function.equals("SetAlarmClock")) {
//设置闹钟秀状态
            SetAlarmClock(param);
        } else if (function.equals("QueryAlarmClockVoice")) {
//查询闹钟的声音状态
            QueryAlarmClockVoice();
        } else if (function.equals("SetAlarmClockVoice")) {
            //设置闹钟的声音状态
            SetAlarmClockVoice(param);
        } else if (function.equals("QueryVideoVoiceOpen")) {
            //查询锁屏视频壁纸声音是否开启
            QueryVideoVoiceOpen();
        } else if (function.equals("SetVideoVoiceOpen")) {
            //设置锁屏视频壁纸声音
            SetVideoVoiceOpen(param);
        } else if (function.equals("QueryCallShowVoice")) {
            //查询来电秀的声音状态
            QueryCallShowVoice();
        } else if (function.equals("QueryHomeTabList")) {
            //查询首页Tab列表
            QueryHomeTabList();
        } else if (function.equals("SetTabHomeList")) {
            //保存首页Tab列表
            SetTabHomeList(param);
        } else if (function.equals("ContactCustomerService")) {
            //联系客服
            ContactCustomerService();
        }
    }
    /**
     * Asks the server which ad network to use. Codes 1, 2 and 3 select AdConfig_csj,
     * AdConfig_tencent and AdConfig_baidu. Any other code is sent to onFalied, so for example type
     * 4 produces {"ret":"1","errorInfo":"ad type 4","isDownload":"0"} and no download happens.
     */
    private void ShowAd(final String realParam, final boolean andSet){
        RequestUtils.getAdType_download((AppCompatActivity) mContext, new MyObserver<Integer>(mContext) {
            @Override
            public void onSuccess(Integer type) {
                switch (type) {
                    case 1:
                        Ad_Jili_csj(realParam, andSet);
                        break;
                    case 2:
                        Ad_Jili_tencent(realParam, andSet);
                        break;
                    case 3:
                        Ad_Jili_baidu(realParam, andSet);
                        break;
                    default:
                        onFalied(null, "ad type " + type);
                        break;
                }

            }

            @Override
            public void onFalied(Throwable e, String msg) {
                // The reply goes to the function that the page called, chosen by andSet, so the
                // page's download callback also receives ad failures.
                CallJSKeyString3(andSet ? JS_ON_DOWNLOAD_AND_SET_WALLPAPER : JS_ON_DOWNLOAD_WALLPAPER, KEY_RET, "1",
                        KEY_ERROR_INFO, msg, KEY_IS_DOWNLOAD, "0");
            }
        });
    }

    /**
     * The wallpaper download starts only inside onVideoComplete. If the video never completes, no
     * reply is sent from here. All three ad helpers use the listener interface declared in
     * AdConfig_csj.
     */
    private void Ad_Jili_tencent(String realParam, boolean andSet) {
        AdConfig_tencent.loadAd_RewardVideo(mContext, new AdConfig_csj.RewardVieoListener() {
            @Override
            public void onVideoComplete() {
                if (andSet) DownloadAndSetWallpaper(realParam); else DownloadWallpaper(realParam);
            }
        });
    }

    private void Ad_Jili_baidu(String realParam, boolean andSet) {
        AdConfig_baidu.loadAd_RewardVideo(mContext, new AdConfig_csj.RewardVieoListener() {
            @Override
            public void onVideoComplete() {
                if (andSet) DownloadAndSetWallpaper(realParam); else DownloadWallpaper(realParam);
            }
        });
    }

    private void Ad_Jili_csj(String realParam, boolean andSet) {
        AdConfig_csj.loadAd_RewardVideo(mContext, new AdConfig_csj.RewardVieoListener() {
            @Override
            public void onVideoComplete() {
                if (andSet) DownloadAndSetWallpaper(realParam); else DownloadWallpaper(realParam);
            }
        });
    }


    /**
     * Shows a server-configured popup ad, at most once per frequency days. The time it was last
     * shown is stored as an epoch-millisecond string under "server_ad_<id>". With frequency 0 it
     * appears only if never shown. With frequency 3 the gap must exceed 3*24*60*60*1000 =
     * 259,200,000 ms.
     */
    public void QueryShowAdv(){
        RequestUtils.getAd((AppCompatActivity) mContext, new MyObserver<AdBean>(mContext) {
            @Override
            public void onSuccess(AdBean adBean) {
                String lastShown = SpUtil.getInstance().getStringValue("server_ad_" + adBean.getId());
                if (adBean.getFrequency()==0){
                    //频率为0时只弹一次

                    if (lastShown.equals("")){
                        JumpAd(adBean);
                    }
                }else {
                    if (lastShown.equals("")) {
                        JumpAd(adBean);
                    }else {
                        // The 24L literal makes the product long arithmetic, so large day counts
                        // do not overflow int. Long.parseLong throws if the stored value is not a
                        // number.
                        if ((System.currentTimeMillis()-Long.parseLong(lastShown))>(adBean.getFrequency()*24L*60*60*1000)){
                            JumpAd(adBean);
                        }
                    }
                }

            }

            @Override
            public void onFalied(Throwable e, String msg) {

            }
        });
    }

    /**
     * Turns the ad bean into the payload the page expects (isAdv is true only when adLive is 1)
     * and then records the current time. That timestamp is what QueryShowAdv compares against next
     * time.
     */
    private void JumpAd(AdBean adBean){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("isAdv",adBean.getAdLive()==1);
        jsonObject.put("isAdvImg",adBean.getAdUrl());
        jsonObject.put("timeAdv",adBean.getShutdownTime());
        jsonObject.put("urlAdv",adBean.getJumpUrl());

        CallJS("onQueryShowAdv", jsonObject.toJSONString(), null);

        SpUtil.getInstance().setStringValue("server_ad_"+adBean.getId(),System.currentTimeMillis()+"");
    }


    /**
     * Opens the customer-service web page inside WebActivity, passing the URL and title as extras.
     */
    private void ContactCustomerService() {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("h5_url", "https://wpa1.qq.com/CUSTOMER_SERVICE_ID?_type=wpa&qidian=true");
        intent.putExtra("h5_title", "联系客服");
        mContext.startActivity(intent);
    }

    /**
     * Writes the page's raw param to HomeList.json unchanged. QueryHomeTabList reads the same path
     * back.
     */
    private void SetTabHomeList(String param) {
        FileUtil.writeTxtToFile(param, "/sdcard/UPUPOO/", "HomeList.json");
    }

    /**
     * Returns the file's text unchanged as the reply payload, so the page gets back exactly what
     * SetTabHomeList last stored.
     */
    private void QueryHomeTabList() {
        File file = new File("/sdcard/UPUPOO/HomeList.json");
        String fileContent = FileUtil.getFileContent(file);
        CallJS("onQueryHomeTabList", fileContent, null);
    }

    /**
     * Reads the integer saved by SetCallShowVoice and returns it as a string under isShow.
     */
    private void QueryCallShowVoice() {
        int intValue = SpUtil.getInstance().getIntValue("set_callshow_voice");
        CallJSKeyString("onQueryCallShowVoice", "isShow", intValue + "");

    }

    /**
     * value "0" stores muted as true, and any other value, including empty, stores unmuted.
     * QueryVideoVoiceOpen inverts it back, so "1" means sound is on.
     */
    private void SetVideoVoiceOpen(String data) {
        String value = Constants.safeGetJsonString(Constants.safeParseJsonObject(data), "value");

        // Stored parameters are loaded before each read or write here, as every VideoParam use in
        // this class does.
        VideoParam.loadParam(mContext);
        VideoParam.setIsMute_suoping(value.equals("0"));
    }

    private void QueryVideoVoiceOpen() {


        VideoParam.loadParam(mContext);
        // The mute flag is inverted for the page: muted gives "0" and unmuted gives "1".
        CallJSKeyString("onQueryVideoVoiceOpen", "isShow", VideoParam.getIsMute_suoping() ? "0" : "1");
    }

    /**
     * Stores the page's integer as is under "alarm_clock_voice". QueryAlarmClockVoice returns it
     * as a string.
     */
    private void SetAlarmClockVoice(String data) {
        JSONObject jsonObject = Constants.safeParseJsonObject(data);
        int value = Constants.safeGetJsonInt(jsonObject, "value");

        SpUtil.getInstance().setIntValue("alarm_clock_voice", value);
    }

    private void QueryAlarmClockVoice() {
        int intValue = SpUtil.getInstance().getIntValue("alarm_clock_voice");
        CallJSKeyString("onQueryAlarmClockVoice", "isShow", intValue + "");
    }


    //设置闹钟秀状态
    private void SetAlarmClock(String data) {
        JSONObject jsonObject = Constants.safeParseJsonObject(data);
        int value = Constants.safeGetJsonInt(jsonObject, "value");
        SpUtil.getInstance().setIntValue("alarm_clock", value);
    }

    //查询闹钟秀状态
    private void QueryAlarmClock() {
        // Returns the integer written by SetAlarmClock under isShow.
        int intValue = SpUtil.getInstance().getIntValue("alarm_clock");
        CallJSKeyString("onQueryAlarmClock", "isShow", intValue + "");
    }

    //设置来电秀声音

    private void SetCallShowVoice(String data) {
        JSONObject jsonObject = Constants.safeParseJsonObject(data);
        int value = Constants.safeGetJsonInt(jsonObject, "value");
        SpUtil.getInstance().setIntValue("set_callshow_voice", value);
    }

    //组件帮助页
    private void OnClickAssemblyHelp() {
        // Opens the help screen for components. It takes no parameters.
        Intent intent = new Intent(mContext, HelpActivity.class);
        mContext.startActivity(intent);
    }

    //组件点击
    private void OnClickAssembly(String data) {

        // ids "1" to "5" each send their own analytics event and open their own screen. Any other
        // id sends no event, and because it still falls into the else branch, it requests a style
        // list but opens no screen.
        String id = Constants.safeGetJsonString(Constants.safeParseJsonObject(data), "id");

        //            <!--营销数据埋点--》组件-功能样式-->
        if (id.equals("1"))
            SendDataCollection("ComponentGamecentre_Click");
        else if (id.equals("2"))
            SendDataCollection("ComponentMagicwallpaper_Click");
        else if (id.equals("3"))
            SendDataCollection("ComponentCharge_Click");
        else if (id.equals("4"))
            SendDataCollection("ComponentCountdown_Click");
        else if (id.equals("5"))
            SendDataCollection("ComponentClock_Click");

        // The game centre needs the current user's data to build its URL, so it fetches user info
        // first. A fetch failure is only logged.
        if (id.equals("1")) {
            //游戏中心

            RequestUtils.getUserInfo((AppCompatActivity) mContext, new MyObserver<UserBean>(mContext) {
                @Override
                public void onSuccess(UserBean userBean) {
                    Log.e("result", userBean + "");

                    Intent intent = new Intent(mContext, GameWebActivity.class);
                    intent.putExtra("h5_url", SDW_Config.getUrl(userBean));
                    mContext.startActivity(intent);
                }

                @Override
                public void onFalied(Throwable e, String msg) {
                    Log.e("error", msg);
                }
            });


        } else {

            // Screens for ids 2 to 5 get the whole fetched AssemblyStyleBean as the "styleBean"
            // extra. An empty record list shows a toast instead. Request failures are ignored.
            RequestUtils.getAssemblyStyleList((AppCompatActivity) mContext, id, new MyObserver<AssemblyStyleBean>(mContext) {

                @Override
                public void onSuccess(AssemblyStyleBean assemblyStyleBean) {
                    if (assemblyStyleBean.getRecords().size() == 0) {
                        ToastUtil.show("暂无组件");
                    } else {

                        if (id.equals("3")) {
                            Intent intent = new Intent(mContext, StyleChargeActivity.class);
                            intent.putExtra("styleBean", assemblyStyleBean);
                            mContext.startActivity(intent);

                        } else if (id.equals("4")) {
                            Intent intent = new Intent(mContext, CountDownActivity.class);
                            intent.putExtra("styleBean", assemblyStyleBean);
                            mContext.startActivity(intent);

                        } else if (id.equals("5")) {
                            Intent intent = new Intent(mContext, StyleClockActivity.class);
                            intent.putExtra("styleBean", assemblyStyleBean);
                            mContext.startActivity(intent);

                        } else if (id.equals("2")) {
                            Intent intent = new Intent(mContext, StyleShuntActivity.class);
                            intent.putExtra("styleBean", assemblyStyleBean);
                            mContext.startActivity(intent);
                        }

                    }

                }

                @Override
                public void onFalied(Throwable e, String msg) {

                }

            });
        }
    }

    /**
     * Sends analytics through MainActivity, which requires mContext to be that activity.
     */
    private void SendDataCollection(String key) {
        ((MainActivity) mContext).SendDataCollection(key);
    }


    //获取组件列表
    private void GetAssembly() {
        // Returns the text of Assembly.json, which SaveAssembly writes, as the reply payload.
        File file = new File("/sdcard/UPUPOO/Assembly.json");
        String fileContent = FileUtil.getFileContent(file);
        CallJS("OnGetAssembly", fileContent, null);
    }


    //保存组件列表
    private void SaveAssembly(String data) {
        // Saves the component list JSON exactly as the page sent it.
        FileUtil.writeTxtToFile(data, "/sdcard/UPUPOO/", "Assembly.json");
    }


    //会员中心跳转
    private void GoVipCenter() {
//查看vip点击--》营销数据埋点
        SendDataCollection("MyAD_Click");
        // The analytics event is sent before the request, so it is recorded even when fetching
        // user info fails. A failure opens nothing.
        RequestUtils.getUserInfo((AppCompatActivity) mContext, new MyObserver<UserBean>(mContext) {
            @Override
            public void onSuccess(UserBean bean) {

                Intent intent = new Intent(mContext, VipCenterActivity.class);
                intent.putExtra("userbean", bean);
                mContext.startActivity(intent);
            }

            @Override
            public void onFalied(Throwable e, String msg) {

            }
        });

    }


    //渠道信息
    private void QueryChannel() {

        // Returns the build's channel name from Constants.Channel.
        CallJSKeyString("onQueryChannel", "channel",
                Constants.Channel);
    }

    /**
     * Stores the youth-mode flag. The password is kept only while the mode is on, and turning the
     * mode off saves an empty string. The key "youthmodel_possword" must match the one
     * QueryYouthModel reads.
     */
    private void setYouthModel(String data) {
        JSONObject jsonObject = Constants.safeParseJsonObject(data);
        boolean youthModel = Constants.safeGetJsonBoolean(jsonObject, "youthModel");
        String password = Constants.safeGetJsonString(jsonObject, "password");
        SpUtil.getInstance().setBooleanValue("is_youthmodel", youthModel);
        if (youthModel) {
            SpUtil.getInstance().setStringValue("youthmodel_possword", password);
        } else {
            SpUtil.getInstance().setStringValue("youthmodel_possword", "");
        }

    }


    //查询青少年模式是否开启
    private void QueryYouthModel() {

        // The boolean is joined to a string, so the reply carries "true" or "false" together with
        // the stored password.
        CallJSKeyString2("onQueryYouthModel", "youthModel",
                SpUtil.getInstance().getBooleanValue("is_youthmodel") + "", "password",
                SpUtil.getInstance().getStringValue("youthmodel_possword"));
    }

    /**
     * Stores the page's integer under "call_show_off_on". QueryCallShow returns the same value.
     */
    private void SetIsCallShow(String data) {
        JSONObject jsonObject = Constants.safeParseJsonObject(data);

        int value = Constants.safeGetJsonInt(jsonObject, "value");

        SpUtil.getInstance().setIntValue("call_show_off_on", value);
    }

    //查询是否开启来电秀
    private void QueryCallShow() {

        CallJSKeyString("onQueryCallShow", "isShow", SpUtil.getInstance().getIntValue("call_show_off_on") + "");
    }


    //检测是否下载
    private boolean CheckWallpaperIsDownload(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);

        String url = Constants.safeGetJsonString(jsonObject, "url");
        String type = Constants.safeGetJsonString(jsonObject, "type");

        if (url.isEmpty() || type.isEmpty()) {
            CallJSKeyString3("onCheckWallpaperIsDownload", KEY_RET, "1", KEY_ERROR_INFO,
                    "Invoke参数无效", KEY_IS_DOWNLOAD, "0");

            return false;
        }
        // The local name is the text after the last '/'. A URL with no '/' gives -1 + 1 = 0, so
        // the whole URL becomes the name. For example, ".../img/123.jpg" with inAppDir true maps
        // to WallpaperPath/I_123.jpg.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        // Same path rule as DownloadWallpaper and DownloadAndSetWallpaper, so all three agree on
        // whether a file is already downloaded.
        String localPath = Constants.WallpaperPath + File.separator + (Constants.inAppDir ? "I_" : "O_") + fileName;

        // type "1" is video. Any other non-empty type is treated as a picture.
        MediaManager.MediaType mediaType = type.equals("1") ? MediaManager.MediaType.VIDEO : MediaManager.MediaType.PICTURE;
        File downloadFile = new File(localPath);
        // For an existing file, the reply waits until the media scan finishes and the file is
        // re-registered with MediaManager, so it arrives after this method has already returned.
        if (downloadFile.exists()) {

            //刷新系统目录
            MediaScannerConnection.scanFile(mContext,
                    new String[]{localPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage",
                                    "Scanned " + path + ":");
                            Log.i("ExternalStorage",
                                    "-> uri=" + uri);

                            MediaManager.getInstance().AddMedia(UserManager.getUserID(), localPath, mediaType,
                                    MediaManager.MediaSource.DOWNLOAD);

                            CallJSKeyString2("onCheckWallpaperIsDownload", KEY_IS_DOWNLOAD, "0",
                                    "isNum", SpUtil.getInstance().getIntValue("ad_down_load_num") + "");
                        }
                    });

            return false;
        } else {

            CallJSKeyString2("onCheckWallpaperIsDownload", KEY_IS_DOWNLOAD, "1",
                    "isNum", SpUtil.getInstance().getIntValue("ad_down_load_num") + "");
            return true;
        }
    }


    /**
     * All replies to the page pass through here. The callback argument is never used. Both strings
     * are escaped and placed inside single quotes, then the URL is posted to MainActivity's
     * handler with what 260. A failed cast or a null context is caught and printed.
     */
    public void CallJS(String function, String data, ValueCallback<String> callback) {
        try {
            // Example: data {"a":"it's"} becomes '{"a":"it\'s"}'. A null argument comes back from
            // escapeJs as null and is joined in as the text "null".
            String url = "javascript:$Hybrid.registerHandler('android', '" + escapeJs(function) + "', '" + escapeJs(data) + "')";
            Message message = new Message();
            message.what = 260;
            message.obj = url;
            ((MainActivity) mContext).mHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //转义后再拼入JS单引号字符串，防止内容破坏脚本
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Tells the page that a new push message arrived, with an empty payload.
     */
    public void onNewPushMsg() {
        CallJS("OnMsg", "", null);
    }

    /**
     * Entry point for third-party login and share results: "share" goes to OnCallShare and "login"
     * goes to OnCallLogin. Any other type is logged and dropped.
     */
    public void On3rdLoginShareNotifyMsg(String type, String data) {
        if (type.equals("share")) {
            OnCallShare(data);
        } else if (type.equals("login")) {
            OnCallLogin(data);
        } else {
            Log.i(TAG, "On3rdLoginShareNotifyMsg:unknown:type:" + type);
            Log.i(TAG, "On3rdLoginShareNotifyMsg:unknown:msg:" + data);
        }
    }

    private void InvokeTest(String param) {
        Toast.makeText(mContext, param, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the youth-mode popup once, when the first page finishes loading. It is shown only if
     * youth mode is off and the config flag asks for it, and the flag is cleared right after so
     * later loads skip it.
     */
    private void OnFirstPageLoadend() {
        if (!SpUtil.getInstance().getBooleanValue("is_youthmodel") && AppConfig.getNeedYouthModel_home()) {
            showYouthModelPop();
            AppConfig.setNeedYouthModel(false);
        }
    }

    /**
     * While a scan is RUNNING, a new request is dropped without a reply, and the page gets only
     * the running task's result. A failure or null result replies with an empty string.
     */
    private void QueryLocalMedia(String param) {
        if (mLoadVideoTask != null &&
                mLoadVideoTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.d(TAG, "QueryLocalMedia busy.");
            return;
        }

        mLoadVideoTask = new VideoLoadTask(mContext, new OnTaskResultListener() {
            @Override
            public void onResult(boolean success, String msg, Object result) {
                if (success && result != null) {
                    CallJS("LoadAllMedias", (String) result, null);
                } else {
                    CallJS("LoadAllMedias", "", null);
                }
            }
        });

        mLoadVideoTask.execute();
    }

    /**
     * Same single-run guard as QueryLocalMedia, for downloaded media. Failure replies with an
     * empty string.
     */
    private void QueryDownloadWallpaper(String param) {
        if (mLoadDownloadTask != null &&
                mLoadDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.d(TAG, "QueryDownloadedMedia busy.");
            return;
        }

        mLoadDownloadTask = new LoadDownloadTask(mContext, new OnTaskResultListener() {
            @Override
            public void onResult(boolean success, String msg, Object result) {
                if (success && result != null) {
                    CallJS("LoadDownloadedMedias", (String) result, null);
                } else {
                    CallJS("LoadDownloadedMedias", "", null);
                }
            }
        });

        mLoadDownloadTask.execute();
    }


    /**
     * Passes the raw param straight to OssUploader. Any reply comes from the uploader, not from
     * this class.
     */
    private void UploadWallpaper(String param) {
        OssUploader.getInstance().uploadWallpaper(param);
    }

    /**
     * If the file already exists, it is rescanned and re-registered, and the reply has ret "0"
     * with isDownload "0". Otherwise a cancellable progress dialog is shown and the file is
     * downloaded into the shared task slot. On success it is scanned and registered, and the reply
     * has isDownload "1".
     */
    private void DownloadWallpaper(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);

        String url = Constants.safeGetJsonString(jsonObject, "url");
        String type = Constants.safeGetJsonString(jsonObject, "type");

        // url and type are both required. safeGetJsonString's result is used with isEmpty here, so
        // a missing key has to come back as empty rather than null for this check to work.
        if (url.isEmpty() || type.isEmpty()) {
            CallJSKeyString3(JS_ON_DOWNLOAD_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                    "Invoke参数无效", KEY_IS_DOWNLOAD, "0");

            return;
        }

        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String localPath = Constants.WallpaperPath + File.separator + (Constants.inAppDir ? "I_" : "O_") + fileName;

        MediaManager.MediaType mediaType = type.equals("1") ? MediaManager.MediaType.VIDEO : MediaManager.MediaType.PICTURE;
        File downloadFile = new File(localPath);
        if (downloadFile.exists()) {
            //刷新系统目录
            MediaScannerConnection.scanFile(mContext,
                    new String[]{localPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage",
                                    "Scanned " + path + ":");
                            Log.i("ExternalStorage",
                                    "-> uri=" + uri);

                            String ret = "0";
                            String errorInfo = "";
                            String isDownload = "0";
                            if (!MediaManager.getInstance().AddMedia(UserManager.getUserID(), localPath, mediaType,
                                    MediaManager.MediaSource.DOWNLOAD)) {
                                ret = "1";
                                errorInfo = "更新文件到相册失败";
                            }

                            CallJSKeyString3(JS_ON_DOWNLOAD_WALLPAPER, KEY_RET, ret, KEY_ERROR_INFO, errorInfo,
                                    KEY_IS_DOWNLOAD, isDownload);
                        }
                    });
        } else {
            // The running check covers any task in the shared slot, so a running download-and-set
            // or PC transfer also refuses this request.
            if (mHttpDownloadTask != null && mHttpDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                CallJSKeyString3(JS_ON_DOWNLOAD_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                        "下载正在执行", KEY_IS_DOWNLOAD, "0");

                return;
            }

            try {
                // If the activity is gone or finishing, the method returns without any reply, and
                // no dialog or task is created.
                if (null == mContext || ((MainActivity) mContext).isFinishing()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }


            // The cancel button acts only while the slot holds a DOWNLOAD_WALLPAPER task. A stale
            // dialog therefore cannot cancel another flow's download. Nulling the field stops
            // progress updates from reaching the closed dialog.
            mDownloadDialog = UCenterDialog.getInstance().buildDownloadWait(mContext, new UCenterDialog.OnTipClickListener() {
                @Override
                public void onTipClick() {
                    if (null != mHttpDownloadTask &&
                            mHttpDownloadTask.getTaskType() == HttpDownloadTask.TaskType.DOWNLOAD_WALLPAPER) {
                        if (null != mDownloadDialog) {
                            mDownloadDialog.dismiss();
                            mDownloadDialog = null;
                        }

                        mHttpDownloadTask.cancel();
                        Constants.isWebBusy = false;

                        CallJSKeyString3(JS_ON_DOWNLOAD_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                "下载被取消", KEY_IS_DOWNLOAD, "0");
                    }
                }
            });
            mDownloadDialog.show();


            mHttpDownloadTask = new HttpDownloadTask(HttpDownloadTask.TaskType.DOWNLOAD_WALLPAPER);
            mHttpDownloadTask.setOnProgressListener(new IHttpDownloadTaskProgressListener() {
                @Override
                public void onProgress(long bytesReaded, long totalBytes, int percent) {
                    // Progress is ignored once the slot has been reused by another task type or
                    // this task was cancelled.
                    if (mHttpDownloadTask != null &&
                            mHttpDownloadTask.getTaskType() == HttpDownloadTask.TaskType.DOWNLOAD_WALLPAPER) {
                        if (mHttpDownloadTask.isCancelled()) {
                            return;
                        }

                        if (null != mDownloadDialog) {
                            mDownloadDialog.onProgress(percent);
                        }
                        Log.d(TAG, "current:" + bytesReaded + " total:" + totalBytes + " percent:" + percent);

                    }
                }
            });
            mHttpDownloadTask.setOnResultListener(new OnTaskResultListener() {
                @Override
                public void onResult(boolean success, String errorMsg, Object result) {
                    // After a cancel, the tip handler has already replied and cleared isWebBusy,
                    // so returning here avoids a second reply.
                    if (mHttpDownloadTask.isCancelled()) {
                        return;
                    }

                    if (null != mDownloadDialog) {
                        mDownloadDialog.dismiss();
                    }

                    Constants.isWebBusy = false;

                    // The result object is a DownloadRet. Any value other than OK is turned into
                    // errorInfo text by HttpDownloader.TranslateError.
                    HttpDownloader.DownloadRet downloadRet = (HttpDownloader.DownloadRet) result;
                    if (HttpDownloader.DownloadRet.OK != downloadRet) {
                        CallJSKeyString3(JS_ON_DOWNLOAD_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                HttpDownloader.TranslateError(downloadRet), KEY_IS_DOWNLOAD, "0");

                        return;
                    }

                    //刷新系统目录
                    MediaScannerConnection.scanFile(mContext,
                            new String[]{localPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage",
                                            "Scanned " + path + ":");
                                    Log.i("ExternalStorage",
                                            "-> uri=" + uri);

                                    String ret = "0";
                                    String errorInfo = "";
                                    String isDownload = "1";
                                    if (!MediaManager.getInstance().AddMedia(UserManager.getUserID(), localPath, mediaType,
                                            MediaManager.MediaSource.DOWNLOAD)) {
                                        ret = "1";
                                        isDownload = "0";
                                        errorInfo = "更新文件到相册失败";
                                    }
                                    // The counter grows after every successful download, even when
                                    // registering with MediaManager failed.
                                    // CheckWallpaperIsDownload reports it as isNum.
                                    SpUtil.getInstance().setIntValue("ad_down_load_num",
                                            SpUtil.getInstance().getIntValue("ad_down_load_num") + 1);


                                    CallJSKeyString3(JS_ON_DOWNLOAD_WALLPAPER, KEY_RET, ret, KEY_ERROR_INFO, errorInfo,
                                            KEY_IS_DOWNLOAD, isDownload);
                                }
                            });
                }
            });

            // Set just before execute. It is cleared either by the result listener or by the
            // cancel button.
            Constants.isWebBusy = true;

            HttpDownloader httpDownloader = new HttpDownloader();
            HttpDownloader.DownloadParam downloadParam = httpDownloader.new DownloadParam();
            downloadParam.localPath = localPath;
            downloadParam.urlPath = url;
            downloadParam.continueDownload = true;
            mHttpDownloadTask.execute(downloadParam);
        }
    }

    /**
     * setType "3" opens the call-show preview for localPath with no checks and no reply. Other
     * setTypes need a non-empty path and type and an existing file. scale "1" enables cropping and
     * mute "1" enables muting, and the reply goes to OnSetWallpaper.
     */
    private void SetWallpaper(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);

        String localPath = Constants.safeGetJsonString(jsonObject, "localPath");
        String type = Constants.safeGetJsonString(jsonObject, "type");
        String scale = Constants.safeGetJsonString(jsonObject, "scale");
        String mute = Constants.safeGetJsonString(jsonObject, "mute");
        String setType = Constants.safeGetJsonString(jsonObject, "setType");

        if (setType.equals("3")) {
            //设置来电秀
            Intent intent = new Intent(mContext, CallShowPreActivity.class);
            intent.putExtra("localpath", localPath);
            mContext.startActivity(intent);

        } else {
            if (localPath.isEmpty() || type.isEmpty()) {
                CallJSKeyString2(JS_ON_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                        "Invoke参数无效");

                return;
            }

            boolean bcutFlag = scale.equals("1");
            boolean bmuteFlag = mute.equals("1");

            if (!new File(localPath).exists()) {
                CallJSKeyString2(JS_ON_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                        "本地壁纸文件不存在");

                return;
            }

            // Only video wallpapers aimed beyond setType "0" on a device matched by RomUtil.isMiui
            // get the permission prompt. Pictures and setType "0" go straight to setting the
            // wallpaper.
            if (type.equals("1") && !setType.equals("0")  //视频壁纸且setType不为0，MIUI上需先开启权限
                    && RomUtil.isMiui()) {
                final AlertDialog.Builder tishidialog = new AlertDialog.Builder(mContext);
                tishidialog.setCancelable(false);
                tishidialog.setTitle("提示");
                tishidialog.setMessage("设置锁频壁纸需要开启“锁屏显示”和“后台弹出页面”权限");
                tishidialog.setPositiveButton("去设置", null);

                // Only the negative button continues to set the wallpaper and reply. The positive
                // button opens permission settings and sends no reply.
                tishidialog.setNegativeButton("设置过了",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //设置壁纸
                                if (!NativeSetWallpaper(localPath, type, bcutFlag, bmuteFlag, setType)) {
                                    CallJSKeyString2(JS_ON_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                            "设置壁纸失败");
                                } else {
                                    CallJSKeyString2(JS_ON_SET_WALLPAPER, KEY_RET, "0", KEY_ERROR_INFO,
                                            "");
                                }
                            }
                        });

                AlertDialog customizeDialog = tishidialog.create();
                customizeDialog.show();
                // The positive button was given a null listener and is wired again after show().
                // getButton returns the button only once the dialog is shown, and a listener set
                // on the button directly does not close the dialog, so the user can return to it.
                Button button = customizeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Three ways to open permission settings, tried in order: the
                        // PermissionsEditorActivity component, the AppPermissionsEditorActivity
                        // component, then the generic app-details intent. Each uses the same
                        // request code, so MainActivity gets one result whichever screen opened.
                        try {
                            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            intent.putExtra("extra_pkgname", mContext.getPackageName());
                            ((MainActivity) mContext).startActivityForResult(intent, Constants.REQUEST_SET_LOCK_SCRREN_WALLPAPER_PERMISSION);

                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                                intent.putExtra("extra_pkgname", mContext.getPackageName());
                                ((MainActivity) mContext).startActivityForResult(intent, Constants.REQUEST_SET_LOCK_SCRREN_WALLPAPER_PERMISSION);

                            } catch (Exception e1) {
                                ((MainActivity) mContext).startActivityForResult(Constants.getAppDetailSettingIntent(mContext), Constants.REQUEST_SET_LOCK_SCRREN_WALLPAPER_PERMISSION);

                            }
                        }

                    }
                });

            } else {
                //设置壁纸
                if (!NativeSetWallpaper(localPath, type, bcutFlag, bmuteFlag, setType)) {
                    CallJSKeyString2(JS_ON_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                            "设置壁纸失败");
                } else {
                    CallJSKeyString2(JS_ON_SET_WALLPAPER, KEY_RET, "0", KEY_ERROR_INFO,
                            "");
                }
            }
        }
    }

    /**
     * Like DownloadWallpaper, but after the file is available it scans, registers and then sets
     * the wallpaper, replying to OnDownloadAndSetWallpaper. On success isDownload is "1" even when
     * the file already existed. The counter grows only when setting succeeds.
     */
    private void DownloadAndSetWallpaper(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);

        String url = Constants.safeGetJsonString(jsonObject, "url");
        String type = Constants.safeGetJsonString(jsonObject, "type");
        String scale = Constants.safeGetJsonString(jsonObject, "scale");
        String mute = Constants.safeGetJsonString(jsonObject, "mute");
        String setType = Constants.safeGetJsonString(jsonObject, "setType");

        if (url.isEmpty() || type.isEmpty()) {
            CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                    "Invoke参数无效", KEY_IS_DOWNLOAD, "0");

            return;
        }

        // The flags are computed before the branch because both the download path and the
        // existing-file path capture them in callbacks.
        boolean bcutFlag = scale.equals("1");
        boolean bmuteFlag = mute.equals("1");

        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String localPath = Constants.WallpaperPath + File.separator + (Constants.inAppDir ? "I_" : "O_") + fileName;

        MediaManager.MediaType mediaType = type.equals("1") ? MediaManager.MediaType.VIDEO : MediaManager.MediaType.PICTURE;
        File downloadFile = new File(localPath);
        if (!downloadFile.exists()) {
            if (mHttpDownloadTask != null && mHttpDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                        "下载正在执行", KEY_IS_DOWNLOAD, "0");

                return;
            }

            try {
                if (null == mContext || ((MainActivity) mContext).isFinishing()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The cancel tip checks for DOWNLOAD_AND_SET_WALLPAPER, so it only cancels a task of
            // its own flow.
            mDownloadDialog = UCenterDialog.getInstance().buildDownloadWait(mContext, new UCenterDialog.OnTipClickListener() {
                @Override
                public void onTipClick() {
                    if (null != mHttpDownloadTask &&
                            mHttpDownloadTask.getTaskType() == HttpDownloadTask.TaskType.DOWNLOAD_AND_SET_WALLPAPER) {
                        if (null != mDownloadDialog) {
                            mDownloadDialog.dismiss();
                            mDownloadDialog = null;
                        }

                        mHttpDownloadTask.cancel();
                        Constants.isWebBusy = false;

                        CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                "下载被取消", KEY_IS_DOWNLOAD, "0");
                    }
                }
            });
            mDownloadDialog.show();

            mHttpDownloadTask = new HttpDownloadTask(HttpDownloadTask.TaskType.DOWNLOAD_AND_SET_WALLPAPER);
            mHttpDownloadTask.setOnProgressListener(new IHttpDownloadTaskProgressListener() {
                @Override
                public void onProgress(long bytesReaded, long totalBytes, int percent) {
                    if (mHttpDownloadTask != null &&
                            mHttpDownloadTask.getTaskType() == HttpDownloadTask.TaskType.DOWNLOAD_AND_SET_WALLPAPER) {
                        if (mHttpDownloadTask.isCancelled()) {
                            return;
                        }

                        if (null != mDownloadDialog) {
                            mDownloadDialog.onProgress(percent);
                        }
                        Log.d(TAG, "current:" + bytesReaded + " total:" + totalBytes + " percent:" + percent);
                    }
                }
            });
            mHttpDownloadTask.setOnResultListener(new OnTaskResultListener() {
                @Override
                public void onResult(boolean success, String errorMsg, Object result) {
                    // A cancelled task already replied through the tip handler, so the result is
                    // dropped.
                    if (mHttpDownloadTask.isCancelled()) {
                        return;
                    }

                    if (null != mDownloadDialog) {
                        mDownloadDialog.dismiss();
                    }

                    Constants.isWebBusy = false;

                    HttpDownloader.DownloadRet downloadRet = (HttpDownloader.DownloadRet) result;
                    if (HttpDownloader.DownloadRet.OK != downloadRet) {
                        CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                HttpDownloader.TranslateError(downloadRet), KEY_IS_DOWNLOAD, "0");

                        return;
                    }

                    // The same permission gate as SetWallpaper, applied after the download. When
                    // it applies, the final reply waits for the user's negative button, and the
                    // positive button never replies.
                    if (mediaType == MediaManager.MediaType.VIDEO && !setType.equals("0")  //视频壁纸且setType不为0，MIUI上需先开启权限
                            && RomUtil.isMiui()) {

                        final AlertDialog.Builder tishidialog = new AlertDialog.Builder(mContext);
                        tishidialog.setCancelable(false);
                        tishidialog.setTitle("提示");
                        tishidialog.setMessage("设置锁频壁纸需要开启“锁屏显示”和“后台弹出页面”权限");
                        tishidialog.setPositiveButton("去设置", null);

                        tishidialog.setNegativeButton("设置过了",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog is dismissed first, and then scanning,
                                        // registering and setting run inside the scan callback,
                                        // the same sequence as the non-gated path below.
                                        dialog.dismiss();

                                        //刷新系统目录
                                        MediaScannerConnection.scanFile(mContext,
                                                new String[]{localPath}, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {

                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        Log.i("ExternalStorage",
                                                                "Scanned " + path + ":");
                                                        Log.i("ExternalStorage",
                                                                "-> uri=" + uri);

                                                        if (!MediaManager.getInstance().AddMedia(UserManager.getUserID(), localPath, mediaType,
                                                                MediaManager.MediaSource.DOWNLOAD)) {
                                                            CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                                                    "更新文件到相册失败", KEY_IS_DOWNLOAD, "0");

                                                            return;
                                                        }

                                                        if (!NativeSetWallpaper(localPath, type, bcutFlag, bmuteFlag, setType)) {
                                                            CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                                                    "设置壁纸失败", KEY_IS_DOWNLOAD, "0");
                                                        } else {
                                                            SpUtil.getInstance().setIntValue("ad_down_load_num",
                                                                    SpUtil.getInstance().getIntValue("ad_down_load_num") + 1);

                                                            CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "0", KEY_ERROR_INFO,
                                                                    "", KEY_IS_DOWNLOAD, "1");
                                                        }
                                                    }
                                                });
                                    }
                                });

                        AlertDialog customizeDialog = tishidialog.create();
                        customizeDialog.show();
                        Button button = customizeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                                    intent.putExtra("extra_pkgname", mContext.getPackageName());
                                    ((MainActivity) mContext).startActivityForResult(intent, Constants.REQUEST_SET_LOCK_SCRREN_WALLPAPER_PERMISSION);

                                } catch (Exception e) {
                                    try {
                                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                                        intent.putExtra("extra_pkgname", mContext.getPackageName());
                                        ((MainActivity) mContext).startActivityForResult(intent, Constants.REQUEST_SET_LOCK_SCRREN_WALLPAPER_PERMISSION);

                                    } catch (Exception e1) {
                                        ((MainActivity) mContext).startActivityForResult(Constants.getAppDetailSettingIntent(mContext), Constants.REQUEST_SET_LOCK_SCRREN_WALLPAPER_PERMISSION);

                                    }
                                }

                            }
                        });

                        // Returning here stops the scan-and-set below from also running, so the
                        // wallpaper is set only once, after the user confirms.
                        return;
                    }

                    //刷新系统目录
                    MediaScannerConnection.scanFile(mContext,
                            new String[]{localPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage",
                                            "Scanned " + path + ":");
                                    Log.i("ExternalStorage",
                                            "-> uri=" + uri);

                                    // Registering with MediaManager must succeed before the
                                    // wallpaper is set. If it fails, the file stays on disk but
                                    // nothing is applied.
                                    if (!MediaManager.getInstance().AddMedia(UserManager.getUserID(), localPath, mediaType,
                                            MediaManager.MediaSource.DOWNLOAD)) {
                                        CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                                "更新文件到相册失败", KEY_IS_DOWNLOAD, "0");

                                        return;
                                    }

                                    if (!NativeSetWallpaper(localPath, type, bcutFlag, bmuteFlag, setType)) {
                                        CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                                "设置壁纸失败", KEY_IS_DOWNLOAD, "0");
                                    } else {
                                        SpUtil.getInstance().setIntValue("ad_down_load_num",
                                                SpUtil.getInstance().getIntValue("ad_down_load_num") + 1);

                                        CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "0", KEY_ERROR_INFO,
                                                "", KEY_IS_DOWNLOAD, "1");
                                    }
                                }
                            });
                }
            });

            Constants.isWebBusy = true;

            HttpDownloader httpDownloader = new HttpDownloader();
            HttpDownloader.DownloadParam downloadParam = httpDownloader.new DownloadParam();
            downloadParam.localPath = localPath;
            downloadParam.urlPath = url;
            downloadParam.continueDownload = true;
            mHttpDownloadTask.execute(downloadParam);
        } else {
            // For an existing file, the same permission gate runs at once, without downloading.
            if (mediaType == MediaManager.MediaType.VIDEO && !setType.equals("0")  //视频壁纸且setType不为0，MIUI上需先开启权限
                    && RomUtil.isMiui()) {

                final AlertDialog.Builder tishidialog = new AlertDialog.Builder(mContext);
                tishidialog.setCancelable(false);
                tishidialog.setTitle("提示");
                tishidialog.setMessage("设置锁频壁纸需要开启“锁屏显示”和“后台弹出页面”权限");
                tishidialog.setPositiveButton("去设置", null);

                tishidialog.setNegativeButton("设置过了",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                //刷新系统目录
                                MediaScannerConnection.scanFile(mContext,
                                        new String[]{localPath}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {

                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i("ExternalStorage",
                                                        "Scanned " + path + ":");
                                                Log.i("ExternalStorage",
                                                        "-> uri=" + uri);

                                                if (!MediaManager.getInstance().AddMedia(UserManager.getUserID(), localPath, mediaType,
                                                        MediaManager.MediaSource.DOWNLOAD)) {
                                                    CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                                            "更新文件到相册失败", KEY_IS_DOWNLOAD, "0");

                                                    return;
                                                }

                                                if (!NativeSetWallpaper(localPath, type, bcutFlag, bmuteFlag, setType)) {
                                                    CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                                            "设置壁纸失败", KEY_IS_DOWNLOAD, "0");
                                                } else {
                                                    SpUtil.getInstance().setIntValue("ad_down_load_num",
                                                            SpUtil.getInstance().getIntValue("ad_down_load_num") + 1);

                                                    CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "0", KEY_ERROR_INFO,
                                                            "", KEY_IS_DOWNLOAD, "1");
                                                }
                                            }
                                        });
                            }
                        });

                AlertDialog customizeDialog = tishidialog.create();
                customizeDialog.show();
                Button button = customizeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            intent.putExtra("extra_pkgname", mContext.getPackageName());
                            ((MainActivity) mContext).startActivityForResult(intent, Constants.REQUEST_SET_LOCK_SCRREN_WALLPAPER_PERMISSION);

                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                                intent.putExtra("extra_pkgname", mContext.getPackageName());
                                ((MainActivity) mContext).startActivityForResult(intent, Constants.REQUEST_SET_LOCK_SCRREN_WALLPAPER_PERMISSION);

                            } catch (Exception e1) {
                                ((MainActivity) mContext).startActivityForResult(Constants.getAppDetailSettingIntent(mContext), Constants.REQUEST_SET_LOCK_SCRREN_WALLPAPER_PERMISSION);

                            }
                        }

                    }
                });

                return;
            }

            //刷新系统目录
            MediaScannerConnection.scanFile(mContext,
                    new String[]{localPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage",
                                    "Scanned " + path + ":");
                            Log.i("ExternalStorage",
                                    "-> uri=" + uri);

                            if (!MediaManager.getInstance().AddMedia(UserManager.getUserID(), localPath, mediaType,
                                    MediaManager.MediaSource.DOWNLOAD)) {
                                CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                        "更新文件到相册失败", KEY_IS_DOWNLOAD, "0");

                                return;
                            }

                            if (!NativeSetWallpaper(localPath, type, bcutFlag, bmuteFlag, setType)) {
                                CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                        "设置壁纸失败", KEY_IS_DOWNLOAD, "0");
                            } else {
                                SpUtil.getInstance().setIntValue("ad_down_load_num",
                                        SpUtil.getInstance().getIntValue("ad_down_load_num") + 1);

                                CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "0", KEY_ERROR_INFO,
                                        "", KEY_IS_DOWNLOAD, "1");
                            }
                        }
                    });
        }
    }

    /**
     * 同步传输视频
     */

    public void DownloadVideoFromPC(String param) {
        String url = param;
        if (url == null || url.isEmpty()) {
            Log.d("UPUPOOAPP", "DownloadVideoFromPC  parameter url is empty");
            return;
        }
        String timeVideo = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        final String localPath = StorageUtil.getCacheDir(mContext) + File.separator + timeVideo + ".mp4";
        Log.d("UPUPOOAPP", "start downloading " + localPath + "  " + url);

        // Shares the wallpaper download slot, so a running wallpaper download refuses a PC
        // transfer and a PC transfer refuses a wallpaper download.
        if (mHttpDownloadTask != null && mHttpDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                    "下载正在执行", KEY_IS_DOWNLOAD, "0");

            return;
        }

        // No dialog is built here. Unlike the wallpaper flows, there is no isFinishing check
        // before the task starts.
        mHttpDownloadTask = new HttpDownloadTask(HttpDownloadTask.TaskType.DOWNLOAD_PC_WALLPAPER);


        mHttpDownloadTask.setOnProgressListener(new IHttpDownloadTaskProgressListener() {
            @Override
            public void onProgress(long bytesReaded, long totalBytes, int percent) {
                if (mHttpDownloadTask.isCancelled()) {
                    return;
                }
                // Progress goes to MainActivity as what 274 with the integer percent, not to a
                // dialog in this class.
                Message message = new Message();
                message.what = 274;
                message.obj = percent;
                ((MainActivity) mContext).mHandler.sendMessage(message);

                Log.d("UPUPOOAPP", "current:" + bytesReaded + " total:" + totalBytes + " percent:" + percent);


            }
        });
        mHttpDownloadTask.setOnResultListener(new OnTaskResultListener() {
            @Override
            public void onResult(boolean success, String errorMsg, Object result) {
                if (mHttpDownloadTask.isCancelled()) {
                    return;
                }
                // what 275 is sent with the path for every result that was not cancelled,
                // including failures, before the outcome is checked.
                Message message2 = new Message();
                message2.what = 275;
                message2.obj = localPath;
                ((MainActivity) mContext).mHandler.sendMessage(message2);

                Constants.isWebBusy = false;

                HttpDownloader.DownloadRet downloadRet = (HttpDownloader.DownloadRet) result;
                if (HttpDownloader.DownloadRet.OK != downloadRet) {//下载失败
                    CallJSKeyString3(JS_ON_DOWNLOAD_AND_SET_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                            HttpDownloader.TranslateError(downloadRet), KEY_IS_DOWNLOAD, "0");
                    Log.d("UPUPOOAPP", "download error.");

                    return;
                }
                // what 272 with the path is sent only when the download returned OK.
                Message message = new Message();
                message.what = 272;
                message.obj = localPath;
                ((MainActivity) mContext).mHandler.sendMessage(message);

                Log.d("UPUPOOAPP", "download successfully " + localPath);
            }
        });

        Constants.isWebBusy = true;

        HttpDownloader httpDownloader = new HttpDownloader();
        HttpDownloader.DownloadParam downloadParam = httpDownloader.new DownloadParam();
        downloadParam.localPath = localPath;
        downloadParam.urlPath = url;
        downloadParam.continueDownload = true;
        mHttpDownloadTask.execute(downloadParam);

        // what 273 is posted right after execute, so it comes before any progress or result
        // message.
        Message message = new Message();
        message.what = 273;
        ((MainActivity) mContext).mHandler.sendMessage(message);

    }

    /**
     * Acts only when the shared slot holds a PC transfer, so it cannot stop a wallpaper download.
     * After the cancel, the result listener's isCancelled check skips the what 275 and 272
     * messages.
     */
    public void cancelDownloadPCWallpaper() {
        if (null == mHttpDownloadTask ||
                mHttpDownloadTask.getTaskType() != HttpDownloadTask.TaskType.DOWNLOAD_PC_WALLPAPER) {
            return;
        }

        mHttpDownloadTask.cancel();
        Constants.isWebBusy = false;

    }

    /**
     * Every listed path is scanned and removed from MediaManager. Only paths that isInWallpaperDir
     * accepts are deleted from disk, and the rest are logged and left in place.
     */
    private void DeleteWallpaper(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);

        // An empty or missing "localPath" array replies with ret "1" and deletes nothing.
        JSONArray localPathArray = Constants.safeGetJsonArray(jsonObject, "localPath");
        if (localPathArray.isEmpty()) {
            CallJSKeyString2(JS_ON_DELETE_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                    "Invoke参数无效");

            return;
        }
        final String[] localPath = new String[localPathArray.size()];
        for (int ind = 0; ind < localPathArray.size(); ++ind) {
            localPath[ind] = localPathArray.get(ind).toString();
            if (isInWallpaperDir(localPath[ind])) {
                new File(localPath[ind]).delete();
            } else {
                Log.w(TAG, "DeleteWallpaper: path outside wallpaper dir: " + localPath[ind]);
            }
        }

        // Rescanning the deleted paths lets the system media index drop them. The MediaManager
        // clean-up and the success reply run inside the scan callback.
        MediaScannerConnection.scanFile(mContext,
                localPath, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage",
                                "Scanned " + path + ":");
                        Log.i("ExternalStorage",
                                "-> uri=" + uri);

                        for (int ind = 0; ind < localPath.length; ++ind) {
                            MediaManager.getInstance().DeleteMedia(localPath[ind], UserManager.getUserID());
                        }

                        CallJSKeyString2(JS_ON_DELETE_WALLPAPER, KEY_RET, "0", KEY_ERROR_INFO,
                                "");
                    }
                });
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. The trailing
     * separator stops sibling folders from matching. With base /x/wp, "/x/wp/../o/a.jpg" becomes
     * /x/o/a.jpg and "/x/wpX/a.jpg" keeps its name, so neither starts with "/x/wp/". The base
     * directory itself also fails, and an IOException returns false.
     */
    private static boolean isInWallpaperDir(String path) {
        try {
            String base = new File(Constants.WallpaperPath + File.separator).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts from UserManager's user JSON and adds device and app fields. Both popup flags are
     * sent as "1" or "0".
     */
    private void QueryLoginInfo(String param) {
        JSONObject jsonObject = UserManager.QueryUserInfo();
        jsonObject.put("deviceID", Constants.GetDeviceID(mContext));
        jsonObject.put("statusBarHeight", String.valueOf(Constants.GetStatusBarHeight(mContext)));
        jsonObject.put("appVersion", Constants.GetVersion(mContext));
        jsonObject.put("appChannel", Constants.Channel);
        jsonObject.put("needPopUserProtocol", AppConfig.getNeedPopUserProtocol() ? "1" : "0");
        jsonObject.put("needPopScore", AppConfig.getNeedPopScore() ? "1" : "0");

        CallJS("OnQueryLoginInfo", jsonObject.toString(), null);
    }

    private void CallLogin(String param) {
        Log.i(TAG, "CallLogin:param: " + param);
        JSONObject jsonObject = Constants.safeParseJsonObject(param);
        String type = Constants.safeGetJsonString(jsonObject, "type");
        // The bind flag is saved under "isBing3" before login starts. OnCallLogin later reads it,
        // so bind logins do not show the youth-mode popup.
        int isBind = Constants.safeGetJsonInt(jsonObject, "isBind");



        if (isBind==1){
            SpUtil.getInstance().setBooleanValue("isBing3",true);
        }else {
            SpUtil.getInstance().setBooleanValue("isBing3",false);
        }
        Log.i(TAG, "type: " + type);
        // Only "qq" and "wechat" start a login. Any other type is logged and no reply is sent.
        if (type.equals("qq")) {
            QQApiUtils.getInstance(mContext.getApplicationContext(), (Activity) mContext).qqLogin();
        } else if (type.equals("wechat")) {
            WXApiUtils.getInstance(mContext.getApplicationContext()).wechatLogin();
        } else {
            Log.i(TAG, "CallLogin:invalid parameter<type>: " + type);
        }
    }

    /**
     * QQ receives the image URL itself rather than a downloaded bitmap, which is why CallShare
     * skips the image download for it. SceneSession shares to QQ and SceneTimeline shares to
     * QZone.
     */
    private void OnQQShare(String subType, String webUrl, String title, String comment, String bitmapUrl) {
        if (subType.equals("SceneSession")) {
            QQApiUtils.getInstance(mContext.getApplicationContext(), (Activity) mContext).shareToQQ(webUrl, title, comment, bitmapUrl);
        } else if (subType.equals("SceneTimeline")) {
            QQApiUtils.getInstance(mContext.getApplicationContext(), (Activity) mContext).shareToQZone(webUrl, title, comment, bitmapUrl);
        } else {
            Log.i(TAG, "CallLogin:invalid parameter<subType>: " + subType);
        }
    }

    /**
     * WeChat uses scene code 1 for SceneSession and 2 for SceneTimeline. Weibo ignores subType.
     * The bitmap may be null, and then the share goes ahead without an image.
     */
    private void OnUnqqShare(String type, String subType, String webUrl, String title, String comment, Bitmap bitmap) {
        if (type.equals("wechat")) {
            if (subType.equals("SceneSession")) {
                WXApiUtils.getInstance(mContext.getApplicationContext()).shareWebpage(1, webUrl, title, comment, bitmap);
            } else if (subType.equals("SceneTimeline")) {
                WXApiUtils.getInstance(mContext.getApplicationContext()).shareWebpage(2, webUrl, title, comment, bitmap);
            } else {
                Log.i(TAG, "CallLogin:invalid parameter<subType>: " + subType);
            }
        } else if (type.equals("weibo")) {
            SinaApiUtils.getInstance(mContext.getApplicationContext(), (Activity) mContext).sinaShare(webUrl, title, comment, bitmap);
        } else {
            Log.i(TAG, "CallShare:invalid parameter<type>: " + type);
        }
    }

    /**
     * QQ shares go out at once. Other targets first download the image when a bitmap URL is given
     * and no share download is RUNNING. Otherwise they share with no image rather than wait.
     */
    private void CallShare(String param) {
        Log.i(TAG, "CallShare:param: " + param);
        JSONObject jsonObject = Constants.safeParseJsonObject(param);

        String type = Constants.safeGetJsonString(jsonObject, "type");
        String subType = Constants.safeGetJsonString(jsonObject, "subType");
        String webUrl = Constants.safeGetJsonString(jsonObject, "webUrl");
        String title = Constants.safeGetJsonString(jsonObject, "title");
        String comment = Constants.safeGetJsonString(jsonObject, "comment");//描述信息
        String bitmapUrl = Constants.safeGetJsonString(jsonObject, "bitmap");

        if (type.equals("qq")) {
            OnQQShare(subType, webUrl, title, comment, bitmapUrl);
        } else {
            if (!bitmapUrl.isEmpty() &&
                    (mSharePicDownloadTask == null ||
                            mSharePicDownloadTask.getStatus() != AsyncTask.Status.RUNNING)) {
                String imgDirPath = Constants.FileDirPath + File.separator + "shareImgTmp";
                // Every share image is written to the same fixed file, so each download overwrites
                // the previous one.
                String imgSavePath = imgDirPath + File.separator + "shareImg.bmp";

                File dirPath = new File(imgDirPath);
                if (false == dirPath.exists()) {
                    if (false == dirPath.mkdirs()) {
                        Log.d(TAG, "create share img dir failed.");//创建分享图片缓存目录失败
                        // If the cache folder cannot be created, the share still goes ahead, just
                        // without an image.
                        OnUnqqShare(type, subType, webUrl, title, comment, null);

                        return;
                    }
                }

                // The share fields are stored in ShareParamTransfer, and the result listener reads
                // them back from there rather than from this call's locals.
                ShareParamTransfer.setValues(type, subType, webUrl, title, comment, imgSavePath);

                mSharePicDownloadTask = new HttpDownloadTask(HttpDownloadTask.TaskType.DOWNLOAD_SHARE_PIC);
                mSharePicDownloadTask.setOnResultListener(new OnTaskResultListener() {
                    @Override
                    public void onResult(boolean success, String errorMsg, Object result) {
                        // Busy is cleared first. The share then goes ahead whatever the download
                        // result, with a null bitmap when the download or decode failed.
                        Constants.isWebBusy = false;

                        Bitmap bitmap = null;
                        HttpDownloader.DownloadRet downloadRet = (HttpDownloader.DownloadRet) result;
                        if (HttpDownloader.DownloadRet.OK == downloadRet) {
                            bitmap = BitmapFactory.decodeFile(ShareParamTransfer.getBitmapPath(), new BitmapFactory.Options());
                            if (bitmap != null) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                int nwidth = width;
                                int nheight = height;
                                int multi = 2;
                                // Halves both sides until both are under 600, trying at most ten
                                // times. Example: 2400x1600 becomes 1200x800, then 600x400 (600 is
                                // not under 600), then 300x200, and the loop stops there.
                                for (int ind = 0; ind < 10; ++ind) {
                                    if (nwidth < 600 && nheight < 600) {
                                        break;
                                    }
                                    nwidth = width / multi;
                                    nheight = height / multi;
                                    multi *= 2;
                                }

                                Log.i(TAG, "width: " + nwidth + " height: " + nheight);

                                if (width != nwidth || height != nheight) {
                                    // Scales without filtering, then recycles the original so only
                                    // the scaled bitmap stays in memory.
                                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, nwidth, nheight, false);
                                    bitmap.recycle();
                                    bitmap = scaleBitmap;
                                }
                            }
                        }

                        OnUnqqShare(ShareParamTransfer.getType(),
                                ShareParamTransfer.getSubType(),
                                ShareParamTransfer.getWebUrl(),
                                ShareParamTransfer.getTitle(),
                                ShareParamTransfer.getComment(),
                                bitmap);
                    }
                });

                Constants.isWebBusy = true;

                HttpDownloader httpDownloader = new HttpDownloader();
                HttpDownloader.DownloadParam downloadParam = httpDownloader.new DownloadParam();
                downloadParam.localPath = imgSavePath;
                downloadParam.urlPath = bitmapUrl;
                // Only the share download sets these timeouts: 5 s to connect and 10 s to read.
                downloadParam.connectTimeOut = 5 * 1000;
                downloadParam.readTimeOut = 10 * 1000;
                downloadParam.continueDownload = true;
                mSharePicDownloadTask.execute(downloadParam);
            } else {
                Log.i(TAG, "CallShare:SharePicDownloadTask is busy! Give up picture download!");

                OnUnqqShare(type, subType, webUrl, title, comment, null);
            }
        }
    }

    /**
     * Sends the third-party share result to the page unchanged.
     */
    private void OnCallShare(String param) {
        CallJS("OnCallShare", param, null);
    }

    /**
     * Sends the login result to the page. The youth-mode popup then appears unless this was a bind
     * login or youth mode is already on.
     */
    private void OnCallLogin(String data) {
        CallJS("OnCallLogin", data, null);
        if (!SpUtil.getInstance().getBooleanValue("isBing3") && !SpUtil.getInstance().getBooleanValue("is_youthmodel")) {
            showYouthModelPop();

        }

    }

    /**
     * Tells the page a payment succeeded, with an empty payload.
     */
    public void onPaySuccess() {
        CallJS("onPaySuccess", "", null);
    }

    /**
     * The empty key and value give the payload {"":""}. Only the function name matters to the
     * page.
     */
    private void showYouthModelPop() {
        CallJSKeyString("IsShowYouthModelPop", "", "");
    }

    private void SyncLoginInfo(String param) {
        UserManager.SyncUserInfo(param, mContext);
    }

    /**
     * localPath is required. rawData may be empty and is saved through MediaManager for the
     * current user.
     */
    private void SaveDraft(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);

        String localPath = Constants.safeGetJsonString(jsonObject, "localPath");
        String rawData = Constants.safeGetJsonString(jsonObject, "rawData");
        if (localPath.isEmpty()) {
            CallJSKeyString2(JS_ON_SAVE_DRAFT, KEY_RET, "1", KEY_ERROR_INFO, "文件路径无效");
            return;
        }

        if (!MediaManager.getInstance().SaveDraft(UserManager.getUserID(), localPath, rawData)) {
            CallJSKeyString2(JS_ON_SAVE_DRAFT, KEY_RET, "1", KEY_ERROR_INFO, "草稿保存失败");
        } else {
            CallJSKeyString2(JS_ON_SAVE_DRAFT, KEY_RET, "0", KEY_ERROR_INFO, "");
        }
    }

    /**
     * Asks MediaManager to delete the user's draft at localPath, passing true. Success and failure
     * get separate messages.
     */
    private void DeleteDraft(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);

        String localPath = Constants.safeGetJsonString(jsonObject, "localPath");
        if (localPath.isEmpty()) {
            CallJSKeyString2(JS_ON_DELETE_DRAFT, KEY_RET, "1", KEY_ERROR_INFO, "文件路径无效");
            return;
        }

        if (!MediaManager.getInstance().DeleteDraft(UserManager.getUserID(), localPath, true)) {
            CallJSKeyString2(JS_ON_DELETE_DRAFT, KEY_RET, "1", KEY_ERROR_INFO, "删除草稿失败");
        } else {
            CallJSKeyString2(JS_ON_DELETE_DRAFT, KEY_RET, "0", KEY_ERROR_INFO, "");
        }
    }

    private void QueryDraft(String param) {
        // The draft list for the current user is returned as an array under ret.
        CallJSKeyArray(JS_ON_QUERY_DRAFT, KEY_RET, MediaManager.getInstance().QueryDraft(UserManager.getUserID()));
    }

    private void QueryCacheSize(String param) {
        CallJSKeyString(JS_ON_QUERY_CACHE_SIZE, KEY_RET, CleanCacheHelper.getTotalCacheSize(mContext));
    }

    /**
     * Refuses while a clean is RUNNING. When the task finishes, the reply is always ret "0": the
     * listener ignores the success flag.
     */
    private void ClearCache(String param) {
        if (mClearCacheTask != null && mClearCacheTask.getStatus() == AsyncTask.Status.RUNNING) {
            CallJSKeyString2(JS_ON_CLEAR_CACHE, KEY_RET, "1", KEY_ERROR_INFO, "清理尚未完成");
            return;
        }

        mClearCacheTask = new CleanCacheTask(mContext, new OnTaskResultListener() {
            @Override
            public void onResult(boolean success, String msg, Object result) {
                Constants.isWebBusy = false;

                CallJSKeyString2(JS_ON_CLEAR_CACHE, KEY_RET, "0", KEY_ERROR_INFO, "");
            }
        });

        Constants.isWebBusy = true;
        mClearCacheTask.execute();
    }

    /**
     * Each CallJSKey* helper builds one fastjson object from its key-value pairs and sends it
     * through CallJS. A repeated key keeps the last value.
     */
    private void CallJSKeyArray(String function, String key, JSONArray array) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key, array);

        CallJS(function, jsonObject.toJSONString(), null);
    }

    private void CallJSKeyString(String function, String key, String value) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key, value);

        CallJS(function, jsonObject.toJSONString(), null);
    }

    private void CallJSKeyString2(String function, String key1, String value1, String key2, String value2) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key1, value1);
        jsonObject.put(key2, value2);

        CallJS(function, jsonObject.toJSONString(), null);
    }

    private void CallJSKeyString3(String function, String key1, String value1, String key2, String value2, String key3, String value3) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key1, value1);
        jsonObject.put(key2, value2);
        jsonObject.put(key3, value3);

        CallJS(function, jsonObject.toJSONString(), null);
    }

    /**
     * Pairs are read two at a time, and length/2 drops an unpaired last argument. Five arguments
     * give two pairs. If a key is not a String, the loop stops at it and the pairs already added
     * are still sent.
     */
    private void CallJSKeyValue(String function, Object... keyvalues) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (int ind = 0; ind < keyvalues.length / 2; ++ind) {
                String k = (String) keyvalues[ind * 2];
                Object v = keyvalues[ind * 2 + 1];
                jsonObject.put(k, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallJS(function, jsonObject.toJSONString(), null);
    }

    /**
     * Returns false only when an exception escapes. Launching a system screen counts as success
     * even if the user then backs out. Video with setType "1" writes lock-screen settings only.
     * Video with "2" writes them and starts the live wallpaper. Any other video setType except "3"
     * only starts the live wallpaper.
     */
    private boolean NativeSetWallpaper(String localPath, String type, boolean bcutFlag, boolean bmuteFlag, String setType) {//设置画面墙纸
        try {
            if (type.equals("1")) {//视频动态壁纸
                if (setType.equals("3")) {
                    //设置来电秀
                    Intent intent = new Intent(mContext, CallShowPreActivity.class);
                    intent.putExtra("localpath", localPath);
                    mContext.startActivity(intent);


                } else {


                    if (setType.equals("1") || setType.equals("2")) {
                        // The four lock-screen fields are written in memory and saved together by
                        // updateToLocal, so the stored settings are never half-updated.
                        VideoParam.loadParam(mContext);
                        VideoParam.setLockScreenVideoPathWithoutUpdateToLocal(localPath);
                        VideoParam.setIsLockScreenVideoWallpaperWithoutUpdateToLocal(true);
                        VideoParam.setIsMuteWithoutUpdateToLocal(bmuteFlag);
                        VideoParam.setIsMuteWithoutUpdateToLocal_suoping(bmuteFlag);
                        VideoParam.updateToLocal();
                    }
                    if (setType.equals("1")) {
                        return true;
                    }

                    VideoWallpaper.startWallPaper(mContext, localPath, bmuteFlag, false);
                }
            } else {
                // After a picture is set, the lock-screen video and video flags are cleared, so
                // the video wallpaper settings no longer say they are in use.
                NativeSetPictureWallpaper(localPath, bcutFlag);

                VideoParam.loadParam(mContext);
                VideoParam.setIsLockScreenVideoWallpaperWithoutUpdateToLocal(false);
                VideoParam.setIsVideoWithoutUpdateToLocal(false);
                VideoParam.updateToLocal();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Chooses the picture-wallpaper screen by ROM. EMUI opens the gallery's wallpaper activity,
     * MIUI opens the theme manager, and Hisense opens the gallery cropper. If that launch fails,
     * or the ROM is none of these, it falls back to CommonSetPictureWallpaper.
     */
    private void NativeSetPictureWallpaper(String localPath, boolean bcutFlag) {
        if (RomUtil.isEmui()) {
            try {
                ComponentName comp = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Wallpaper");
                Intent intentToWallpaper = new Intent(Intent.ACTION_VIEW);
                intentToWallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentToWallpaper.setDataAndType(Constants.getUri(localPath, mContext), "image/*");
                intentToWallpaper.putExtra("mimeType", "image/*");
                intentToWallpaper.setComponent(comp);
                mContext.startActivity(intentToWallpaper);
            } catch (Exception e) {
                e.printStackTrace();
                CommonSetPictureWallpaper(localPath, bcutFlag);
            }
        } else if (RomUtil.isMiui()) {
            try {
                ComponentName comp = new ComponentName("com.android.thememanager", "com.android.thememanager.activity.WallpaperDetailActivity");
                Intent intentToWallpaper = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
                intentToWallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentToWallpaper.setDataAndType(Constants.getUri(localPath, mContext), "image/*");
                intentToWallpaper.putExtra("mimeType", "image/*");
                intentToWallpaper.setComponent(comp);
                mContext.startActivity(intentToWallpaper);
            } catch (Exception e) {
                e.printStackTrace();
                CommonSetPictureWallpaper(localPath, bcutFlag);
            }
        } else if (RomUtil.isHisense()) {
            try {
                ComponentName comp = new ComponentName("com.android.gallery3d", "com.android.wallpapercropper.WallpaperCropActivity");
                Intent intentToWallpaper = new Intent("com.android.wallpaper.CROP_AND_SET_WALLPAPER");
                intentToWallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentToWallpaper.setDataAndType(Constants.getUri(localPath, mContext), "image/*");
                intentToWallpaper.putExtra("mimeType", "image/*");
                intentToWallpaper.setComponent(comp);
                mContext.startActivity(intentToWallpaper);
            } catch (Exception e) {
                e.printStackTrace();
                CommonSetPictureWallpaper(localPath, bcutFlag);
            }
        } else {
            Log.d(TAG, "Rom Name:" + RomUtil.getName());
            CommonSetPictureWallpaper(localPath, bcutFlag);
        }
    }

    /**
     * On KitKat and later it tries the attach-data chooser first. Then, as on older versions, it
     * tries WallpaperManager's crop-and-set intent, and finally decodes, fits and sets the bitmap
     * directly. If the last step fails, a RuntimeException is thrown, which NativeSetWallpaper
     * turns into false.
     */
    private void CommonSetPictureWallpaper(String localPath, boolean bcutFlag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("mimeType", "image/*");
                intent.setDataAndType(Constants.getUri(localPath, mContext), "image/*");
                mContext.startActivity(Intent.createChooser(intent, "设置为"));
            } catch (Exception e) {
                try {
                    Intent intent = WallpaperManager.getInstance(mContext.getApplicationContext()).getCropAndSetWallpaperIntent(Constants.getUri(localPath, mContext));
                    // The intent is started from the application context, which is not an
                    // activity, so FLAG_ACTIVITY_NEW_TASK is required.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.getApplicationContext().startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                        // FitBitmap sizes the image to the stored screen width and height.
                        // bcutFlag comes from the page's scale field.
                        bitmap = Constants.FitBitmap(bitmap, Constants.ScreenWidth, Constants.ScreenHeight, bcutFlag);
                        WallpaperManager wpm = WallpaperManager.getInstance(mContext);
                        wpm.setBitmap(bitmap);
                    } catch (Exception e2) {
                        throw new RuntimeException(e2);
                    }
                }
            }
        } else {
            try {
                Intent intent = WallpaperManager.getInstance(mContext.getApplicationContext()).getCropAndSetWallpaperIntent(Constants.getUri(localPath, mContext));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                    bitmap = Constants.FitBitmap(bitmap, Constants.ScreenWidth, Constants.ScreenHeight, bcutFlag);
                    WallpaperManager wpm = WallpaperManager.getInstance(mContext);
                    wpm.setBitmap(bitmap);
                } catch (Exception e1) {
                    throw new RuntimeException(e1);
                }
            }
        }
    }

    /**
     * Forwards the page's eventID to MainActivity's analytics. An empty id is dropped without a
     * reply.
     */
    private void DataCollect(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);

        String eventID = Constants.safeGetJsonString(jsonObject, "eventID");
        if (eventID.isEmpty()) {
            return;
        }

        ((MainActivity) mContext).SendDataCollection(eventID);
    }

    /**
     * Ends the process at once, without the usual activity lifecycle callbacks.
     */
    private void Exit(String param) {
        System.exit(0);
    }

    private void QueryAppVersion(String param) {
        CallJSKeyString("OnQueryAppVersion", KEY_RET, Constants.GetVersion(mContext));
    }

    /**
     * The raw param goes to MsgManagerAsync2 for the current user, and the reply comes from that
     * manager, not from here.
     */
    public void QueryMsgContent(String param) {
        MsgManagerAsync2.getInstance().queryMsgContentAsync(UserManager.getUserID(), param);
    }

    public void QueryMsgNumber(String param) {
        MsgManagerAsync2.getInstance().queryMsgNumberAsync(UserManager.getUserID(), param);
    }

    /**
     * Marks one message as read for the current user. The msgID is passed on even when it is
     * empty.
     */
    private void MarkMsgRead(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);

        String msgID = Constants.safeGetJsonString(jsonObject, "msgID");

        MsgManagerAsync2.getInstance().markMsgReadByMsgIDAsync(UserManager.getUserID(), msgID);
    }

    private void MarkMsgReadAll(String param) {
        MsgManagerAsync2.getInstance().markAllMsgReadAsync(UserManager.getUserID());
    }

    private void DeleteMsg(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);

        String msgID = Constants.safeGetJsonString(jsonObject, "msgID");

        MsgManagerAsync2.getInstance().deleteMsgByMsgIDAsync(UserManager.getUserID(), msgID);
    }

    /**
     * Only "1" counts as mutual follow. Any other value is sent as false.
     */
    private void MarkBothFollow(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);

        String msgID = Constants.safeGetJsonString(jsonObject, "msgID");
        String isBothFollow = Constants.safeGetJsonString(jsonObject, "isBothFollow");

        MsgManagerAsync2.getInstance().markIsBothFollowAsync(UserManager.getUserID(), msgID, isBothFollow.equals("1"));
    }

    /**
     * Builds outside the "official" channel reply ret "0" and show the up-to-date toast without
     * checking. Only official builds run UpdateManager.
     */
    private void queryAppUpdate(String param) {
        if (!Constants.Channel.equals("official")) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret", "0");
            // Replies through getInstance(), which is this same object whenever this instance came
            // from the singleton.
            WebInterface.getInstance().CallJS("OnQueryAppUpdate", jsonObject.toString(), null);
            Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
            return;
        }
        UpdateManager updateManager = new UpdateManager(mContext, true);
        updateManager.checkUpdateInfo();//更新
    }

    /**
     * Passes the path and type to ImageEditor. The cropped result comes back later through
     * OnCropImage.
     */
    private void CropImage(String param) {
        Log.i(TAG, "CropImage:param: " + param);
        JSONObject jsonObject = Constants.safeParseJsonObject(param);
        String imgPath = Constants.safeGetJsonString(jsonObject, "imgPath");
        int type = Constants.safeGetJsonInt(jsonObject, "type");

        ImageEditor.getInstance((Activity) mContext).cropImage(imgPath, type);
    }

    /**
     * Sends the crop result to the page unchanged.
     */
    public void OnCropImage(String param) {
        CallJS("OnCropImage", param, null);
    }

    /**
     * Replies "1" when the lock-screen video wallpaper is in use and "0" when it is not.
     */
    private void QueryIsUsingLockScreenWallpaper(String param) {
        VideoParam.loadParam(mContext);
        CallJSKeyString("OnQueryIsUsingLockScreenWallpaper", "value", VideoParam.getIsLockScreenVideoWallpaper() ? "1" : "0");
    }

    private void QueryVideoWallpaperConfig(String param) {
        VideoParam.loadParam(mContext);
        // Three fields in one reply. isMute is inverted, so "0" means muted, matching SetIsMute.
        // volume is the stored number as a string.
        CallJSKeyString3("OnQueryVideoWallpaperConfig", "isUsingLockScreenWallpaper",
                VideoParam.getIsLockScreenVideoWallpaper() ? "1" : "0", "isMute", VideoParam.getIsMute() ? "0" : "1", "volume", String.valueOf(VideoParam.getVolume()));
    }

    /**
     * Only "1" turns the lock-screen video wallpaper on. Any other value turns it off.
     */
    private void SetIsUsingLockScreenWallpaper(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);
        String value = Constants.safeGetJsonString(jsonObject, "value");

        VideoParam.loadParam(mContext);
        VideoParam.setIsLockScreenVideoWallpaper(value.equals("1"));
    }


    /**
     * value "0" means mute, the same inverted sense used by the queries. The setting is saved and
     * also applied to the running video wallpaper.
     */
    private void SetIsMute(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);
        String value = Constants.safeGetJsonString(jsonObject, "value");

        VideoParam.loadParam(mContext);
        VideoParam.setIsMute(value.equals("0"));
        VideoWallpaper.setMute(mContext, value.equals("0"));
    }

    /**
     * Integer.valueOf throws NumberFormatException for an empty or non-numeric value, which this
     * method does not catch. The volume is saved and also applied to the running wallpaper.
     */
    private void SetVolume(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);
        String value = Constants.safeGetJsonString(jsonObject, "value");

        VideoParam.loadParam(mContext);
        VideoParam.setVolume(Integer.valueOf(value));
        VideoWallpaper.setVolume(mContext, Integer.valueOf(value));
    }

    /**
     * Records whether the user-protocol popup was accepted. false ends the app through
     * MainActivity.QuitApp.
     */
    private void SetUserProtocolPopped(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);
        boolean value = Constants.safeGetJsonBoolean(jsonObject, "value");

        AppConfig.setUserProtocolPopped(value);
        if (!value) {
            ((MainActivity) mContext).QuitApp();
        }
    }

    /**
     * Records the score-popup flag in AppConfig. There is no reply.
     */
    private void SetScorePopped(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);
        boolean value = Constants.safeGetJsonBoolean(jsonObject, "value");

        AppConfig.setScoredPopped(value);
    }

    /**
     * Looks up the foreground resource by tag. Busy is set here and cleared by
     * localGenerateMicroWallpaper on each of its return paths.
     */
    private void GenerateMicroWallpaper(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);
        String srcPath = Constants.safeGetJsonString(jsonObject, "srcPath");
        String foregroundTag = Constants.safeGetJsonString(jsonObject, "foregroundTag");

        String foreground_path = ForegroundManager.getInstance().getForegroundPath(foregroundTag);

        Constants.isWebBusy = true;
        localGenerateMicroWallpaper(foreground_path, srcPath);
    }

    /**
     * Replies with ForegroundManager's current resource list as text.
     */
    private void QueryMicroWallpaperResource(String param) {
        CallJS("OnQueryMicroWallpaperResource",
                ForegroundManager.getInstance().queryForegroundResource().toString(), null);
    }

    /**
     * The reply includes the tag, the result and the updated resource list, so the page can
     * refresh its list from a single callback.
     */
    private void DownloadMicroWallpaperResource(String param) {
        JSONObject jsonObject = Constants.safeParseJsonObject(param);
        String foregroundTag = Constants.safeGetJsonString(jsonObject, "foregroundTag");
        String foregroundName = Constants.safeGetJsonString(jsonObject, "foregroundName");
        String foregroundUrl = Constants.safeGetJsonString(jsonObject, "foregroundUrl");

        ForegroundManager.getInstance().downloadResource(foregroundTag, foregroundName, foregroundUrl,
                new ForegroundManager.IDownloadResourceListener() {
                    @Override
                    public void onDownloadResource(String tag, boolean result, String errorMsg) {
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("tag", tag);
                        resultJson.put("errorInfo", errorMsg);
                        resultJson.put("ret", result ? "0" : "1");
                        resultJson.put("currentResource", ForegroundManager.getInstance().queryForegroundResource());

                        CallJS("OnDownloadMicroWallpaperResource", resultJson.toString(), null);
                    }
                });
    }

    /**
     * A missing foreground or source path replies with an error and clears busy right away.
     * Otherwise generation runs asynchronously, and its listener replies with the video path,
     * thumbnail path, duration and size as strings.
     */
    private void localGenerateMicroWallpaper(String foregroundPath, String srcPath) {
        if (foregroundPath.isEmpty()) { //微动资源不存在
            CallJSKeyValue(JS_ON_GENERATE_MICRO_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                    "微动资源不存在");

            Constants.isWebBusy = false;
            return;
        } else if (srcPath.isEmpty()) { //原图不存在
            CallJSKeyValue(JS_ON_GENERATE_MICRO_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                    "原图不存在");

            Constants.isWebBusy = false;
            return;
        }

        ForegroundManager.getInstance().generateWallpaper(srcPath, foregroundPath,
                new ForegroundManager.IGenerateWallpaperListener() {
                    @Override
                    public void onGenerateWallpaperResult(boolean result, String target, String videoTarget, String frameTarget,
                                                          long totalTime, long fileSize) {
                        if (result) {
                            CallJSKeyValue(JS_ON_GENERATE_MICRO_WALLPAPER, KEY_RET, "0", KEY_ERROR_INFO,
                                    "", "videoPath", videoTarget, "thumbnailPath", frameTarget, "duration", String.valueOf(totalTime),
                                    "size", String.valueOf(fileSize));
                        } else {
                            CallJSKeyValue(JS_ON_GENERATE_MICRO_WALLPAPER, KEY_RET, "1", KEY_ERROR_INFO,
                                    "微动壁纸生成失败");
                        }

                        Constants.isWebBusy = false;
                    }
                });
    }





    /**
     * 以下为测试接口
     */

    private void EmptyPointerCrash() {
        // Dereferences a null string, so this command throws a NullPointerException on the thread
        // that runs OnJsCmd.
        String crashTest = null;
        crashTest.toCharArray();
    }

    private void ANRSleep() {
        try {
            // Blocks the calling thread for 6 s (6 * 1000 ms).
            Thread.sleep(6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app market for this build's channel. The page's param is not used.
     */
    private void SwitchToAppMarket(String param) {
        SwitchToAppMarketHelper.SwitchToAppMarket(mContext, Constants.Channel);
    }

    private void TestSwitchToAppMarket() {
        SwitchToAppMarketHelper.SwitchToAppMarket(mContext, Constants.Channel);
    }

    private void TestImageSynthesis() {
        // Reads a fixed image from the root of external storage and writes the combined result
        // into an image_synthesis folder, which is created first.
        String imgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "下载.jpg";
        String synthesisImgPath = Constants.FileDirPath + File.separator + "image_synthesis";
        new File(synthesisImgPath).mkdirs();

        ImageSynthesisUtil.ImageSynthesis(imgPath, ImageSynthesisUtil.FGImageType.RAIN, synthesisImgPath,
                mContext.getApplicationContext().getResources(), mContext);
    }

    private void TestQueryMicroWallpaperResource(String param) {
        QueryMicroWallpaperResource(param);
    }

    private void TestDownloadMicroWallpaperResource1(String param) {
        // Builds a fixed request and sends it through the normal handler, so it tests the same
        // code path the page uses.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("foregroundTag", "snowflake");
        jsonObject.put("foregroundName", "雪花");
        jsonObject.put("foregroundUrl", Constants.ServerHost + "/fretting/709517.zip");

        DownloadMicroWallpaperResource(jsonObject.toString());
    }

    private void TestDownloadMicroWallpaperResource2(String param) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("foregroundTag", "test_tag");
        jsonObject.put("foregroundName", "测试");
        jsonObject.put("foregroundUrl", Constants.ServerHost + "/fretting/010852.zip");

        DownloadMicroWallpaperResource(jsonObject.toString());
    }

    private void TestGenerateMicroWallpaper(String param) {
        JSONObject jsonObject = new JSONObject();
        // Uses a test image in the app's files folder and the snowflake tag. If that tag has no
        // foreground path yet, localGenerateMicroWallpaper replies with its missing-resource
        // error.
        jsonObject.put("srcPath", mContext.getFilesDir() + File.separator + "micro_wallpaper/test_src/test.jpg");
        jsonObject.put("foregroundTag", "snowflake");

        GenerateMicroWallpaper(jsonObject.toString());
    }
}
