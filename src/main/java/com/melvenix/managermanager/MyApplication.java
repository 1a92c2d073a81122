/*
 * Keeps the application Context in a static field once onCreate has run, so code that has no
 * Context of its own can still reach resources. Before onCreate runs, getContext returns null.
 */
package com.melvenix.managermanager;

import android.app.Application;
import android.content.Context;

/**
 * 保存应用的Context，供工具类读取资源
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
