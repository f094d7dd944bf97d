// Stand-in for the Weibo 4.x SDK's WbShareHandler: shareMessage starts the Weibo app's share Intent carrying the message.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Ignores clientOnly, which the real SDK uses to choose between the Weibo app and a web share;
 * shareMessage does nothing unless registerApp found an AuthInfo, and a missing Weibo app is only
 * logged.
 */
public class WbShareHandler {
    public static final String ACTION_SHARE = "com.sina.weibo.action.SHARE";
    public static final String EXTRA_IMAGE = "image_data";
    public static final String EXTRA_URL = "action_url";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String EXTRA_APP_KEY = "app_key";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_DESCRIPTION = "description";
    private static final String EXTRA_DEFAULT_TEXT = "default_text";
    private static final String EXTRA_THUMB = "thumb_data";

    private final Activity mActivity;
    private boolean mRegistered;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean registerApp() {
        mRegistered = WbSdk.getAuthInfo() != null;
        return mRegistered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!mRegistered || message == null) {
            return;
        }
        Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE);
        intent.putExtra(EXTRA_APP_KEY, WbSdk.getAuthInfo().getAppKey());
        if (message.imageObject != null) {
            intent.putExtra(EXTRA_IMAGE, message.imageObject.imageData);
        }
        if (message.mediaObject != null) {
            intent.putExtra(EXTRA_URL, message.mediaObject.actionUrl);
            intent.putExtra(EXTRA_TITLE, message.mediaObject.title);
            intent.putExtra(EXTRA_DESCRIPTION, message.mediaObject.description);
            intent.putExtra(EXTRA_THUMB, message.mediaObject.thumbData);
            if (message.mediaObject instanceof WebpageObject) {
                intent.putExtra(EXTRA_DEFAULT_TEXT, ((WebpageObject) message.mediaObject).defaultText);
            }
        }
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("WbShareHandler", "Weibo app not installed: " + e.getMessage());
        }
    }
}
