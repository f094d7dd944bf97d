/*
 * Builds the Retrofit ApiUrl for Constants.ServerHost, with 15 s connect and read timeouts, Gson
 * bodies and RxJava 2 calls, and caches it. RetrofitUtils_author and RetrofitUtils_wallet return
 * the same instance.
 */
package com.obrivia.mobile.httpapi.apiutils;

import com.obrivia.mobile.Constants;
import com.obrivia.mobile.httpapi.ApiUrl;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the wallpaper (components, help, ads) service at Constants.ServerHost; rebuilt when the host changes.
 */
public class RetrofitUtils_wallpaper {
    private static ApiUrl mApiUrl;
    /**
     * Host the cached client was built for, compared with ServerHost on every call.
     */
    private static String mHost;

    public static synchronized ApiUrl getApiUrl() {
        if (mApiUrl == null || !Constants.ServerHost.equals(mHost)) {
            mHost = Constants.ServerHost;
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            // Retrofit needs a base URL ending in "/", so a slash is appended.
            mApiUrl = new Retrofit.Builder()
                    .baseUrl(mHost + "/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiUrl.class);
        }
        return mApiUrl;
    }
}
