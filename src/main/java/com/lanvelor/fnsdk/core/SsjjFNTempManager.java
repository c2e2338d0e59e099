package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The guest account of this device, kept in the app's preferences: the account itself, whether
 * the last login was a guest login, and the normal login type it was bound to.
 */
public class SsjjFNTempManager {

    private static final String FILE = "fnsdk_temp";
    private static final String KEY_UID = "temp_uid";
    private static final String KEY_NAME = "temp_name";
    private static final String KEY_TEMP_FLAG = "temp_login_flag";
    private static final String KEY_BIND = "bind_login_type";

    private static SsjjFNTempManager mInstance;
    /**
     * Set by any call that takes an activity. Until then, hasTempLogin answers false and
     * setBindLoginType does nothing.
     */
    private SharedPreferences mPrefs;

    private SsjjFNTempManager() {
    }

    public static synchronized SsjjFNTempManager getInstance() {
        if (mInstance == null) {
            mInstance = new SsjjFNTempManager();
        }
        return mInstance;
    }

    private SharedPreferences prefs(Activity activity) {
        mPrefs = activity.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        return mPrefs;
    }

    /** An unbound guest account whose last login was a guest login logs in again by itself. */
    public boolean checkAuto(Activity activity) {
        SharedPreferences sp = prefs(activity);
        // All three must hold: a guest account exists, the last login was a guest login, and no
        // bind is stored.
        return sp.contains(KEY_UID) && sp.getBoolean(KEY_TEMP_FLAG, false) && !sp.contains(KEY_BIND);
    }

    /** The guest button is offered until the guest account is bound to a QQ/WeChat login. */
    public boolean needShowTempLoginButton(Activity activity) {
        return !prefs(activity).contains(KEY_BIND);
    }

    /** Logs in the guest account, making it on the first guest login: code 0 with temp_uid, temp_name. */
    public void tempLogin(Activity activity, boolean autoLogin, SsjjFNListener listener) {
        // The listener must not be null, since it is always called.
        SharedPreferences sp = prefs(activity);
        String uid = sp.getString(KEY_UID, null);
        if (uid == null) {
            // An auto login without a guest account answers code 1 and creates nothing.
            if (autoLogin) {
                listener.onCallback(1, "没有游客账号", null);
                return;
            }
            // The uid is "t" plus 16 hex characters. The name is "游客" plus the uid's last 6
            // characters, e.g. "t0123456789abcdef" gives "游客abcdef".
            uid = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString(KEY_UID, uid).putString(KEY_NAME, "游客" + uid.substring(uid.length() - 6)).apply();
        }
        // Set on every guest login, so checkAuto holds on the next start until the account is
        // bound.
        sp.edit().putBoolean(KEY_TEMP_FLAG, true).apply();
        SsjjFNParams data = new SsjjFNParams();
        data.put("temp_uid", uid);
        // apply() has already updated the in-memory preferences, so a name written just above is
        // read back here.
        data.put("temp_name", sp.getString(KEY_NAME, ""));
        listener.onCallback(0, "游客登录成功", data);
    }

    public boolean hasTempLogin() {
        return mPrefs != null && mPrefs.contains(KEY_UID);
    }

    public void setBindLoginType(String loginType) {
        // A null or empty login type is ignored.
        if (mPrefs != null && !TextUtils.isEmpty(loginType)) {
            mPrefs.edit().putString(KEY_BIND, loginType).apply();
        }
    }

    /** A normal login succeeded: the next login is no guest auto login. */
    public void checkAndSaveNormalLoginFlag(Activity activity) {
        prefs(activity).edit().putBoolean(KEY_TEMP_FLAG, false).apply();
    }

    public void clearFlag(Activity activity) {
        // With the flag removed, checkAuto reads false, the same as after a normal login.
        prefs(activity).edit().remove(KEY_TEMP_FLAG).apply();
    }

    public void clearBind(Activity activity) {
        prefs(activity).edit().remove(KEY_BIND).apply();
    }

    public void clearTemp(Activity activity) {
        // The guest-login flag is kept, but without a uid checkAuto is false anyway.
        prefs(activity).edit().remove(KEY_UID).remove(KEY_NAME).remove(KEY_BIND).apply();
    }
}
