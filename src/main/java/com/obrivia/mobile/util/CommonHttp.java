/*
 * Checks VIP status through the user-info request. isVip reports isSure for a VIP and NoVip for a
 * non-VIP or a failed request. UseZujianAd builds on isVip: a non-VIP goes on to fetch the ad
 * network type and load that network's reward video, and isSure is reported when the video
 * completes. An unknown type or a failed type request reports NoVip.
 */
package com.obrivia.mobile.util;

import androidx.appcompat.app.AppCompatActivity;

import com.obrivia.mobile.advert.AdConfig_baidu;
import com.obrivia.mobile.advert.AdConfig_csj;
import com.obrivia.mobile.advert.AdConfig_tencent;
import com.obrivia.mobile.bean.UserBean;
import com.obrivia.mobile.httpapi.RequestUtils;
import com.obrivia.mobile.httpapi.apiutils.MyObserver;

/**
 * VIP check, and the component gate: a VIP goes on at once, anyone else after the component reward ad.
 */
public class CommonHttp {

    public interface OnCommonHttpListener {
        void isSure();

        void NoVip();
    }

    public static void isVip(AppCompatActivity activity, final OnCommonHttpListener listener) {
        RequestUtils.getUserInfo(activity, new MyObserver<UserBean>(activity) {
            @Override
            public void onSuccess(UserBean bean) {
                if (bean.isVip()) {
                    listener.isSure();
                } else {
                    listener.NoVip();
                }
            }

            @Override
            public void onFalied(Throwable e, String msg) {
                // A failed request counts as non-VIP, so the gate sends the user to the ad path
                // rather than straight through.
                listener.NoVip();
            }
        });
    }

    public static void UseZujianAd(final AppCompatActivity activity, final OnCommonHttpListener listener) {
        // The caller's listener is wrapped. A VIP passes through, while NoVip is caught and turned
        // into the ad flow, so the caller hears NoVip only when no ad can be shown.
        isVip(activity, new OnCommonHttpListener() {
            @Override
            public void isSure() {
                listener.isSure();
            }

            @Override
            public void NoVip() {
                showZujianAd(activity, listener);
            }
        });
    }

    private static void showZujianAd(final AppCompatActivity activity, final OnCommonHttpListener listener) {
        RequestUtils.getAdType_zujian(activity, new MyObserver<Integer>(activity) {
            @Override
            public void onSuccess(Integer type) {
                // One listener is shared by all three networks. Only onVideoComplete is overridden
                // here, so isSure comes from a completed video alone.
                AdConfig_csj.RewardVieoListener done = new AdConfig_csj.RewardVieoListener() {
                    @Override
                    public void onVideoComplete() {
                        listener.isSure();
                    }
                };
                switch (type) {
                    case 1:
                        AdConfig_csj.loadAd_RewardVideo(activity, done);
                        break;
                    case 2:
                        AdConfig_tencent.loadAd_RewardVideo(activity, done);
                        break;
                    case 3:
                        AdConfig_baidu.loadAd_RewardVideo(activity, done);
                        break;
                    default:
                        // Any other code, for example 0, gets no ad and reports NoVip.
                        listener.NoVip();
                        break;
                }
            }

            @Override
            public void onFalied(Throwable e, String msg) {
                listener.NoVip();
            }
        });
    }
}
