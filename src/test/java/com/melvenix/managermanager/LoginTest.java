/*
 * Robolectric tests of logging in and of the session check that MainActivity runs when it starts.
 * Each test begins with a backend reset by TestSupport.freshBackend. logIn fills in
 * LoginActivity's two fields and clicks its button. The login reply arrives asynchronously, so
 * each test polls with waitUntil before it checks what was saved through PrefUtils, which activity
 * or service was started, and which toast or dialog appeared. The last two tests call
 * TestSupport.signIn first, so that MainActivity finds a stored session to check.
 */
package com.melvenix.managermanager;

import static com.melvenix.managermanager.TestSupport.PASSWORD;
import static com.melvenix.managermanager.TestSupport.PHONE;
import static com.melvenix.managermanager.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvenix.managermanager.service.GetInfoService;
import com.melvenix.managermanager.utils.AESEncryptor;
import com.melvenix.managermanager.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Log in, session check. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The same Application that the activities use, so PrefUtils reads here see what the app
	 * wrote.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.freshBackend();
	}

	/**
	 * Returns as soon as the click is made, before any reply, so every caller must wait on an
	 * observable effect before it asserts.
	 */
	private LoginActivity logIn(String phone, String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.et1)).setText(phone);
		((EditText) activity.findViewById(R.id.et2)).setText(password);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	@Test
	public void loginStoresTheManagerAndOpensMain() throws Exception {
		final LoginActivity activity = logIn(PHONE, PASSWORD);
		// peekNextStartedActivity leaves the intent queued, so the assertion below can still
		// consume it with getNextStartedActivity.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("张总", PrefUtils.getString(app, "username", ""));
		assertEquals(1, PrefUtils.getInt(app, "user_id", 0));
		assertEquals(PHONE, PrefUtils.getString(app, "phone", ""));
		assertEquals("北京", PrefUtils.getString(app, "city", ""));
		assertEquals("金宝地产", PrefUtils.getString(app, "company", ""));
		assertEquals("朝阳门店", PrefUtils.getString(app, "store", ""));
		// The saved password must differ from the typed one and must decrypt back to it with the
		// key string the test passes to AESEncryptor.
		String stored = PrefUtils.getString(app, "password", "");
		assertNotEquals(PASSWORD, stored);
		assertEquals(PASSWORD, AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", stored));
	}

	@Test
	public void wrongPasswordOrRoleIsRefused() {
		// a wrong password, then the right password of a 业务经理 (not a general manager)
		String[][] logins = { { PHONE, "000000" }, { "13900000001", "111111" } };
		// Two refused cases: a wrong password for PHONE, and a correct password for an account
		// whose role is not accepted.
		for (String[] login : logins) {
			// Reset on each pass so waitUntil waits for this attempt's toast, not the one left by
			// the previous pass.
			ShadowToast.reset();
			final LoginActivity activity = logIn(login[0], login[1]);
			waitUntil(() -> ShadowToast.getLatestToast() != null);
			assertEquals("账号密码不正确！！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
			// A refused login must leave no session behind: username keeps the default empty
			// string.
			assertEquals("", PrefUtils.getString(app, "username", ""));
		}
	}

	@Test
	public void sessionCheckStartsTheService() throws Exception {
		TestSupport.signIn();
		Robolectric.setupActivity(MainActivity.class);
		// The session check answers asynchronously, and GetInfoService is only started once it
		// succeeds, so the test waits for the start.
		waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(GetInfoService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// A valid session must not raise the re-login dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void changedPasswordAsksToLogInAgain() throws Exception {
		TestSupport.signIn();
		// Changing the first user's password makes the stored session's password stale. Every read
		// and write of Backend.data() in these tests holds this lock.
		synchronized (Backend.class) {
			JsonObject manager = Backend.data().getAsJsonArray("users").get(0).getAsJsonObject();
			manager.addProperty("password", "changed");
		}
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("你的密码已被修改，请重新登录！！",
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Confirming the dialog must clear the session, stop GetInfoService and send the user back
		// to LoginActivity, as the three checks below assert.
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("", PrefUtils.getString(app, "username", ""));
		assertEquals(GetInfoService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}
}
