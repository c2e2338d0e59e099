/*
 * Bridges the game's JavaScript layer to native Android features and to the SsjjFN/FNSDK platform
 * SDKs. regist installs one handler on the runtime_asyncCall channel. It parses a {type, data,
 * callbackId} message, reflectively calls the public method named jscall_ plus type with either no
 * argument or the data, and sends the return value or error text back on runtime_asyncCallBack
 * under the same callbackId. Calls that finish later (pay, share, generic invoke and similar) take
 * a cbData object that maps outcome names to callback ids, and answer through jsCallbackInvoke or
 * callJsCbdata, while dispathEvent pushes events JS did not ask for. Every outbound message
 * depends on the shared enabled flag. The chunked share call keeps a buffer across calls, and
 * jscall_fn_djOpenPay records its product for jscall_fn_func_logPayFinish_last.
 */
package org.egret.launcher.king4399;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.lib.sdk.FNBack;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.lib.sdk.FNSDK;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

import yeer.share.ShareMgr;
import yeer.utils.DataCleanManager;

// JS 与原生之间的调用桥，JS 通过 runtime_asyncCall 调用 jscall_ 开头的方法
public class JsProxy {

    private final String TAG = "JsProxy";

    public Activity activity;
    /**
     * Gate for every message this class sends to JS. It starts false, and until it is set true the
     * results of synchronous calls, async callbacks and events are only logged as warnings and are
     * discarded instead of delivered.
     */
    public boolean enabled = false;

    /**
     * Used both to receive runtime_asyncCall messages once regist has run and to send replies and
     * events back, so it must be non-null before regist is called.
     */
    public EgretNativeAndroid launcher;

    /**
     * Only stores the references; no channel is listened to until regist is called.
     */
    JsProxy(Activity activity, EgretNativeAndroid launcher){
        this.activity = activity;
        this.launcher = launcher;
    }

    /**
     * Builds the name-to-method table once, then installs the handler, so methods are looked up by
     * map access rather than by reflection on every message. Only public methods are listed
     * because getMethods returns public ones, inherited included; package-private helpers such as
     * jsCallbackInvoke and dispathEvent therefore cannot be reached from JS, and Object's methods
     * are never hit because every lookup name starts with jscall_.
     */
    public void regist() {
        //获取所有方法名
        final Map<String, Method> methodMap = new HashMap<String, Method>();
        Method methods[] = this.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            // The key is the simple name only, with no parameter types, so each jscall_ name must
            // be unique: if two public methods shared a name, whichever getMethods listed later
            // (its order is unspecified) would replace the other.
            methodMap.put(methods[i].getName(), methods[i]);
        }
        // Captured so that the anonymous handler invokes the jscall_ methods on this bridge rather
        // than on the listener object.
        final JsProxy proxy = this;
        launcher.setExternalInterface("runtime_asyncCall", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // {type:'',data:''}
                JsCallParams jcp = JSON.parseObject(message, JsCallParams.class);
                // The JS type gets the prefix, so type "toast" reaches jscall_toast. A type with
                // no matching public method produces the not-found error text and a reply with
                // null data.
                String methodName = "jscall_" + jcp.getType();
                String errtxt = "";
                Object retobj = null;
                Method m = methodMap.get(methodName);
                if (m == null) {
                    errtxt = "不存在方法:" + methodName;
                } else {
                    try{
                        Class<?>[] parameterTypes = m.getParameterTypes();
                        // Every jscall_ method takes zero or one parameter. A zero-parameter
                        // method is called without arguments, and any data sent along is ignored.
                        // Otherwise the parsed data value is passed as the single argument, so its
                        // runtime type must fit the declared parameter, or invoke throws and the
                        // catch blocks below turn that into error text.
                        if(parameterTypes.length == 0){
                            retobj = m.invoke(proxy);
                        }else{
                            retobj = m.invoke(proxy, jcp.getData());
                        }
                    } catch (IllegalAccessException e) {
                        errtxt = "调用方法" + methodName + "错误:" + e.getMessage();
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        // Exceptions thrown inside the called method arrive wrapped in
                        // InvocationTargetException, so the text here comes from the wrapper, not
                        // the inner exception. In every catch branch retobj stays null and the
                        // reply is still sent, so the pending JS callback always gets an answer.
                        errtxt = "调用方法" + methodName + "错误:" + e.getMessage();
                        e.printStackTrace();
                    } catch (Exception e) {
                        errtxt = "调用方法" + methodName + "错误:" + e.getMessage();
                        e.printStackTrace();
                    }
                }
                // callback
                JsCallParams cbjcp = new JsCallParams();
                cbjcp.setErr(errtxt);
                // A void jscall_ method makes invoke return null, so its reply has null data.
                // Primitive returns such as boolean or int come back boxed and serialise as JSON
                // values.
                cbjcp.setData(retobj);
                cbjcp.setType(jcp.getType());
                // Echoing both type and callbackId lets JS match the reply to its pending request;
                // err is an empty string when the call succeeded.
                cbjcp.setCallbackId(jcp.getCallbackId());
                String cbstr = JSON.toJSONString(cbjcp);
                Log.d("hd", "runtime_asyncCallBack:" + cbstr);
                LogUtil.log("runtime_asyncCallBack:" + cbstr);
                // The reply is built and logged in full, to logcat and through LogUtil, whether or
                // not the bridge is enabled; only delivery depends on the flag.
                if (enabled)
                    launcher.callExternalInterface("runtime_asyncCallBack", cbstr);
                else
                    Log.w("egret JsProxy","要先启用enable 才能调用callExternalInterface");
            }
        });
    }

    /**
     * Sends answers that arrive after the jscall_ method has already returned, mostly from SDK
     * listeners. Unlike the synchronous reply it sets no type, so JS has to resolve it by
     * callbackId alone. errtxt may be null, which several callers pass instead of an empty string.
     */
    void jsCallbackInvoke(String cbid, Object data, String errtxt){
        JsCallParams cbjcp = new JsCallParams();
        cbjcp.setErr(errtxt);
        cbjcp.setData(data);
        cbjcp.setCallbackId(cbid);
        String cbstr = JSON.toJSONString(cbjcp);
        if (enabled)
            launcher.callExternalInterface("runtime_asyncCallBack", cbstr);
        else
            Log.w("egret JsProxy","要先启用enable 才能调用callExternalInterface");
    }
    /**
     * cbData maps outcome names to callback ids, for example {onSucceed:"12", onFailed:"13"}.
     * Calling with key "onFailed" answers id "13". A key missing from cbData sends nothing, so JS
     * opts into an outcome only by including its key. cbData itself must not be null.
     */
    public void callJsCbdata(JSONObject cbData, String key, Object data, String errtxt){
        if(cbData.containsKey(key)){
            jsCallbackInvoke(cbData.getString(key), data, errtxt);
        }
    }

    /**
     * Shorthand for an event whose data is null.
     */
    void dispathEvent(String eventName){
        dispathEvent(eventName, null);
    }
    /**
     * Pushes {data, type} on the runtime_dispathEvent channel, with no callback id, for
     * notifications JS did not request. Like the other senders it is dropped while enabled is
     * false.
     */
    void dispathEvent(String eventName, Object data){
        Map rev = new HashMap();
        rev.put("data", data);
        rev.put("type", eventName);
        String cbstr = JSON.toJSONString(rev);
        if (enabled)
            launcher.callExternalInterface("runtime_dispathEvent", cbstr);
        else
            Log.w("egret JsProxy","要先启用enable 才能调用callExternalInterface");
    }


    /**
     * The duration goes straight to Toast.makeText, whose standard values are LENGTH_SHORT (0) and
     * LENGTH_LONG (1). A missing duration reads as 0 through getIntValue, and a missing content
     * shows an empty toast text.
     */
    public boolean jscall_toast(JSONObject obj){
        String content = obj.getString("content");
        int duration = obj.getIntValue("duration");
        Toast.makeText(activity, content, duration).show();
        return true;
    }

    /**
     * Has no jscall_ prefix, so JS cannot reach it through the dispatcher; it is only for Java
     * callers.
     */
    public void showToast(String content) {
        Toast.makeText(activity, content, 3).show();
    }

    /**
     * Mixes live Build fields and the package name with fixed values. The version name and code
     * are literals here, not read from the installed package, and the boolean flags tell JS which
     * optional bridge calls exist in this build.
     */
    public Map jscall_getSystemInfo() {
        Map tmp = new HashMap();
        tmp.put("os_version", Build.VERSION.RELEASE);
        tmp.put("phone_model", Build.MODEL);
        tmp.put("phone_brand", Build.BRAND);
        tmp.put("phone_product", Build.PRODUCT);
        tmp.put("apk_pkgname", jscall_getApkPkgName());
        tmp.put("apk_version_name", "2.2.3");
        tmp.put("apk_version_code", 25062401);
        tmp.put("yeer_func_share", true);
        tmp.put("fn_special_api", true);
        tmp.put("isSurpportOpenWeb", true);
        tmp.put("isSurpportSwitchAutoRotate", true);
        return tmp;
    }

    /**
     * Looks up the package of this same activity, so on success the result equals
     * activity.getPackageName(). If the package manager throws, the result falls back to an empty
     * string.
     */
    public String jscall_getApkPkgName() {
        String packageName = "";
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Only acts when Utils.curOrientoinListener is non-null; otherwise the call does nothing and
     * still returns an empty string.
     */
    public String jscall_setAutoRotation(boolean bln){
        if(Utils.curOrientoinListener != null){
            if(bln){
                Utils.curOrientoinListener.enable();
            }else{
                Utils.curOrientoinListener.disable();
            }
        }
        return "";
    }

    /**
     * Shares nothing unless data is present and non-null. packageName and className stay null when
     * absent and are passed on unchanged. The text fields are read with getString, so missing ones
     * reach ShareMgr as null.
     */
    public String jscall_yeer_shareIamgeBase64(JSONObject obj) {
        if(obj.containsKey("data") && obj.getString("data") != null){
            String packageName = null;
            String className = null;
            if(obj.containsKey("packageName")){
                packageName = obj.getString("packageName");
            }
            if(obj.containsKey("className")){
                className = obj.getString("className");
            }
            ShareMgr.ins.showSystemShareImageBase64(obj.getString("data"), obj.getString("content"), obj.getString("title"), obj.getString("dialogTitle"), obj.getString("imgEncode"), packageName, className);
        }

        return "";
    }

    /**
     * Per-instance buffer for chunked image data shared by all jscall_yeer_shareIamgeBitmapAsync
     * calls. The show step reads it without clearing it, so each new transfer has to begin with
     * reset.
     */
    StringBuilder _yeer_share_temp_string = new StringBuilder();
    /**
     * Chunked protocol. reset replaces the buffer with its data, push appends data, and show
     * shares the whole buffer with the given size and texts. For example, reset("ab"), push("cd"),
     * then show shares "abcd". An unknown state does nothing, and a missing state throws on
     * equals, which the dispatcher reports as error text.
     */
    public String jscall_yeer_shareIamgeBitmapAsync(JSONObject obj) {
        String state = obj.getString("state");
        if(state.equals("push")){
            _yeer_share_temp_string.append(obj.getString("data"));
        }else if(state.equals("show")){
            String packageName = null;
            String className = null;
            if(obj.containsKey("packageName")){
                packageName = obj.getString("packageName");
            }
            if(obj.containsKey("className")){
                className = obj.getString("className");
            }
            ShareMgr.ins.showSystemShareImageBitmap(_yeer_share_temp_string.toString(), obj.getIntValue("width"), obj.getIntValue("height"), obj.getString("imgEncode"), obj.getString("content"), obj.getString("title"), obj.getString("dialogTitle"), packageName, className);
        }else if(state.equals("reset")){
            // new StringBuilder(String) throws on null, so reset must carry a data value.
            _yeer_share_temp_string = new StringBuilder(obj.getString("data"));
        }
        return "";
    }
    /**
     * Single-message form of the chunked call: the whole image string arrives in data with the
     * same width, height and encoding arguments, and the shared buffer is not touched.
     */
    public String jscall_yeer_shareIamgeBitmap(JSONObject obj) {
        if(obj.containsKey("data") && obj.getString("data") != null) {
            String packageName = null;
            String className = null;
            if(obj.containsKey("packageName")){
                packageName = obj.getString("packageName");
            }
            if(obj.containsKey("className")){
                className = obj.getString("className");
            }
            ShareMgr.ins.showSystemShareImageBitmap(obj.getString("data"), obj.getIntValue("width"), obj.getIntValue("height"), obj.getString("imgEncode"), obj.getString("content"), obj.getString("title"), obj.getString("dialogTitle"), packageName, className);
        }
        return "";
    }

    /**
     * Text-only share: null goes in ShareMgr.showSystemShare's first argument, followed by the
     * text fields and the optional target package and class.
     */
    public String jscall_yeer_shareText(JSONObject obj) {
        String packageName = null;
        String className = null;
        if(obj.containsKey("packageName")){
            packageName = obj.getString("packageName");
        }
        if(obj.containsKey("className")){
            className = obj.getString("className");
        }
        ShareMgr.ins.showSystemShare(null, obj.getString("content"), obj.getString("title"), obj.getString("dialogTitle"), packageName, className);
        return "";
    }

    /**
     * Returns the absolute path of the written file, or an empty string when ShareMgr returns
     * null. Only the presence of the dontToast key counts: {dontToast:false} still suppresses the
     * toast.
     */
    public String jscall_yeer_saveBitmpToFile(JSONObject obj) {
        String fileName = obj.getString("fileName");
        File file = ShareMgr.ins.saveBitmapStringToFile(obj.getString("data"), obj.getIntValue("width"), obj.getIntValue("height"), obj.getString("dirName"), fileName, obj.getString("picEncode"));
        boolean dontToast = obj.containsKey("dontToast");
        if(file!=null){
            // 通知
            if(!dontToast)
                Toast.makeText(activity, "保存到 " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * Writes the file first, then hands it to ShareMgr for the gallery. On gallery success with
     * deleteSrc true, the file is removed but its path is still returned. On gallery success
     * without deleteSrc, a second toast shows the file path. On gallery failure, only the file
     * path is reported. An empty return means the file write itself failed.
     */
    public String jscall_yeer_saveImageFileToGallery(JSONObject obj) {
        String fileName = obj.getString("fileName");
        File file = ShareMgr.ins.saveBitmapStringToFile(obj.getString("data"), obj.getIntValue("width"), obj.getIntValue("height"), obj.getString("dirName"), fileName, obj.getString("picEncode"));
        boolean dontToast = obj.containsKey("dontToast");
        if(file!=null){
            if(ShareMgr.ins.saveImageFileToGallery(file, fileName, obj.getString("desc"))){
                // 通知
                if(!dontToast)
                    Toast.makeText(activity, "保存成到相册 " + fileName, Toast.LENGTH_SHORT).show();
                // containsKey is checked first so that a missing deleteSrc never reaches
                // getBoolean. Deletion happens only after the gallery call has reported success
                // for the file.
                if(obj.containsKey("deleteSrc") && obj.getBoolean("deleteSrc")){
                    if(file.exists())
                        file.delete();
                }else{
                    if(!dontToast)
                        Toast.makeText(activity, "保存到 " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                }

            }else{
                if(!dontToast)
                    Toast.makeText(activity, "保存到 " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            }
            return file.getAbsolutePath();
        }

        return "";
    }


    /**
     * Clears the games subdirectory of the app's internal files directory; what exactly is removed
     * is decided by DataCleanManager.deleteFilesByDirectory.
     */
    public String jscall_deleteEgretGameCache(){
        DataCleanManager.deleteFilesByDirectory(new File(activity.getFilesDir(), "/games/"));
        return "";
    }
    /**
     * path is relative to the internal files directory: a slash is prepended and File(base, child)
     * joins it under base. Deletion runs only when the resolved target is base itself or lies
     * inside it, so for example "../shared_prefs" resolves outside and nothing is deleted.
     */
    public String jscall_deleteAppFileDir(String path) {
        File base = activity.getFilesDir();
        File target = new File(base, "/"+path);
        if (isInsideDir(base, target)) {
            DataCleanManager.deleteFilesByDirectory(target);
        }
        return "";
    }

    /**
     * Same containment rule as jscall_deleteAppFileDir, applied to the app's cache directory.
     */
    public String jscall_deleteAppCacheDir(String path) {
        File base = activity.getCacheDir();
        File target = new File(base, "/"+path);
        if (isInsideDir(base, target)) {
            DataCleanManager.deleteFilesByDirectory(target);
        }
        return "";
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links, so the check uses the real
     * location rather than the spelling. The trailing separator stops a sibling with a common
     * prefix from matching: with base /data/x/files, /data/x/files2 fails while /data/x/files/a
     * passes. If canonicalisation throws IOException, the answer is false and the caller deletes
     * nothing.
     */
    private boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only the exact string "on" enables; any other string disables, and null throws on equals.
     * activity must be a MainActivity, otherwise the cast throws and JS receives error text.
     */
    public String jscall_switchAutoRotate(String state){
        if(state.equals("on")){
            ((MainActivity)activity).orientoinListener.enabled = true;
        }else{
            ((MainActivity)activity).orientoinListener.enabled = false;
        }
        return "";
    }
    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. If none does, startActivity throws
     * ActivityNotFoundException, which the dispatcher reports to JS as error text.
     */
    public String jscall_openWeb(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        activity.startActivity(intent);
        return "";
    }

    /**
     * Collects the FNInfo values that the separate jscall_fn_get* methods below return one at a
     * time, plus fixed feature flags, so JS can read them all in one round trip.
     */
    public Map jscall_fn_getInfo(){
        Map info = new HashMap();
        info.put("pid", FNInfo.getFNPid());
        info.put("rawPid", FNInfo.getRawFNPid());
        info.put("deviceId", FNInfo.getDeviceId(activity));
        info.put("deviceName", FNInfo.getDeviceName());
        info.put("deviceType", FNInfo.getDeviceType());
        info.put("channel", FNInfo.getFNChannel());
        info.put("gid", FNInfo.getFNGid());
        info.put("PTag", FNInfo.getFNPTag());
        info.put("rawPTag", FNInfo.getRawFNPTag());
        info.put("networkName", FNInfo.getNetworkName(activity));
        info.put("SYChannel", FNInfo.getSYChannel());
        info.put("isSurpportDjPay", FN.ins.isSurpportDjPay);
        info.put("yeer_func_share", true);
        info.put("isSurpportOpenWeb", true);
        info.put("isSurpportSwitchAutoRotate", true);
        return info;
    }

    /**
     * The value keeps whatever JSON type it was parsed as (string, number, boolean, object).
     * Success is whatever GameCfg.ins.setFieldValue reports.
     */
    public boolean jscall_setGameCfg(JSONObject obj) {
        return GameCfg.ins.setFieldValue(obj.getString("key"), obj.get("value"));
    }
    public Object jscall_getGameCfg(String key) {
        return GameCfg.ins.getFieldValue(key);
    }
    /**
     * Returns GameCfg's whole field map, which is serialised into the reply data as one JSON
     * object.
     */
    public Object jscall_getGameCfgMap(){
        return GameCfg.ins.getFieldValueMap();
    }
    /**
     * Each of these getters returns a single FNInfo value that jscall_fn_getInfo also includes.
     */
    public String jscall_fn_getPid(){
        return FNInfo.getFNPid();
    }
    public String jscall_fn_getRawPid(){
        return FNInfo.getRawFNPid();
    }
    public String jscall_fn_getRawFNPTag(){
        return FNInfo.getRawFNPTag();
    }
    public String jscall_fn_getFNPTag(){
        return FNInfo.getFNPTag();
    }
    public String jscall_fn_getDeviceId(){
        return FNInfo.getDeviceId(activity);
    }
    public String jscall_fn_getDeviceName(){
        return FNInfo.getDeviceName();
    }
    public String jscall_fn_getDeviceType(){
        return FNInfo.getDeviceType();
    }
    public String jscall_fn_getFNChannel(){
        return FNInfo.getFNChannel();
    }
    public String jscall_fn_getSYChannel(){
        return FNInfo.getSYChannel();
    }
    public String jscall_fn_getNetworkName(){
        return FNInfo.getNetworkName(activity);
    }
    /**
     * The log calls forward named string fields from obj to the SDK; any field JS leaves out
     * reaches it as null through getString.
     */
    public String jscall_fn_logSelectServer(JSONObject obj){
        SsjjFNSDK.getInstance().logSelectServer(obj.getString("roleLevel"), obj.getString("userName"), obj.getString("serverId"));
        return "";
    }
    public String jscall_fn_logLoginFinish(JSONObject obj){
        SsjjFNSDK.getInstance().logLoginFinish(obj.getString("uid"));
        return "";
    }
    public String jscall_fn_logCreateRole(JSONObject obj){
        SsjjFNSDK.getInstance().logCreateRole(obj.getString("roleId"), obj.getString("roleName"), obj.getString("serverId"), obj.getString("serverName"));
        return "";
    }
    public String jscall_fn_logEnterGame(JSONObject obj){
        SsjjFNSDK.getInstance().logEnterGame(obj.getString("roleId"), obj.getString("roleName"), obj.getString("roleLevel"), obj.getString("serverId"), obj.getString("serverName"));
        return "";
    }
    public String jscall_fn_logRoleLevel(JSONObject obj){
        SsjjFNSDK.getInstance().logRoleLevel(obj.getString("roleLevel"), obj.getString("serverId"));
        return "";
    }
    public String jscall_fn_showExitDialog(){
        FN.ins.showExitDialog(activity);
        return "";
    }

    /**
     * Starts the SDK login flow and returns at once; the result does not come back through this
     * reply.
     */
    public String jscall_fn_login(){
        SsjjFNSDK.getInstance().login(activity);
        return "";
    }

    // quitGame
    public String jscall_quitGame(){
        FN.ins.destoySDKandExitGame(activity);
        return "";
    }
    public String jscall_fn_logout(){
        SsjjFNSDK.getInstance().logout(activity);
        return "";
    }
    public String jscall_fn_switchUser(){
        FN.ins.switchUser(activity);
        return "";
    }
    public boolean jscall_fn_isSurpportDjPay(){
        return FN.ins.isSurpportDjPay;
    }
    /**
     * Checks one SDK feature tag by name, for tags not covered by jscall_fn_getSurportFuncMap.
     */
    public boolean jscall_fn_isSurportFunc(String func_name){
        return SsjjFNSDK.getInstance().isSurportFunc(func_name);
    }
    /**
     * Queries the SDK once per listed tag and returns a tag-to-boolean map, so JS can test all of
     * these features in a single call.
     */
    public Map jscall_fn_getSurportFuncMap(){
        Map map = new HashMap<String, Boolean>();
        String[] list = {
                SsjjFNTag.FUNC_showUserCenter,
                SsjjFNTag.FUNC_showGameCenter,
                SsjjFNTag.FUNC_showFloatBar,
                SsjjFNTag.FUNC_hideFloatBar,
                SsjjFNTag.FUNC_logout,
                SsjjFNTag.FUNC_switchUser,
                SsjjFNTag.FUNC_showBBS,
                SsjjFNTag.FUNC_showPlatformExitDialog,
                SsjjFNTag.API_ucShowVipPage,
                SsjjFNTag.API_qihooRegRealName,
                SsjjFNTag.API_qihooQueryAntiAddiction,
                SsjjFNTag.API_qihooShare,
                SsjjFNTag.API_momoFeedback,
                SsjjFNTag.API_momoGetUserInfo,
                SsjjFNTag.API_momoGetShareWithUiItent,
                SsjjFNTag.API_momoGetFriendList,
                SsjjFNTag.API_momoShareToFeed,
                SsjjFNTag.API_momoShowUserCenterLogo,
                SsjjFNTag.API_momoHideUserCenterLogo,
                SsjjFNTag.API_momoShareToFriend,
                SsjjFNTag.API_momoShowUserCenter,
                SsjjFNTag.API_gfanModifyUser,
                SsjjFNTag.API_gfanIsLoginGuest,
                SsjjFNTag.API_wxLogin,
                SsjjFNTag.API_yybShare,
                SsjjFNTag.API_yybShareWithPhoto,
                SsjjFNTag.API_cwNearbyUser,
        };

        for (String tag : list) {
            boolean isSurport = SsjjFNSDK.getInstance().isSurportFunc(tag);
            map.put(tag, isSurport);
        }
        return map;
    }
    /**
     * True when either tag is supported; for example, logout supported with switchUser unsupported
     * still gives true.
     */
    public boolean jscall_fn_hasSwitchUserApi(){
        if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_switchUser) || SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_logout)) {
            return true;
        }
        return false;
    }

    /**
     * Product object of the most recent jscall_fn_djOpenPay call, read by
     * jscall_fn_func_logPayFinish_last. It stays null until that method has run.
     */
    SsjjFNProduct _lastSsjjFNProduct = null;
    /**
     * Copies the product fields one by one from obj.product into an SsjjFNProduct, starts payment
     * and returns at once; the outcome arrives later through cbData. rate is read with
     * getIntValue, so a missing rate becomes 0, while other missing fields become null. Both
     * product and cbData must be present because their contents are read directly.
     */
    public String jscall_fn_pay(JSONObject obj){
        JSONObject productInfo = obj.getJSONObject("product");
        final JSONObject cbData = obj.getJSONObject("cbData");
        final SsjjFNProduct product = new SsjjFNProduct();
        product.productId = productInfo.getString("productId");
        product.uid = productInfo.getString("uid");
        product.productName = productInfo.getString("productName");
        product.productDesc = productInfo.getString("productDesc");
        product.price = productInfo.getString("price");
        product.productCount = productInfo.getString("productCount");
        product.rate = productInfo.getIntValue("rate");
        product.coinName = productInfo.getString("coinName");
        product.callbackInfo = productInfo.getString("callbackInfo");
        product.serverId = productInfo.getString("serverId");
        product.roleName = productInfo.getString("roleName");
        product.roleId = productInfo.getString("roleId");
        product.level = productInfo.getString("level");


        SsjjFNSDK.getInstance().pay(activity, product, new SsjjFNPayListener() {
            @Override
            public void onSucceed() {
                LogUtil.log("订单成功");
                // Does by hand what callJsCbdata does: the id is used only if onSucceed is
                // present, and the data is null.
                if(cbData.containsKey("onSucceed")){
                    jsCallbackInvoke(cbData.getString("onSucceed"), null, "");
                }
            }

            @Override
            public void onFailed(String msg) {
                // The SDK's failure message goes as data, not as error text, so err stays empty
                // for JS.
                callJsCbdata(cbData, "onFailed", msg, "");
            }

            @Override
            public void onCancel() {
                callJsCbdata(cbData, "onCancel", null, "");
            }
        });
        return "";
    }
    /**
     * Runs only when the SDK reports func_logPayFinish as supported. It sends the last djOpenPay
     * product with the given order environment and no listener, so JS gets nothing back beyond the
     * empty return.
     */
    public String jscall_fn_func_logPayFinish_last(JSONObject obj){
        if(SsjjFNSDK.getInstance().isSurportFunc("func_logPayFinish")){
            SsjjFNParams params = new SsjjFNParams();
            String orderEnv = obj.getString("param_order_env");
            params.putObj("param_pay_productinfo", _lastSsjjFNProduct);
            params.put("param_order_env", orderEnv);                
            SsjjFNSDK.getInstance().invoke(activity, "func_logPayFinish", params, null);
        }
        return "";
    }

    /**
     * Builds the same product as jscall_fn_pay, but payment goes through the generic invoke with
     * the method "djPay" and the product placed in the extra params.
     */
    public String jscall_fn_djOpenPay(JSONObject obj){
        JSONObject productInfo = obj.getJSONObject("product");
        final JSONObject cbData = obj.getJSONObject("cbData");
        // 支付
        final SsjjFNProduct product = new SsjjFNProduct();
        // 保存最后支付的产品
        _lastSsjjFNProduct = product;
        // _lastSsjjFNProduct was assigned before these fields were filled, which is fine because
        // it refers to this same object and sees every value set here.
        product.productId = productInfo.getString("productId");
        product.uid = productInfo.getString("uid");
        product.productName = productInfo.getString("productName");
        product.productDesc = productInfo.getString("productDesc");
        product.price = productInfo.getString("price");
        product.productCount = productInfo.getString("productCount");
        product.rate = productInfo.getIntValue("rate");
        product.coinName = productInfo.getString("coinName");
        product.callbackInfo = productInfo.getString("callbackInfo");
        product.serverId = productInfo.getString("serverId");
        product.roleName = productInfo.getString("roleName");
        product.roleId = productInfo.getString("roleId");
        product.level = productInfo.getString("level");
        // extra字段需要给扩展字段, 使用key-value.
        SsjjFNParams extra = new SsjjFNParams();
        extra.putObj("productInfo", product);

        SsjjFNSDK.getInstance().invoke(activity, "djPay", extra, new SsjjFNListener() {
            @Override
            public void onCallback(int code, String msg, SsjjFNParams params) {
                // Success needs both code 0 and non-null params; its data is the params converted
                // to JSON. Any other result sends the SDK message to onFail.
                if (code == 0 && params != null) {
                    callJsCbdata(cbData, "onSuccess", params.toJsonObject(), "");
                } else {
                    callJsCbdata(cbData, "onFail", msg, "");
                }
            }
        });
        return "";
    }
    /**
     * The JSON string is passed to the SDK unparsed.
     */
    public String jscall_fn_setOauthData(final String json){
        SsjjFNSDK.getInstance().setOauthData(activity, json);
        return "";
    }
    /**
     * Copies the list into a JSONArray so the reply serialises as a JSON array of strings.
     */
    public JSONArray jscall_fn_getShareSurportList(){
        List<String> arrayList = FN.ins.getShareSurportList();
        JSONArray rev = new JSONArray();
        for (String item : arrayList) {
            rev.add(item);
        }
        return rev;
    }
    /**
     * Maps the JS shareType onto the SDK's own names: link to link, img to image, txt to text,
     * txt_img to imageWithText, videoPath to video, plus one preset-link type. Any other value
     * returns an error string at once without calling the SDK, and that string arrives in JS as
     * normal data, not as err.
     */
    public String jscall_fn_shareTo(JSONObject obj){
        JSONObject user = obj.getJSONObject("user");
        JSONObject shareData = obj.getJSONObject("shareData");
        final JSONObject cbData = obj.getJSONObject("cbData");
        String shareType = obj.getString("shareType");
        String shareTo = obj.getString("shareTo");

        FNParam param = new FNParam();
        if(shareType.equals("link")){
            String title = shareData.getString("title");
            String desc = shareData.getString("desc");
            String link = shareData.getString("link");
            String thumbPath = shareData.getString("thumbPath");
            param.put("title", title);
            param.put("desc", desc);
            param.put("link", link);
            param.put("thumbPath", thumbPath);
            param.put("shareType", "link");

        }else if(shareType.equals("img")){
            String imagePath = shareData.getString("imagePath");
            param.put("imagePath", imagePath);
            param.put("shareType", "image");
        }else if(shareType.equals("txt")){
            String content = shareData.getString("desc");
            param.put("desc", content);
            param.put("shareType", "text");

        }else if(shareType.equals("txt_img")){
            String content = shareData.getString("desc");
            String imagePath = shareData.getString("imagePath");
            param.put("desc", content);
            param.put("imagePath", imagePath);
            param.put("shareType", "imageWithText");
        }else if(shareType.equals("videoPath")){
            String videoPath = shareData.getString("videoPath");
            param.put("videoPath", videoPath);
            param.put("shareType", "video");

        }else if(shareType.equals("kakao")){
            String title = shareData.getString("title");
            String videoPath = shareData.getString("videoPath");
            String desc = shareData.getString("desc");
            String imagePath = shareData.getString("imagePath");
            String link = shareData.getString("link");
            String buttonTxtText = shareData.getString("kakaoButtonText");
            param.put("title", title);
            param.put("desc", desc);
            param.put("imagePath", imagePath);
            // putObj keeps isCompress as a Boolean, while the other entries are put as strings.
            param.putObj("isCompress", true);
            param.put("link", "https://developers.kakao.com");
            param.put("kakaoButtonText", buttonTxtText);
            param.put("kakaoButtonLink", "https://developers.kakao.com");
            param.put("shareType", "kakao");
        }else{
            return "error share type";
        }
        // The user fields are added for every share type after the type-specific ones, and shareTo
        // is added last.
        String uid = user.getString("uid");
        String roleId = user.getString("roleId");
        String roleName = user.getString("roleName");
        String serverId = user.getString("serverId");
        String shareScene = user.getString("shareScene");
        String action = user.getString("action");
        param.put("uid", uid);
        param.put("roleId", roleId);
        param.put("roleName", roleName);
        param.put("serverId", serverId);
        param.put("shareScene", shareScene);
        param.put("action", action);
        // 通用参数
        param.put("shareTo", shareTo);
        FNSDK.invoke("shareTo", param, new FNBack() {
            @Override
            public void onBack(int errcode, String msg, FNParam params) {
                // FNBack codes differ from the SsjjFN listeners: 1 is success, -2 cancel and -1
                // failure. Any other code sends nothing to JS.
                if (errcode == 1) {
                    callJsCbdata(cbData, "onSucceed", params.toJsonObject(), "");
                } else if (errcode == -2) {
                    callJsCbdata(cbData, "onCancel", msg, "");
                } else if (errcode == -1) {
                    callJsCbdata(cbData, "onFail", msg, "");
                }
            }
        });
        return "";
    }

    /**
     * The Intent carries only data and no action, so the URL's scheme decides which activity can
     * take it. Any exception is caught here: a toast appears and false is returned instead of
     * error text. This covers no matching activity, and also a missing stayInOtherApp, where
     * getBoolean gives null and unboxing it throws.
     */
    public boolean jscall_startActivity(JSONObject obj){
        try{
            Intent i = new Intent();
            i.setData(Uri.parse(obj.getString("url")));
            if(obj.getBoolean("stayInOtherApp")){
                // 跳转到其他应用执行标志，不关闭本应用
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(i);
            return true;
        }catch(Exception e){
            Toast.makeText(activity, "跳转失败", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Generic pass-through. params is re-serialised and parsed into SsjjFNParams, the named SDK
     * method is invoked, and {code, msg, data} goes to cbData.onCallback. Only the key names in
     * getKeys matter: getKeys {uid:1} with result params {uid:"7", token:"x"} gives data
     * {uid:"7"}. Returns true immediately, before the SDK answers.
     */
    public boolean jscall_fn_invoke(JSONObject obj){
        JSONObject params = obj.getJSONObject("params");
        String method = obj.getString("method");
        final JSONObject cbData = obj.getJSONObject("cbData");
        final JSONObject getKeys = obj.getJSONObject("getKeys");

        SsjjFNParams ssparams = new SsjjFNParams();
        ssparams.parse(JSON.toJSONString(params));
        SsjjFNSDK.getInstance().invoke(activity, method, ssparams, new SsjjFNListener() {
            @Override
            public void onCallback(int errcode, String msg, SsjjFNParams params) {
                if(cbData.containsKey("onCallback")){
                    Map res = new Hashtable();
                    res.put("code", errcode);
                    res.put("msg", msg);
                    // When the SDK returns no params, the reply has no data entry, only code and
                    // msg.
                    if(params!=null){
                        // 未指定 getKeys 时返回全部数据，否则只取指定的键
                        if(getKeys == null){
                            res.put("data", params.toJsonObject());
                        }
                        else{
                            Map sub = new Hashtable();
                            for (String key : getKeys.keySet()) {
                                Object val = params.get(key);
                                sub.put(key, val);
                            }
                            res.put("data", sub);
                        }
                    }
                    jsCallbackInvoke(cbData.getString("onCallback"), res, "");
                }
            }
        });
        return true;
    }

    /**
     * The show and hide calls below are skipped when the SDK does not report the matching tag, and
     * they return true either way; JS has to use jscall_fn_isSurportFunc to know whether anything
     * appeared.
     */
    public boolean jscall_fn_showFloatBar(){
        if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_showFloatBar)) {
            SsjjFNSDK.getInstance().showFloatBar(activity);
        }
        return true;
    }
    public boolean jscall_fn_hideFloatBar(){
        if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_hideFloatBar)) {
            SsjjFNSDK.getInstance().hideFloatBar(activity);
        }
        return true;
    }
    public boolean jscall_fn_showBBS(){
        if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_showBBS)) {
            SsjjFNSDK.getInstance().showBBS(activity);
        }
        return true;
    }
    public boolean jscall_fn_showGameCenter(){
        if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_showGameCenter)) {
            SsjjFNSDK.getInstance().showGameCenter(activity);
        }
        return true;
    }
    public boolean jscall_fn_showUserCenter(){
        if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_showUserCenter)) {
            SsjjFNSDK.getInstance().showUserCenter(activity);
        }
        return true;
    }
    // bugly
    public String jscall_bugly_putUserData(JSONObject obj){
        // Stores a single key/value pair as crash-report user data.
        com.tencent.bugly.crashreport.CrashReport.putUserData(activity, obj.getString("key"), obj.getString("value"));
        return "";
    }
    /**
     * Each top-level key of obj becomes one user-data entry, with its value converted by
     * getString; for example {level:5} stores "level" = "5".
     */
    public String jscall_bugly_setUserData(JSONObject obj){
        for (String key : obj.keySet()) {
            com.tencent.bugly.crashreport.CrashReport.putUserData(activity, key, obj.getString(key));
        }
        return "";
    }
    public String jscall_bugly_setUserSceneTag(float tag){
        // The cast truncates toward zero, so only the integer part of the tag reaches the crash
        // reporter.
        com.tencent.bugly.crashreport.CrashReport.setUserSceneTag(activity, (int)tag);
        return "";
    }
    public String jscall_bugly_setUserId(String id){
        com.tencent.bugly.crashreport.CrashReport.setUserId(id);
        return "";
    }
    // fn special 特殊接口
    public boolean jscall_fn_special_invoke(JSONObject obj){
        JSONObject params = obj.getJSONObject("params");
        String method = obj.getString("method");
        final JSONObject cbData = obj.getJSONObject("cbData");
        final JSONObject getKeys = obj.getJSONObject("getKeys");

        SsjjFNParams ssparams = new SsjjFNParams();
        ssparams.parse(JSON.toJSONString(params));
        android.util.Log.w("test","jscall_fn_special_invoke:" + method);
        SsjjFNSpecial.getInstance().invoke(activity, method, ssparams, new SsjjFNListener() {
            @Override
            public void onCallback(int errcode, String msg, SsjjFNParams params) {
                android.util.Log.w("test","jscall_fn_special_invoke1");
                if(cbData.containsKey("onCallback")){
                    Map res = new Hashtable();
                    res.put("code", errcode);
                    res.put("msg", msg);
                    if(params!=null){
                        // 未指定 getKeys 时返回全部数据，否则只取指定的键
                        if(getKeys == null){
                            res.put("data", params.toJsonObject());
                        }
                        else{
                            Map sub = new Hashtable();
                            for (String key : getKeys.keySet()) {
                                Object val = params.get(key);
                                sub.put(key, val);
                            }
                            res.put("data", sub);
                        }
                    }
                    android.util.Log.w("test","jscall_fn_special_invoke2");
                    jsCallbackInvoke(cbData.getString("onCallback"), res, "");
                }
            }
        });
        return true;
    }
    /**
     * Calls the special API with no params. The reply data holds only uid and username, although
     * the full result is logged first when present.
     */
    public boolean jscall_fn_special_getSenselessAccount(JSONObject obj){
        final JSONObject cbData = obj.getJSONObject("cbData");
        SsjjFNSpecial.getInstance().invoke(activity, "4399_getSenselessAccount", null, new SsjjFNListener() {
            @Override
            public void onCallback(int errcode, String msg, SsjjFNParams params) {
                if(params!=null){
                    android.util.Log.w("test","jscall_fn_special_getSenselessAccount:uid="+params.get("uid"));
                    android.util.Log.w("test","jscall_fn_special_getSenselessAccount:username="+params.get("username"));
                    android.util.Log.w("test","jscall_fn_special_getSenselessAccount:jsondata="+params.toJsonObject().toString());
                }
                
                if(cbData.containsKey("onCallback")){
                    Map res = new Hashtable();
                    res.put("code", errcode);
                    res.put("msg", msg);
                    if(params!=null){
                        Map tmp = new Hashtable();
                        tmp.put("uid", params.get("uid"));
                        tmp.put("username", params.get("username"));
                        res.put("data", tmp);
                    }
                    jsCallbackInvoke(cbData.getString("onCallback"), res, "");
                }
            }
        });
        return true;
    }

    /**
     * Checks a special API name; the other special calls below run the same check before invoking.
     */
    public boolean jscall_fn_special_isSurportApi(String method){
        return SsjjFNSpecial.getInstance().isSurportApi(method);
    }

    /**
     * The callback handle comes from obj.onPhoneBindResult, not cbData. When the API is
     * unsupported, onFailed is sent immediately with a fixed message.
     */
    public void jscall_fn_bindPhone(JSONObject obj){
        final JSONObject cbData = obj.getJSONObject("onPhoneBindResult");
        if(SsjjFNSpecial.getInstance().isSurportApi("4399hz_bindPhone")){
            SsjjFNSpecial.getInstance().invoke(activity, "4399hz_bindPhone", null, new SsjjFNListener() {
                @Override
                public void onCallback(int errcode, String msg, SsjjFNParams params) {
                    // getObj's value is cast to int, so resultCode must be stored as an Integer in
                    // params.
                    int resultCode = (int) params.getObj("resultCode");
                    String message = params.get("message");
                    Log.v("FNSdk", "bindPhone resultCode=" + resultCode + ",msg=" + message);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    // Mapping: 0 and 2 go to onSucceed, 1 to onCancel and 3 to onFailed, each with
                    // the callback's msg as data. Any other code sends nothing, although the SDK
                    // message has already been toasted.
                    if(resultCode==0){
                        callJsCbdata(cbData, "onSucceed", msg, null);
                    }else if(resultCode==1){
                        callJsCbdata(cbData, "onCancel", msg, null);
                    }else if(resultCode==2){
                        callJsCbdata(cbData, "onSucceed", msg, null);
                    }else if(resultCode==3){
                        callJsCbdata(cbData, "onFailed", msg, null);
                    }
                }
            });
        }else{
            callJsCbdata(cbData, "onFailed", "can not find 4399 support API", null);
        }
    }
    /**
     * The callback id is read directly from obj under onCheckPhoneBindState, not from a nested
     * cbData. The data is {code, msg} built from the params, while the toast shows the listener's
     * msg. Nothing is sent when the API is unsupported.
     */
    public String jscall_fn_checkBindPhoneState(final JSONObject obj){
        if(SsjjFNSpecial.getInstance().isSurportApi("4399hz_checkBindPhoneState")){
            SsjjFNSpecial.getInstance().invoke(activity, "4399hz_checkBindPhoneState", null, new SsjjFNListener() {
                @Override
                public void onCallback(int errcode, String msg, SsjjFNParams params) {
                    int resultCode = (int) params.getObj("resultCode");
                    String message = params.get("message");
                    Log.v("4399ptSdk", "bindPhone resultCode=" + resultCode + ",msg=" + message);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    Map resultData = Utils.createMap("code", resultCode, "msg", message);
                    if(obj.containsKey("onCheckPhoneBindState")){
                        callJsCbdata(obj, "onCheckPhoneBindState", resultData, "");
                    }
                    
                }
            });
        }
        return "";
    }

    /**
     * errcode 0 sends the userState string from params to onSucceed. Any other code, or an
     * unsupported API, sends null to onFailed with null error text.
     */
    public void jscall_fn_get4399hzState(JSONObject obj){
        final JSONObject cbData = obj.getJSONObject("cbData");
        if(SsjjFNSpecial.getInstance().isSurportApi("4399hz_getUserState")){
            SsjjFNSpecial.getInstance().invoke(activity, "4399hz_getUserState", null, new SsjjFNListener() {
                @Override
                public void onCallback(int errcode, String msg, SsjjFNParams params) {
                    if(errcode == 0){
                        String userState = params.get("userState");
                        callJsCbdata(cbData, "onSucceed", userState, "");
                    }else{
                        callJsCbdata(cbData, "onFailed", null, null);
                    }
                }
            });
        }else{
            callJsCbdata(cbData, "onFailed", null, null);
        }
    }

    public int jscall_updateBattery(JSONObject obj) {
        Context context = activity.getApplicationContext();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without subscribing to later updates.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        // EXTRA_LEVEL is the raw level, measured against EXTRA_SCALE, not necessarily a
        // percentage; 0 is returned when the extra is absent.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,
                0);
    }

    public String jscall_updateConnectType() {
        ConnectivityManager conn = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no connection, leaving -1, which matches
        // neither type below. Other types, such as ethernet, also end in an empty string.
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        int netType = -1;
        if (networkInfo != null) {
            netType = networkInfo.getType();
        }
        if(netType == ConnectivityManager.TYPE_WIFI){
            return "wifi";
        }else if(netType == ConnectivityManager.TYPE_MOBILE){
            return "data";
        }
        return "";
    }

    /**
     * Sends a fixed-shape report through the special API with no listener, so JS receives nothing
     * back. The unused ids and names are empty strings. A detail field gets a label prefix only
     * when it is not empty, and empty content is replaced by a fixed placeholder. Nothing happens
     * when the API is unsupported.
     */
    public void jscall_fn_reportViolation(JSONObject obj){
        JSONObject reportDetail = obj.getJSONObject("reportDetail");
        if(SsjjFNSpecial.getInstance().isSurportApi("4399hz_reportViolation")) {
            SsjjFNParams params = new SsjjFNParams();
            params.put("g_uid", "");
            params.put("g_tid", "");
            params.put("g_sid", "");
            params.put("g_rid", !"".equals(reportDetail.getString("reportUserId")) ? "被举报人角色ID:" + reportDetail.getString("reportUserId") : "");
            params.put("g_content", !"".equals(reportDetail.getString("content")) ? "聊天内容:" + reportDetail.getString("content") : "内容");
            params.put("g_role", !"".equals(reportDetail.getString("reportUserId")) ? "被举报角色名称:" + reportDetail.getString("reportName") : "");
            params.put("g_gname", "");
            params.put("g_cname", "");
            params.put("contact", "");
            
            SsjjFNSpecial.getInstance().invoke(activity, "4399hz_reportViolation", params, null);
        }
    }
    public void jscall_fn_taptap_updateGame(final JSONObject obj){
        FNParam params = new FNParam();
        // Fires the request with an empty FNParam; the callback ignores the result, so nothing
        // reaches JS.
        FNSDK.invoke("taptap_updateGame", params, new FNBack() {
            @Override
            public void onBack(int errcode, String msg, FNParam params) {
            }
        });
    }
    public void jscall_fn_taptap_jumpToActivity(final JSONObject obj){
        final JSONObject cbData = obj.getJSONObject("cbData");
        String url = obj.getString("url");
        FNParam params = new FNParam();
        params.put("url", url);
        FNSDK.invoke("taptap_jumpToActivity", params, new FNBack() {
            @Override
            public void onBack(int errcode, String msg, FNParam params) {
                // Code 1 sends the params as JSON to onSucceed. Every other code, failures
                // included, goes to onCancel with empty data.
                if (errcode == 1) {
                    callJsCbdata(cbData, "onSucceed", params.toJsonObject(), "");
                } else {
                    callJsCbdata(cbData, "onCancel", "", "");
                }
            }
        });
    }
    /**
     * Copies five string fields from shareData into the request. Code 1 leads to onSucceed, and
     * any other code to onCancel, both with empty data and empty error text.
     */
    public void jscall_fn_taptap_share(final JSONObject obj){
        final JSONObject cbData = obj.getJSONObject("cbData");
        JSONObject shareData = obj.getJSONObject("shareData");
        String title = shareData.getString("title");
        String content = shareData.getString("content");
        String hashtagIds = shareData.getString("hashtagIds");
        String groupLabelId = shareData.getString("groupLabelId");
        String imageUrl = shareData.getString("imageUrl");
        FNParam params = new FNParam();
        params.put("title", title);
        params.put("content", content);
        params.put("hashtagIds", hashtagIds);
        params.put("groupLabelId", groupLabelId);
        params.put("imageUrl", imageUrl);
        FNSDK.invoke("taptap_share", params, new FNBack() {
            @Override
            public void onBack(int errcode, String msg, FNParam params) {
                if (errcode == 1) {
                    callJsCbdata(cbData, "onSucceed","","");
                } else {
                    callJsCbdata(cbData, "onCancel","","");
                }
            }
        });
    }
    public void jscall_fn_taptap_openReview(final JSONObject obj){
        final JSONObject cbData = obj.getJSONObject("cbData");
        FNParam params = new FNParam();
        // Same result handling as jscall_fn_taptap_share: only code 1 counts as success.
        FNSDK.invoke("taptap_openReview", params, new FNBack() {
            @Override
            public void onBack(int errcode, String msg, FNParam params) {
                if (errcode == 1) {
                    callJsCbdata(cbData, "onSucceed","","");
                } else {
                    callJsCbdata(cbData, "onCancel","","");
                }
            }
        });
    }
    /**
     * Passes the input and output paths along with a fixed aspect ratio given as the strings "1"
     * and "2". On code 1, JS receives {path} holding the outputPath from the SDK's reply, not the
     * one requested.
     */
    public void jscall_fn_pickImageFromCrop(final JSONObject obj) {
        final JSONObject cbData = obj.getJSONObject("cbData");
        FNParam param = new FNParam();
        String inputPath = obj.getString("inputPath");
        String outputPath = obj.getString("outputPath");
        param.put("inputPath", inputPath);
        param.put("outputPath", outputPath);
        param.put("aspectW", "1");
        param.put("aspectH", "2");
        FNSDK.invoke("pickImageFromCrop", param, new FNBack() {
            @Override
            public void onBack(int errcode, String msg, FNParam params) {
                if (errcode == 1) {
                    String outputPath = params.get("outputPath");
                    Map res = new Hashtable();
                    res.put("path", outputPath);
                    callJsCbdata(cbData, "onSucceed", res, null);
                } else {
                    callJsCbdata(cbData, "onFailed", null, null);
                }
            }
        });
    }
    public void jscall_fn_saveImageToLocal(final JSONObject obj){
        String imgBase64 = obj.getString("imgBase64");
        final JSONObject cbData = obj.getJSONObject("cbData");
        FNParam param = new FNParam();
        // dataType is fixed, so the image is always sent in this form together with the base64
        // data; success returns {path: savePath}.
        param.put("dataType", "3");
        param.put("imageData", imgBase64);
        FNSDK.invoke("saveImageToLocal", param, new FNBack() {
            @Override
            public void onBack(int errcode, String msg, FNParam params) {
                if (errcode == 1) {
                    String savePath = params.get("savePath");
                    Map res = new Hashtable();
                    res.put("path", savePath);
                    callJsCbdata(cbData, "onSucceed", res, null);
                } else {
                    callJsCbdata(cbData, "onFailed", null, null);
                }
            }
        });
    }
    /**
     * Sends groupName through the special API only when it is supported; errcode 0 leads to
     * onSucceed and any other code to onFailed, both without data. When unsupported, nothing is
     * sent, not even onFailed, and cbData is not read.
     */
    public String jscall_fn_startWeChat(JSONObject obj){
        if(SsjjFNSpecial.getInstance().isSurportApi("4399hz_startWechat")){
            final JSONObject cbData = obj.getJSONObject("cbData");
            String groupName = obj.getString("groupName");
            SsjjFNParams params = new SsjjFNParams();
            params.put("groupName", groupName);
            SsjjFNSpecial.getInstance().invoke(activity, "4399hz_startWechat", params, new SsjjFNListener() {
                @Override
                public void onCallback(int errcode, String msg, SsjjFNParams params) {
                    if(errcode == 0){
                        callJsCbdata(cbData, "onSucceed", null, null);
                    }else{
                        callJsCbdata(cbData, "onFailed", null, null);
                    }
                }
            });
        }
        return "";
    }
    /**
     * Same pattern as jscall_fn_startWeChat, with the uid field sent as weiboUid.
     */
    public String jscall_fn_startWeiBo(JSONObject obj){
        if(SsjjFNSpecial.getInstance().isSurportApi("4399hz_startWeibo")){
            final JSONObject cbData = obj.getJSONObject("cbData");
            String uid = obj.getString("uid");
            SsjjFNParams params = new SsjjFNParams();
            params.put("weiboUid", uid);
            SsjjFNSpecial.getInstance().invoke(activity, "4399hz_startWeibo", params, new SsjjFNListener() {
                @Override
                public void onCallback(int errcode, String msg, SsjjFNParams params) {
                    if(errcode == 0){
                        callJsCbdata(cbData, "onSucceed", null, null);
                    }else{
                        callJsCbdata(cbData, "onFailed", null, null);
                    }
                }
            });
        }
        return "";
    }
    // 4399bbs

    public void jscall_open4399bbs(final String json){
        // Passes the raw JSON string on unparsed; the static MainActivity.main must already be
        // set.
        MainActivity.main.open4399bbs(json);
    }

    /**
     * Each database call casts activity to MainActivity and uses its sqliteHelper, with dbName,
     * tableName and version choosing the store. version is read with getInteger, so a missing
     * version fails when unboxed and comes back to JS as error text.
     */
    public void jscall_updateData(JSONObject obj){
        String dbName = obj.getString("dbName");
        String tableName = obj.getString("tableName");
        int version = obj.getInteger("version");
        String id = obj.getString("id");
        String data = obj.getString("value");
        ((MainActivity)activity).sqliteHelper.updateData(id ,data,dbName,tableName, version);
    }
    public int jscall_deleteDataByKey(JSONObject obj){
        String dbName = obj.getString("dbName");
        String tableName = obj.getString("tableName");
        int version = obj.getInteger("version");
        String id = obj.getString("id");
        return ((MainActivity)activity).sqliteHelper.deleteDataByKey(id, dbName, tableName, version);
    }
    public String jscall_getAllData(JSONObject obj){
        String dbName = obj.getString("dbName");
        String tableName = obj.getString("tableName");
        int version = obj.getInteger("version");
        // The rows come back as one JSON string, so JS receives a string it has to parse, not a
        // nested object.
        return ((MainActivity)activity).sqliteHelper.getAllData(dbName, tableName, version).toJSONString();
    }
    public String jscall_findDataByKey(JSONObject obj){
        String dbName = obj.getString("dbName");
        String tableName = obj.getString("tableName");
        String id = obj.getString("id");
        int version = obj.getInteger("version");
        return ((MainActivity)activity).sqliteHelper.findDataByKey(id, dbName, tableName, version);
    }

    public void jscall_scanQRCode(){
        // Only starts scanning; being void, the reply carries null data, and any scan result is
        // handled elsewhere.
        MainActivity.main.goScan();
    }
    
    public void jscall_copyText(final String content){
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with the text under an empty label, then confirms with a
        // toast.
        ClipData clip = ClipData.newPlainText("", content);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, "已复制内容到剪贴板", Toast.LENGTH_SHORT).show();
    }
}
