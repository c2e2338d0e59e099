package com.lanvelor.fnsdk.core;

import android.app.Activity;

import java.util.Arrays;

/**
 * A platform's own calls beside the common adapter, named by API strings.
 */
public abstract class SsjjFNSpecialAdapter {

    /**
     * SsjjFNSDK calls this on the UI thread after the common adapter's init and passes that
     * adapter in.
     */
    public abstract void init(Activity activity, SsjjFNAdapter fnAdapter);

    public abstract boolean isSurportApi(String api);

    public abstract void invoke(Activity activity, String api, SsjjFNParams params, SsjjFNListener listener);

    /**
     * Matches exactly and case-sensitively through equals.
     */
    protected boolean isIn(String value, String... list) {
        return Arrays.asList(list).contains(value);
    }
}
