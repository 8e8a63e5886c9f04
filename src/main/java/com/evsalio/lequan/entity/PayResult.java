/*
 * Alipay's answer to a payment as the pay screens read it: the map from PayTask.payV2, with its resultStatus
 * ("9000" paid) and result (the signed trade data the server checks).
 */
package com.evsalio.lequan.entity;

import java.util.Map;

public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
