package com.lanvelor.fnsdk.core.share;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;

/**
 * A share module: the targets it supports, their names and icons, and the share itself.
 */
public interface FNShareApi {
    /**
     * FNSDK asks each module in turn and shares through the first that answers true.
     */
    boolean isSurport(String shareTo);

    List<String> getSurportList();

    Bitmap getIcon(String shareTo);

    String getName(String shareTo);

    void init(Activity activity);

    void release(Activity activity);

    /**
     * FNSDK returns after this call, so the game hears the outcome only through listener.
     */
    void share(Activity activity, String shareTo, FNShareItem item, FNShareListener listener);

    boolean checkShare(String shareTo);
}
