/*
 * Lists the products that can be bought, lets the user pick one and pays for it through Alipay or
 * WeChat Pay. onCreate registers the WeChat API, wires up the views and calls loadPaymentList,
 * which fetches the products, picks a selected index and fills the adapter. The unlock button
 * opens an action sheet, and the chosen option calls createOrder; the server's order data then
 * goes to payAliPayAsync or payWxPay. An Alipay result with status 9000 posts a user-info reload
 * event and closes the screen. selectedIndex and each item's recommend flag together mark the
 * current choice.
 */
package com.torteren.location.ui.UserCenter;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.MessageEvent;
import com.torteren.location.model.response.ResPayResult;
import com.torteren.location.model.response.ResPayment;
import com.torteren.location.util.ApiClient;
import com.radara.location.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionSheetDialog;
import unnamed.AnalyticsParams;
import unnamed.AppConfig;
import unnamed.HttpCallback;
import unnamed.PaymentAdapter;

public class UnlockActivity extends BaseActivity {

    public RecyclerView      recyclerView;
    public PaymentAdapter    paymentAdapter;
    public List<ResPayment>  payments      = new ArrayList<>();
    /**
     * Index of the chosen product in payments, or -1 until the list has loaded; it is kept in step
     * with the items' recommend flags.
     */
    public int               selectedIndex = -1;

    // ---------------------------------------------------------------------------
    // 支付宝
    // ---------------------------------------------------------------------------

    @SuppressWarnings("deprecation")
    private void payAliPay(final String info) {

        PayTask aliPay    = new PayTask(UnlockActivity.this);
        // payV2 blocks until the payment flow ends, which is why it runs on the thread started by
        // payAliPayAsync.
        Map<String, String> payResult = aliPay.payV2(info, true);

        // The result is passed back to the UI thread because handlePayResult shows a toast and
        // finishes the activity.
        runOnUiThread(() -> handlePayResult(payResult));
    }

    private void handlePayResult(final Map<String, String> result){

        ResPayResult payResult = new ResPayResult(result);
        String resultInfo   = payResult.getResult();
        String resultStatus = payResult.getResultStatus();

        // Only status "9000" is treated as success; every other status is just logged.
        if (TextUtils.equals(resultStatus, "9000")) {

            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();

            // 通知更新用户信息
            EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
            // On success the screen closes; on any other status it stays open.
            finish();
        } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            Log.e("payResult", resultStatus);
        }
    }

    public final void payAliPayAsync(final String info) {

        // Starts a plain thread and keeps no handle to it, so each call begins a new payment flow.
        new Thread(() -> payAliPay(info)).start();
    }
    // ---------------------------------------------------------------------------
    // 微信支付
    // ---------------------------------------------------------------------------

    public final void payWxPay(final String info) {

        // The response is the JSON order data from the wxpay endpoint, and its fields are copied
        // one to one into the PayReq.
        JSONObject jsonObject = JSON.parseObject(info);

        PayReq req = new PayReq();

        req.appId          = "YOUR_WECHAT_APP_ID";
        req.partnerId      = jsonObject.getString("partnerid");
        req.prepayId       = jsonObject.getString("prepayid");
        req.packageValue   = jsonObject.getString("package");
        req.nonceStr       = jsonObject.getString("noncestr");
        req.timeStamp      = jsonObject.getString("timestamp");
        req.sign           = jsonObject.getString("sign");

        // Uses wxApi, which onCreate creates and registers before any order can be placed.
        wxApi.sendReq(req);    //发送到支付
    }

    // ---------------------------------------------------------------------------
    // 统一方法
    // ---------------------------------------------------------------------------

    public final void createOrder(final String pid , final int type) {

        Map<String, String> params = new HashMap<String , String>();
        params.put("pid" , pid);

        String URL_PAY = "";

        // Type 0 posts to the Alipay trade endpoint and any other value posts to the WeChat one;
        // showPayChoiceDialog passes only 0 or 1.
        if (type == 0) {  // 支付宝

            URL_PAY = "https://api.locator-app.example/api/v3/alipay/create_trade";

        } else { // 微信支付

            URL_PAY = "https://api.locator-app.example/api/v3/wxpay/create_trade";
        }

        ApiClient.postForm(this, URL_PAY, params, new HttpCallback() {

            @Override
            public void onSuccess(int code, String info) {
                Log.i("getOrderInfoSuccess:", info);

                // The success branch checks the same type again: 0 starts Alipay on a background
                // thread, and 1 sends a WeChat request.
                if (type == 0) { // 支付宝

                    payAliPayAsync(info);

                } else if (type == 1) { // 微信支付

                    payWxPay(info);
                }
            }

            @Override
            public void onFailure(int status, String errorMsg, String info) {
                Log.i("getOrderInfoError:", info);
                Toast.makeText(UnlockActivity.this, errorMsg , Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void initAdapter(final Context context) {

        try {
            // The adapter is built once around the current payments list; later calls only notify
            // it of changes.
            if (paymentAdapter == null){
                paymentAdapter = new PaymentAdapter(context , R.layout.item_payment, payments);

                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(paymentAdapter);

                paymentAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                        int sizePayment = payments.size();

                        // Makes the tapped item the only recommended one: tapping position 2 of 4
                        // sets selectedIndex to 2, sets item 2's flag to true and sets the other
                        // three to false.
                        for (int i = 0; i < sizePayment; i++) {

                            if (position == i) selectedIndex = i;

                            payments.get(i).setRecommend(position == i);
                        }
                        // The adapter already exists at this point, so this call just refreshes
                        // the rows.
                        initAdapter(context);
                    }
                });

            }else {
                paymentAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            Log.e( "initAdapter异常了" , "initAdapter异常了");
            e.printStackTrace();
        }
    }

    public final void loadPaymentList(final Context context) {

        ApiClient.getRequest(context, "https://api.locator-app.example/api/v3/payment", new HashMap<String, String>(), new HttpCallback() {
            @Override
            public void onSuccess(int status, String info) {

                Log.e("~~~:", ""+info);
                try{
                    // Replaces the list object; initAdapter, called below, builds the adapter on
                    // this new list the first time it runs.
                    payments = JSON.parseArray( info , ResPayment.class);

                    int sizePayment = payments.size();

                    // selectedIndex becomes the index of the last item the server marked as
                    // recommended; for flags false, true, false it is 1.
                    for(int i = 0; i < sizePayment; i++) {
                        if (payments.get(i).getRecommend()) {
                            selectedIndex = i;
                        } else {
                            payments.get(i).setRecommend(false);
                        }
                    }

                    // When no item was marked, the first product is selected and flagged, so flags
                    // false, false give selectedIndex 0. An empty list leaves selectedIndex at -1.
                    if (sizePayment > 0 && selectedIndex == -1) {

                        selectedIndex = 0;
                        payments.get(0).setRecommend(true);
                    }

                }catch (Exception e){
                    Log.e( "请求用户信息异常了" , "请求用户信息异常了");
                    e.printStackTrace();
                }
                // This runs even if parsing threw, so the adapter is still set up.
                initAdapter(context);
            }
            @Override
            public void onFailure(int status, String errorMsg, String info) {
                Log.e("~~~:", ""+status);
            }
        });
    }

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化微信支付
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Registration happens before setContentView and before any click handler can call
        // payWxPay.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        setContentView(R.layout.activity_unlock);

        ImageButton imgBtnBack = findViewById(R.id.imgBtn_back);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_unlock_tips_click = findViewById(R.id.tv_unlock_tips_click);
        String tvString = getString(R.string.unlock_tips_click);

        SpannableString spannableString = new SpannableString(tvString);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {

                startWebActivity(v.getContext() , "https://api.locator-app.example/html/payment_agreement.html" , getString(R.string.unlock_tips_click_title) , 180) ;
            }
        };

        // The span covers the whole text, so a tap anywhere on it opens the payment agreement
        // page.
        spannableString.setSpan(clickableSpan, 0, tvString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_unlock_tips_click.setText(spannableString);
        // LinkMovementMethod is what lets the TextView pass taps on to the ClickableSpan.
        tv_unlock_tips_click.setMovementMethod(LinkMovementMethod.getInstance());

        Button unlock = findViewById(R.id.btn_unlock);

        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //友盟统计
                MobclickAgent.onEventObject(UnlockActivity.this, "ad_unlock" , AnalyticsParams.forEvent("ad_unlock"));
                // With no products loaded, the tap does nothing beyond logging the analytics
                // event.
                if (payments.size() > 0) {

                    String productId = payments.get(selectedIndex).getPro_id();
                    showPayChoiceDialog(productId);
                }
            }
        });

        recyclerView = findViewById(R.id.recyclerView);

        // The tips text is hidden when the AppConfig flag is off.
        if (!AppConfig.showUnlockTips) {
            TextView tv_unlock_tips = findViewById(R.id.tv_unlock_tips);
            tv_unlock_tips.setVisibility(View.GONE);
        }

        loadPaymentList(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("onDestroy: ", "UnlockActivity销毁了");
    }

    public final void showPayChoiceDialog(final String productId){

        // The order of items in alert_btn_item decides the payment method: index 0 is Alipay,
        // index 1 is WeChat, and any other index is ignored.
        final String[] items = getResources().getStringArray(R.array.alert_btn_item);

        ActionSheetDialog.show(this, getString(R.string.alert_title_pay), items, null,
                new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(int item) {

                switch (item){
                    case 0:
                        // 支付宝支付
                        createOrder(productId , 0);
                        break;
                    case 1:
                        // 微信支付
                        createOrder(productId , 1);
                        break;
                    default:
                        break;
                }
            }
        }, null);
    }
}
