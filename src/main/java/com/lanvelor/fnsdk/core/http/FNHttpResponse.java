package com.lanvelor.fnsdk.core.http;

/**
 * Filled on FNHttp's worker thread before it is posted to the main thread.
 */
public class FNHttpResponse {
    /** The body, or null when the request failed. */
    public String data;
}
