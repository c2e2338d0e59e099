/*
 * The contract a platform adapter fills in for the SDK core. Lifecycle, login, pay, exit, event
 * logging and account screens are abstract; named functions, the float bar and BBS have defaults
 * that only log. SsjjFNSDK builds one subclass by reflection and forwards its calls to it.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

import java.util.Arrays;

/**
 * What a platform adapter offers the SDK core. The calls a platform does not override report that
 * they are not supported.
 */
public abstract class SsjjFNAdapter {

    /**
     * Code handed to a listener for a call the platform lacks. SsjjFNSpecial uses the same code
     * for missing special APIs.
     */
    public static final int CODE_NOT_SUPPORT = -1;

    public abstract void init(Activity activity, SsjjFNInitListener listener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void setUserListener(SsjjFNUserListener listener);

    public abstract SsjjFNUserListener getUserListener();

    public abstract void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener);

    public abstract void exit(SsjjFNExitListener exitListener);

    public abstract boolean isSurportFunc(String func);

    public abstract void logLoginFinish(String uid);

    public abstract void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName);

    public abstract void logSelectServer(String roleId, String serverName, String serverId);

    public abstract void logCreateRole(String roleName, String roleId, String serverId, String extra);

    public abstract void logRoleLevel(String roleId, String roleLevel);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onResume();

    public abstract void onDestroy();

    public abstract void setOauthData(Activity activity, String data);

    public abstract void showUserCenter(Activity activity);

    public abstract void showGameCenter(Activity activity);

    /**
     * Default for named extra functions: it logs, then, if a listener is given, answers
     * CODE_NOT_SUPPORT with a message and null params. A subclass overrides it to serve its own
     * function names and should fall back to this for unknown ones.
     */
    public void invoke(Activity activity, String func, SsjjFNParams params, SsjjFNListener listener) {
        LogUtil.i("not supported: " + func);
        if (listener != null) {
            listener.onCallback(CODE_NOT_SUPPORT, "不支持的功能: " + func, null);
        }
    }

    public void showFloatBar(Activity activity) {
        LogUtil.i("not supported: showFloatBar");
    }

    public void hideFloatBar(Activity activity) {
        LogUtil.i("not supported: hideFloatBar");
    }

    public void showBBS(Activity activity) {
        LogUtil.i("not supported: showBBS");
    }

    /**
     * Exact, case-sensitive membership via List.contains, e.g. isIn("pay", "login", "pay") is
     * true. A null value matches only a null entry.
     */
    protected boolean isIn(String value, String... list) {
        return Arrays.asList(list).contains(value);
    }
}
