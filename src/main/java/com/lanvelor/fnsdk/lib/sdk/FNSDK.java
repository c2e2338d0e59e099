/*
 * invoke routes a function name to its handler and wraps the call, so any exception from a handler
 * is logged and answered as FAILED with the exception's message. init must come first, because
 * shareTo and saveImageToLocal read the activity and the share modules that init stores in static
 * fields. Every answer except a successful crop or save echoes the caller's FNParam; those two
 * answer with a new FNParam that holds only the written path.
 */
package com.lanvelor.fnsdk.lib.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.share.FNShareApi;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The launcher's function calls by name: sharing (Android's share sheet or a share module),
 * cropping an image and saving one. A function this build lacks answers failure at once.
 */
public class FNSDK {

    /**
     * Share target id for Android's own share sheet; FN lists it ahead of the modules' targets.
     */
    public static final String SYSTEM_SHARE = "system_share";

    /**
     * Null until init; a share or save before then throws, and invoke answers that as FAILED.
     */
    private static Activity sActivity;
    /**
     * Starts empty, so before init every target other than the system share is reported
     * unsupported.
     */
    private static FNShareApi[] sShareApis = new FNShareApi[0];

    public static void init(Activity activity, FNShareApi... shareApis) {
        sActivity = activity;
        sShareApis = shareApis;
    }

    public static void invoke(String func, FNParam param, FNBack back) {
        try {
            if ("shareTo".equals(func)) {
                shareTo(param, back);
            } else if ("pickImageFromCrop".equals(func)) {
                pickImageFromCrop(param, back);
            } else if ("saveImageToLocal".equals(func)) {
                saveImageToLocal(param, back);
            } else {
                back.onBack(FNBack.FAILED, "不支持的功能: " + func, param);
            }
        } catch (Exception e) {
            LogUtil.e(func + ": " + e);
            // A null exception message becomes the text "null" through string concatenation.
            back.onBack(FNBack.FAILED, "" + e.getMessage(), param);
        }
    }

    /**
     * Missing keys read as empty text, so later checks test length or equality without null
     * checks; parsing an empty aspect value throws and ends as FAILED.
     */
    private static String text(FNParam param, String key) {
        String value = param.get(key);
        return value == null ? "" : value;
    }

    private static void shareTo(final FNParam param, final FNBack back) {
        String shareTo = text(param, "shareTo");
        if (SYSTEM_SHARE.equals(shareTo)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            String imagePath = text(param, "imagePath");
            if (imagePath.length() > 0) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            } else {
                intent.setType("text/plain");
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, text(param, "title"));
            // Description and link are joined by a space and then trimmed: desc "Hi" with no link
            // gives "Hi", not "Hi ".
            intent.putExtra(Intent.EXTRA_TEXT, (text(param, "desc") + " " + text(param, "link")).trim());
            sActivity.startActivity(Intent.createChooser(intent, text(param, "title")));
            // SUCCESS is reported once the chooser opens, before the user picks or dismisses a
            // target.
            back.onBack(FNBack.SUCCESS, "", param);
            return;
        }
        // The first module whose isSurport accepts the target handles it, in the order given to
        // init.
        for (FNShareApi api : sShareApis) {
            if (api.isSurport(shareTo)) {
                FNShareItem item = new FNShareItem();
                item.title = text(param, "title");
                item.desc = text(param, "desc");
                item.link = text(param, "link");
                item.imageUrl = text(param, "imageUrl");
                item.imagePath = text(param, "imagePath");
                item.thumbPath = text(param, "thumbPath");
                // The module's outcome maps onto SUCCESS, FAILED with its message, or CANCEL, each
                // echoing the caller's params.
                api.share(sActivity, shareTo, item, new FNShareListener() {
                    @Override
                    public void onSucceed(FNShareItem item) {
                        back.onBack(FNBack.SUCCESS, "", param);
                    }

                    @Override
                    public void onFail(FNShareItem item, String msg) {
                        back.onBack(FNBack.FAILED, msg, param);
                    }

                    @Override
                    public void onCancel(FNShareItem item) {
                        back.onBack(FNBack.CANCEL, "", param);
                    }
                });
                return;
            }
        }
        back.onBack(FNBack.FAILED, "不支持分享到 " + shareTo, param);
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        // PNG when the path ends in .png in any letter case, JPEG otherwise; quality 100 matters
        // for JPEG, while PNG is lossless.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        bitmap.compress(format, 100, out);
        out.close();
    }

    /** Cuts the largest centred aspectW:aspectH part of inputPath into outputPath. */
    private static void pickImageFromCrop(FNParam param, FNBack back) throws Exception {
        // decodeFile gives null for a missing or unreadable image, which ends in the failure
        // below.
        Bitmap source = BitmapFactory.decodeFile(text(param, "inputPath"));
        String outputPath = text(param, "outputPath");
        if (source == null || outputPath.length() == 0) {
            back.onBack(FNBack.FAILED, "图片不存在", param);
            return;
        }
        // Non-numeric aspect values throw NumberFormatException, and an aspect of 0 either divides
        // by zero or asks for an empty bitmap; invoke answers all of these as FAILED.
        int aspectW = Integer.parseInt(text(param, "aspectW"));
        int aspectH = Integer.parseInt(text(param, "aspectH"));
        int width = source.getWidth();
        // Tries the full width first: a 1000x800 image at 16:9 gets height 1000*9/16=562, which
        // fits, so the crop starts at (0,119).
        int height = width * aspectH / aspectW;
        // If that is too tall, the full height is used instead: 1:1 on a 1000x800 image gives
        // 800x800 starting at (100,0).
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * aspectW / aspectH;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        save(cropped, outputPath);
        FNParam result = new FNParam();
        result.put("outputPath", outputPath);
        back.onBack(FNBack.SUCCESS, "", result);
    }

    /** dataType 3: imageData is a base64 image, saved in the app's pictures folder. */
    private static void saveImageToLocal(FNParam param, FNBack back) throws Exception {
        // Only dataType "3" with non-empty imageData is handled; any other type fails without
        // decoding.
        if (!"3".equals(param.get("dataType")) || TextUtils.isEmpty(param.get("imageData"))) {
            back.onBack(FNBack.FAILED, "不支持的数据类型", param);
            return;
        }
        String data = param.get("imageData");
        // Everything up to the first comma is dropped, so a data-URL header before the base64 is
        // skipped; with no comma, indexOf gives -1 and the whole string is decoded. Malformed
        // base64 throws and ends as FAILED.
        byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            back.onBack(FNBack.FAILED, "图片数据有误", param);
            return;
        }
        File dir = new File(sActivity.getExternalFilesDir(null), "Pictures");
        // The file name uses the current milliseconds and always ends in .png, so save writes PNG.
        String savePath = new File(dir, "img_" + System.currentTimeMillis() + ".png").getAbsolutePath();
        save(bitmap, savePath);
        FNParam result = new FNParam();
        result.put("savePath", savePath);
        back.onBack(FNBack.SUCCESS, "", result);
    }
}
