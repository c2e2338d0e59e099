/*
 * Builds event and order requests on a shared base of game, platform, device, channel and
 * Unix-time fields, and sends them on AsyncTask's thread pool through SsjjFNUtility.openUrl. The
 * singleton keeps the application context that logAppOpen, or the first sendEvent given a context,
 * captures. Until then the did field is empty. Events are GET requests whose failures are only
 * logged. Orders are POST requests whose JSON reply decides the listener's outcome, which is
 * delivered through the main looper.
 */
package com.lanvelor.fnsdk.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanvelor.fnsdk.core.entity.SsjjFNParameters;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;
import com.lanvelor.fnsdk.platform.FNConfig;

import org.json.JSONObject;

import java.util.Random;

/**
 * Reports the SDK's events to the platform's event log and registers orders with the platform.
 * Events are fire and forget; an order answers its listener once.
 */
public class SsjjFNLogManager {

    /** The platform's addresses. */
    public static String logUrl = "https://platform.example/fnsdk/api/event_log.php";
    public static String orderUrl = "https://platform.example/fnsdk/api/create_order.php";

    /** The raw platform id and tag; SsjjFNSDK.init sets them to FNConfig's when unset. */
    public static String fnPlatId;
    public static String fnPlatTag;

    private static SsjjFNLogManager mInstance;
    /**
     * Shared by every getOrderId call; java.util.Random is thread-safe, so concurrent calls still
     * get valid digits.
     */
    private final Random mRandom = new Random();
    private Context mContext;

    public interface PayNotifyUrlListener {
        void onSucceed();

        void onFailed(int state, String msg);
    }

    private SsjjFNLogManager() {
    }

    /**
     * Created lazily under the class lock. Every caller shares this one instance and its captured
     * context.
     */
    public static synchronized SsjjFNLogManager getInstance() {
        if (mInstance == null) {
            mInstance = new SsjjFNLogManager();
        }
        return mInstance;
    }

    /**
     * Runs the task on the shared thread pool instead of the serial default executor, so tasks may
     * overlap.
     */
    public static void execAsyncTask(AsyncTask<String, ?, ?> task, String[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Empty until a context is captured; after that it returns the id that FNInfo keeps in
     * preferences.
     */
    public String getmDid() {
        return mContext == null ? "" : FNInfo.getDeviceId(mContext);
    }

    public String getChannel() {
        return FNInfo.getFNChannel();
    }

    /**
     * Every request starts with these fields, kept in insertion order so action comes first. fnpid
     * is the configured id and fnpidraw the raw one; the raw id is null until set, and encode
     * sends a null as an empty value.
     */
    private SsjjFNParameters baseParams(String action) {
        SsjjFNParameters params = new SsjjFNParameters();
        params.add("action", action);
        params.add("fngid", FNConfig.fn_gameId);
        params.add("fnpid", FNConfig.fn_platformId);
        params.add("fnpidraw", fnPlatId);
        params.add("did", getmDid());
        params.add("channel", getChannel());
        // Whole seconds since the epoch, e.g. 1700000000123 ms gives "1700000000".
        params.add("time", "" + System.currentTimeMillis() / 1000);
        return params;
    }

    private void report(final SsjjFNParameters params) {
        // Read once on the calling thread, so the task uses the context as it was at this call.
        final Context context = mContext;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SsjjFNUtility.openUrl(context, logUrl, "GET", params);
                } catch (SsjjFNException e) {
                    // A failed event is only logged: it is neither retried nor reported to the
                    // caller.
                    LogUtil.e("log " + params.get("action") + " failed: " + e.getMessage());
                }
            }
        });
    }

    public void logAppOpen(Context context) {
        // Keeps the application context rather than the activity, so the singleton holds no
        // activity. Call this before other events so they carry the device id.
        mContext = context.getApplicationContext();
        report(baseParams("app_open"));
    }

    public void logBeforeLogin() {
        report(baseParams("before_login"));
    }

    public void logLoginFinish(String uid) {
        SsjjFNParameters params = baseParams("login_finish");
        params.add("uid", uid);
        report(params);
    }

    public void logSelectServer(String roleId, String uid, String serverName, String serverId) {
        SsjjFNParameters params = baseParams("select_server");
        params.add("roleId", roleId);
        params.add("uid", uid);
        params.add("serverName", serverName);
        params.add("serverId", serverId);
        report(params);
    }

    public void logCreateRole(String roleId, String uid, String serverId) {
        SsjjFNParameters params = baseParams("create_role");
        params.add("roleId", roleId);
        params.add("uid", uid);
        params.add("serverId", serverId);
        report(params);
    }

    public void logRoleLevel(String roleId, String uid, String level) {
        SsjjFNParameters params = baseParams("role_level");
        params.add("roleId", roleId);
        params.add("uid", uid);
        params.add("level", level);
        report(params);
    }

    public void sendEvent(Context context, String platId, String eventId, String param) {
        // Only fills a missing context; a context already captured by logAppOpen is kept.
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }
        SsjjFNParameters params = baseParams("event");
        params.add("platId", platId);
        params.add("eventId", eventId);
        params.add("param", param);
        report(params);
    }

    /**
     * Returns a new order id "orderNo_platformId" at once and registers the order with the
     * platform; the listener hears the outcome on the main thread.
     */
    public String getOrderId(SsjjFNProduct product, String callbackJson, final SsjjFNOrderListener listener) {
        // Millisecond time plus four zero-padded random digits, e.g. time 1700000000123 and random
        // 42 give "17000000001230042".
        final String orderNo = System.currentTimeMillis() + String.format("%04d", mRandom.nextInt(10000));
        // The platform id is added only to the returned id; the request's orderId field carries
        // the bare number.
        final String orderId = orderNo + "_" + FNConfig.fn_platformId;
        final SsjjFNParameters params = baseParams("order");
        params.add("orderId", orderNo);
        params.add("uid", product.uid);
        params.add("productId", product.productId);
        params.add("productName", product.productName);
        params.add("price", product.price);
        params.add("serverId", product.serverId);
        params.add("roleId", product.roleId);
        params.add("callback", callbackJson);
        final Context context = mContext;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SsjjFNException error = null;
                try {
                    // Only a JSON object with ret equal to 0 counts as success. A missing ret
                    // reads as -1, and a non-zero ret uses the reply's msg when present.
                    JSONObject result = new JSONObject(SsjjFNUtility.openUrl(context, orderUrl, "POST", params));
                    if (result.optInt("ret", -1) != 0) {
                        error = new SsjjFNException(result.optString("msg", "下单失败"));
                    }
                } catch (SsjjFNException e) {
                    error = e;
                } catch (Exception e) {
                    // Unparsable replies and any other non-network error become one
                    // SsjjFNException carrying the underlying message.
                    error = new SsjjFNException("下单结果有误: " + e.getMessage());
                }
                // Final copy so the posted Runnable can read the outcome.
                final SsjjFNException exception = error;
                // On the main thread, so the caller has the returned id before it hears the outcome.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a listener the order is still sent to the platform; only the
                        // report is dropped.
                        if (listener == null) {
                            return;
                        }
                        if (exception != null) {
                            listener.onException(exception);
                        } else {
                            Bundle values = new Bundle();
                            // On success the listener gets the same id the method returned, with
                            // the platform suffix included.
                            values.putString("orderId", orderId);
                            listener.onCompleted(values);
                        }
                    }
                });
            }
        });
        // This id is returned even if the platform later rejects the order.
        return orderId;
    }
}
