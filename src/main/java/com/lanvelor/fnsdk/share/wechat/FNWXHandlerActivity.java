/*
 * Receives WeChat's callbacks. On creation, on a new intent and on an activity result, it passes
 * the intent to ShareWechatCallback.handleWeixin and finishes when that returns true. Its content
 * is a blank view that closes the activity on any touch. When onCreate handles an intent, it also
 * calls a public doOnCreate(Bundle) by reflection if the runtime class defines one.
 */
package com.lanvelor.fnsdk.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.lanvelor.fnsdk.core.LogUtil;

import java.lang.reflect.Method;

public class FNWXHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LogUtil.i("wx cb onCreate");

		// 任意触屏结束
		View v = new View(this);
		// Any touch finishes the activity, so the blank screen cannot stay open.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return false;
			}
		});
		setContentView(v);

		if (ShareWechatCallback.getInstance().handleWeixin(getIntent())) {
			// 若存在 doOnCreate 方法则交由其处理
			super.onCreate(savedInstanceState);
			// A missing doOnCreate is only logged, and the activity still finishes.
			invoke(this, "doOnCreate", new Class<?>[] { Bundle.class },
					new Object[] { savedInstanceState });
			finish();
		} else {
			super.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		LogUtil.i("wx cb onNewIntent");
		
		if (ShareWechatCallback.getInstance().handleWeixin(intent)) {
			finish();
		} else {
			super.onNewIntent(intent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.i("wx cb onActivityResult");
		
		if (ShareWechatCallback.getInstance().handleWeixin(data)) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i("wx onResume");
	}

	
	private boolean invoke(Object obj, String name, Class<?>[] argsType,
			Object[] argsValue) {

		boolean hasDo = false;
		try {

			// getMethod finds only public methods, including inherited ones, on the runtime class.
			Method m = obj.getClass().getMethod(name, argsType);
			m.invoke(obj, argsValue);
			hasDo = true;

		} catch (Exception e) {
			LogUtil.i("invoke err: " + e.getMessage());
		}
		return hasDo;
	}
	
	

}
