/*
 * Drives login, logout and startup through the SDK and checks the fn_ events the game receives.
 * Logins start from buttons on the selection dialog or from fn_special_invoke. Results arrive by
 * calling OnLoginNotify on YSDKApi.userListener with a flag, which the adapter turns into success,
 * failure, cancel or logout events. Other tests cover the real-name notice that holds back init,
 * the hidden reset gestures on the dialog, wakeup notices, the exit dialog and the application's
 * startup log.
 */
package org.egret.launcher.king4399;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNUtility;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.platform.FNAdapterYYB;
import com.lanvelor.fnsdk.platform.FNConfigYYB;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends GameTestBase {

    /**
     * Waits for whatever dialog is latest to be showing; it does not check which dialog that is.
     */
    private Dialog selectDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private JSONObject lastUser() {
        List<Object> users = events("fn_loginSucceed");
        // Throws when there is no login yet, so callers wait for one first.
        return (JSONObject) users.get(users.size() - 1);
    }

    private static UserLoginRet flag(int flag) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = flag;
        // The fixed msg appears in the fallback failure text code:777,msg=m.
        ret.msg = "m";
        return ret;
    }

    @Test
    public void realNameNoticeDelaysInitUntilDismissedAndIsRemembered() throws Exception {
        FNConfigYYB.isNeedShowRealNameTips = true;
        // With the tips on and noticeOpen set to 1 on the server, init shows an AlertDialog
        // holding a WebView before it reports.
        server.noticeOpen = 1;
        // An array cell, so the anonymous listener can count into it.
        final int[] succeeded = {0};
        SsjjFNInitListener listener = new SsjjFNInitListener() {
            public void onSucceed() {
                succeeded[0]++;
            }

            public void onFailed(String msg) {
            }
        };
        SsjjFNSDK.getInstance().init(activity, listener);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // No success is reported while the notice is up.
        assertEquals(0, succeeded[0]);
        android.webkit.WebView page = (android.webkit.WebView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button closes the notice, and init then reports its single success.
        idle();
        assertEquals(1, succeeded[0]);
        // A second init reports at once with no dialog, because the dismissal was remembered.
        SsjjFNSDK.getInstance().init(activity, listener);
        idle();
        assertEquals(2, succeeded[0]);
    }

    @Test
    public void closedNoticeConfigInitsAtOnce() throws Exception {
        FNConfigYYB.isNeedShowRealNameTips = true;
        final boolean[] ok = {false};
        SsjjFNSDK.getInstance().init(activity, new SsjjFNInitListener() {
            public void onSucceed() {
                ok[0] = true;
            }

            public void onFailed(String msg) {
            }
        });
        waitFor(() -> ok[0]);
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void selectDialogQqLoginThenAutoLoginOnLiveToken() throws Exception {
        call("fn_login", null);
        selectDialog().findViewById(id("fn_qq_login")).performClick();
        waitFor(() -> hasEvent("fn_loginSucceed"));
        // ext holds the login details: openId must equal uid, and loginType 1 marks the
        // fn_qq_login button.
        JSONObject ext = JSON.parseObject(lastUser().getString("ext"));
        assertEquals(lastUser().getString("uid"), ext.getString("openId"));
        assertEquals(1, ext.getIntValue("loginType"));
        // A second fn_login logs in again without a click and keeps the same uid.
        call("fn_login", null);
        waitFor(() -> events("fn_loginSucceed").size() == 2);
        assertEquals(ext.getString("openId"), lastUser().getString("uid"));
    }

    @Test
    public void weixinButtonLogsInWithWeChat() throws Exception {
        call("fn_login", null);
        selectDialog().findViewById(id("fn_weixin_login")).performClick();
        waitFor(() -> hasEvent("fn_loginSucceed"));
        // loginType 2 marks the fn_weixin_login button.
        assertEquals(2, JSON.parseObject(lastUser().getString("ext")).getIntValue("loginType"));
    }

    @Test
    public void everyLoginFlagReachesItsListenerCall() throws Exception {
        call("fn_login", null);
        // Cancelling the selection dialog counts as a login cancel.
        selectDialog().cancel();
        idle();
        assertEquals(1, events("fn_loginCancel").size());
        // Each row holds a flag, the event expected, and that event's data. A flag not listed,
        // such as 777, falls through to a failure that carries its code and msg.
        Object[][] table = {
                {1002, "fn_loginFailed", "QQ登录失败，请重试"}, {1003, "fn_loginFailed", "QQ登录网络异常，请重试"},
                {1004, "fn_loginFailed", "手机未安装手Q，请安装后重试"}, {2001, "fn_loginFailed", "手机微信版本太低，请升级后重试"},
                {2003, "fn_loginFailed", "用户拒绝了授权，请重试"}, {2004, "fn_loginFailed", "微信登录失败，请重试"},
                {1001, "fn_loginCancel", null}, {2002, "fn_loginCancel", null}, {3105, "fn_logout", null},
                {3101, "fn_loginCancel", null}, {777, "fn_loginFailed", "code:777,msg=m"}};
        for (Object[] row : table) {
            int before = events((String) row[1]).size();
            // The listener is called directly with each flag.
            YSDKApi.userListener.OnLoginNotify(flag((Integer) row[0]));
            List<Object> after = events((String) row[1]);
            assertEquals("flag " + row[0], before + 1, after.size());
            assertEquals("flag " + row[0], row[2], after.get(after.size() - 1));
        }
        // The latest toast is still the 2001 text, so no later row shows a different one.
        assertEquals("手机微信版本太低，请升级后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Flag 3100 brings the selection dialog back, so its fn_qq_login button can be found.
        YSDKApi.userListener.OnLoginNotify(flag(3100));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id("fn_qq_login")) != null);
    }

    @Test
    public void loginBeforeTheGameAskedIsOnlyRecorded() throws Exception {
        // With no fn_login call made, notices only set or clear isAccessTokenInvalid: 1002 sets
        // it, 0 clears it, and no event is sent.
        YSDKApi.userListener.OnLoginNotify(flag(1002));
        assertTrue(adapter().isAccessTokenInvalid);
        YSDKApi.userListener.OnLoginNotify(flag(0));
        assertFalse(adapter().isAccessTokenInvalid);
        assertTrue(events("fn_loginFailed").isEmpty() && events("fn_loginSucceed").isEmpty());
    }

    @Test
    public void qqLoginWithoutAnAnswerTimesOut() throws Exception {
        // authorityTime is cut to 50 and the listener is removed, so no answer comes and the time
        // limit fails the login.
        setField(FNAdapterYYB.class, adapter(), "authorityTime", 50);
        YSDKApi.userListener = null;
        adapter().qqLogin();
        waitFor(() -> hasEvent("fn_loginFailed"));
        assertEquals("授权时间超过限定，请重新授权", events("fn_loginFailed").get(0));
    }

    @Test
    public void guestLoginAutoLoginAndHiddenResets() throws Exception {
        call("fn_login", null);
        selectDialog().findViewById(id("fn_btn_temp_login")).performClick();
        waitFor(() -> hasEvent("fn_loginSucceed"));
        String guest = lastUser().getString("uid");
        JSONObject ext = JSON.parseObject(lastUser().getString("ext"));
        // The guest sign is the md5 of uid, device id, channel and time, joined in that order.
        assertEquals(SsjjFNUtility.md5(guest + SsjjFNLogManager.getInstance().getmDid() + ext.getString("channel")
                + ext.getString("time")), ext.getString("sign"));
        assertEquals(3, ext.getIntValue("loginType"));
        // the last login was the guest's: the next one is automatic, without the dialog
        ShadowDialog.reset();
        call("fn_login", null);
        // The automatic login has already finished when call returns.
        assertEquals(2, events("fn_loginSucceed").size());
        assertEquals(guest, lastUser().getString("uid"));
        assertTrue(ShadowDialog.getLatestDialog() == null);
        // five taps top left, then a long press top right: the guest account is cleared
        YSDKApi.userListener.OnLoginNotify(flag(3100));
        Dialog dialog = selectDialog();
        for (int i = 0; i < 5; i++) {
            dialog.findViewById(id("fn_btn_empty_top_left")).performClick();
        }
        dialog.findViewById(id("fn_btn_empty_top_right")).performLongClick();
        assertEquals("ok", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(id("fn_btn_temp_login")).performClick();
        // The next guest login gets a new uid.
        assertNotEquals(guest, lastUser().getString("uid"));
        // one tap: only the guest flag is cleared, so the next login asks again
        YSDKApi.userListener.OnLoginNotify(flag(3100));
        dialog = selectDialog();
        dialog.findViewById(id("fn_btn_empty_top_left")).performClick();
        dialog.findViewById(id("fn_btn_empty_top_right")).performLongClick();
        ShadowDialog.reset();
        call("fn_login", null);
        // The count stays at 3: this fn_login made no automatic login and showed the dialog
        // instead.
        assertEquals(3, events("fn_loginSucceed").size());
        assertTrue(selectDialog().isShowing());
    }

    @Test
    public void specialQqAndWeixinLogins() throws Exception {
        // login_qq and login_weixin skip the dialog and give loginType 1 and 2.
        call("fn_special_invoke", "{\"method\":\"login_qq\",\"params\":{},\"cbData\":{}}");
        waitFor(() -> hasEvent("fn_loginSucceed"));
        assertEquals(1, JSON.parseObject(lastUser().getString("ext")).getIntValue("loginType"));
        call("fn_special_invoke", "{\"method\":\"login_weixin\",\"params\":{},\"cbData\":{}}");
        waitFor(() -> events("fn_loginSucceed").size() == 2);
        assertEquals(2, JSON.parseObject(lastUser().getString("ext")).getIntValue("loginType"));
    }

    @Test
    public void logoutSwitchUserAndWakeupNotices() throws Exception {
        // Logs in on the YSDKApi side first; after fn_logout, its login record reads flag 3100.
        YSDKApi.login(com.tencent.ysdk.framework.common.ePlatform.QQ);
        call("fn_logout", null);
        assertEquals(1, events("fn_logout").size());
        UserLoginRet record = new UserLoginRet();
        assertEquals(3100, YSDKApi.getLoginRecord(record));
        WakeupRet wake = new WakeupRet();
        // Wakeup flag 3302 leaves the user logged in, while 3301 logs out.
        wake.flag = 3302;
        YSDKApi.userListener.OnWakeupNotify(wake);
        assertEquals(1, events("fn_logout").size());
        wake.flag = 3301;
        YSDKApi.userListener.OnWakeupNotify(wake);
        assertEquals(2, events("fn_logout").size());
        // fn_switchUser sends a logout and opens the selection dialog.
        call("fn_switchUser", null);
        assertEquals(3, events("fn_logout").size());
        assertTrue(selectDialog().isShowing());
    }

    @Test
    public void exitDialogAndQuitEndTheActivity() throws Exception {
        call("fn_showExitDialog", null);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the game running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        call("fn_showExitDialog", null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button finishes the activity and kills the process.
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        // quitGame still answers without an err afterwards.
        assertEquals("", call("quitGame", null).getString("err"));
    }

    @Test
    public void applicationStartLogsTheMultiDexAttempt() {
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fnsdk")) {
            // Any fnsdk log with that exact message passes.
            logged |= item.msg.equals("MultiDex install fail");
        }
        assertTrue(logged);
        // The application class is the SDK's YsdkApplication.
        assertTrue(activity.getApplication() instanceof com.lanvelor.fnsdk.platform.YsdkApplication);
    }
}
