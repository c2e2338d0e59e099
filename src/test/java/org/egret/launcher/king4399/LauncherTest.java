/*
 * Checks the bridge methods one at a time through call. An empty err means the call ran, and data
 * carries the result. Where a method acts instead of answering, the test reads the effect from
 * Robolectric shadows (toast, clipboard, started intents) or from the files and SQLite store it
 * touches.
 */
package org.egret.launcher.king4399;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lanvelor.fnsdk.core.FNInfo;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends GameTestBase {

    @Test
    public void startRegistersTheBridgeAndStartsTheSdk() {
        assertTrue(activity.jsProxy.enabled);
        assertTrue(hasEvent("fn_initSucceed"));
        // Startup stores the activity's listener in the static slot.
        assertEquals(activity.orientoinListener, Utils.curOrientoinListener);
    }

    @Test
    public void bridgeAnswersEachCallAndReportsErrors() {
        JSONObject ok = call("getApkPkgName", null);
        assertEquals("org.egret.launcher.king4399", ok.getString("data"));
        assertEquals("", ok.getString("err"));
        assertEquals("getApkPkgName", ok.getString("type"));
        // An unknown type answers with an err that names jscall_ plus the type.
        assertEquals("不存在方法:jscall_nope", call("nope", null).getString("err"));
        // a call whose method throws answers the error, not a crash
        assertTrue(call("getGameCfg", "{\"a\":1}").getString("err").startsWith("调用方法jscall_getGameCfg错误"));
        // With the proxy disabled, a call sends nothing at all, not even an error.
        activity.jsProxy.enabled = false;
        int before = sent().size();
        call("getApkPkgName", null);
        assertEquals(before, sent().size());
    }

    @Test
    public void toastAndCopyText() {
        call("toast", "{\"content\":\"hi\",\"duration\":0}");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // copyText's data is a bare JSON string, hence the escaped quotes.
        call("copyText", "\"code-42\"");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void systemInfoBatteryAndConnection() {
        JSONObject info = call("getSystemInfo", null).getJSONObject("data");
        assertEquals("org.egret.launcher.king4399", info.getString("apk_pkgname"));
        assertEquals(25062401, info.getIntValue("apk_version_code"));
        // A sticky broadcast stays registered, so a receiver registered afterwards still gets
        // level 77.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 77));
        assertEquals(77, call("updateBattery", "{}").getIntValue("data"));
        // Only the presence of data is checked for the connection type.
        assertTrue(call("updateConnectType", null).containsKey("data"));
    }

    @Test
    public void rotationSwitches() {
        call("switchAutoRotate", "\"off\"");
        // The string "off" clears enabled, and "on" sets it again.
        assertFalse(activity.orientoinListener.enabled);
        call("switchAutoRotate", "\"on\"");
        assertTrue(activity.orientoinListener.enabled);
        activity.orientoinListener.onOrientationChanged(90);
        // 90 degrees lies between 45 and 135, which gives SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
        // whose value is 8.
        assertEquals(8, activity.getRequestedOrientation());
        assertEquals("", call("setAutoRotation", "false").getString("err"));
    }

    @Test
    public void deletesOnlyInsideTheAppDirs() throws Exception {
        File games = new File(activity.getFilesDir(), "games/g1");
        games.mkdirs();
        new File(games, "a.js").createNewFile();
        File keep = new File(activity.getFilesDir().getParentFile(), "keep.txt");
        keep.createNewFile();
        File cache = new File(activity.getCacheDir(), "img/x.png");
        cache.getParentFile().mkdirs();
        cache.createNewFile();
        // A ../ path must stay inside the app's files dir, so keep.txt one level above survives.
        call("deleteAppFileDir", "\"../\"");
        assertTrue(keep.exists());
        // deleteEgretGameCache removes the game files under the files dir, here games/g1.
        call("deleteEgretGameCache", null);
        assertFalse(games.exists());
        // The argument names a folder inside the cache dir.
        call("deleteAppCacheDir", "\"img\"");
        assertFalse(cache.exists());
    }

    @Test
    public void openWebAndStartActivity() {
        call("openWeb", "\"http://example.com/a\"");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com/a", web.getDataString());
        // stayInOtherApp is sent, but only the started URL and the true reply are checked.
        assertTrue(call("startActivity", "{\"url\":\"market://details?id=x\",\"stayInOtherApp\":true}").getBooleanValue("data"));
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
        // A bare "x" URL answers false.
        assertFalse(call("startActivity", "{\"url\":\"x\"}").getBooleanValue("data"));
    }

    @Test
    public void infoGetters() {
        JSONObject info = call("fn_getInfo", null).getJSONObject("data");
        // pid and PTag must match the raw getters checked below.
        assertEquals("318", info.getString("pid"));
        assertEquals("yyb_dj", info.getString("PTag"));
        // The separate device id and gid getters return the same values as fn_getInfo.
        assertEquals(info.getString("deviceId"), call("fn_getDeviceId", null).getString("data"));
        assertEquals(FNInfo.getFNGid(), info.getString("gid"));
        assertEquals("318", call("fn_getRawPid", null).getString("data"));
        assertEquals("yyb_dj", call("fn_getRawFNPTag", null).getString("data"));
    }

    @Test
    public void gameSettings() {
        assertTrue(call("setGameCfg", "{\"key\":\"logLevel\",\"value\":4}").getBooleanValue("data"));
        // Unknown names, and ins (the static instance itself), are refused with false rather than
        // an err.
        assertFalse(call("setGameCfg", "{\"key\":\"noSuchKey\",\"value\":4}").getBooleanValue("data"));
        assertFalse(call("setGameCfg", "{\"key\":\"ins\",\"value\":4}").getBooleanValue("data"));
        assertEquals(4, call("getGameCfg", "\"logLevel\"").getIntValue("data"));
        assertEquals(4, call("getGameCfgMap", null).getJSONObject("data").getIntValue("logLevel"));
        // A missing key answers with null data.
        assertNull(call("getGameCfg", "\"noSuchKey\"").get("data"));
        // GameCfg.ins is static and outlives the test, so logLevel is put back to 2.
        GameCfg.ins.logLevel = 2;
    }

    @Test
    public void buglyCalls() {
        for (String c : new String[]{"bugly_putUserData|{\"key\":\"k\",\"value\":\"v\"}", "bugly_setUserData|{\"a\":\"b\"}",
                "bugly_setUserSceneTag|7", "bugly_setUserId|\"u1\""}) {
            // split takes a regex, so the pipe has to be escaped.
            String[] p = c.split("\\|");
            assertEquals("", call(p[0], p[1]).getString("err"));
        }
    }

    @Test
    public void forumAndScanner() {
        call("open4399bbs", "\"{}\"");
        // The forum call reaches ImmersiveIconApi with the feature bbs.
        assertEquals("bbs", ImmersiveIconApi.getInstance().lastFeature);
        call("scanQRCode", null);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // Feeds back a scanner result, so the activity's result handler runs and forwards qr-text
        // to the game as a scanQRCode event.
        shadowOf(activity).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "qr-text"));
        assertTrue(hasEvent("scanQRCode"));
        assertTrue(sent().get(sent().size() - 1).contains("qr-text"));
    }

    @Test
    public void localDataStore() {
        // A table name containing a space tests the identifier quoting.
        String db = "\"dbName\":\"g.db\",\"tableName\":\"t x\",\"version\":1";
        call("updateData", "{" + db + ",\"id\":\"a\",\"value\":\"1\"}");
        call("updateData", "{" + db + ",\"id\":\"a\",\"value\":\"2\"}");
        // An id containing a quote passes through the bound args untouched.
        call("updateData", "{" + db + ",\"id\":\"b'\",\"value\":\"3\"}");
        assertEquals("2", call("findDataByKey", "{" + db + ",\"id\":\"a\"}").getString("data"));
        // a was replaced rather than duplicated, so two rows remain.
        assertEquals(2, JSONObject.parseArray(call("getAllData", "{" + db + "}").getString("data")).size());
        assertEquals(1, call("deleteDataByKey", "{" + db + ",\"id\":\"b'\"}").getIntValue("data"));
        // Deleting an id that is already gone removes 0 rows.
        assertEquals(0, call("deleteDataByKey", "{" + db + ",\"id\":\"b'\"}").getIntValue("data"));
        assertNull(call("findDataByKey", "{" + db + ",\"id\":\"b'\"}").get("data"));
    }
}
