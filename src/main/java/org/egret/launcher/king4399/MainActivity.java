/*
 * onCreate wires everything in a set order: the bridge is registered and enabled before the
 * runtime loads gameUrl, and FN's SDK setup comes last, once jsProxy exists to carry its events.
 * Activity results for the scan request are handled here, while all others go to the SDK, as does
 * onResume.
 */
package org.egret.launcher.king4399;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.platform.FNSpecialApiYYB;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import yeer.share.ShareMgr;

/**
 * The launcher: starts the Egret runtime with the game, the JS bridge, the local store, the
 * rotation listener and the SDK.
 */
public class MainActivity extends Activity {

    /**
     * Set in onCreate to the running activity.
     */
    public static MainActivity main;
    /**
     * Request code that onActivityResult uses to tell the scanner's answer apart from the SDK's.
     */
    static final int REQUEST_SCAN = 0x5CA;

    public EgretNativeAndroid nativeAndroid;
    public JsProxy jsProxy;
    public SqliteHelper sqliteHelper;
    public OrientoinListener orientoinListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main = this;
        nativeAndroid = new EgretNativeAndroid(this);
        jsProxy = new JsProxy(this, nativeAndroid);
        jsProxy.regist();
        jsProxy.enabled = true;
        sqliteHelper = new SqliteHelper(this);
        orientoinListener = new OrientoinListener(this);
        // autoRotate is read only here, so changing it later leaves this listener as it is.
        orientoinListener.enabled = GameCfg.ins.autoRotate;
        orientoinListener.enable();
        Utils.curOrientoinListener = orientoinListener;
        ShareMgr.ins.activity = this;
        // gameUrl is read once here; setting it afterwards does not reload the game.
        nativeAndroid.initialize(GameCfg.ins.gameUrl);
        setContentView(nativeAndroid.getRootFrameLayout());
        FN.ins.init(this, jsProxy);
    }

    /** Opens the platform's forum; json holds the call's parameters. */
    public void open4399bbs(String json) {
        SsjjFNParams params = new SsjjFNParams();
        params.parse(json);
        SsjjFNSpecial.getInstance().invoke(this, FNSpecialApiYYB.API_openBBS, params, null);
    }

    /** Asks a QR scanner app for a code; its text reaches the game as the scanQRCode event. */
    public void goScan() {
        try {
            // Uses the well-known ZXing scan action; when no app can handle it, a short toast is
            // shown instead.
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到扫码应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            // A cancelled scan or missing data sends no event to the game.
            if (resultCode == RESULT_OK && data != null) {
                jsProxy.dispathEvent("scanQRCode", data.getStringExtra("SCAN_RESULT"));
            }
            return;
        }
        SsjjFNSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SsjjFNSDK.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops orientation updates before the activity is torn down.
        orientoinListener.disable();
        super.onDestroy();
    }
}
