/*
 * Tests the money flows on the 我的 tab for seeded users 1 (500.00) and 2 (5.00): top-up through the
 * UnionPay plug-in, membership, and exchanging balance for coins. Screen-side checks such as
 * price, empty input and shown balance show up at once as toasts or dialogs. Server-side results
 * are read through user(uid), which asks userInfo directly. The top-up round trip is split in two:
 * pay taps 去支付 and takes the plug-in Intent, and answer runs PayActivity on it and feeds its
 * result back to the top-up screen.
 */
package com.dratevio.jietiwuyou;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevio.jietiwuyou.controls.user.BuyBiActivity;
import com.dratevio.jietiwuyou.controls.user.MemberActivity;
import com.dratevio.jietiwuyou.controls.user.PayAmountActivity_;
import com.dratevio.jietiwuyou.controls.user.UserInfoIntentModel;
import com.google.gson.JsonObject;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dratevio.jietiwuyou.MineTest.follow;
import static com.dratevio.jietiwuyou.MineTest.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Top up, membership, coins, and the rules they rest on: price, balance checks, result codes. */
public class MoneyTest extends AppTestBase {

    /**
     * The server's copy of the user, independent of what the app holds.
     */
    static JsonObject user(String uid) throws Exception {
        return api("userInfo?uid=" + uid).getAsJsonObject("body");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Whether the last screen started is the payment plug-in. */
    static boolean plugInStarted(Activity pay) {
        // peek leaves the Intent queued, so pay can still take it after the wait.
        IntentForResult last = shadowOf(pay).peekNextStartedActivityForResult();
        // A screen that started nothing, as after a refused amount, gives false.
        return last != null && PayActivity.class.getName().equals(last.intent.getComponent().getClassName());
    }

    /** Taps 去支付 and waits for the payment plug-in the screen starts. */
    static IntentForResult pay(PayAmountActivity_ pay) {
        findText(pay, "去支付").performClick();
        waitFor(() -> plugInStarted(pay));
        // This removes the Intent, so a later plugInStarted check only sees later starts.
        return shadowOf(pay).getNextStartedActivityForResult();
    }

    /** Runs the plug-in on the order and hands its result back to the top-up screen. */
    static PayActivity answer(PayAmountActivity_ pay, IntentForResult started) {
        // The plug-in reads the order's tn from this Intent. While PayActivity.payResult is fail,
        // the value the other test restores, it reports the order unpaid.
        PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        findText(plugin, "返回").performClick();
        // Delivers the plug-in's own result code and Intent to the top-up screen, as a return from
        // the plug-in would.
        shadowOf(pay).receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        return plugin;
    }

    @Test
    public void topUpGetsAnOrderThePlugInLeavesUnpaid() throws Exception {
        MainActivity main = openMine("1", "500.00");
        findText(main, "充值").performClick();
        PayAmountActivity_ pay = follow(main, PayAmountActivity_.class);
        // The 50元 preset fills the amount field.
        findText(pay, "50元").performClick();
        assertEquals("50", text(pay, R.id.et_amount));

        IntentForResult started = pay(pay);
        // tn is the order number from the server; the plug-in's text must repeat it.
        String tn = started.intent.getStringExtra("tn");
        PayActivity plugin = answer(pay, started);
        assertNotNull(findText(plugin, "订单号：" + tn + "\n未支付"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // An unpaid order leaves the balance at 500.00.
        assertEquals("500.00", user("1").get("available").getAsString());
    }

    /** No order (a refused amount) starts no plug-in; success and cancel as the screen reads them; no data shows nothing. */
    @Test
    public void topUpResultCodes() {
        MainActivity main = openMine("1", "500.00");
        findText(main, "充值").performClick();
        PayAmountActivity_ pay = follow(main, PayAmountActivity_.class);
        // With the amount empty the server issues no order, so nothing starts; settle lets the
        // refused request finish before the check.
        findText(pay, "去支付").performClick();
        settle();
        assertFalse(plugInStarted(pay));

        type(pay, R.id.et_amount, "12");
        IntentForResult started = pay(pay);
        // payResult is static and shared, so the finally puts fail back even when an assert
        // throws.
        try {
            PayActivity.payResult = "success";
            answer(pay, started);
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
            PayActivity.payResult = "cancel";
            // The same started Intent is answered again; each answer builds a new plug-in.
            answer(pay, started);
            assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        } finally {
            PayActivity.payResult = "fail";
        }
        // Clearing toasts first means the null check shows that this result produced no toast,
        // instead of reading the cancel toast.
        ShadowToast.reset();
        shadowOf(pay).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyMembershipFromTheBalance() throws Exception {
        MainActivity main = openMine("1", "500.00");
        UserInfoIntentModel.getInstace().body.available = "0.00"; // as before a top-up: the screen reloads it
        main.findViewById(R.id.rl_user_new_goon).performClick();
        MemberActivity member = follow(main, MemberActivity.class);
        // The member screen reloads and shows 500.00 despite the cleared cached balance.
        waitFor(() -> "500.00".equals(text(member, R.id.tv_wuyoubi_amount)));
        findText(member, "按年开通").performClick();
        // The yearly plan resets the count to 1: 1 × 240 = 240.00元.
        assertEquals("240.00元", text(member, R.id.tv_moeynds));

        findText(member, "立即开通").performClick();
        waitFor(() -> "充值会员成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(member.isFinishing());
        // 500.00 − 240.00 = 260.00 on the server.
        assertEquals("260.00", user("1").get("available").getAsString());
        // Back on the tab, the membership line is rebuilt from the refreshed profile.
        waitFor(() -> text(main, R.id.tv_member_end_time).startsWith("您是会员，有效期为："));
    }

    /** Months at 20, years at 240; an empty count; the shown balance checked before the call; the server's code "2". */
    @Test
    public void membershipPriceAndBalanceChecks() throws Exception {
        MainActivity main = openMine("1", "500.00");
        main.findViewById(R.id.rl_user_new_goon).performClick();
        MemberActivity member = follow(main, MemberActivity.class);
        // The default is monthly with count 3: 3 × 20 = 60.00元.
        assertEquals("60.00元", text(member, R.id.tv_moeynds));
        type(member, R.id.et_count, "5");
        // 5 months × 20 = 100.00元.
        assertEquals("100.00元", text(member, R.id.tv_moeynds));
        findText(member, "按年开通").performClick();
        assertEquals("1", text(member, R.id.et_count));
        type(member, R.id.et_count, "3");
        // 3 years × 240 = 720.00元.
        assertEquals("720.00元", text(member, R.id.tv_moeynds));

        // 720 > the shown 500.00: the offer comes at once, before any server answer
        findText(member, "立即开通").performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(findText(offer.getWindow().getDecorView(), "余额不足，是否立即充值"));
        findText(offer.getWindow().getDecorView(), "取消").performClick();
        // Cancel sends nothing, so the server still has 500.00.
        assertEquals("500.00", user("1").get("available").getAsString());

        type(member, R.id.et_count, "");
        findText(member, "立即开通").performClick();
        // The empty count is caught on the screen, and the toast is there at once.
        assertEquals("请输入开通时长", ShadowToast.getTextOfLatestToast());

        // the balance drops behind the screen's back: the server answers code "2" and the offer comes
        api("leveUser?uid=1&amount=2&type=y");
        // The direct call bought 2 years, leaving 500 − 480 = 20.00, but the screen still shows
        // 500.00. One year at 240 passes the screen's own check, so only the server refuses.
        type(member, R.id.et_count, "1");
        // Reset so the wait below sees only the dialog from this tap, not the earlier offer.
        ShadowDialog.reset();
        findText(member, "立即开通").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去充值").performClick();
        follow(member, PayAmountActivity_.class);
        // The refused purchase changed nothing: still 20.00.
        assertEquals("20.00", user("1").get("available").getAsString());
    }

    @Test
    public void exchangeBalanceForCoins() throws Exception {
        MainActivity main = openMine("1", "500.00");
        main.findViewById(R.id.rl_user_new_week).performClick();
        BuyBiActivity buy = follow(main, BuyBiActivity.class);
        assertEquals("500.00", text(buy, R.id.tv_wuyoubi_amount));
        type(buy, R.id.et_amount, "10");
        findText(buy, "立即兑换").performClick();
        waitFor(() -> "退换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(buy.isFinishing());
        // Exchanging 10.00 leaves 490.00 on the server.
        assertEquals("490.00", user("1").get("available").getAsString());
        // The tab's coin count reaches 300 once it reloads.
        waitFor(() -> "300".equals(text(main, R.id.user_coin)));
    }

    /** Empty or no number refused; more than the shown balance refused before any call; the whole balance passes. */
    @Test
    public void exchangeIsCheckedAgainstTheShownBalance() throws Exception {
        MainActivity main = openMine("2", "5.00");
        main.findViewById(R.id.rl_user_new_week).performClick();
        BuyBiActivity buy = follow(main, BuyBiActivity.class);
        findText(buy, "立即兑换").performClick();
        // An empty field is refused on the screen.
        assertEquals("请输入退换金额", ShadowToast.getTextOfLatestToast());

        type(buy, R.id.et_amount, ".");
        findText(buy, "立即兑换").performClick();
        // A lone dot is not a number.
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());

        type(buy, R.id.et_amount, "6");
        findText(buy, "立即兑换").performClick();
        // 6 is more than the shown 5.00, so it is refused before any request; after settle the
        // server still holds 5.00.
        assertEquals("余额不足,请先充值", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("5.00", user("2").get("available").getAsString());

        type(buy, R.id.et_amount, "5");
        findText(buy, "立即兑换").performClick();
        waitFor(() -> "退换成功".equals(ShadowToast.getTextOfLatestToast()));
        // The whole balance passes: 5 − 5 = 0.00.
        assertEquals("0.00", user("2").get("available").getAsString());
    }
}
