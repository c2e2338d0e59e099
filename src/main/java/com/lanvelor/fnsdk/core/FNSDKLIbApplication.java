package com.lanvelor.fnsdk.core;

import android.app.Application;

/**
 * Application base of the SDK; a platform's application extends it.
 */
public class FNSDKLIbApplication extends Application {
}
