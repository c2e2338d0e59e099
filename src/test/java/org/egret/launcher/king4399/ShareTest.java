/*
 * Exercises the QQ, WeChat and system share modules plus the launcher's image save, share and crop
 * calls under Robolectric. Every FNShareApi result goes to one shared listener that appends to
 * results, so tests assert the whole sequence of outcomes, including that duplicates never appear.
 * QQ shares pass through FNTencentHandleActivity, which the test builds from the started intent
 * and then feeds results. WeChat answers are replayed through MMessageActV2 into
 * FNWXHandlerActivity. Installed apps are faked in the shadow package manager, with WeChat's SDK
 * version stored in the package meta-data.
 */
package org.egret.launcher.king4399;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.lanvelor.fnsdk.core.share.FNShareApi;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.lanvelor.fnsdk.platform.FNConfigYYB;
import com.lanvelor.fnsdk.share.tencent.FNTencentHandleActivity;
import com.lanvelor.fnsdk.share.wechat.FNWXHandlerActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.ysdk.module.share.ShareApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends GameTestBase {

    /** Every result a share listener hears, as "succ", "cancel" or "fail:msg". */
    private final List<String> results = new ArrayList<String>();
    /**
     * Shared by all shares in a test, so a repeated answer would appear as an extra entry; several
     * assertions rely on the list's exact size and order.
     */
    private final FNShareListener listener = new FNShareListener() {
        public void onSucceed(FNShareItem item) {
            results.add("succ");
        }

        public void onFail(FNShareItem item, String msg) {
            results.add("fail:" + msg);
        }

        public void onCancel(FNShareItem item) {
            results.add("cancel");
        }
    };

    /**
     * Empty strings, never null, stand for absent fields throughout these tests.
     */
    private static FNShareItem item(String title, String desc, String link, String imageUrl, String imagePath) {
        FNShareItem item = new FNShareItem();
        item.title = title;
        item.desc = desc;
        item.link = link;
        item.imageUrl = imageUrl;
        item.imagePath = imagePath;
        return item;
    }

    private String image() throws Exception {
        // Writes a 100×40 PNG named shot.png into the cache; each call overwrites the same file
        // and returns its absolute path.
        File file = new File(activity.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Registers a fake installed package with an OPEN_SDK_VERSION meta-data value; tests pass 1
     * for a WeChat too old for moments and 0x21020001 for one that supports it.
     */
    private void install(String pkg, int wxSdk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", wxSdk);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Shares to QQ and returns the entry activity the share starts. */
    private ActivityController<FNTencentHandleActivity> shareToQQ(FNShareApi qq, String to, FNShareItem item) {
        // The share starts the entry activity from the game activity; the class is checked before
        // setup() runs it through create, start and resume.
        qq.share(activity, to, item, listener);
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(FNTencentHandleActivity.class.getName(), entry.getComponent().getClassName());
        return Robolectric.buildActivity(FNTencentHandleActivity.class, entry).setup();
    }

    /**
     * Takes the next for-result intent, which is the request sent on to QQ, out of the entry
     * activity's queue.
     */
    private static ShadowActivity.IntentForResult toQQ(Activity entry) {
        return shadowOf(entry).getNextStartedActivityForResult();
    }

    @Test
    public void qqShareListStylesAndOneResult() throws Exception {
        FNShareApi qq = new com.lanvelor.fnsdk.share.tencent.FNShareImpl();
        qq.init(activity);
        assertEquals(Arrays.asList("qq_friends", "qq_zone"), qq.getSurportList());
        assertEquals("QQ空间", qq.getName("qq_zone"));
        assertNotNull(qq.getIcon("qq_friends"));
        // Without QQ installed, checkShare returns false and shows a toast.
        assertFalse(qq.checkShare("qq_friends"));
        assertEquals("您未安装QQ，请选择其它方式分享", ShadowToast.getTextOfLatestToast());
        // An unknown target and an all-empty item both fail without starting anything; the second
        // message includes the item's own text form.
        qq.share(activity, "weibo", item("t", "", "", "", ""), listener);
        qq.share(activity, "qq_zone", item("", "", "", "", ""), listener);
        // without QQ a link share fails once
        shareToQQ(qq, "qq_friends", item("t", "d", "http://x.example", "", ""));
        idle();
        assertEquals(Arrays.asList("fail:不支持分享到 weibo", "fail:参数值不完整：" + item("", "", "", "", ""), "fail:QQ is not installed"), results);
        // Only the package name matters for QQ; the version argument is 0.
        install("com.tencent.mobileqq", 0);
        assertTrue(qq.checkShare("qq_friends"));
        // an image URL to QQ zone: QQ answers complete, and a second answer is not heard
        Activity entry = shareToQQ(qq, "qq_zone", item("t", "d", "", "http://img.example/a.png", "")).get();
        ShadowActivity.IntentForResult sent = toQQ(entry);
        assertEquals(10104, sent.requestCode);
        assertEquals("http://img.example/a.png", sent.intent.getStringExtra("targetUrl"));
        // The first "complete" result reports success and finishes the entry; a second result for
        // the same request is not heard, so results stays at 4 with "succ" at index 3.
        shadowOf(entry).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("result", "complete"));
        idle();
        assertTrue(entry.isFinishing());
        shadowOf(entry).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("result", "cancel"));
        idle();
        assertEquals("succ", results.get(3));
        assertEquals(4, results.size());
        // a local image to QQ friends is a pure image share; text to QQ zone is published
        sent = toQQ(shareToQQ(qq, "qq_friends", item("", "", "", "", image())).get());
        assertEquals(5, sent.intent.getIntExtra("req_type", 0));
        ActivityController<FNTencentHandleActivity> zone = shareToQQ(qq, "qq_zone", item("t", "only text", "", "", ""));
        sent = toQQ(zone.get());
        assertEquals(3, sent.intent.getIntExtra("req_type", 0));
        assertEquals("only text", sent.intent.getStringExtra("summary"));
        // a next share reaching the open entry activity is sent as asked
        qq.share(activity, "qq_friends", item("", "", "", "", image()), listener);
        zone.newIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals(5, toQQ(zone.get()).intent.getIntExtra("req_type", 0));
    }

    @Test
    public void yybRouteSharesImagesThroughYsdk() throws Exception {
        // This flag routes shares through YSDK's ShareApi, whose lastShare records each target
        // with its text.
        FNConfigYYB.useYYBShare = true;
        FNShareApi qq = new com.lanvelor.fnsdk.share.tencent.FNShareImpl();
        qq.init(activity);
        qq.share(activity, "qq_zone", item("", "", "", "", image()), listener);
        assertEquals("QZone:King", ShareApi.getInstance().lastShare);
        FNShareApi wx = new com.lanvelor.fnsdk.share.wechat.FNShareImpl();
        wx.init(activity);
        install("com.tencent.mm", 0x21020001);
        wx.share(activity, "wechat_moments", item("t", "d", "", "", image()), listener);
        assertEquals("WXTimeline:t", ShareApi.getInstance().lastShare);
        wx.share(activity, "wechat_friends", item("t", "d", "", "", "/no/such.png"), listener);
        // Both YSDK-routed image shares report success straight away; a missing image file fails
        // with the path in the message.
        assertEquals(Arrays.asList("succ", "succ", "fail:Share fail: Couldn't find image file: /no/such.png"), results);
    }

    @Test
    public void wechatShareAnswerStayCheckAndJumpToBiz() throws Exception {
        FNShareApi wx = new com.lanvelor.fnsdk.share.wechat.FNShareImpl();
        wx.init(activity);
        assertEquals(Arrays.asList("wechat_friends", "wechat_moments"), wx.getSurportList());
        assertNotNull(wx.getIcon("wechat_moments"));
        // Support is checked under the upper-case name, while the share below uses the lower-case
        // target "wechat_jumpbiz".
        assertTrue(wx.isSurport("WECHAT_JUMPBIZ"));
        wx.share(activity, "wechat_friends", item("t", "d", "", "", ""), listener);
        // Without WeChat, the share fails at once.
        assertEquals("fail:您未安装微信", results.get(0));
        install("com.tencent.mm", 0x21020001);
        // text to friends: WeChat's answer comes back through FNWXHandlerActivity
        wx.share(activity, "wechat_friends", item("t", "d", "", "", ""), listener);
        Intent toWeChat = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        // Copying the request's transaction into the response lets the answer be matched to this
        // share.
        resp.transaction = toWeChat.getStringExtra("_wxapi_basereq_transaction");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        // A "sendresp" content carrying the configured app id makes the SDK start an activity in
        // the game's package, which is taken as the answer intent.
        args.content = "weixin://sendresp?appid=" + FNConfigYYB.wxAppId;
        args.bundle = bundle;
        MMessageActV2.send(activity.getApplication(), args);
        // The wx_token_key extra is added to that intent before the handler is built from it; the
        // handler then finishes and reports success.
        Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(Robolectric.buildActivity(FNWXHandlerActivity.class, answer).setup().get().isFinishing());
        assertEquals("succ", results.get(1));
        // an entry activity with its own doOnCreate handles the answer, and onCreate still reaches Activity's
        WXEntry entry = Robolectric.buildActivity(WXEntry.class, answer).create().get();
        assertTrue(entry.handled && entry.isFinishing() && (Boolean) getField(Activity.class, entry, "mCalled"));
        // An intent carrying no answer leaves the handler open.
        assertFalse(Robolectric.buildActivity(FNWXHandlerActivity.class, new Intent()).setup().get().isFinishing());
        // a link to moments; the stay check sees WeChat's share page, then WeChat's main page
        shadowOf(activity.getApplication()).grantPermissions("android.permission.GET_TASKS");
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.ui.transmit.SendAppMessageWrapperUI");
        android.app.ActivityManager am = (android.app.ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Arrays.asList(top));
        wx.share(activity, "wechat_moments", item("t", "d", "http://x.example", "", ""), listener);
        Intent link = shadowOf(activity.getApplication()).getNextStartedActivity();
        // A link share joins title and desc as "t | d".
        assertEquals("t | d", link.getStringExtra("_wxobject_title"));
        Thread.sleep(700);
        // After the sleep the top activity becomes WeChat's main page, and success is awaited only
        // after that switch.
        top.topActivity = new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        waitFor(() -> results.size() == 3);
        assertEquals("succ", results.get(2));
        // jump to a mini program: WeChat's provider is asked to launch it
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        FNShareItem biz = item("", "", "", "", "");
        biz.put("userName", "gh_123");
        wx.share(activity, "wechat_jumpbiz", biz, listener);
        assertEquals("/launchWXMiniprogram", WeChatProvider.asked.getPath());
        assertTrue(Arrays.asList(WeChatProvider.args).contains("gh_123"));
    }

    /**
     * Subclass whose doOnCreate replaces the handler's default handling; handled shows that the
     * override ran.
     */
    public static class WXEntry extends FNWXHandlerActivity {
        boolean handled;

        public void doOnCreate(Bundle savedInstanceState) {
            handled = true;
        }
    }

    /** WeChat's side of the mini program launch: keeps what it was asked. */
    public static class WeChatProvider extends android.content.ContentProvider {
        /**
         * Static so the test can read them after the query; each query overwrites them.
         */
        static android.net.Uri asked;
        static String[] args;

        public boolean onCreate() {
            return true;
        }

        /**
         * Records the uri and selection args; the null cursor is all this test needs back.
         */
        public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            asked = uri;
            args = a;
            return null;
        }

        /**
         * The other operations are not reached by the launch and return neutral values.
         */
        public String getType(android.net.Uri uri) {
            return null;
        }

        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            return null;
        }

        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void wechatImageUrlLoadsItsThumbFirstAndOldWeChatHasNoMoments() throws Exception {
        FNShareApi wx = new com.lanvelor.fnsdk.share.wechat.FNShareImpl();
        wx.init(activity);
        install("com.tencent.mm", 1);
        wx.share(activity, "wechat_moments", item("t", "", "http://x.example", "", ""), listener);
        // Version 1 is too old for moments, so the share fails before anything starts.
        assertEquals("fail:您的微信版本不支持分享到微信朋友圈", results.get(0));
        wx.share(activity, "wechat_friends", item("", "", "", "http://127.0.0.1:1/a.png", ""), listener);
        // The image URL is on a port nothing answers, so loading its thumbnail fails, yet WeChat
        // is still started; the wait covers the asynchronous load.
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        wx.share(activity, "wechat_friends", item("", "", "", "", image()), listener);
        Intent image = shadowOf(activity.getApplication()).getNextStartedActivity();
        // A local image goes by path in _wximageobject_imagePath.
        assertTrue(image.getStringExtra("_wximageobject_imagePath").endsWith("shot.png"));
    }

    @Test
    public void gameShareListAndSystemShare() {
        JSONObject list = call("fn_getShareSurportList", null);
        // System share comes first, then the QQ targets, then the WeChat targets.
        assertEquals("[\"system_share\",\"qq_friends\",\"qq_zone\",\"wechat_friends\",\"wechat_moments\"]", list.getString("data"));
        call("fn_shareTo", "{\"user\":{\"uid\":\"u\"},\"shareData\":{\"title\":\"T\",\"desc\":\"D\",\"link\":\"http://l\"},"
                + "\"cbData\":{\"onSucceed\":\"s\"},\"shareType\":\"link\",\"shareTo\":\"system_share\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The system share wraps an ACTION_SEND in a chooser, with text desc + " " + link, and
        // answers onSucceed right away.
        assertEquals("D http://l", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(answer("s"));
        // another target goes to its share module: here WeChat, which is not installed
        call("fn_shareTo", "{\"user\":{\"uid\":\"u\"},\"shareData\":{\"desc\":\"D\"},\"cbData\":{\"onFail\":\"f\"},"
                + "\"shareType\":\"txt\",\"shareTo\":\"wechat_friends\"}");
        assertEquals("您未安装微信", answer("f").getString("data"));
        // An unknown shareType is refused in the call's own result rather than through a callback.
        assertEquals("error share type", call("fn_shareTo", "{\"shareType\":\"gif\"}").getString("data"));
    }

    @Test
    public void launcherSystemShares() {
        call("yeer_shareText", "{\"content\":\"hello\",\"title\":\"T\",\"dialogTitle\":\"Share\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // 2×2 pixels at 4 bytes each give 16 zero bytes; after reset they are pushed in two chunks
        // split at 4 characters, a Base64 group boundary.
        String pixels = android.util.Base64.encodeToString(new byte[2 * 2 * 4], android.util.Base64.NO_WRAP);
        call("yeer_shareIamgeBitmapAsync", "{\"state\":\"reset\",\"data\":\"\"}");
        call("yeer_shareIamgeBitmapAsync", "{\"state\":\"push\",\"data\":\"" + pixels.substring(0, 4) + "\"}");
        call("yeer_shareIamgeBitmapAsync", "{\"state\":\"push\",\"data\":\"" + pixels.substring(4) + "\"}");
        call("yeer_shareIamgeBitmapAsync", "{\"state\":\"show\",\"width\":2,\"height\":2,\"imgEncode\":\"png\",\"content\":\"c\","
                + "\"packageName\":\"com.example.chat\"}");
        // "show" builds the image from the pushed data and sends it straight to the named package,
        // with a non-empty file as the stream.
        Intent direct = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.chat", direct.getPackage());
        assertTrue(new File(((android.net.Uri) direct.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // The Base64 call accepts a data-URL prefix; the bitmap call takes raw pixels with their
        // size.
        call("yeer_shareIamgeBase64", "{\"data\":\"data:image/png;base64," + pixels + "\",\"imgEncode\":\"png\"}");
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        call("yeer_shareIamgeBitmap", "{\"data\":\"" + pixels + "\",\"width\":2,\"height\":2}");
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savesGameImagesToFilesAndGallery() {
        // 3×2 pixels at 4 bytes each make 24 bytes, and the saved file decodes back as 3×2.
        String pixels = android.util.Base64.encodeToString(new byte[3 * 2 * 4], android.util.Base64.NO_WRAP);
        String path = call("yeer_saveBitmpToFile", "{\"data\":\"" + pixels + "\",\"width\":3,\"height\":2,\"dirName\":\"shots\","
                + "\"fileName\":\"a.png\",\"picEncode\":\"png\",\"dontToast\":1}").getString("data");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(3, saved.getWidth());
        assertEquals(2, saved.getHeight());
        String gallery = call("yeer_saveImageFileToGallery", "{\"data\":\"" + pixels + "\",\"width\":3,\"height\":2,\"dirName\":\"g\","
                + "\"fileName\":\"b.jpg\",\"picEncode\":\"jpg\",\"desc\":\"d\",\"deleteSrc\":true}").getString("data");
        // The gallery save returns a path ending in dirName/fileName.
        assertTrue(gallery.endsWith("g/b.jpg"));
        // "AAAA" is far too short for 3×2 pixels, so nothing is saved and the path is empty.
        assertEquals("", call("yeer_saveBitmpToFile", "{\"data\":\"AAAA\",\"width\":3,\"height\":2,\"fileName\":\"c.png\"}").getString("data"));
    }

    @Test
    public void cropSaveAndFunctionsThisBuildLacks() throws Exception {
        String out = new File(activity.getCacheDir(), "crop/out.png").getAbsolutePath();
        // Cropping the 100×40 test image is expected to give a 20×40 result at outputPath, whose
        // path is answered through onSucceed.
        call("fn_pickImageFromCrop", "{\"inputPath\":\"" + image() + "\",\"outputPath\":\"" + out + "\",\"cbData\":{\"onSucceed\":\"p\"}}");
        assertEquals(out, answer("p").getJSONObject("data").getString("path"));
        Bitmap cropped = BitmapFactory.decodeFile(out);
        assertEquals(20, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
        // An empty outputPath fails through onFailed.
        call("fn_pickImageFromCrop", "{\"inputPath\":\"" + image() + "\",\"outputPath\":\"\",\"cbData\":{\"onFailed\":\"p2\"}}");
        assertNotNull(answer("p2"));
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // This call takes encoded PNG bytes, unlike the raw pixels above, and answers with the
        // path of an existing file.
        call("fn_saveImageToLocal", "{\"imgBase64\":\"" + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP)
                + "\",\"cbData\":{\"onSucceed\":\"l\"}}");
        assertTrue(new File(answer("l").getJSONObject("data").getString("path")).exists());
        // These TapTap calls are answered through their onCancel ids, and updateGame returns no
        // error.
        for (String c : new String[]{"fn_taptap_jumpToActivity|{\"url\":\"u\",\"cbData\":{\"onCancel\":\"t1\"}}",
                "fn_taptap_share|{\"shareData\":{},\"cbData\":{\"onCancel\":\"t2\"}}", "fn_taptap_openReview|{\"cbData\":{\"onCancel\":\"t3\"}}"}) {
            String[] p = c.split("\\|");
            call(p[0], p[1]);
        }
        assertNotNull(answer("t1"));
        assertNotNull(answer("t2"));
        assertNotNull(answer("t3"));
        assertEquals("", call("fn_taptap_updateGame", "{}").getString("err"));
    }
}
