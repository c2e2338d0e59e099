/*
 * Provides the SDK's HTTP client, an MD5 helper and an untitled dialog. openUrl turns an ordered
 * parameter map into a UTF-8 form string with encode. It appends that string to the URL for GET or
 * writes it as the body for POST, then reads the whole reply as UTF-8 text. Every failure becomes
 * SsjjFNException, so callers catch one type.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lanvelor.fnsdk.core.entity.SsjjFNParameters;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

public class SsjjFNUtility {

    /**
     * In milliseconds: 15 seconds for connecting and 15 seconds for each read.
     */
    private static final int TIMEOUT = 15 * 1000;

    /** Lower-case hex md5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking yields 0 to 255, e.g. byte -1 prints "ff". %02x pads each byte to two
                // digits, so the 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform must support MD5 and UTF-8, so this only wraps an unexpected
            // failure as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins key=value pairs with '&' in the map's insertion order. A null value is sent empty and
     * null params give "", e.g. {a:"x y", b:null} gives "a=x+y&b=".
     */
    static String encode(SsjjFNParameters params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Sends the parameters by GET (in the query) or POST (as a form) and returns the body. A
     * failed connection or a status other than 200 throws SsjjFNException.
     */
    public static String openUrl(Context context, String url, String method, SsjjFNParameters params) throws SsjjFNException {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            // Any method except POST, in any case, is sent as GET.
            boolean post = "POST".equalsIgnoreCase(method);
            String target = url;
            if (!post && query.length() > 0) {
                // Adds '&' when the URL already has a query, e.g. "u?k=1" with "a=2" gives
                // "u?k=1&a=2". A GET with no params leaves the URL unchanged.
                target = url + (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(query.getBytes("UTF-8"));
                os.close();
            }
            // Blocks until the headers arrive. Any status other than 200, including other 2xx
            // codes, throws before the body is read.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new SsjjFNException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream; the > 0 test ends the loop on that.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (SsjjFNException e) {
            // Rethrown as is, so the HTTP status message is not wrapped again by the general catch
            // below.
            throw e;
        } catch (Exception e) {
            throw new SsjjFNException("网络异常: " + e);
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, releasing the connection.
                conn.disconnect();
            }
        }
    }

    /** A dialog without a title, for the SDK's own layouts. */
    public static Dialog getDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        // Android requires requestWindowFeature before any content is set on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
