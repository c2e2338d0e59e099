/*
 * FNSDK.shareTo fills it from the call's parameters and passes it to a share module, and it comes
 * back in the FNShareListener callbacks.
 */
package com.lanvelor.fnsdk.core.share;

import java.util.HashMap;
import java.util.Map;

/**
 * What is shared; the text fields are never null. Extra keys travel in get/put.
 */
public class FNShareItem {
    public String title = "";
    public String desc = "";
    public String link = "";
    public String imageUrl = "";
    public String imagePath = "";
    public String thumbPath = "";
    public String shareType = "";

    /**
     * Holds keys beyond the fixed fields; get returns null for a key never put, and a second put
     * for the same key replaces the first.
     */
    private final Map<String, String> mExtras = new HashMap<String, String>();

    public String get(String key) {
        return mExtras.get(key);
    }

    public void put(String key, String value) {
        mExtras.put(key, value);
    }

    @Override
    public String toString() {
        return "FNShareItem{title=" + title + ", desc=" + desc + ", link=" + link + ", imageUrl=" + imageUrl
                + ", imagePath=" + imagePath + ", thumbPath=" + thumbPath + ", shareType=" + shareType
                + ", extras=" + mExtras + "}";
    }
}
