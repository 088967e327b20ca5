// Stand-in for the Alipay SDK's PayTask (billing, not rebuilt here): it pays nothing.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers every order with resultStatus 6001 (not paid). Only a test may make it answer another
 * status, through {@link #setResultStatusForTest}.
 */
public class PayTask {
    private static String resultStatus = "6001";

    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    /**
     * The activity is ignored, though the Alipay SDK uses it to show its payment screen.
     */
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "stand-in: no payment was made for " + orderInfo);
        return result;
    }
}
