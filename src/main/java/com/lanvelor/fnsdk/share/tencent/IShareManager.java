/*
 * Share manager lifecycle: init with an app id, forward activity results and intents, then
 * unregister.
 */
package com.lanvelor.fnsdk.share.tencent;

import android.app.Activity;
import android.content.Intent;

public interface IShareManager {
    void init(Activity activity, String appId);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onHandleIntent(Intent intent);

    void unregister();
}
