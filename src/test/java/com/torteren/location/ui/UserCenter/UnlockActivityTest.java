/*
 * Exercises the unlock screen: the plan list and its selection, the agreement link, and each
 * payment route. setUp logs in and waits until plan rows exist, so every test starts with the
 * server's plans shown. Payment tests tap unlock, pick a label in the pay sheet, then watch the
 * outcome. The outcome can be a log entry, a toast with an EventBus message and finish, or a
 * result activity built from the recorded intent. One test swaps api.base to a local HttpServer to
 * control the plan list.
 */
package com.torteren.location.ui.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.radara.location.R;
import com.sun.net.httpserver.HttpServer;
import com.torteren.location.TestSupport;
import com.torteren.location.model.MessageEvent;
import com.torteren.location.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Plans listed and selectable, the agreement link, and each way of paying (stand-ins unpaid unless set). */
@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {

    /**
     * Built fresh in setUp for each test after the login, so it loads plans for that session.
     */
    private UnlockActivity unlock;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login("13921000001");
        unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // The wait ensures plans have arrived before tests read payments or selectedIndex.
        TestSupport.waitUntil(() -> unlock.recyclerView.getChildCount() > 0);
    }

    @After
    public void tearDown() {
        // The paid flag is static and shared, so it is reset after every test to keep the unpaid
        // default.
        PayTask.setAnswerPaid(false);
    }

    @Test
    public void plansSelectionAndAgreement() {
        // Selection starts on the plan the server marks recommended, index 1 here.
        assertEquals(1, unlock.selectedIndex);
        assertTrue(unlock.payments.get(1).getRecommend());
        unlock.recyclerView.scrollToPosition(2);
        TestSupport.waitUntil(() -> unlock.recyclerView.findViewHolderForAdapterPosition(2) != null);
        // Tapping row 2 moves both selectedIndex and the recommend flag, so recommend also marks
        // the current selection.
        unlock.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, unlock.selectedIndex);
        assertTrue(unlock.payments.get(2).getRecommend());
        assertFalse(unlock.payments.get(1).getRecommend());

        TextView terms = unlock.findViewById(R.id.tv_unlock_tips_click);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Intent web = shadowOf(unlock).getNextStartedActivity();
        assertEquals("https://api.locator-app.example/html/payment_agreement.html", web.getStringExtra("URL"));
    }

    @Test
    public void alipayUnpaidKeepsScreen() {
        choose("支付宝");
        // The pay result is logged under tag payResult. Unpaid, the test expects the message 6001,
        // and the screen stays open.
        TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("payResult").isEmpty());
        assertEquals("6001", ShadowLog.getLogsForTag("payResult").get(0).msg);
        assertFalse(unlock.isFinishing());
    }

    @Test
    public void alipayPaidReloadsUserAndCloses() {
        PayTask.setAnswerPaid(true);
        Events subscriber = new Events();
        // Registered only around this payment and unregistered afterwards, so it does not linger
        // on the shared default EventBus.
        EventBus.getDefault().register(subscriber);
        choose("支付宝");
        TestSupport.waitUntil(unlock::isFinishing);
        EventBus.getDefault().unregister(subscriber);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A paid order toasts 支付成功 and posts eb_load_user_info before the screen finishes.
        assertTrue(subscriber.received.contains("eb_load_user_info"));
    }

    /**
     * Collects the message of every MessageEvent posted while it is registered.
     */
    public static class Events {
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            received.add(event.getMessage());
        }
    }

    @Test
    public void wechatUnpaidShowsResultAndCloses() {
        choose("微信");
        // The payment is started from the application context, so the intent is recorded on the
        // application's shadow, not the activity's.
        TestSupport.waitUntil(() -> shadowOf(unlock.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(unlock.getApplication()).getNextStartedActivity();
        // Building WXPayEntryActivity from that intent plays the answer back. Unpaid, it toasts
        // 取消支付 and finishes.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
    }

    /** Without a recommended plan from the server the first one is selected. */
    @Test
    public void firstPlanSelectedWithoutRecommended() throws Exception {
        // Port 0 lets the system choose a free port. Every path gets the same body: two plans, the
        // first recommend false and the second with no recommend field.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"code\":1,\"data\":[{\"pro_id\":\"a\",\"recommend\":false},{\"pro_id\":\"b\"}]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = System.getProperty("api.base");
        // Points the app at the local server. The old value is restored in finally, so other tests
        // keep their backend even if an assertion fails.
        System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            UnlockActivity other = Robolectric.buildActivity(UnlockActivity.class).setup().get();
            TestSupport.waitUntil(() -> other.payments.size() == 2);
            assertEquals(0, other.selectedIndex);
            // With no plan recommended, selection falls back to index 0, and that plan's recommend
            // flag is set true.
            assertTrue(other.payments.get(0).getRecommend());
        } finally {
            System.setProperty("api.base", base);
            server.stop(0);
        }
    }

    /** Taps unlock, then the pay sheet's item. */
    private void choose(String item) {
        unlock.findViewById(R.id.btn_unlock).performClick();
        ArrayList<View> found = new ArrayList<>();
        // The pay sheet is the latest dialog; findViewsWithText searches its decor view for the
        // label, and the first match is clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
