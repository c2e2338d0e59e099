/*
 * Sends one signed GET request that stores a login code for an account on the server, and reports
 * the result through FNFreePwdLoginListener. getInstance returns a lazily created instance with no
 * state, so every caller shares it. request runs all network work on a fresh Timer thread, so the
 * listener is called on that background thread and not on the caller's thread. The sign is an MD5
 * over the game ID, platform ID, action, code, account, time and appKey. The same values are also
 * sent as separate query parameters, along with a JSON user object.
 */
package com.lanvelor.fnsdk.platform;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNUtility;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FNFreePwdLogin {

    private static String SERVER_URL = "https://platform.example/sdk/api/login_keyless.php";

    private static FNFreePwdLogin mInstance;

    private FNFreePwdLogin() {}

    /**
     * Double-checked lazy creation under the class lock, so concurrent first calls still end up
     * sharing one instance.
     */
    public static FNFreePwdLogin getInstance() {
        if (mInstance == null) {
            synchronized (FNFreePwdLogin.class) {
                if (mInstance == null) {
                    mInstance = new FNFreePwdLogin();
                }
            }
        }
        return mInstance;
    }

    public void request(final String uid, final String name, final String qq, final String verifyCode, final String roleid, final String rolename, final String serverid, final String type, final FNFreePwdLoginListener listener) {
        // Each call gets its own Timer, scheduled with zero delay, so the HTTP call never blocks
        // the calling thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The one task runs to its end, then the timer's thread stops.
                timer.cancel();
                String msg = "";
                try {
                    // Unix time in whole seconds, e.g. 1700000000123 ms becomes "1700000000"; the
                    // same string goes into both the sign and the time parameter.
                    String time = "" + System.currentTimeMillis() / 1000;
                    String fnpid = FNConfigYYB.fn_platformId;
                    String fngid = FNConfigYYB.fn_gameId;
                    String action = "set";
                    String ckey = FNConfigYYB.appKey;
                    // The order of concatenation defines the sign: fngid, fnpid, action,
                    // verifyCode, qq, time, ckey; changing it or any value changes the MD5.
                    String csign = SsjjFNUtility.md5(fngid + fnpid + action + verifyCode + qq + time + ckey);

                    // ext carries the role and server details plus empty cid, aid and oid. It is
                    // serialized to a string and nested inside userInfo, so the user parameter is
                    // JSON that holds JSON text.
                    JSONObject extJson = new JSONObject();
                    extJson.put("uid", uid);
                    extJson.put("name", name);
                    extJson.put("roleid", roleid);
                    extJson.put("rolename", rolename);
                    extJson.put("serverid", serverid);
                    extJson.put("type", type);
                    extJson.put("fnpid", fnpid);
                    extJson.put("fngid", fngid);
                    extJson.put("time", time);
                    extJson.put("cid", "");
                    extJson.put("aid", "");
                    extJson.put("oid", "");
                    extJson.put("fnpidraw", fnpid);

                    JSONObject userInfo = new JSONObject();
                    userInfo.put("uid", uid);
                    userInfo.put("name", name);
                    userInfo.put("ext", extJson.toString());

                    // Every value is URL-encoded with the one-argument overload, which uses the
                    // platform default charset.
                    String url = SERVER_URL+"?";
                    url += "action="+ URLEncoder.encode(action);
                    url += "&code="+ URLEncoder.encode(verifyCode);
                    url += "&qq="+ URLEncoder.encode(qq);
                    url += "&fngid="+ URLEncoder.encode(fngid);
                    url += "&fnpid="+ URLEncoder.encode(fnpid);
                    url += "&user="+ URLEncoder.encode(userInfo.toString());
                    url += "&time="+ URLEncoder.encode(time);
                    url += "&sign="+ URLEncoder.encode(csign);
                    // 不打印参数，避免验证码和签名写入日志
                    LogUtil.i("get: " + SERVER_URL);

                    HttpGet get = new HttpGet(url);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse res = client.execute(get);
                    int statusCode = res.getStatusLine().getStatusCode();
                    // The body is read only on HTTP 200; any other status is reported with that
                    // status as the code and a generic network message.
                    if (statusCode == 200) {
                        String result = EntityUtils.toString(res.getEntity());
                        try {
                            JSONObject json = new JSONObject(result);
                            // ret defaults to 0 when absent, so a body without ret counts as a
                            // failure; only ret == 1 is success.
                            int ret = 0;
                            if (json.has("ret")) {
                                ret = json.getInt("ret");
                            }
                            if (json.has("msg")) {
                                msg = json.getString("msg");
                            }
                            if (ret != 1) {
                                if (listener != null) listener.onFailed(ret, msg);
                            } else {
                                if (listener != null) listener.onSucceed();
                            }
                        } catch (Exception ec) {
                            ec.printStackTrace();
                            if (listener != null) listener.onFailed(0, ec.getMessage());
                        }
                    } else {
                        if (listener != null) listener.onFailed(statusCode, "请检查网络状态！");
                    }
                    client.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) listener.onFailed(0, e.getMessage());
                }
            }
        }, 0);
    }

    /**
     * The code passed to onFailed is the server's ret, the HTTP status, or 0 for an exception.
     */
    public interface FNFreePwdLoginListener {
        void onSucceed();
        void onFailed(int code, String msg);
    }

}
