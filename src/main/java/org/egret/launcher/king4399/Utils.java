/*
 * Static helpers: a shared slot for the orientation listener, and a map built from alternating
 * arguments.
 */
package org.egret.launcher.king4399;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    public static OrientoinListener curOrientoinListener;

    /** A map of key, value, key, value... */
    public static Map createMap(Object... keyValues) {
        Map<Object, Object> map = new HashMap<Object, Object>();
        // A trailing unpaired key is dropped: (a, 1, b) gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
