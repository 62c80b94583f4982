package com.pribevel.imagerecover.dao.bean;

import java.util.Map;

/**
 * The result map of an Alipay payV2 call.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    /**
     * A null map leaves both values null.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /**
     * "9000" means paid.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
