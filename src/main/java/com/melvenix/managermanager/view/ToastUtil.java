/*
 * Reuses one cached Toast, so each new message replaces the one showing. The Toast is built from
 * the application Context, so it holds no activity.
 */
package com.melvenix.managermanager.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 只用一个Toast，连续显示时替换文字而不是排队
 */
public class ToastUtil {
	private static Toast toast;

	public static void show(Context context, String text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			toast.setText(text);
			toast.setDuration(duration);
		}
		toast.show();
	}
}
