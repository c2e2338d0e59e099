/*
 * Drives the recharge flow end to end, from the game's JSON calls through YSDK to a local
 * PlatformServer, and checks two things: the requests that server receives (orders, balance
 * queries, supply, notify, buy) and the answers sent back to the game's callback ids. Most tests
 * log in through QQ, may queue YSDK's next pay result, start a pay with one fixed product, then
 * wait for an answer or a dialog. Server behaviour is varied by swapping in an anonymous
 * PlatformServer subclass whose pay hook changes balances or breaks the notify URL. The order of
 * requests is compared as one space-separated string of their types.
 */
package org.egret.launcher.king4399;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.platform.FNAdapterYYB;
import com.lanvelor.fnsdk.platform.FNConfigYYB;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import platformserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayTest extends GameTestBase {

    private String loginQQ() throws Exception {
        call("fn_special_invoke", "{\"method\":\"login_qq\",\"params\":{},\"cbData\":{}}");
        // Login succeeds asynchronously, so the uid is read from the first fn_loginSucceed event
        // only after one has arrived.
        waitFor(() -> hasEvent("fn_loginSucceed"));
        return ((JSONObject) events("fn_loginSucceed").get(0)).getString("uid");
    }

    private void pay(String price) {
        // Only the price varies, and it is a string so the empty-price check can be reached; the
        // cbData ids "ok", "fail" and "cancel" are the keys later looked up with answer(...).
        call("fn_pay", "{\"product\":{\"productId\":\"p1\",\"uid\":\"game-uid\",\"productName\":\"gold\",\"productDesc\":\"60 gold\","
                + "\"price\":\"" + price + "\",\"productCount\":\"1\",\"rate\":10,\"coinName\":\"gold\",\"callbackInfo\":\"cb1\","
                + "\"serverId\":\"5\",\"roleName\":\"r\",\"roleId\":\"r1\",\"level\":\"3\"},"
                + "\"cbData\":{\"onSucceed\":\"ok\",\"onFailed\":\"fail\",\"onCancel\":\"cancel\"}}");
    }

    /**
     * Queues the PayRet that YSDK reports for the next pay; tests pass 60 to match price "6" at
     * rate 10 (6 × 10 = 60).
     */
    private static void answerPaid(int saveNum) {
        PayRet paid = new PayRet();
        paid.realSaveNum = saveNum;
        YSDKApi.answerNextPayForTest(paid);
    }

    private String requestTypes() {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> p : server.payRequests) {
            sb.append(p.get("type")).append(' ');
        }
        // Types are joined in arrival order, e.g. "query query normal"; trim drops the trailing
        // space, so a single request reads "query".
        return sb.toString().trim();
    }

    /** A server on which each balance query is followed by a change: the recharge arriving, or spent elsewhere. */
    private void balanceChangesAfterQueries(final double... changes) throws Exception {
        // The running server is stopped before its replacement is built and installed with use().
        server.stop();
        server = new PlatformServer("app-key") {
            // Counts answered balance queries, so each query consumes the next entry of changes;
            // queries beyond the array leave the balance alone.
            int queries;

            @Override
            protected synchronized void pay(Map<String, String> p, org.json.JSONObject answer) throws Exception {
                // The answer is produced before the change, so with changes (6) the first query
                // still sees 0 and the second sees 6.
                super.pay(p, answer);
                if ("query".equals(p.get("type")) && queries < changes.length) {
                    credit(p.get("openid"), changes[queries++]);
                }
            }
        }.use();
    }

    private void clickLatest(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void unpaidRechargeFailsAfterOrderAndBalanceCheck() throws Exception {
        String openid = loginQQ();
        pay("6");
        waitFor(() -> answer("fail") != null);
        assertEquals("充值失败，未支付", answer("fail").getString("data"));
        assertEquals(1, server.orders.size());
        assertEquals(openid, server.orders.get(0).get("uid"));
        // The callback packs callbackInfo "cb1", serverId "5" and the uid as "c__cb1s__5u__<uid>".
        assertEquals("{\"callback\":\"c__cb1s__5u__" + openid + "\"}", server.orders.get(0).get("callback"));
        // With no paid result queued, a single balance query settles the failure; no supply or
        // notify follows.
        assertEquals("query", requestTypes());
    }

    @Test
    public void paidRechargeQueriesBalanceNotifiesAndSucceeds() throws Exception {
        // The balance goes 0 → 6 after the first query: the first query finds nothing, the second
        // finds the recharge, and "normal" delivers it.
        balanceChangesAfterQueries(6);
        String openid = loginQQ();
        answerPaid(60);
        pay("6");
        waitFor(() -> answer("ok") != null);
        assertEquals("query query normal", requestTypes());
        assertEquals("6", server.payRequests.get(2).get("rmbCount"));
        // The 6 credited by the query hook is spent by the delivery, leaving 0.
        assertEquals(0.0, server.balance(openid), 0);
        // a second answer for this recharge finds no pending order and changes nothing
        PayRet again = new PayRet();
        again.realSaveNum = 60;
        ((PayListener) getField(FNAdapterYYB.class, adapter(), "ysdkNewPayListener")).OnPayNotify(again);
        idle();
        assertEquals("query query normal", requestTypes());
    }

    @Test
    public void payWithoutWaitingForTheOrderStillCreatesIt() throws Exception {
        FNConfigYYB.isDoPayAfterOrderSuc = false;
        loginQQ();
        pay("6");
        // With this flag off, the pay does not wait for order creation, so the test waits for the
        // order as well as the failure answer.
        waitFor(() -> answer("fail") != null && server.orders.size() == 1);
        assertEquals("充值失败，未支付", answer("fail").getString("data"));
    }

    @Test
    public void enoughBalanceIsOfferedAndSpent() throws Exception {
        String openid = loginQQ();
        // A balance of 10 covers the price of 6, so a dialog offers to spend it; the wait skips
        // progress dialogs to reach that offer.
        server.credit(openid, 10);
        pay("6");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> answer("ok") != null);
        assertEquals("query supply", requestTypes());
        // Accepting spends through "supply" after one query: 10 − 6 = 4 remains.
        assertEquals(4.0, server.balance(openid), 0);
    }

    @Test
    public void priceCheckAndRepeatGuard() throws Exception {
        pay("");
        // The empty-price answer is asserted without waiting, so it arrives synchronously; the pay
        // right after it is stopped by the repeat guard, and the sleep gives a stray order time to
        // show up before checking that none exists.
        assertEquals("传入金额有误！", answer("fail").getString("data"));
        pay("6");
        assertEquals("充值操作过于频繁，请稍后...", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void balanceQueryFailureShowsItsDialog() throws Exception {
        answerPaid(60);
        pay("6");
        // No login here. Comparing getClass with AlertDialog excludes ProgressDialog and other
        // subclasses, so the wait ends on the error dialog itself.
        waitFor(() -> server.payRequests.size() == 2 && ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertEquals("查询余额失败: 参数错误 -1", answer("fail").getString("data"));
    }

    @Test
    public void netErrorAfterRechargeOffersRetry() throws Exception {
        server.stop();
        // the network goes away right after the first balance query
        server = new PlatformServer("app-key") {
            @Override
            protected synchronized void pay(Map<String, String> p, org.json.JSONObject answer) throws Exception {
                super.pay(p, answer);
                // After every request it handles, this server points notifyUrl at port 1 of
                // loopback, so each later request fails to connect.
                FNConfigYYB.notifyUrl = "http://127.0.0.1:1/fnsdk/pay.php";
            }
        }.use();
        String openid = loginQQ();
        answerPaid(60);
        pay("6");
        waitFor(() -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
        // While the retry dialog is up, a fresh server already holding the 6 replaces the broken
        // one; the retry then needs only a query and a "normal".
        server.stop();
        server = new PlatformServer("app-key").use();
        server.credit(openid, 6);
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> answer("ok") != null);
        assertEquals("query normal", requestTypes());
    }

    @Test
    public void netErrorBeforeRechargeFails() throws Exception {
        loginQQ();
        // Breaking the URL before the pay makes the very first request fail, before any recharge,
        // so the pay fails with the network message.
        FNConfigYYB.notifyUrl = "http://127.0.0.1:1/fnsdk/pay.php";
        pay("6");
        waitFor(() -> answer("fail") != null);
        assertEquals("充值失败，请在网络良好下重试", answer("fail").getString("data"));
    }

    @Test
    public void notifyFailureShowsItsDialog() throws Exception {
        // The second query still reports 6, but the balance is then taken away, so the deliveries
        // find nothing; two "normal" requests have been made by the time the failure dialog is
        // confirmed.
        balanceChangesAfterQueries(6, -6);
        loginQQ();
        answerPaid(60);
        pay("6");
        waitFor(() -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertEquals("发货失败:  -1", answer("fail").getString("data"));
        assertEquals("query query normal normal", requestTypes());
    }

    @Test
    public void itemPurchaseOrdersOnTheServerThenBuysGoods() throws Exception {
        FNConfigYYB.isDaojuPay = true;
        loginQQ();
        answerPaid(60);
        pay("6");
        waitFor(() -> answer("ok") != null);
        // Item mode skips balance handling: a single "buy" with payitem as productId*amt*count
        // (p1*60*1) and amt 60 (6 × rate 10).
        assertEquals("buy", requestTypes());
        assertEquals("p1*60*1", server.payRequests.get(0).get("payitem"));
        assertEquals("60", server.payRequests.get(0).get("amt"));
    }

    @Test
    public void boundGuestPaysUnderItsRawUid() throws Exception {
        // The oauth data is a JSON string inside a JSON string, hence the double escaping; for
        // this bound temporary account the order carries rawUid rather than uid.
        call("fn_setOauthData", "\"{\\\"uid\\\":\\\"u\\\",\\\"rawUid\\\":\\\"guest-9\\\",\\\"isTemp\\\":1,\\\"isBind\\\":1}\"");
        pay("6");
        waitFor(() -> server.orders.size() == 1);
        assertEquals("guest-9", server.orders.get(0).get("uid"));
    }

    @Test
    public void exitListenerAndActivityResults() {
        final boolean[] done = {false};
        SsjjFNSDK.getInstance().exit(new SsjjFNExitListener() {
            public void onCompleted() {
                done[0] = true;
            }
        });
        assertTrue(done[0]);
        // Request 10105 with result −1 (RESULT_OK) is expected to show up as the last log line
        // under tag YSDK.
        activity.onActivityResult(10105, -1, new Intent());
        assertEquals("onActivityResult 10105 -1", ShadowLog.getLogsForTag("YSDK").get(ShadowLog.getLogsForTag("YSDK").size() - 1).msg);
    }

    @Test
    public void itemPayCallsOfTheGame() {
        // The pay-finish log returns no error, while the item-pay entry answers its onFail id with
        // an unsupported-function message.
        assertEquals("", call("fn_func_logPayFinish_last", "{\"param_order_env\":\"release\"}").getString("err"));
        call("fn_djOpenPay", "{\"product\":{\"price\":\"6\"},\"cbData\":{\"onFail\":\"dj\"}}");
        assertEquals("不支持的功能: djPay", answer("dj").getString("data"));
    }
}
