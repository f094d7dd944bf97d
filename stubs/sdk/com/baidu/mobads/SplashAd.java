// Stand-in for the Baidu ad SDK's SplashAd: an empty splash that loads, is presented and is dismissed, on the main looper.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import org.json.JSONObject;

public class SplashAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Loading starts with the constructor; the callbacks come after it has returned.
    public SplashAd(Context context, ViewGroup parent, final SplashLpCloseListener listener, String adPlaceId,
                    boolean canClick, Object requestParameters, int timeout, boolean displayDownloadInfo,
                    boolean popDialogIfDownload) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADLoaded();
                listener.onAdPresent();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        });
    }

    public JSONObject getExtData() {
        return new JSONObject();
    }
}
