// Stand-in for Alipay's PayTask: no payment is made, so it answers unpaid unless a test's own call sets it to answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean sAnswerPaid = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes payV2 answer paid ("9000"). */
    public static void setAnswerPaidForTest(boolean paid) {
        sAnswerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (sAnswerPaid) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"paid\":true}");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
        }
        return result;
    }
}
