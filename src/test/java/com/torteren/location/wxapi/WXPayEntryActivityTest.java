package com.torteren.location.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat's pay answer (as its stand-in puts it in the intent) gives its toast and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void eachErrCodeToastsAndCloses() {
        int[] codes = {0, -2, -1};
        String[] texts = {"支付成功", "取消支付", "支付失败"};
        for (int i = 0; i < codes.length; i++) {
            Intent answer = new Intent().putExtra("wxapi_resp_type", ConstantsAPI.COMMAND_PAY_BY_WX)
                    .putExtra("wxapi_resp_errcode", codes[i]);
            WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
            assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }
}
