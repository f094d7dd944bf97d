// Stand-in for Pangle (CSJ) TTRewardVideoAd: "plays" an empty reward video: shown, completed, verified, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Drops the download listener and always verifies a reward of 1; unlike a real ad, it is never
 * skipped and never reports a video error.
 */
public class TTRewardVideoAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        final RewardAdInteractionListener listener = mListener;
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "", 0, "");
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
