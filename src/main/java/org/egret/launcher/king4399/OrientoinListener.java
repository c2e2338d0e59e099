/*
 * Maps sensor angles to a requested landscape side: angles strictly between 45 and 135 degrees ask
 * for reverse landscape, those between 225 and 315 ask for normal landscape, and any other angle
 * leaves the last request in place.
 */
package org.egret.launcher.king4399;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the landscape game over with the device while enabled is set.
 */
public class OrientoinListener extends OrientationEventListener {

    public boolean enabled = true;
    private final Activity mActivity;

    public OrientoinListener(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // An unknown angle (device near flat) or a disabled listener changes nothing.
        if (!enabled || orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        if (orientation > 45 && orientation < 135) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (orientation > 225 && orientation < 315) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
