/*
 * Requests a rewarded video for one fixed code ID through the SDK's ad manager, shows it on the
 * calling activity once the SDK reports it cached, and tells the caller through RewardVieoListener
 * when the ad closes. Control runs from the load request to onRewardVideoAdLoad, which stores the
 * ad in a static field and attaches interaction and download listeners, then to
 * onRewardVideoCached, which shows that stored ad and drops the reference. All state lives in
 * static fields shared by every call.
 */
package com.obrivia.mobile.advert;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * 穿山甲广告
 * 激励视频
 *
 */

public class AdConfig_csj {
    //穿山甲 广告位
    public static final String AD_appId = "YOUR_CSJ_APP_ID";         //APPID
    public static final String AD_Splash_CodeId = "887401770"; //开屏广告位
    public static final String AD_Reward_CodeId = "945618242";     //激励视频广告位
    public static final String AD_DOWNLOAD_NUM = "ad_down_load_num";
    public static final int AD_TIME_OUT = 3000;  //开屏广告超时时间
    private static TTAdNative mTTAdNative;
    private static final String TAG = "AdConfig_csj";

    private static TTRewardVideoAd mttRewardVideoAd;
    private static boolean mIsLoaded;
    private static boolean mHasShowDownloadActive = false;

    //激励视频
    public static void loadAd_RewardVideo(Context context, RewardVieoListener rewardVieoListener) {
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(context);
        // A new loader is built from the given context on each call and replaces any earlier one
        // in the static field.
        mTTAdNative = ttAdManager.createAdNative(context);
        // Only the code ID is set on the slot; nothing else about the request is configured here.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AD_Reward_CodeId).build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors are only logged, and the caller's listener is not called on this
                // path.
                Log.e(TAG, "Callback --> " + "onError: " + code + ", " + message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> " + "onRewardVideoAdLoad");
                mIsLoaded = false;
                // Kept in a static field because onRewardVideoCached, a separate callback, needs
                // this same ad in order to show it.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "Callback --> " + "rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> " + "rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "Callback --> " + "rewardVideoAd close");
                        // Closing the ad, not onVideoComplete or onRewardVerify, is what reports
                        // completion to the caller. A user who skips and then closes therefore
                        // still triggers the callback.
                        rewardVieoListener.onVideoComplete();
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "Callback --> " + "rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e(TAG, "Callback --> " + "rewardVideoAd error");
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                               int errorCode,String errorMsg) {
                        // The verification result is only logged; rewardVerify is not checked
                        // before the caller is told of completion on close.
                        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName+
                                " errorCode:" + errorCode +
                                " errorMsg:" + errorMsg;

                        Log.e(TAG, "Callback --> " + logString);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "Callback --> " + "rewardVideoAd has onSkippedVideo");

                    }
                });
                // The download listener only logs progress and keeps the flag below; it does not
                // affect showing or the caller's callback.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {

                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        // The flag records that an active download was seen, and onIdle resets it
                        // to false.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("DML", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> " + "onRewardVideoCached");
                mIsLoaded = true;
                // The context is cast to AppCompatActivity, so callers must pass an
                // AppCompatActivity or a subclass. Any other Context throws ClassCastException
                // here, inside the SDK callback.
                mttRewardVideoAd.showRewardVideoAd((AppCompatActivity) context, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                // The reference is cleared right after showing, so each ad this class stores is
                // shown once from here.
                mttRewardVideoAd = null;
            }
        });

    }

    //获取广告类型
    private static String getAdType(int type) {
        switch (type) {
            case 0:
                return "普通激励视频，type=" + type;
            case 1:
                return "Playable激励视频，type=" + type;
            case 2:
                return "纯Playable，type=" + type;
        }

        return "未知类型+type=" + type;

    }

    /**
     * This is the single completion callback all three ad classes accept. Each calls it at a
     * different point: this class on close, the Baidu class on playCompletion, and the Tencent
     * class on close or error.
     */
    public interface RewardVieoListener {
        void onVideoComplete();
    }

}
