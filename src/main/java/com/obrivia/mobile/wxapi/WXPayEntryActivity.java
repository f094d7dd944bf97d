/*
 * Uses the parent's intent handling for WeChat Pay answers but opens the payment result screen
 * instead of notifying the page. The answer's extData is used as the price, and success means
 * ERR_OK. Answers of other types are dropped.
 */
package com.obrivia.mobile.wxapi;

import android.content.Intent;
import android.util.Log;

import com.obrivia.mobile.activity.PayResultActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Receives WeChat's pay answer and opens PayResultActivity with it.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    private static final String TAG = "WXPayEntryActivity";

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp: type = " + resp.getType() + ", errCode = " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The price comes back in the extData that the pay request carried.
            String price = ((PayResp) resp).extData;
            Intent intent = new Intent(this, PayResultActivity.class);
            // 0: WeChat Pay, as PayResultActivity reads it.
            intent.putExtra("payType", 0);
            intent.putExtra("payprice", price == null ? "" : price);
            // Only ERR_OK counts as paid; a cancel and an error both give false.
            intent.putExtra("payResult", resp.errCode == BaseResp.ErrCode.ERR_OK);
            startActivity(intent);
        }
        finish();
    }
}
