/*
 * Hosts the QQ share flow inside a blank full-screen view. When started, or re-delivered an intent
 * with ACTION_START_SHARE, it reads the serialized target and style extras and asks TencentShare
 * to perform the share from this activity. Activity results are forwarded to TencentShare, and a
 * tap anywhere on the view finishes the activity.
 */
package com.lanvelor.fnsdk.share.tencent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvelor.fnsdk.core.LogUtil;

public class FNTencentHandleActivity extends Activity {

    public static final String ACTION_START_SHARE = "action_tencent_start_share";
    public static final String EXTRA_SHARE_TARGET = "share_target";
    public static final String EXTRA_SHARE_STYLE = "share_style";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i("FNTencentHandleActivity, onCreate");
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The click listener is cleared after finish so that further taps do not call finish
        // again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                v.setOnClickListener(null);
            }
        });
        setContentView(view);
        // The launching intent is handled here. Later intents delivered to an existing instance
        // arrive through onNewIntent instead.
        onHandleShareIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onHandleShareIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("FNTencentHandleActivity, onActivityResult");
        // Every result is forwarded regardless of requestCode, and super is not called.
        TencentShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true only for ACTION_START_SHARE; an empty or different action is ignored. Neither
     * caller uses the return value.
     */
    private boolean onHandleShareIntent(Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (ACTION_START_SHARE.equals(action)) {
                onStartTencentShare(intent);
                return true;
            }
        }
        return false;
    }

    private void onStartTencentShare(Intent intent) {
        // An absent extra yields null, which is passed on to TencentShare unchanged.
        ShareTarget target = (ShareTarget) intent.getSerializableExtra(EXTRA_SHARE_TARGET);
        ShareStyle style = (ShareStyle) intent.getSerializableExtra(EXTRA_SHARE_STYLE);
        TencentShare.getInstance().shareFromTCEntryActivity(this, target, style);
        onStop();
    }

}
