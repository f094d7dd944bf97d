/*
 * Receives WeChat's answers for this app and passes them on to the page, then closes itself. Each
 * incoming intent, at creation or later, goes to the SDK's handleIntent with this activity as the
 * handler, and the SDK calls onReq or onResp. onResp sends login answers with their code and
 * state, and share answers with only their result, to the page under "login" or "share" as JSON.
 * The activity finishes in every case, including when the intent is not WeChat's or parsing fails.
 */
package com.obrivia.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.WebInterface;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat's login and share answers and hands them to the page through On3rdLoginShareNotifyMsg.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the newest intent the one that getIntent returns from now on.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            // handleIntent returns false for an intent the SDK does not recognise, and then no
            // callback will close the activity, so it finishes here.
            if (!WXApiUtils.getInstance(this).getApi().handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests that WeChat starts are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp: type = " + resp.getType() + ", errCode = " + resp.errCode);
        JSONObject json = new JSONObject();
        json.put("type", "wechat");
        // Every answer carries result 0, 1 or 2 as toResult maps it.
        json.put("result", toResult(resp.errCode));
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // Null code or state become empty strings, so a cancelled or failed login still gives
            // the page both keys.
            json.put("code", authResp.code == null ? "" : authResp.code);
            json.put("state", authResp.state == null ? "" : authResp.state);
            WebInterface.getInstance().On3rdLoginShareNotifyMsg("login", json.toString());
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            WebInterface.getInstance().On3rdLoginShareNotifyMsg("share", json.toString());
        }
        // Reached for every answer type, so other commands are dropped but still close the
        // activity.
        finish();
    }

    /**
     * Only ERR_OK and ERR_USER_CANCEL are told apart; every other code, such as a refusal, becomes
     * RESULT_ERROR.
     */
    private static int toResult(int errCode) {
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            return WXApiUtils.RESULT_SUCCESS;
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            return WXApiUtils.RESULT_CANCEL;
        }
        return WXApiUtils.RESULT_ERROR;
    }
}
