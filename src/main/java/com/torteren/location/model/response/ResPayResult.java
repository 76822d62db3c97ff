/*
 * Copies three entries out of a string map into read-only fields without checking them, so any key
 * the map lacks stays null.
 */
package com.torteren.location.model.response;

import java.util.Map;

/**
 * Result of Alipay's PayTask.payV2: resultStatus ("9000" = paid), result and memo taken from its map.
 */
public class ResPayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public ResPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null instead of throwing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // For example status 9000, memo empty and result x give
        // resultStatus={9000};memo={};result={x}.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
