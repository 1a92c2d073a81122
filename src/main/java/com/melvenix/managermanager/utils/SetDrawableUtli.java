/*
 * Loads a drawable, sizes it from dp to pixels, and sets it on one side of a TextView. The
 * RadioButton and EditText versions only forward to it, since both are TextViews.
 */
package com.melvenix.managermanager.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 给控件设置指定大小(dp)的图片，位置为"t"上、"l"左、"r"右、"b"下
 */
public class SetDrawableUtli {

	public static void setRadioButtonDrawables(Context context, int width, int height, int drawableId, RadioButton view, String position) {
		setTextViewDrawables(context, width, height, drawableId, view, position);
	}

	public static void setEditTextDrawables(Context context, int width, int height, int drawableId, EditText view, String position) {
		setTextViewDrawables(context, width, height, drawableId, view, position);
	}

	public static void setTextViewDrawables(Context context, int width, int height, int drawableId, TextView view, String position) {
		Drawable drawable = context.getResources().getDrawable(drawableId);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding. Example: 25 dp at density 1.5 is 37.5; adding 0.5
		// gives 38.
		drawable.setBounds(0, 0, (int) (width * density + 0.5f), (int) (height * density + 0.5f));
		// setCompoundDrawables uses the bounds set above. An unknown position sets no drawable and
		// clears any drawables already on all four sides.
		view.setCompoundDrawables("l".equals(position) ? drawable : null,
				"t".equals(position) ? drawable : null,
				"r".equals(position) ? drawable : null,
				"b".equals(position) ? drawable : null);
	}
}
