/*
 * Receives an FNHttp response, which FNHttp delivers on the main thread.
 */
package com.lanvelor.fnsdk.core.http;

public interface FNHttpOnResponseListener {
    void onResponse(FNHttpResponse response);
}
