/*
 * Single shared object for QQ login and sharing through the Tencent SDK. The first
 * getInstance(context, activity) creates the SDK client, and every later call only swaps in the
 * current activity, which login and both shares use. Login answers go through one IUiListener and
 * share answers go to QQShareListener. notifyPage adds a result code and type "qq" to an answer
 * and passes it to WebInterface for the page.
 */
package com.obrivia.mobile.qqapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.Constants;
import com.obrivia.mobile.WebInterface;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QQ login and share through the Tencent SDK; the answers reach the page through On3rdLoginShareNotifyMsg.
 */
public class QQApiUtils {
    private static final String TAG = "QQApiUtils";
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * These codes are sent in the "result" field: 0 for success, 1 for cancel, 2 for error.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_ERROR = 2;

    // Share bundle keys and types of the QQ SDK's QQShare / QzoneShare.
    private static final String KEY_TYPE = "req_type";
    private static final int TYPE_DEFAULT = 1;
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_TARGET_URL = "targetUrl";
    private static final String KEY_IMAGE_URL = "imageUrl";

    /**
     * Null until the two-argument getInstance runs; getInstance() returns it as it stands.
     */
    private static QQApiUtils instance = null;
    private Activity activity;
    private Tencent tencent;
    private IUiListener loginListener;

    private QQApiUtils(Context context, Activity activity) {
        this.activity = activity;
        tencent = Tencent.createInstance(APP_ID, context);
        loginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The SDK's answer object is turned into text and parsed back into a JSONObject
                // before being sent on.
                JSONObject json = Constants.safeParseJsonObject(String.valueOf(response));
                notifyPage("login", json, RESULT_SUCCESS);
            }

            @Override
            public void onError(UiError uiError) {
                JSONObject json = new JSONObject();
                // The page gets the SDK's error code and message under errorCode and errorMessage.
                json.put("errorCode", uiError.errorCode);
                json.put("errorMessage", uiError.errorMessage);
                notifyPage("login", json, RESULT_ERROR);
            }

            @Override
            public void onCancel() {
                notifyPage("login", new JSONObject(), RESULT_CANCEL);
            }
        };
    }

    public static QQApiUtils getInstance(Context context, Activity activity) {
        if (instance == null) {
            // The context is used only here, on the first call; contexts passed later are ignored.
            instance = new QQApiUtils(context, activity);
        }
        // Replaced on every call, so login and share open from whichever activity called last.
        instance.activity = activity;
        return instance;
    }

    public static QQApiUtils getInstance() {
        return instance;
    }

    public IUiListener getLoginListener() {
        return loginListener;
    }

    public void qqLogin() {
        // "all" asks for every permission scope in the login.
        tencent.login(activity, "all", loginListener);
    }

    public void shareToQQ(String webUrl, String title, String summary, String imageUrl) {
        Log.i(TAG, "shareToQQ: " + webUrl);
        Bundle params = new Bundle();
        params.putInt(KEY_TYPE, TYPE_DEFAULT);
        params.putString(KEY_TITLE, title);
        params.putString(KEY_SUMMARY, summary);
        params.putString(KEY_TARGET_URL, webUrl);
        params.putString(KEY_IMAGE_URL, imageUrl);
        tencent.shareToQQ(activity, params, QQShareListener.getInstance());
    }

    public void shareToQZone(String webUrl, String title, String summary, String imageUrl) {
        Log.i(TAG, "shareToQZone: " + webUrl);
        Bundle params = new Bundle();
        params.putInt(KEY_TYPE, TYPE_DEFAULT);
        params.putString(KEY_TITLE, title);
        params.putString(KEY_SUMMARY, summary);
        params.putString(KEY_TARGET_URL, webUrl);
        ArrayList<String> imageUrls = new ArrayList<>();
        // QZone takes a list of image URLs; a null or empty imageUrl sends an empty list.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            imageUrls.add(imageUrl);
        }
        params.putStringArrayList(KEY_IMAGE_URL, imageUrls);
        tencent.shareToQzone(activity, params, QQShareListener.getInstance());
    }

    /**
     * Sends {result, type:"qq", ...answer} to the page as a "login" or "share" answer.
     */
    static void notifyPage(String kind, JSONObject json, int result) {
        // Overwrites any "result" or "type" key already in the answer.
        json.put("result", result);
        json.put("type", "qq");
        WebInterface.getInstance().On3rdLoginShareNotifyMsg(kind, json.toString());
    }
}
