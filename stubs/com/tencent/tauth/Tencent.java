/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, not served by any registry): only the members
 * this app calls. A share starts the QQ app for a result with the bundle's values; QQ answers in
 * the result intent's "result" extra: "complete", "cancel" or "error" (with "errorCode",
 * "errorMessage", "errorDetail").
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    private void start(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("appid", mAppId);
        intent.putExtras(params);
        activity.startActivityForResult(intent, requestCode);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "com.tencent.mobileqq.SHARE_TO_QQ", params, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "com.tencent.mobileqq.SHARE_TO_QZONE", params, REQUEST_QZONE_SHARE, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "com.tencent.mobileqq.PUBLISH_TO_QZONE", params, REQUEST_QZONE_SHARE, listener);
    }

    /** Reads QQ's answer from the result intent; no intent is a cancel. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        String result = data == null ? "cancel" : data.getStringExtra("result");
        if ("complete".equals(result)) {
            listener.onComplete(new JSONObject());
        } else if ("cancel".equals(result)) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(data.getIntExtra("errorCode", -1), "" + data.getStringExtra("errorMessage"),
                    data.getStringExtra("errorDetail")));
        }
        return true;
    }
}
