/*
 * Holds one package-wide init listener, whose onSucceed FNSpecialAdapterYYB calls when it is set.
 */
package com.lanvelor.fnsdk.platform;

import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;

class FNContracts {

    static SsjjFNInitListener initListener;

}
