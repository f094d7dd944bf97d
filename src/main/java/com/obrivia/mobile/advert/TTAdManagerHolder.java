/*
 * Initialises the CSJ ad SDK at most once and gives out its TTAdManager; init has to run before
 * get.
 */
package com.obrivia.mobile.advert;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Initialises the CSJ ad SDK once with AdConfig_csj's app id and hands out its TTAdManager.
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    public static TTAdManager get() {
        // Calling get before init throws a RuntimeException.
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static synchronized void init(Context context) {
        // Later calls, even with another context, return without touching the SDK.
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(AdConfig_csj.AD_appId)
                    .build());
            sInit = true;
        }
    }
}
