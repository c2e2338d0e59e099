/*
 * Runs each test against a newly built MainActivity under Robolectric and acts as the game on the
 * other side of the bridge. startApp resets shared SDK state, builds the activity and waits for
 * init. call sends a runtime_asyncCall through nativeAndroid.callFromGame and reads the reply out
 * of the sent message list. events and answer parse that list by message prefix. Every message is
 * a prefix, a space, then JSON.
 */
package org.egret.launcher.king4399;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.platform.FNAdapterYYB;
import com.lanvelor.fnsdk.platform.FNConfigYYB;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app from MainActivity with the stand-ins, and plays the game's side of the bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected PlatformServer server;
    protected MainActivity activity;
    /**
     * Counter behind the callback ids. JUnit makes a new instance per test, so ids restart at c1.
     */
    private int mIds;

    @Before
    public void startApp() throws Exception {
        server = new PlatformServer("app-key").use();
        // These static values are reset every time, so a value one test changes (LoginTest turns
        // on the real-name tips) does not reach the next test.
        FNConfigYYB.appKey = "app-key";
        FNConfigYYB.isDaojuPay = false;
        FNConfigYYB.isDoPayAfterOrderSuc = true;
        FNConfigYYB.useYYBShare = false;
        FNConfigYYB.isNeedShowRealNameTips = false;
        YSDKApi.logout();
        YSDKApi.antiAddictCalls.clear();
        // A null target works because mUser is static; clearing it drops any user left over from
        // an earlier test.
        setField(FNAdapterYYB.class, null, "mUser", null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tests begin only after the game has been told that SDK init succeeded.
        waitFor(() -> hasEvent("fn_initSucceed"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static FNAdapterYYB adapter() throws Exception {
        return (FNAdapterYYB) getField(SsjjFNSDK.class, SsjjFNSDK.getInstance(), "mAdapter");
    }

    protected static void setField(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    protected static Object getField(Class<?> cls, Object target, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks, then lets the main thread run, until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // fail throws, which ends the loop after 10 seconds.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            // idle runs the queued main-looper tasks, and the sleep gives work on other threads
            // time to post more.
            Thread.sleep(5);
        }
    }

    protected List<String> sent() {
        // Copied under the list's own lock, so callers iterate a snapshot while messages keep
        // arriving.
        synchronized (activity.nativeAndroid.sent) {
            return new ArrayList<String>(activity.nativeAndroid.sent);
        }
    }

    protected boolean hasEvent(String type) {
        return !events(type).isEmpty();
    }

    /** The data of each runtime_dispathEvent of this type, in order. */
    protected List<Object> events(String type) {
        List<Object> list = new ArrayList<Object>();
        for (String s : sent()) {
            if (s.startsWith("runtime_dispathEvent ")) {
                JSONObject o = JSON.parseObject(s.substring(s.indexOf(' ') + 1));
                if (type.equals(o.getString("type"))) {
                    list.add(o.get("data"));
                }
            }
        }
        return list;
    }

    protected int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The last message sent with this callbackId, or null. */
    protected JSONObject answer(String callbackId) {
        JSONObject found = null;
        for (String s : sent()) {
            if (s.startsWith("runtime_asyncCallBack ")) {
                JSONObject o = JSON.parseObject(s.substring(s.indexOf(' ') + 1));
                if (callbackId.equals(o.getString("callbackId"))) {
                    // There is no break: a later reply overwrites an earlier one, so the last one
                    // wins.
                    found = o;
                }
            }
        }
        return found;
    }

    /** Sends a runtime_asyncCall (data is JSON, or null) and returns its answer. */
    protected JSONObject call(String type, String data) {
        String id = "c" + (++mIds);
        activity.nativeAndroid.callFromGame("runtime_asyncCall",
                "{\"type\":\"" + type + "\",\"callbackId\":\"" + id + "\"" + (data == null ? "" : ",\"data\":" + data) + "}");
        idle();
        // Returns null when the reply is not sent during that idle.
        return answer(id);
    }
}
