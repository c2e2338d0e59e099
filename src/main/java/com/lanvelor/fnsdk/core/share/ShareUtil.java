package com.lanvelor.fnsdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareUtil {

    /** WeChat's limit for a thumbnail. */
    private static final int LIMIT_32K = 32 * 1024;

    /** The icon of a share target: the drawable named after it, or null. */
    public static Bitmap getShareIcon(Activity activity, String shareId) {
        // getIdentifier gives 0 when no drawable has that name.
        int resId = activity.getResources().getIdentifier(shareId, "drawable", activity.getPackageName());
        return resId == 0 ? null : BitmapFactory.decodeResource(activity.getResources(), resId);
    }

    /** The image at path as JPEG bytes under 32k, or null when there is no such image. */
    public static byte[] getBitmapByteArrayFit32k(Context context, String path, boolean recycle) {
        // A missing path answers null at once; a file that is not an image gives null from
        // decodeFile below.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        byte[] result = getBitmapByteArrayFit32k(bitmap);
        // Only the decoded bitmap is recycled; the returned bytes do not depend on it.
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Always recycles the decoded bitmap, since only the bytes are needed.
     */
    public static byte[] getBitmapByteArrayFit32kForShareLink(Context context, String path) {
        return getBitmapByteArrayFit32k(context, path, true);
    }

    /** Lowers the JPEG quality, then halves the size, until the bytes fit in 32k. */
    public static byte[] getBitmapByteArrayFit32k(Bitmap bitmap) {
        Bitmap current = bitmap;
        // Quality steps 90, 70, 50, 30; after that each pass halves both sides at quality 30, e.g.
        // 400x300 becomes 200x150.
        int quality = 90;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // A side of 1 pixel cannot be halved further, so those bytes are returned even when
            // still over 32k; this also ends the loop.
            if (out.size() <= LIMIT_32K || current.getWidth() <= 1 || current.getHeight() <= 1) {
                return out.toByteArray();
            }
            if (quality > 30) {
                quality -= 20;
            } else {
                current = Bitmap.createScaledBitmap(current, current.getWidth() / 2, current.getHeight() / 2, true);
            }
        }
    }

    /**
     * True when this app or, during IPC, the calling process holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
