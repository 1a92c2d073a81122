package com.melvenix.managermanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.melvenix.managermanager.factory.FragmentFactory;
import com.melvenix.managermanager.utils.AESEncryptor;
import com.melvenix.managermanager.utils.PrefUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/** Shared steps of the tests: the backend stand-in, waiting for callbacks, a signed-in manager. */
public class TestSupport {

	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";

	/** Starts the backend stand-in (once) with its seed data fresh. */
	public static void freshBackend() {
		Backend.start();
		Backend.reset();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not reached in time");
	}

	/** Pulls the list down far enough and lets go, as a user asks for a refresh. */
	public static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Makes the backend answer every call that reads the named data list with an error (500). */
	public static void breakBackend(String list) {
		synchronized (Backend.class) {
			Backend.data().add(list, new JsonPrimitive(0));
		}
	}

	/** Stores what a login of the first seeded manager stores; no tab fragments cached yet. */
	public static void signIn() throws Exception {
		FragmentFactory.mFragments.clear();
		Context c = RuntimeEnvironment.getApplication();
		PrefUtils.setString(c, "username", "张总");
		PrefUtils.setInt(c, "user_id", 1);
		PrefUtils.setString(c, "phone", PHONE);
		PrefUtils.setString(c, "city", "北京");
		PrefUtils.setString(c, "company", "金宝地产");
		PrefUtils.setString(c, "store", "朝阳门店");
		PrefUtils.setString(c, "password", AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", PASSWORD));
	}

	/** The texts of the visible TextViews under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}
}
