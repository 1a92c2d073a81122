/*
 * Rotates a view 180 degrees about the midpoint of its bottom edge, either away from upright or
 * back to upright, optionally after a delay. Both directions use the same private helper.
 */
package com.melvenix.managermanager.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * 菜单的旋转动画：绕底边中点旋转出去或旋转回来，结束后保持
 */
public class MyUtils {

	private static final long DURATION = 500;

	public static void startAnimOut(View view) {
		startAnimOut(view, 0);
	}

	public static void startAnimOut(View view, long delay) {
		// Rotating from 0 to 180 turns the view over its bottom edge.
		startRotate(view, 0, 180, delay);
	}

	public static void startAnimIn(View view) {
		startAnimIn(view, 0);
	}

	public static void startAnimIn(View view, long delay) {
		// Starts from the turned-over position and comes back to upright.
		startRotate(view, -180, 0, delay);
	}

	private static void startRotate(View view, float from, float to, long delay) {
		RotateAnimation animation = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(DURATION);
		animation.setStartOffset(delay);
		// Without fill-after, the view would jump back to upright when the animation ends. Only
		// the drawing moves; the area that takes touches does not.
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
