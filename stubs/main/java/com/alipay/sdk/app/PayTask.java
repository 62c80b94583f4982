/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask, not the real library: billing is not
 * rebuilt here, so every payment answers unpaid (resultStatus "4000", order payment failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Always answers unpaid: resultStatus "4000", an empty result and a memo saying why.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "订单支付失败");
        return result;
    }
}
