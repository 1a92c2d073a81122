/*
 * Two Robolectric tests of the entry path: one follows the splash's started intent into
 * LoginActivity, and the other presets a stored username and expects LoginActivity to forward
 * straight to MainActivity.
 */
package com.melvenix.managermanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melvenix.managermanager.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app at its launcher activity with the backend stand-in running,
 * lets the splash pass and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Before
	public void setUp() {
		// Reloading the seed before each test keeps data changed by one test out of the next.
		TestSupport.freshBackend();
	}

	@Test
	public void splashLeadsToLogin() {
		Activity splash = Robolectric.setupActivity(LoginAnimation.class);
		TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Building from the captured intent hands LoginActivity whatever extras the splash set.
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		System.out.println("Screen: " + login.getClass().getSimpleName());
		System.out.println("Texts: " + TestSupport.texts(login.getWindow().getDecorView()));
	}

	@Test
	public void storedUsernameGoesStraightToMain() {
		PrefUtils.setString(RuntimeEnvironment.getApplication(), "username", "张总");
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		// No waitUntil: the test expects MainActivity to be started during setupActivity itself.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
