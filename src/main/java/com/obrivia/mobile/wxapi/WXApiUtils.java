/*
 * Wraps the WeChat SDK for sign-in and sharing a webpage, through one object created from the
 * application context. getInstance builds and registers the SDK handle once, and later calls reuse
 * it. wechatLogin and shareWebpage only send requests, and the SDK's answers come back through the
 * entry activities that use getApi. Both methods log whether the request was handed over.
 */
package com.obrivia.mobile.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login and webpage share; WeChat answers through WXEntryActivity.
 */
public class WXApiUtils {
    private static final String TAG = "WXApiUtils";
    private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
    private static final int THUMB_SIZE = 150;

    /**
     * The result codes sent to the page; WXEntryActivity maps WeChat error codes onto them.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_ERROR = 2;

    private static WXApiUtils instance = null;
    private IWXAPI api;

    private WXApiUtils(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * Synchronized so that two first calls cannot create and register two SDK handles; the
     * application context is kept so that no activity is held.
     */
    public static synchronized WXApiUtils getInstance(Context context) {
        if (instance == null) {
            instance = new WXApiUtils(context.getApplicationContext());
        }
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void wechatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The timestamp makes each login state differ, and WeChat returns it in the answer.
        req.state = "login_" + System.currentTimeMillis();
        boolean sent = api.sendReq(req);
        Log.i(TAG, "wechatLogin: sent = " + sent);
    }

    /**
     * scene 1 shares to a chat, 2 to the timeline; the thumbnail is optional.
     */
    public void shareWebpage(int scene, String webUrl, String title, String description, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // Scales the longer side down to at most 150 pixels and never up: 600×300 gives 0.25
            // and so 150×75, while 100×50 keeps a ratio of 1.
            float ratio = Math.min(1f, (float) THUMB_SIZE / Math.max(thumb.getWidth(), thumb.getHeight()));
            // The floor of 1 keeps a very thin image valid: 3000×2 scales to 150×0.1, which would
            // round to a height of 0.
            int w = Math.max(1, Math.round(thumb.getWidth() * ratio));
            int h = Math.max(1, Math.round(thumb.getHeight() * ratio));
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, w, h, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than 2, and not only 1, goes to a chat.
        req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);
        Log.i(TAG, "shareWebpage: sent = " + sent);
    }
}
