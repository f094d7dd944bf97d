/*
 * Looks up string resources by id from the application's resources.
 */
package com.obrivia.mobile.util;

import android.content.res.Resources;

import com.obrivia.mobile.MyApplication;

/**
 * 用于获取文本
 */
public class WordUtil {
    /**
     * Read once when the class loads, so MyApplication.sInstance must already be set before any
     * WordUtil call.
     */
    private static Resources sResources = MyApplication.sInstance.getResources();

    public static String getString(int strId) {
        return sResources.getString(strId);
    }

}
