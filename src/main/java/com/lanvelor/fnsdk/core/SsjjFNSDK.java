/*
 * Holds one platform adapter and one special adapter, both built by reflection in init, and
 * forwards game calls to the common adapter. init must run first for login, pay, invoke, exit and
 * the other plain forwarders, which use the adapter without a null check. isSurportFunc and the
 * lifecycle hooks do nothing while no adapter exists. The user listener is stored here, so it
 * reaches the adapter whether it is set before or after init.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.platform.FNConfig;

import java.lang.reflect.Constructor;

/**
 * The SDK's facade: creates the platform adapters and hands every call to them.
 */
public class SsjjFNSDK {

    /**
     * Fully qualified class names read by init. They are public and mutable, so they can be
     * pointed at other adapter classes before init runs.
     */
    public static String ADAPTER_CLASS = "com.lanvelor.fnsdk.platform.FNAdapterYYB";
    public static String SPECIAL_ADAPTER_CLASS = "com.lanvelor.fnsdk.platform.FNSpecialAdapterYYB";

    private static SsjjFNSDK mInstance;

    private SsjjFNAdapter mAdapter;
    private SsjjFNSpecialAdapter mSpecialAdapter;
    private SsjjFNUserListener mUserListener;

    private SsjjFNSDK() {
    }

    public static synchronized SsjjFNSDK getInstance() {
        if (mInstance == null) {
            mInstance = new SsjjFNSDK();
        }
        return mInstance;
    }

    /**
     * Needs a no-argument constructor; setAccessible allows a private one. A missing class,
     * missing constructor or failing constructor throws, as does a class of the wrong type at
     * init's cast; init catches all of these.
     */
    static Object create(String className) throws Exception {
        Constructor<?> c = Class.forName(className).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    public void init(final Activity activity, SsjjFNInitListener listener) {
        try {
            // Both adapters are created before anything else. Any failure reports onFailed and
            // skips every later step, including the adapter's own init.
            mAdapter = (SsjjFNAdapter) create(ADAPTER_CLASS);
            mSpecialAdapter = (SsjjFNSpecialAdapter) create(SPECIAL_ADAPTER_CLASS);
        } catch (Exception e) {
            LogUtil.e("init: " + e);
            if (listener != null) {
                listener.onFailed("初始化失败: " + e);
            }
            return;
        }
        // Only unset raw values are filled, so a raw id assigned before init is kept and reported
        // as fnpidraw.
        if (SsjjFNLogManager.fnPlatId == null) {
            SsjjFNLogManager.fnPlatId = FNConfig.fn_platformId;
        }
        if (SsjjFNLogManager.fnPlatTag == null) {
            SsjjFNLogManager.fnPlatTag = FNConfig.fn_platformTag;
        }
        // Hands over a listener set before init; this is null if none was set yet.
        mAdapter.setUserListener(mUserListener);
        mAdapter.init(activity, listener);
        final SsjjFNAdapter adapter = mAdapter;
        final SsjjFNSpecialAdapter special = mSpecialAdapter;
        // After the adapter's own init on the UI thread: the special adapter reports init success.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                special.init(activity, adapter);
            }
        });
    }

    /**
     * Package-private for SsjjFNSpecial; null until init creates the adapters.
     */
    SsjjFNSpecialAdapter getSpecialAdapter() {
        return mSpecialAdapter;
    }

    public void setUserListener(SsjjFNUserListener listener) {
        // Stored here and pushed to the adapter now if one exists, so setUserListener and init can
        // come in either order.
        mUserListener = listener;
        if (mAdapter != null) {
            mAdapter.setUserListener(listener);
        }
    }

    public void login(Activity activity) {
        mAdapter.login(activity);
    }

    public void logout(Activity activity) {
        mAdapter.logout(activity);
    }

    public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener) {
        mAdapter.pay(activity, product, listener);
    }

    public void invoke(Activity activity, String func, SsjjFNParams params, SsjjFNListener listener) {
        mAdapter.invoke(activity, func, params, listener);
    }

    public boolean isSurportFunc(String func) {
        // Returns false rather than throwing before init.
        return mAdapter != null && mAdapter.isSurportFunc(func);
    }

    public void setOauthData(Activity activity, String data) {
        mAdapter.setOauthData(activity, data);
    }

    public void logLoginFinish(String uid) {
        mAdapter.logLoginFinish(uid);
    }

    public void logSelectServer(String roleId, String serverName, String serverId) {
        mAdapter.logSelectServer(roleId, serverName, serverId);
    }

    public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {
        // The adapter takes the role name before the role id, and receives serverName as its extra
        // argument.
        mAdapter.logCreateRole(roleName, roleId, serverId, serverName);
    }

    public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        mAdapter.logEnterGame(roleId, roleName, roleLevel, serverId, serverName);
    }

    public void logRoleLevel(String roleId, String roleLevel) {
        mAdapter.logRoleLevel(roleId, roleLevel);
    }

    public void showFloatBar(Activity activity) {
        mAdapter.showFloatBar(activity);
    }

    public void hideFloatBar(Activity activity) {
        mAdapter.hideFloatBar(activity);
    }

    public void showBBS(Activity activity) {
        mAdapter.showBBS(activity);
    }

    public void showGameCenter(Activity activity) {
        mAdapter.showGameCenter(activity);
    }

    public void showUserCenter(Activity activity) {
        mAdapter.showUserCenter(activity);
    }

    public void exit(SsjjFNExitListener listener) {
        mAdapter.exit(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lifecycle hooks can arrive before init, so each checks for an adapter and otherwise does
        // nothing.
        if (mAdapter != null) {
            mAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        if (mAdapter != null) {
            mAdapter.onResume();
        }
    }

    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }
}
