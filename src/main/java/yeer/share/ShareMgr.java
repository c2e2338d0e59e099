/*
 * Builds ACTION_SEND intents from game data and writes the images they need to disk. An image
 * share first writes a file under cache/share, holding either the decoded bytes as given or pixels
 * compressed through a Bitmap, then passes its file URI to showSystemShare. The saving methods
 * reuse the same decode and compress steps and report failure as null or false instead of
 * throwing. activity must be set on ins before any public method runs, since each one reads it.
 */
package yeer.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Android's share sheet for the game's text and images, and the game's images saved to files and
 * to the gallery. packageName (and className) aim a share at one app.
 */
public class ShareMgr {

    public static ShareMgr ins = new ShareMgr();

    public Activity activity;

    public void showSystemShare(Uri imageUri, String content, String title, String dialogTitle, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imageUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A named package skips the chooser; when a class is also given, the intent targets that
        // exact component.
        if (!TextUtils.isEmpty(packageName)) {
            if (!TextUtils.isEmpty(className)) {
                intent.setComponent(new ComponentName(packageName, className));
            } else {
                intent.setPackage(packageName);
            }
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, dialogTitle));
        }
    }

    private static byte[] base64(String data) {
        // Drops everything up to the first comma, which removes a data-URL header. With no comma,
        // indexOf is -1 and the whole string is decoded.
        return Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
    }

    private static boolean isPng(String encode) {
        // Only jpg or jpeg, in any letter case, selects JPEG; null or any other value means PNG.
        return encode == null || !encode.toLowerCase().matches("jpe?g");
    }

    /** Base64 RGBA pixels of width x height as a bitmap. */
    private static Bitmap bitmap(String data, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ARGB_8888 takes 4 bytes per pixel, so a 2 x 3 image needs at least 24 decoded bytes or
        // the copy throws.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(base64(data)));
        return bitmap;
    }

    private static File write(File file, Bitmap bitmap, String encode) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 matters only for JPEG, because PNG is lossless.
        bitmap.compress(isPng(encode) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    private File shareFile(String encode) {
        // Uses a fixed name per format, so each share overwrites the previous file of that type.
        return new File(new File(activity.getCacheDir(), "share"), "share." + (isPng(encode) ? "png" : "jpg"));
    }

    public void showSystemShareImageBase64(String data, String content, String title, String dialogTitle, String imgEncode, String packageName, String className) {
        try {
            File file = shareFile(imgEncode);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // The bytes are written as decoded, so the file extension follows imgEncode, not the
            // bytes' real format.
            out.write(base64(data));
            out.close();
            showSystemShare(Uri.fromFile(file), content, title, dialogTitle, packageName, className);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSystemShareImageBitmap(String data, int width, int height, String imgEncode, String content, String title, String dialogTitle, String packageName, String className) {
        try {
            File file = write(shareFile(imgEncode), bitmap(data, width, height), imgEncode);
            showSystemShare(Uri.fromFile(file), content, title, dialogTitle, packageName, className);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes the pixels as an image file in the app's folder dirName; null on failure. */
    public File saveBitmapStringToFile(String data, int width, int height, String dirName, String fileName, String picEncode) {
        try {
            File root = activity.getExternalFilesDir(null);
            // Falls back to internal files when external storage is unavailable; a null dirName
            // puts the file at the root.
            File dir = new File(root != null ? root : activity.getFilesDir(), dirName == null ? "" : dirName);
            return write(new File(dir, fileName), bitmap(data, width, height), picEncode);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean saveImageFileToGallery(File file, String name, String desc) {
        try {
            // insertImage returns the new entry's URI string, or null when the insert fails.
            return MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), name, desc) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
