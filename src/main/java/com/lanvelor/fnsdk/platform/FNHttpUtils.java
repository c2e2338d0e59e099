/*
 * Fetches the remote switch that decides whether the real-name and anti-addiction notice is shown,
 * using a GET with fnpid and client_id taken from FNConfig. The callback gets true only when the
 * body parses as JSON with open equal to 1. An empty body, bad JSON, a missing key or any other
 * value gives false.
 */
package com.lanvelor.fnsdk.platform;

import android.content.Context;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.http.FNHttp;
import com.lanvelor.fnsdk.core.http.FNHttpOnResponseListener;
import com.lanvelor.fnsdk.core.http.FNHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FNHttpUtils {

    public static void getRealNameAntiAddictTipConfig(Context context, final ConfigCallback listener) {
        FNHttp.create()
                .url("http://notice.example/sdk/api/realname_notice_cfg.php")
                .method("GET")
                .addParam("fnpid", FNConfig.fn_platformId)
                .addParam("client_id", FNConfig.fn_gameId)
                .onResponse(new FNHttpOnResponseListener() {
                    @Override
                    public void onResponse(FNHttpResponse response) {
                        boolean open = false;
                        if (!TextUtils.isEmpty(response.data)) {
                            try {
                                JSONObject jRoot = new JSONObject(response.data);
                                open = jRoot.getInt("open") == 1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached after any parse outcome, so the caller hears back and can go on
                        // even when the body is unusable.
                        listener.onCallback(open);
                    }
                })
                .exec(context);
    }

    public interface ConfigCallback {
        void onCallback(boolean isOpen);
    }

}
