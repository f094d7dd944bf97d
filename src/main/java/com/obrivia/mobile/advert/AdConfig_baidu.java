/*
 * Loads a rewarded video for one fixed placement and shows it as soon as its video finishes
 * downloading. The caller's listener, typed by the interface declared in AdConfig_csj, is called
 * only from playCompletion. Failure, close, click and show callbacks do nothing, so on those paths
 * the caller is never notified.
 */
package com.obrivia.mobile.advert;

import android.content.Context;

import com.baidu.mobads.rewardvideo.RewardVideoAd;

/**
 * 百度广告
 */
public class AdConfig_baidu {
    //广告位ID
    public static final String AD_Splash_PlaceId = "2058622";    //开屏广告位
    public static final String AD_RewardVideo_PlaceId = "5925490";   //激励视频广告位
    private static RewardVideoAd mRewardVideoAd;
    //激励视频
    public static void loadAd_RewardVideo(Context context, AdConfig_csj.RewardVieoListener rewardVieoListener) {
        mRewardVideoAd = new RewardVideoAd(context, AD_RewardVideo_PlaceId, new RewardVideoAd.RewardVideoAdListener() {

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClose(float v) {
            }

            @Override
            public void playCompletion() {
                rewardVieoListener.onVideoComplete();
            }

            @Override
            public void onAdFailed(String s) {
            }

            @Override
            public void onVideoDownloadSuccess() {
                // Reads the static field rather than a captured local because the field is only
                // assigned after the constructor returns, and this listener is created inside that
                // constructor call.
                mRewardVideoAd.show();
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void onAdClick() {
            }
        }, true);
        // 加载激励视频，下载成功后展示
        mRewardVideoAd.load();
    }

}
