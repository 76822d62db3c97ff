/*
 * Activity that receives WeChat SDK results: it creates an IWXAPI, hands the launching intent to
 * it, and on a pay response shows a toast with the outcome and closes.
 */
package com.torteren.location.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.radara.location.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent this reused instance was just given.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("~~","aaaa");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("~~~","onPayFinish, errCode = " + resp.errCode);
        // Only pay responses are reported; any other response type leaves the activity open.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            String msg="";
            // errCode 0 means success and ERR_USER_CANCEL means cancelled; every other code is
            // shown as a failure.
            if(resp.errCode==0){
                msg="支付成功";
            }else if(resp.errCode== BaseResp.ErrCode.ERR_USER_CANCEL){
                msg="取消支付";
            }else {
                msg="支付失败";
            }
            Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
