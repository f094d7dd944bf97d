// Stand-in for Pangle (CSJ) TTSplashAd: an empty splash view that is shown and then times out.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {
    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdInteractionListener mListener;

    TTSplashAd(Context context) {
        mView = new View(context);
    }

    public View getSplashView() {
        return mView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public int getInteractionType() {
        // No landing page or app download stands behind the empty ad.
        return 0;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    // Posted after onSplashAdLoad, so the listener set there hears the show and the end.
    void play() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdShow(mView, getInteractionType());
                }
            }
        });
        // Time-over follows the show at once; the SDK sends it when the splash countdown ends.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdTimeOver();
                }
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
