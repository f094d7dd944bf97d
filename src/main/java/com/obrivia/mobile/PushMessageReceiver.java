package com.obrivia.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush custom messages and hands them to the message inbox (MsgManagerAsync2).
 */
public class PushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only custom messages are handled; every other JPush broadcast is ignored.
        if (intent == null || !JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String msgID = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        Log.d(TAG, "custom message: " + msgID);
        // An empty payload is dropped. A missing message id becomes "" so the inbox never gets
        // null.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (msgID == null) {
            msgID = "";
        }
        // The time of receipt on this device, not the send time.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String userID = UserManager.getUserID();
        if (!TextUtils.isEmpty(userID)) {
            MsgManagerAsync2.getInstance().onMsgAsync(message, msgID, timestamp, userID);
        } else {
            // Kept in the addressed user's cache until that user logs in (onUserLoginAsync replays it).
            MsgManagerAsync2.getInstance().cacheMsgAsync(message, msgID, timestamp, getTargetID(message));
        }
    }

    /**
     * The addressed user: at the top level in protocol 2 messages, under "param" in older ones.
     */
    private static String getTargetID(String message) {
        // Unparseable text gives an empty object and so an empty target id.
        JSONObject msgJson = Constants.safeParseJsonObject(message);
        boolean v2 = Constants.safeGetJsonString(msgJson, MsgManagerAsync2.KEY_PROTOCOL_VERSION)
                .equals(MsgManagerAsync2.VALUE_PROTOCOL_VERSION_2_0);
        JSONObject source = v2 ? msgJson : Constants.safeGetJsonObject(msgJson, "param");
        return Constants.safeGetJsonString(source, "targetID");
    }
}
