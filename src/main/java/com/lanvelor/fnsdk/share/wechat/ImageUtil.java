/*
 * Image helpers for the share code: getBitmapFromUrl fetches and resizes a web image, and
 * getBitmapByteArrayFit32k hands straight to ShareUtil's shrinking loop.
 */
package com.lanvelor.fnsdk.share.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvelor.fnsdk.core.share.ShareUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

    /** Downloads an image and scales it to width x height; throws when it cannot be had. */
    public static Bitmap getBitmapFromUrl(String url, int width, int height) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after 15 seconds and raise an exception rather than
        // hang.
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        InputStream in = conn.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        conn.disconnect();
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image: " + url);
        }
        // Scales to exactly width x height, so a size that differs from the image's proportions
        // stretches it.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static byte[] getBitmapByteArrayFit32k(Bitmap bitmap) {
        return ShareUtil.getBitmapByteArrayFit32k(bitmap);
    }
}
