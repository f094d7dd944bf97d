/*
 * Loads a rewarded video for one fixed position ID and shows it as soon as the SDK reports it
 * loaded. It reports back through the RewardVieoListener type from AdConfig_csj. The remaining
 * members are app IDs, string keys and two integer duration bounds, with no logic attached to them
 * here.
 */
package com.obrivia.mobile.advert;

import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class AdConfig_tencent {


    public static final String APPID = "YOUR_GDT_APP_ID";
    public static final String BuglyAppID = "YOUR_BUGLY_APP_ID";

    public static final String ENABLE_DETAIL_PAGE = "enable_detail_page";
    public static final String DETAIL_PAGE_MUTED = "detail_page_muted";
    public static final String NONE_OPTION = "none_option";
    public static final String BUTTON_BIND_TO_CUSTOM_VIEW = "button_bind_to_custom_view";
    // 激励视频
    public static final String REWARDVIDEO_POS_ID = "1041353870861702";
    public static final String SPLASH_POS_ID = "3071455830460653";     //开屏广告位
    /**
     * Keeps the latest ad alive while it loads; each load call replaces it, so the load callback
     * shows its own instance, not this field's.
     */
    private static RewardVideoAD rewardVideoAD;

    //激励视频
    public static void loadAd_RewardVideo(final Context context, final AdConfig_csj.RewardVieoListener rewardVieoListener) {
        // A one-element array lets the anonymous listener reach the ad it is attached to. A plain
        // local could not be captured, because it is assigned after the listener is created and
        // captured locals must be effectively final.
        final RewardVideoAD[] ad = new RewardVideoAD[1];
        rewardVideoAD = ad[0] = new RewardVideoAD(context, REWARDVIDEO_POS_ID, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // Shows as soon as loading finishes, without waiting for onVideoCached, which is
                // empty.
                ad[0].showAD();
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADExpose() {
            }


            @Override
            public void onReward(Map<String, Object> map) {
            }


            @Override
            public void onADClick() {

            }


            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onADClose() {
                // As with the other networks, closing the ad counts as completion; onReward and
                // onVideoComplete do nothing, and an error ends the ad the same way.
                rewardVieoListener.onVideoComplete();
            }

            @Override
            public void onError(AdError adError) {
                // Since completion is reported here too, the listener alone cannot tell a failed
                // load from a finished ad.
                rewardVieoListener.onVideoComplete();

            }
        }, true);
        // Loading starts only after both the field and ad[0] hold the new instance, so onADLoad
        // never sees a null ad[0].
        rewardVideoAD.loadAD();

    }


    public static final String MIN_VIDEO_DURATION = "minVideoDuration";
    public static final String MAX_VIDEO_DURATION = "maxVideoDuration";
    public static final String LOAD_AD_COUNT = "load_ad_count";
    /**
     * These are bounds for the duration settings keyed above. The code shown applies no unit or
     * clamping to them.
     */
    public static final int VIDEO_DURATION_SETTING_MIN = 5;
    public static final int VIDEO_DURATION_SETTING_MAX = 60;

    public static final String ENABLE_USER_CONTROL = "enable_user_control";
    /**
     * 是否需要视频进度条
     */
    public static final String NEED_PROGRESS = "need_progress";
    /**
     * 是否需要视频封面
     */
    public static final String NEED_COVER = "need_cover";
    /**
     * 视频播放网络要求
     */
    public static final String PLAY_NETWORK = "network";
    /**
     * 视频播放静音要求
     */
    public static final String PLAY_MUTE = "mute";

}
