/*
 * Stand-in for the Alipay SDK (billing, not rebuilt): no Alipay app is here. payV2 answers as
 * Alipay does when the user leaves the payment: resultStatus 6001, not paid; only after a test
 * called setAnswerPaid(true) it answers 9000 (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Ignores the activity, orderInfo and showLoading, unlike Alipay, whose payV2 runs a payment for
 * the given order string.
 */
public class PayTask {
    private static volatile boolean answerPaid;

    /** For tests only: whether payments are answered as paid (default false). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerPaid ? "9000" : "6001");
        result.put("result", answerPaid ? "{\"code\":\"10000\",\"msg\":\"Success\"}" : "");
        result.put("memo", answerPaid ? "" : "用户中途取消");
        return result;
    }
}
