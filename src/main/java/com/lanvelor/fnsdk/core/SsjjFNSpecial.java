/*
 * Routes named special API calls to the special adapter held by SsjjFNSDK. Support is checked
 * first, so callers get a CODE_NOT_SUPPORT callback instead of an exception.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;

/**
 * Facade over the platform's special adapter; an API the platform lacks answers failure.
 */
public class SsjjFNSpecial {

    private static SsjjFNSpecial mInstance;

    private SsjjFNSpecial() {
    }

    public static synchronized SsjjFNSpecial getInstance() {
        if (mInstance == null) {
            mInstance = new SsjjFNSpecial();
        }
        return mInstance;
    }

    public boolean isSurportApi(String api) {
        SsjjFNSpecialAdapter special = SsjjFNSDK.getInstance().getSpecialAdapter();
        // False before SsjjFNSDK.init has created the special adapter.
        return special != null && special.isSurportApi(api);
    }

    public void invoke(Activity activity, String api, SsjjFNParams params, SsjjFNListener listener) {
        if (!isSurportApi(api)) {
            LogUtil.i("not supported: " + api);
            if (listener != null) {
                listener.onCallback(SsjjFNAdapter.CODE_NOT_SUPPORT, "不支持的接口: " + api, null);
            }
            return;
        }
        // Reached only after the support check passed; the special adapter does the work and
        // answers the listener itself.
        SsjjFNSDK.getInstance().getSpecialAdapter().invoke(activity, api, params, listener);
    }
}
