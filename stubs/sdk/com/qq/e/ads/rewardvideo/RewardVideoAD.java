// Stand-in for Tencent GDT RewardVideoAD: an empty reward video that loads, shows, completes and closes, on the main looper.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Ignores the position id and the volume flag; onReward always gets an empty map, and onError and
 * onADClick never fire, unlike the real SDK.
 */
public class RewardVideoAD {
    private final RewardVideoADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        mListener = listener;
    }

    public void loadAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADLoad();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoCached();
            }
        });
    }

    public void showAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADShow();
                mListener.onADExpose();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoComplete();
                mListener.onReward(new HashMap<String, Object>());
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADClose();
            }
        });
    }
}
