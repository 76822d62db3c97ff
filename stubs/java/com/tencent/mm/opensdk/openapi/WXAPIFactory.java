/*
 * Stand-in for the WeChat open SDK (billing, not rebuilt): no WeChat app is here. sendReq of a PayReq
 * answers at once the way WeChat does, by starting the app's wxapi.WXPayEntryActivity with the pay
 * answer in its intent: cancelled by the user (not paid), unless a test called setAnswerPaid(true).
 * handleIntent turns that intent back into onResp.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static volatile boolean answerPaid;

    /** For tests only: whether payments are answered as paid (default false). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // The id is ignored and registration always succeeds here, while the WeChat SDK's
                // registerApp can return false.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Any PayReq is answered at once without its fields being checked, while the
                // WeChat SDK checks a request's arguments first and returns false when they are
                // invalid.
                if (!(req instanceof PayReq)) return false;
                Intent answer = new Intent().setClassName(app, entryActivity(app))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_TYPE, req.getType())
                        .putExtra(EXTRA_ERR_CODE, answerPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
                app.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) return false;
                int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** WeChat answers a payment to the app's activity named ….wxapi.WXPayEntryActivity. */
    private static String entryActivity(Context context) {
        try {
            for (ActivityInfo a : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (a.name.endsWith(".wxapi.WXPayEntryActivity")) return a.name;
            }
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // no activities listed: fall through to the name WeChat assumes
        }
        return context.getPackageName() + ".wxapi.WXPayEntryActivity";
    }
}
