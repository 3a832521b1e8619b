/*
 * Copies resultStatus and result out of the raw map at construction. A missing key leaves that
 * field null, and later changes to the map are not seen.
 */
package com.ralretor.dongji.pay.ali;

import java.util.Map;

/**
 * 支付宝支付结果：PayTask.payV2返回的Map，resultStatus为9000时代表支付成功
 */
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
