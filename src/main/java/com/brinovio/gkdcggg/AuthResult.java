/*
 * Fills three fields from an authorisation result map in a single pass of the constructor, and the
 * getters only read them back. Any field whose key is missing, or whose pair is malformed, stays
 * null.
 */
package com.brinovio.gkdcggg;

import java.util.Map;

/**
 * An authorisation result map: resultStatus, and result, a "key=value&key=value" string that
 * holds result_code and auth_code. With removeBrackets, quotes and braces around a value are
 * dropped.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // Without a result string only resultStatus is set.
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // The limit of 2 keeps any later '=' inside the value, so "auth_code=a=b" gives "a=b".
            // A pair with no '=' is skipped.
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length < 2) {
                continue;
            }
            // The pattern trims only the ends, so {"x"} becomes x.
            String value = removeBrackets ? keyValue[1].replaceAll("^[\"{]+|[\"}]+$", "") : keyValue[1];
            // If a key appears twice, the later value wins. Other keys are ignored.
            if (keyValue[0].equals("result_code")) {
                resultCode = value;
            } else if (keyValue[0].equals("auth_code")) {
                authCode = value;
            }
        }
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
