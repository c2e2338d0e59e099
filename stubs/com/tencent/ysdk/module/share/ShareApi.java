/* Stand-in for Tencent's YSDK (sign-in and billing service, not served by any registry): only the members this app calls. */
package com.tencent.ysdk.module.share;

import android.graphics.Bitmap;
import android.util.Log;

/** Hands an image share to the app it stands for: here it is logged and kept as lastShare. */
public class ShareApi {

    private static final ShareApi INSTANCE = new ShareApi();
    public String lastShare;

    public static ShareApi getInstance() {
        return INSTANCE;
    }

    private void share(String to, Bitmap bitmap, String title, String desc, String extInfo) {
        lastShare = to + ":" + title;
        Log.i("YSDK", "share to " + to + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + title + " " + desc + " " + extInfo);
    }

    public void shareToWXFriend(Bitmap bitmap, String title, String desc, String extInfo) {
        share("WXFriend", bitmap, title, desc, extInfo);
    }

    public void shareToWXTimeline(Bitmap bitmap, String title, String desc, String extInfo) {
        share("WXTimeline", bitmap, title, desc, extInfo);
    }

    public void shareToQQFriend(Bitmap bitmap, String title, String desc, String extInfo) {
        share("QQFriend", bitmap, title, desc, extInfo);
    }

    public void shareToQZone(Bitmap bitmap, String title, String desc, String extInfo) {
        share("QZone", bitmap, title, desc, extInfo);
    }
}
