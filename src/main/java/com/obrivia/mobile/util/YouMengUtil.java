/*
 * Passes a named analytics event to Umeng through MobclickAgent.
 */
package com.obrivia.mobile.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 向友盟数据统计发送数据
 *
 */
public class YouMengUtil {
    //发送数据
    public static void  SendDataCollection(Context context,String event){
        // The event string is passed unchanged as the event id.
        MobclickAgent.onEvent(context, event);
    }
}
