/*
 * MainActivity calls init once at start: it creates two share modules, initializes each with the
 * activity and hands them to FNSDK. It then registers the login listener and only after that
 * starts the SDK, whose init result also becomes an event. Exit goes through the SDK's exit step,
 * then a confirmation dialog, then destoySDKandExitGame, which ends the process.
 */
package org.egret.launcher.king4399;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.core.share.FNShareApi;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the SDK and its share modules, and tells the game of every login event as a
 * runtime_dispathEvent.
 */
public class FN {

    public static FN ins = new FN();

    /** This platform has no djPay call: its item purchase goes through pay (FNConfigYYB.isDaojuPay). */
    public boolean isSurpportDjPay = false;

    /**
     * Empty before init, so getShareSurportList then returns only the system share.
     */
    private FNShareApi[] mShareApis = new FNShareApi[0];

    public void init(Activity activity, final JsProxy proxy) {
        // Module order matters: FNSDK picks the first module that supports a target, so the
        // tencent module wins any target that both modules accept.
        mShareApis = new FNShareApi[]{new com.lanvelor.fnsdk.share.tencent.FNShareImpl(),
                new com.lanvelor.fnsdk.share.wechat.FNShareImpl()};
        for (FNShareApi api : mShareApis) {
            api.init(activity);
        }
        FNSDK.init(activity, mShareApis);
        SsjjFNSDK.getInstance().setUserListener(new SsjjFNUserListener() {
            @Override
            public void onLoginSucceed(SsjjFNUser user) {
                proxy.dispathEvent("fn_loginSucceed", Utils.createMap("uid", user.uid, "name", user.name, "ext", user.ext));
            }

            @Override
            public void onLoginFailed(String msg) {
                // The failure event carries the message; the cancel and logout events carry no
                // payload.
                proxy.dispathEvent("fn_loginFailed", msg);
            }

            @Override
            public void onLoginCancel() {
                proxy.dispathEvent("fn_loginCancel");
            }

            @Override
            public void onLogout() {
                proxy.dispathEvent("fn_logout");
            }
        });
        SsjjFNSDK.getInstance().init(activity, new SsjjFNInitListener() {
            @Override
            public void onSucceed() {
                proxy.dispathEvent("fn_initSucceed");
            }

            @Override
            public void onFailed(String msg) {
                proxy.dispathEvent("fn_initFailed", msg);
            }
        });
    }

    public void showExitDialog(final Activity activity) {
        SsjjFNSDK.getInstance().exit(new SsjjFNExitListener() {
            @Override
            public void onCompleted() {
                new AlertDialog.Builder(activity)
                        .setTitle("退出游戏")
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                destoySDKandExitGame(activity);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    public void destoySDKandExitGame(Activity activity) {
        // The SDK is released first, then the activity finishes, then the process is killed.
        SsjjFNSDK.getInstance().onDestroy();
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    public void switchUser(Activity activity) {
        // Logs out, then starts a fresh login on the same activity.
        SsjjFNSDK.getInstance().logout(activity);
        SsjjFNSDK.getInstance().login(activity);
    }

    /** Android's share sheet, then every target of the share modules. */
    public List<String> getShareSurportList() {
        List<String> list = new ArrayList<String>();
        list.add(FNSDK.SYSTEM_SHARE);
        for (FNShareApi api : mShareApis) {
            // Targets are appended in the order each module lists them; a target listed by two
            // modules appears twice.
            list.addAll(api.getSurportList());
        }
        return list;
    }
}
