package com.lanvelor.fnsdk.lib.sdk;

import com.lanvelor.fnsdk.core.SsjjFNParams;

/**
 * The parameters of an FNSDK call: the SDK's key-value parameters.
 */
public class FNParam extends SsjjFNParams {
}
