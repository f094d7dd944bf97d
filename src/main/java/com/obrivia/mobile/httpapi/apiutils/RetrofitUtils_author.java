package com.obrivia.mobile.httpapi.apiutils;

import com.obrivia.mobile.httpapi.ApiUrl;

/**
 * Retrofit client of the user (author) service; it stands at the same Constants.ServerHost as the wallpaper service.
 */
public class RetrofitUtils_author {
    /**
     * Returns the same shared client as RetrofitUtils_wallpaper, so it also follows host changes.
     */
    public static ApiUrl getApiUrl() {
        return RetrofitUtils_wallpaper.getApiUrl();
    }
}
