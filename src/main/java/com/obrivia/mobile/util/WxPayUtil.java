/*
 * Reports whether WeChat is installed, and tells the user with a toast when it is not.
 */
package com.obrivia.mobile.util;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付帮助类
 */

public class WxPayUtil {

    public static boolean isWxAppInstalled(Context context){
        // A new API object is created and the app id registered on every call; nothing is cached
        // between calls.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null);
        iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
        if(iwxapi.isWXAppInstalled()){
            return true;
        }else{
            ToastUtil.show("您尚未安装微信");
            return false;
        }
    }
}
