/*
 * Shares a web page to Weibo through the Weibo SDK, keeping one instance tied to the current
 * activity. The constructor registers auth info with the SDK, then builds and registers a share
 * handler bound to the activity, and getInstance rebuilds all of this whenever the activity
 * changes. sinaShare checks whether the Weibo client package is installed, notifies the web page
 * through WebInterface if it is not, then builds a multi-message from a webpage object and an
 * optional image and passes it to the share handler.
 */
package com.obrivia.mobile.sinaapi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.obrivia.mobile.WebInterface;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class SinaApiUtils {
    private static final String TAG = "SinaApiUtils";
    /**
     * The single shared instance, null until the two-argument getInstance first runs and replaced
     * whenever that method is called with a different activity.
     */
    private static SinaApiUtils instance = null;
    private Context context = null;
    private Activity activity = null;

    private WbSdk wbsdk = null;
    private AuthInfo authInfo = null;
    /**
     * Bound to the activity given at construction, so it changes together with the instance.
     */
    private WbShareHandler wbShareHandler = null;

    private SinaApiUtils(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

        String APP_KEY = "YOUR_WEIBO_APP_KEY";
        String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

        // Comma-separated OAuth permissions with no spaces, passed to AuthInfo with the app key
        // and redirect URL.
        String SCOPE =
                "email,"
                        + "direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,"
                        + "statuses_to_me_read,follow_app_official_microblog,"
                        + "invitation_write";

        authInfo = new AuthInfo(this.context, APP_KEY, REDIRECT_URL, SCOPE);

        // The SDK is installed with the auth info before the share handler is created and
        // registered below.
        WbSdk.install(this.context, authInfo);

        wbShareHandler = new WbShareHandler(this.activity);
        // Each rebuilt instance gets a new handler, so registration repeats on every activity
        // change.
        wbShareHandler.registerApp();
    }

    /**
     * The first call, and a call from another activity, builds the instance, so shares start from
     * the calling activity; calls from the same activity return it unchanged.
     */
    public static SinaApiUtils getInstance(Context context, Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new SinaApiUtils(context, activity);
        }

        return instance;
    }

    /**
     * Returns null if the two-argument getInstance has not run yet.
     */
    public static SinaApiUtils getInstance() {
        return instance;
    }

    public WbShareHandler getWBShareHandler() {
        return wbShareHandler;
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "UPUPOO动态桌面";
        return textObject;
    }

    private WebpageObject getWebpageObj(String webUrl, Bitmap bitmap) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.actionUrl = webUrl;
        mediaObject.title = "UPUPOO动态桌面";
        mediaObject.defaultText = "UPUPOO动态桌面";
        mediaObject.description = "UPUPOO";
        // 附件小图
        if (bitmap != null) {
            // Scaling ignores aspect ratio, so a 200x100 bitmap is stretched to a 64x64 square.
            mediaObject.setThumbImage(Bitmap.createScaledBitmap(bitmap, 64, 64, true));
        }

        return mediaObject;
    }

    private ImageObject getImageObj(Bitmap bitmap) {
        // Stays null for a null bitmap, so callers must check before using it.
        ImageObject imageObject = null;

        if (bitmap != null) {
            imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
        }

        return imageObject;
    }

    /**
     * String转换成Bitmap，失败时返回null
     */
    private Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;

        try {
            // Bad Base64 makes decode throw, caught below, while bytes that are not an image make
            // decodeByteArray return null, so both cases end with null.
            byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Bitmap转换成String
     */

    private String bitmapToString(Bitmap bitmap) {
        // 将Bitmap转换成字符串
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; a null bitmap throws here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        // DEFAULT adds line breaks, which the DEFAULT decode in stringToBitmap accepts.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 分享网页到微博；未安装微博客户端时先通知页面
     */
    public void sinaShare(String webUrl, String title, String comment, Bitmap bitmap) {
        Log.i(TAG, "sinaShare params:webUrl = " + webUrl);
        Log.i(TAG, "sinaShare params:title = " + title);
        Log.i(TAG, "sinaShare params:comment = " + comment);

        PackageInfo packageInfo = null;

        try {
            // NameNotFoundException means the Weibo client package is absent, leaving packageInfo
            // null.
            packageInfo = this.context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        if (null == packageInfo) {
            try {

                JSONObject jsonObject = new JSONObject();

                // The page receives result 3 with type weibo on the share channel when the client
                // is missing.
                jsonObject.put("result", 3);
                jsonObject.put("type", "weibo");

                WebInterface.getInstance().On3rdLoginShareNotifyMsg("share", jsonObject.toString());

            } catch (Exception ex) {

            }

            Log.i(TAG, "sinaShare:weibo app not installed.");
        }

        // The message is built and sent whether or not the check above found the client.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj(webUrl, bitmap);

        // A full image object is added only when there is a bitmap, since getImageObj returns null
        // otherwise.
        if (bitmap != null) {
            weiboMessage.imageObject = getImageObj(bitmap);
        } else {
            Log.i(TAG, "sinaShare:input param <bitmap> = null.");
        }

        wbShareHandler.shareMessage(weiboMessage, true);
    }
}
