/* Stand-in for Tencent's YSDK (sign-in and billing service, not served by any registry): only the members this app calls. */
package com.tencent.ysdk.module.immersiveicon;

import android.util.Log;

/** Opens a feature of the YYB overlay (the forum, "bbs"): logged and kept as lastFeature. */
public class ImmersiveIconApi {

    private static final ImmersiveIconApi INSTANCE = new ImmersiveIconApi();
    public String lastFeature;

    public static ImmersiveIconApi getInstance() {
        return INSTANCE;
    }

    public void performFeature(String feature) {
        lastFeature = feature;
        Log.i("YSDK", "performFeature " + feature);
    }
}
