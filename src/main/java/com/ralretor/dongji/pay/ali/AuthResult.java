/*
 * Parses an Alipay authorization result map into a status, result code and auth code. The
 * constructor reads resultStatus directly and scans the result string for the two codes, using
 * getValue to cut out each value.
 */
package com.ralretor.dongji.pay.ali;

import java.util.Map;

/**
 * 支付宝授权结果：result形如 result_code="200"&auth_code="xxx"&...
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        // Each &-separated entry is matched by its prefix, and other entries are ignored. A
        // missing "result" key throws NullPointerException. Codes not found stay null.
        for (String value : rawResult.get("result").split("&")) {
            if (value.startsWith("result_code=")) {
                resultCode = getValue(value, removeBrackets);
            } else if (value.startsWith("auth_code=")) {
                authCode = getValue(value, removeBrackets);
            }
        }
    }

    // 取等号后的值，removeBrackets时去掉两边的引号
    private String getValue(String item, boolean removeBrackets) {
        // Takes the text after the first '=', so auth_code="a=b" gives "a=b" once the quotes are
        // removed.
        String value = item.substring(item.indexOf('=') + 1);
        // The length check stops a lone quote character from counting as both the opening and the
        // closing quote.
        if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
