// Stand-in for Tencent GDT SplashAD: an empty splash that loads, is presented and is dismissed, on the main looper.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

/**
 * Ignores the position id, the fetch delay and the container, so nothing is drawn in it; onNoAD
 * never fires.
 */
public class SplashAD {
    private final SplashADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        mListener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
                mListener.onADPresent();
                mListener.onADExposure();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADTick(0);
                mListener.onADDismissed();
            }
        });
    }
}
