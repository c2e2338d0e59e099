/*
 * Application subclass whose only added work is installing support-library MultiDex by reflection
 * as the base context attaches.
 */
package com.lanvelor.fnsdk.platform;

import android.content.Context;

import com.lanvelor.fnsdk.core.FNSDKLIbApplication;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.RefUtil;

public class YsdkApplication extends FNSDKLIbApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super so the context exists; if the MultiDex class is absent the lookup
		// throws, and the error is caught and only logged.
		installMultiDex();
	}

	/**
	 * 强兼Multidex.install，反射调用
	 */
	private void installMultiDex() {
		try {
			Class<?> cls = Class.forName("android.support.multidex.MultiDex");
			RefUtil.invokeStatic(cls, "install", new Class[] { Context.class }, new Object[] { this });
			LogUtil.log("==MultiDex install==");
		} catch (Throwable t) {
			LogUtil.i("MultiDex install fail");
		}
	}
}
