/*
 * Sizes a dialog's window as a fraction of the display, and positions it by gravity plus an
 * offset. Each method writes the changed attributes back to the window.
 */
package com.melvenix.managermanager.utils;

import android.app.Dialog;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * 按屏幕比例设置Dialog的大小和位置
 */
public class DialogSizeUtli {

	/**
	 * @param ratio 占屏幕的比例
	 * @param type "width"设置宽度，否则设置高度
	 */
	public static void dialogSize(Dialog dialog, double ratio, String type) {
		Window window = dialog.getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Any type other than "width", including null, sets the height instead. Example: a width
		// of 1080 with ratio 0.8 gives 864; the cast drops any fraction.
		if ("width".equals(type)) {
			layoutParams.width = (int) (display.getWidth() * ratio);
		} else {
			layoutParams.height = (int) (display.getHeight() * ratio);
		}
		// Changes to the attributes take effect only once they are set back on the window.
		window.setAttributes(layoutParams);
	}

	/**
	 * 宽高分别按屏幕比例设置
	 */
	public static void dialogSize(Dialog dialog, double widthRatio, double heightRatio) {
		// Each call sets one dimension, so the two calls together set both.
		dialogSize(dialog, widthRatio, "width");
		dialogSize(dialog, heightRatio, "height");
	}

	public static void dialogLocation(Dialog dialog, int gravity, int x, int y) {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// x and y are offsets from the position that the gravity chooses.
		window.setGravity(gravity);
		layoutParams.x = x;
		layoutParams.y = y;
		window.setAttributes(layoutParams);
	}
}
