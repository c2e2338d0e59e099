/*
 * Covers the platform calls other than payment: event logs forwarded to PlatformServer, YSDK
 * anti-addiction notices, special methods answered through callback ids, support queries, the 4399
 * calls this platform lacks, and the file helpers that keep lost orders. serverEvent scans the
 * server's event list under its lock. special sends one special invoke and blocks until its answer
 * arrives. Like the other tests, these read results from answer(...), events(...) and YSDKApi's
 * recorded calls.
 */
package org.egret.launcher.king4399;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.platform.FNConfigYYB;
import com.lanvelor.fnsdk.platform.FNSpecialApiYYB;
import com.lanvelor.fnsdk.platform.FNYybUtils;
import com.lanvelor.fnsdk.platform.LostOrder;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlatformApiTest extends GameTestBase {

    private Map<String, String> serverEvent(String action) {
        // Iterates under the list's own monitor, so appends made under the same lock cannot
        // interleave with the loop; returns the first match or null.
        synchronized (server.events) {
            for (Map<String, String> e : server.events) {
                if (action.equals(e.get("action"))) {
                    return e;
                }
            }
        }
        return null;
    }

    private JSONObject special(String method, String params, String id) throws Exception {
        // params must already be JSON text; the returned object is the answer's "data", not the
        // whole answer.
        call("fn_special_invoke", "{\"method\":\"" + method + "\",\"params\":" + params + ",\"cbData\":{\"onCallback\":\"" + id + "\"}}");
        waitFor(() -> answer(id) != null);
        return answer(id).getJSONObject("data");
    }

    @Test
    public void eventLogsReachThePlatform() throws Exception {
        // The login log goes first because the later events carry its uid "u1", as the
        // select_server and create_role assertions show.
        call("fn_logLoginFinish", "{\"uid\":\"u1\"}");
        call("fn_logSelectServer", "{\"roleLevel\":\"r1\",\"userName\":\"S1\",\"serverId\":\"5\"}");
        call("fn_logCreateRole", "{\"roleId\":\"r1\",\"roleName\":\"n\",\"serverId\":\"5\",\"serverName\":\"S1\"}");
        call("fn_logRoleLevel", "{\"roleLevel\":\"9\",\"serverId\":\"5\"}");
        call("fn_logEnterGame", "{\"roleId\":\"r1\",\"roleName\":\"n\",\"roleLevel\":\"9\",\"serverId\":\"5\",\"serverName\":\"S1\"}");
        SsjjFNLogManager.getInstance().sendEvent(activity, "318", "e1", "p1");
        waitFor(() -> serverEvent("login_finish") != null && serverEvent("select_server") != null
                && serverEvent("create_role") != null && serverEvent("role_level") != null && serverEvent("event") != null);
        assertEquals("u1", serverEvent("select_server").get("uid"));
        assertEquals("5", serverEvent("select_server").get("serverId"));
        assertEquals("u1", serverEvent("create_role").get("uid"));
        assertEquals("r1", serverEvent("create_role").get("roleId"));
        // The role_level event carries the level sent, "9", under the key roleId.
        assertEquals("9", serverEvent("role_level").get("roleId"));
        assertEquals("e1", serverEvent("event").get("eventId"));
        // Entering the game also starts YSDK's anti-addiction timing, recorded as "gameStart".
        assertTrue(YSDKApi.antiAddictCalls.contains("gameStart"));
    }

    @Test
    public void antiAddictionNoticeLogsOutAndDoesNotStack() {
        AntiAddictRet ret = new AntiAddictRet();
        // A notice with ret 1 shows nothing; the one with ret 0 shows its content in a dialog.
        ret.ret = 1;
        ret.type = 1;
        YSDKApi.antiAddictListener.onTimeLimitNotify(ret);
        assertNull(ShadowDialog.getLatestDialog());
        ret.ret = 0;
        ret.content = "play time is over";
        YSDKApi.antiAddictListener.onTimeLimitNotify(ret);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        YSDKApi.antiAddictListener.onLoginLimitNotify(ret);
        // A second notice arriving while the first is open reuses nothing and adds nothing, so the
        // latest dialog is still the first one.
        assertSame(notice, ShadowDialog.getLatestDialog());
        // YSDK is told once that a notice was executed, even though two notices with ret 0
        // arrived.
        assertEquals("[execute:1]", YSDKApi.antiAddictCalls.toString());
        // an informational notice only closes; a modal one logs out
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, events("fn_logout").size());
        // With modal 1, confirming the notice logs out and ends the game's anti-addiction timing.
        ret.modal = 1;
        YSDKApi.antiAddictListener.onTimeLimitNotify(ret);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, events("fn_logout").size());
        assertTrue(YSDKApi.antiAddictCalls.contains("gameEnd"));
        // the closed notice no longer blocks the next one: a web page, modal
        ret.type = 3;
        ret.url = "http://example.com/limit";
        YSDKApi.antiAddictListener.onLoginLimitNotify(ret);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id("pop_window_close")).performClick();
        assertFalse(popup.isShowing());
        assertEquals(2, events("fn_logout").size());
    }

    @Test
    public void queryMyInfoAnswersTheSignedInPerson() throws Exception {
        // Before any login the query answers with the failure code.
        assertEquals(FNSpecialApiYYB.CODE_YYB_QUERY_MYINFO_FAILED, special("yybQueryMyInfo", "{}", "q1").getIntValue("code"));
        YSDKApi.login(com.tencent.ysdk.framework.common.ePlatform.QQ);
        // The getKeys filter narrows the answered data to openId alone, which is why the data
        // holds exactly one key.
        call("fn_special_invoke", "{\"method\":\"yybQueryMyInfo\",\"params\":{},\"cbData\":{\"onCallback\":\"q2\"},\"getKeys\":{\"openId\":1}}");
        waitFor(() -> answer("q2") != null);
        JSONObject info = answer("q2").getJSONObject("data");
        assertEquals(15600, info.getIntValue("code"));
        JSONObject data = info.getJSONObject("data");
        assertEquals(1, data.size());
        assertEquals(32, data.getString("openId").length());
    }

    @Test
    public void freePasswordLoginChecksFieldsSignsAndRefusesTheSameCodeTwice() throws Exception {
        // fields holds every required field; each case below removes one or adds a verify code.
        // The first valid code "c1" succeeds with 30001, the same code is then refused, and a new
        // code "c2" fails only because the changed appKey breaks the signature.
        String fields = "\"uid\":\"u1\",\"name\":\"n\",\"pcUsername\":\"12345\",\"roleid\":\"r1\",\"rolename\":\"rn\",\"serverid\":\"5\",\"deviceType\":\"pc\"";
        JSONObject missing = special("set_free_password_login", "{" + fields.replace("\"uid\":\"u1\",", "") + ",\"pcVerifyCode\":\"c1\"}", "f1");
        assertEquals("30002 uid为空", missing.getString("code") + " " + missing.getString("msg"));
        JSONObject noCode = special("set_free_password_login", "{" + fields + "}", "f2");
        assertEquals("设置pc端登录验证码为空", noCode.getString("msg"));
        assertEquals(30001, special("set_free_password_login", "{" + fields + ",\"pcVerifyCode\":\"c1\"}", "f3").getIntValue("code"));
        JSONObject again = special("set_free_password_login", "{" + fields + ",\"pcVerifyCode\":\"c1\"}", "f4");
        assertEquals("30002 您已经设置过该验证码，换个验证码试下", again.getString("code") + " " + again.getString("msg"));
        FNConfigYYB.appKey = "wrong-key";
        JSONObject wrongKey = special("set_free_password_login", "{" + fields + ",\"pcVerifyCode\":\"c2\"}", "f5");
        assertEquals("30002 签名错误", wrongKey.getString("code") + " " + wrongKey.getString("msg"));
    }

    @Test
    public void bbsCaptureListenerGetsTheGamesBitmap() {
        final int[] asked = {0};
        // Across registration, capture and YSDK's call, the listener is called exactly once, and
        // YSDK's capturer returns the very bitmap that was passed in.
        SsjjFNSpecial.getInstance().invoke(activity, FNSpecialApiYYB.API_setBbsCaptureListener, new SsjjFNParams(), (code, msg, p) -> asked[0]++);
        Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        SsjjFNParams params = new SsjjFNParams();
        params.putObj(FNSpecialApiYYB.PARAM_captureImage_bitmap, shot);
        SsjjFNSpecial.getInstance().invoke(activity, FNSpecialApiYYB.API_captureImage, params, null);
        assertSame(shot, YSDKApi.screenCapturer.caputureImage());
        assertEquals(1, asked[0]);
    }

    @Test
    public void supportListsAndInvokes() throws Exception {
        assertTrue(call("fn_isSurportFunc", "\"func_logout\"").getBooleanValue("data"));
        assertFalse(call("fn_isSurportFunc", "\"func_showBBS\"").getBooleanValue("data"));
        assertTrue(call("fn_hasSwitchUserApi", null).getBooleanValue("data"));
        JSONObject map = call("fn_getSurportFuncMap", null).getJSONObject("data");
        // Of the 27 entries in the map, just one is true, while the float-bar and center calls
        // below still answer true.
        assertEquals(27, map.size());
        assertEquals(1, map.values().stream().filter(Boolean.TRUE::equals).count());
        assertFalse(call("fn_isSurpportDjPay", null).getBooleanValue("data"));
        assertTrue(call("fn_special_isSurportApi", "\"login_qq\"").getBooleanValue("data"));
        assertFalse(call("fn_special_isSurportApi", "\"4399hz_bindPhone\"").getBooleanValue("data"));
        // An unknown method is answered through its callback with an unsupported message; the
        // senseless-account call answers code −1.
        call("fn_invoke", "{\"method\":\"func_x\",\"params\":{},\"cbData\":{\"onCallback\":\"i\"}}");
        assertEquals("不支持的功能: func_x", answer("i").getJSONObject("data").getString("msg"));
        call("fn_special_getSenselessAccount", "{\"cbData\":{\"onCallback\":\"s\"}}");
        assertEquals(-1, answer("s").getJSONObject("data").getIntValue("code"));
        for (String f : new String[]{"fn_showFloatBar", "fn_hideFloatBar", "fn_showBBS", "fn_showGameCenter", "fn_showUserCenter"}) {
            assertTrue(call(f, null).getBooleanValue("data"));
        }
    }

    @Test
    public void platformLacksThe4399Calls() {
        // bindPhone fails with a fixed message, the 4399hz state call answers its onFailed id, and
        // the other calls return an empty err.
        call("fn_bindPhone", "{\"onPhoneBindResult\":{\"onFailed\":\"b\"}}");
        assertEquals("can not find 4399 support API", answer("b").getString("data"));
        call("fn_get4399hzState", "{\"cbData\":{\"onFailed\":\"h\"}}");
        assertTrue(answer("h") != null);
        for (String c : new String[]{"fn_checkBindPhoneState|{}", "fn_reportViolation|{\"reportDetail\":{}}",
                "fn_startWeChat|{}", "fn_startWeiBo|{}"}) {
            // split takes a regex, in which a bare "|" means alternation, so it is escaped.
            String[] p = c.split("\\|");
            assertEquals("", call(p[0], p[1]).getString("err"));
        }
    }

    @Test
    public void lostOrderFilesKeepOrdersAndRefuseOtherClasses() throws Exception {
        // Internal-file round trip: after clearFile, reading gives an empty string rather than
        // failing.
        FNYybUtils.writeToFile(activity, "lost.0", "订单");
        assertEquals("订单", FNYybUtils.readFromFile(activity, "lost.0"));
        FNYybUtils.clearFile(activity, "lost.0");
        assertEquals("", FNYybUtils.readFromFile(activity, "lost.0"));
        FNYybUtils.writeFileSdcardFile("lost.txt", "o1");
        assertEquals("o1", FNYybUtils.readFileSdcardFile("lost.txt"));
        LostOrder order = new LostOrder();
        order.orderId = "o1";
        order.time = 7;
        ArrayList<LostOrder> list = new ArrayList<LostOrder>();
        list.add(order);
        // The same one-element list is saved in app data and on the SD card, and each copy loads
        // back with its fields intact.
        FNYybUtils.saveToData(activity, list, "orders.dat");
        assertEquals("o1", FNYybUtils.loadFromData(activity, "orders.dat").get(0).orderId);
        FNYybUtils.saveToSDcard(activity, list, "orders.dat");
        assertEquals(7, FNYybUtils.loadFromSDcard(activity, "orders.dat").get(0).time);
        // Overwriting the SD-card file with a list of another class makes it load as empty, and so
        // does a file that does not exist.
        ArrayList<Object> other = new ArrayList<Object>();
        other.add(new Date());
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                new File(Environment.getExternalStorageDirectory(), "fnsdk/orders.dat")));
        out.writeObject(other);
        out.close();
        assertTrue(FNYybUtils.loadFromSDcard(activity, "orders.dat").isEmpty());
        assertTrue(FNYybUtils.loadFromSDcard(activity, "none.dat").isEmpty());
    }
}
