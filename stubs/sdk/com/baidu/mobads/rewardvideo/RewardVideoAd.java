// Stand-in for the Baidu ad SDK's RewardVideoAd: an empty reward video that downloads, shows, completes and closes, on the main looper.
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Ignores the ad place id and the other arguments; unlike the real SDK, it never fires onAdFailed,
 * onVideoDownloadFailed or onAdClick.
 */
public class RewardVideoAd {
    private final RewardVideoAdListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean useSurfaceView) {
        mListener = listener;
    }

    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoDownloadSuccess();
            }
        });
    }

    public void show() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdShow();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.playCompletion();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdClose(1.0f);
            }
        });
    }

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClose(float playScale);

        void playCompletion();

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onAdClick();
    }
}
