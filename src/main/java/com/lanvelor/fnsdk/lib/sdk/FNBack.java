/*
 * Answer for FNSDK.invoke: a SUCCESS, FAILED or CANCEL code, a message and parameters.
 */
package com.lanvelor.fnsdk.lib.sdk;

public interface FNBack {
    int SUCCESS = 1;
    int FAILED = -1;
    int CANCEL = -2;

    void onBack(int errcode, String msg, FNParam params);
}
