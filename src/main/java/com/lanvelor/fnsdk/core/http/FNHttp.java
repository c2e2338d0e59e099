/*
 * A request is built with chained setters, then exec fetches it off the main thread and hands the
 * result back on that thread. The setters only store values in fields; nothing is sent until exec,
 * whose background task reads them when it runs.
 */
package com.lanvelor.fnsdk.core.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNException;
import com.lanvelor.fnsdk.core.SsjjFNUtility;
import com.lanvelor.fnsdk.core.entity.SsjjFNParameters;

/**
 * One asynchronous request; its listener hears exactly one response, on the main thread.
 */
public class FNHttp {

    private String mUrl;
    /**
     * openUrl receives this value unchanged when method is never called.
     */
    private String mMethod = "GET";
    private final SsjjFNParameters mParams = new SsjjFNParameters();
    private FNHttpOnResponseListener mListener;

    public static FNHttp create() {
        return new FNHttp();
    }

    public FNHttp url(String url) {
        mUrl = url;
        return this;
    }

    public FNHttp method(String method) {
        mMethod = method;
        return this;
    }

    public FNHttp addParam(String key, String value) {
        mParams.add(key, value);
        return this;
    }

    public FNHttp onResponse(FNHttpOnResponseListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * The context goes straight to openUrl; exec returns at once and the listener runs later.
     */
    public void exec(final Context context) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final FNHttpResponse response = new FNHttpResponse();
                try {
                    // On SsjjFNException the error is logged and data stays null, so the listener
                    // still gets a response.
                    response.data = SsjjFNUtility.openUrl(context, mUrl, mMethod, mParams);
                } catch (SsjjFNException e) {
                    LogUtil.e("FNHttp " + mUrl + ": " + e.getMessage());
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener set the response is dropped; mListener is read only
                        // when the reply is delivered.
                        if (mListener != null) {
                            mListener.onResponse(response);
                        }
                    }
                });
            }
        });
    }
}
