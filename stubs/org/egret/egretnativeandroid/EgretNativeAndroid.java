/*
 * Stand-in for the Egret native runtime (an engine, not served by any registry). It runs no game:
 * in place of the game's script, callFromGame hands a message to the interface the app registered,
 * and every message the app sends to the game is printed and kept in sent.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    private final FrameLayout mRoot;
    private final Map<String, INativePlayer.INativeInterface> mInterfaces = new HashMap<String, INativePlayer.INativeInterface>();
    public final List<String> sent = new ArrayList<String>();

    public EgretNativeAndroid(Context context) {
        mRoot = new FrameLayout(context);
    }

    public boolean initialize(String gameUrl) {
        System.out.println("[egret] initialize " + gameUrl);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return mRoot;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        mInterfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        synchronized (sent) {
            sent.add(name + " " + message);
        }
        System.out.println("[egret] " + name + " " + message);
    }

    /** The game's side: a message from the script to the interface registered under name. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = mInterfaces.get(name);
        if (callback == null) {
            System.out.println("[egret] no interface " + name);
            return;
        }
        callback.callback(message);
    }
}
