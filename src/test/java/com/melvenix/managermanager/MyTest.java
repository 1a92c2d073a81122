/*
 * Robolectric tests of the "my" tab, the account screens it opens, logging out, feedback, and
 * GetInfoService's push notifications. Every test starts from a fresh backend with a signed-in
 * manager. myTab starts MainActivity, switches to tab 4 and runs the main looper until that tab's
 * fragment exists. open then clicks an entry, checks which screen the click asked for, and builds
 * that screen from the same intent. manager reads the first backend user, and push adds pushes,
 * both under the Backend.class lock. waitUntil waits for changes that must appear. settle, a fixed
 * short run of the looper, covers replies that must change nothing.
 */
package com.melvenix.managermanager;

import static com.melvenix.managermanager.TestSupport.PHONE;
import static com.melvenix.managermanager.TestSupport.texts;
import static com.melvenix.managermanager.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvenix.managermanager.contentview.AboutCompany;
import com.melvenix.managermanager.contentview.LosePassWordActivity;
import com.melvenix.managermanager.contentview.MyMessage;
import com.melvenix.managermanager.contentview.SaleMoney;
import com.melvenix.managermanager.factory.FragmentFactory;
import com.melvenix.managermanager.service.GetInfoService;
import com.melvenix.managermanager.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Backend;

/** The "my" tab and the account screens it opens, and the push notifications. */
@RunWith(RobolectricTestRunner.class)
public class MyTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The MainActivity that myTab last started; open and the logout test read its started-activity
	 * queue.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshBackend();
		TestSupport.signIn();
	}

	/** MainActivity on its "my" tab (4); returns the tab's view. */
	private View myTab() {
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.rb_setting).performClick();
		// One idle pass lets the pager create the tab-4 fragment, which the next line then reads
		// from the FragmentFactory cache.
		shadowOf(Looper.getMainLooper()).idle();
		return FragmentFactory.mFragments.get(4).getView();
	}

	/** Taps the entry on the "my" tab and starts the screen it asks for. */
	private <T extends Activity> T open(int entry, Class<T> screen) {
		myTab().findViewById(entry).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built from the captured intent, so it receives exactly the extras the "my"
		// tab sent.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper a short while, for replies that should change nothing. */
	private static void settle() throws InterruptedException {
		// 25 rounds of idle plus 20 ms sleep run the looper for about half a second. That lets a
		// background reply post its result, so an assertion that nothing changed is not made too
		// early.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The signed-in manager is the first entry of the backend's users array.
	 */
	private static JsonObject manager() {
		synchronized (Backend.class) {
			return Backend.data().getAsJsonArray("users").get(0).getAsJsonObject();
		}
	}

	@Test
	public void myPageShowsTheManagerAndOpensEachScreen() {
		View my = myTab();
		assertEquals("北京", text(my, R.id.my_address));
		assertEquals("金宝地产", text(my, R.id.my_company));
		assertEquals("朝阳门店", text(my, R.id.my_facade));
		assertEquals("张总", text(my, R.id.tv1));
		// salemoney and mymoney both open SaleMoney; the arrays are matched by index.
		int[] entries = { R.id.my_message, R.id.lose_password, R.id.salemoney, R.id.mymoney, R.id.about };
		Class<?>[] screens = { MyMessage.class, LosePassWordActivity.class, SaleMoney.class, SaleMoney.class,
				AboutCompany.class };
		for (int i = 0; i < entries.length; i++) {
			my.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The suggestion entry opens a dialog with the casue input rather than a new screen.
		my.findViewById(R.id.suggest).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.casue));
	}

	@Test
	public void logOutClearsTheSessionAndOpensLoginInANewTask() {
		View my = myTab();
		// Waiting for the service start first lets getNextStoppedService below find the stop that
		// logging out causes.
		waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		my.findViewById(R.id.exit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("你确定注销用户吗？", text(dialog.getWindow().getDecorView(), R.id.message));
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("", PrefUtils.getString(app, "username", ""));
		assertEquals(GetInfoService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Only the two task flags are masked out, so any other flags on the intent do not affect
		// the check.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(flags, login.getFlags() & flags);
		assertTrue(FragmentFactory.mFragments.isEmpty());
	}

	@Test
	public void feedbackReachesTheBackendAndEmptyIsRefused() {
		myTab().findViewById(R.id.suggest).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Sending with the field empty is refused locally with a toast and sends nothing to the
		// backend, as the count of 1 below shows.
		dialog.findViewById(R.id.send_massege).performClick();
		assertEquals("请输入您的建议", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.casue)).setText(" 多安排带看 ");
		dialog.findViewById(R.id.send_massege).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("反馈成功，感谢您的建议", ShadowToast.getTextOfLatestToast());
		synchronized (Backend.class) {
			// only the second send reached the backend
			JsonArray feedbacks = Backend.data().getAsJsonArray("feedbacks");
			assertEquals(1, feedbacks.size());
			// user_id is compared as a string, so "1" matches whether the backend stored a number
			// or text.
			assertEquals("1", feedbacks.get(0).getAsJsonObject().get("user_id").getAsString());
			assertEquals("多安排带看", feedbacks.get(0).getAsJsonObject().get("feed_content").getAsString());
		}
	}

	@Test
	public void changePasswordChecksTheInputAndTheOldPassword() {
		final LosePassWordActivity screen = open(R.id.lose_password, LosePassWordActivity.class);
		// Each row holds phone, old password, new password and repeated new password, then the
		// expected toast. The rows cover an empty phone, mismatched new passwords and a wrong old
		// password, in that order.
		String[][] refused = { { "", "123456", "abcdef", "abcdef", "请输入电话号码" },
				{ PHONE, "123456", "abcdef", "abcdeg", "两次输入的新密码不相同，重新输入" },
				{ PHONE, "000000", "abcdef", "abcdef", "初始密码错误！！" } };
		int[] fields = { R.id.et1, R.id.et2, R.id.et3, R.id.et4 };
		for (String[] input : refused) {
			ShadowToast.reset();
			for (int i = 0; i < fields.length; i++) {
				((EditText) screen.findViewById(fields[i])).setText(input[i]);
			}
			screen.findViewById(R.id.modify).performClick();
			waitUntil(() -> ShadowToast.getLatestToast() != null);
			assertEquals(input[4], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts may change the stored password, which is still the seed's
		// "123456".
		assertEquals("123456", manager().get("password").getAsString());
		assertFalse(screen.isFinishing());
		// the right old password
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.et2)).setText("123456");
		screen.findViewById(R.id.modify).performClick();
		// A successful change finishes the screen.
		waitUntil(screen::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abcdef", manager().get("password").getAsString());
		// the next login needs the new password
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et1)).setText(PHONE);
		((EditText) login.findViewById(R.id.et2)).setText("abcdef");
		login.findViewById(R.id.login).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messagesListNewestFirstAndOpenInADialog() {
		final MyMessage screen = open(R.id.my_message, MyMessage.class);
		final ListView list = (ListView) screen.findViewById(R.id.my_message_list);
		// The adapter is set only once the message reply has been parsed.
		waitUntil(() -> list.getAdapter() != null);
		// the seed's pushes for the phone: pi_id 1 and 2
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Newest first: row 0 is the seed's later push, with sender, push time and content shown
		// in that order.
		assertEquals(List.of("金宝地产赵经理", "2024-05-02 14:05:00", "金色家园合同已提交修改申请，请审核"), texts(row));
		assertEquals("金宝地产王经理", text(list.getAdapter().getView(1, null, list), R.id.message_name));
		// Tapping a row opens a dialog repeating its sender, content and time.
		list.performItemClick(row, 0, 0);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("金宝地产赵经理", text(dialog, R.id.message_name_dialog));
		assertEquals("金色家园合同已提交修改申请，请审核", text(dialog, R.id.item_tv_dialog));
		assertEquals("2024-05-02 14:05:00", text(dialog, R.id.message_time_dialog));
	}

	@Test
	public void aboutShowsTheVersionAndDialsTheServicePhone() {
		AboutCompany screen = open(R.id.about, AboutCompany.class);
		// The version text matches the app's version name.
		assertEquals("1.0", text(screen.getWindow().getDecorView(), R.id.current_version));
		screen.findViewById(R.id.serviceTel).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent uses the number exactly as the screen displays it.
		assertEquals("tel:" + text(screen.getWindow().getDecorView(), R.id.serviceTel), dial.getDataString());
	}

	@Test
	public void saleMoneyListsTheContractsWithTotals() {
		// Builds the expected totals from the seed itself. Only contracts whose manager is PHONE
		// count. pay sums moneytomanager and commission2, and cash sums cash_prize1 and
		// cash_prize2.
		int pay = 0, cash = 0, count = 0;
		synchronized (Backend.class) {
			for (JsonElement e : Backend.data().getAsJsonArray("contracts")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("manager").getAsString().equals(PHONE)) {
					count++;
					pay += c.get("moneytomanager").getAsInt() + c.get("commission2").getAsInt();
					cash += c.get("cash_prize1").getAsInt() + c.get("cash_prize2").getAsInt();
				}
			}
		}
		final SaleMoney screen = open(R.id.salemoney, SaleMoney.class);
		final ListView list = (ListView) screen.findViewById(R.id.sale_lv);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(count, list.getAdapter().getCount());
		assertEquals("阳光花园", text(list.getAdapter().getView(0, null, list), R.id.house_name));
		View root = screen.getWindow().getDecorView();
		// The screen shows each total followed by 元.
		assertEquals(pay + "元", text(root, R.id.pay_commission));
		assertEquals(cash + "元", text(root, R.id.wait_commission));
	}

	/** Adds a push for the signed-in phone on the backend, as AddServlet stores it. */
	private static void push(int id, String content) {
		JsonObject p = new JsonObject();
		p.addProperty("pi_id", id);
		p.addProperty("receiver", PHONE);
		p.addProperty("up_Phone", "13900000001");
		p.addProperty("pi_content", content);
		p.addProperty("pi_pushtime", "2024-06-01 08:00:00");
		synchronized (Backend.class) {
			Backend.data().getAsJsonArray("pushes").add(p);
		}
	}

	@Test
	public void serviceNotifiesNewPushesUntilDestroyed() throws Exception {
		// Marking pi_id 2 as seen leaves only pushes with higher ids to notify, starting with id
		// 4.
		PrefUtils.setInt(app, "pi_id", 2); // the seed's pushes were seen
		push(4, "金宝地产王经理@新申请待审核");
		ShadowNotificationManager notifications =
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The service is only created, never started by command; polling begins from creation.
		ServiceController<GetInfoService> service = Robolectric.buildService(GetInfoService.class).create();
		waitUntil(() -> notifications.size() == 1);
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("金宝地产王经理", shadowOf(shown).getContentTitle().toString());
		assertEquals("新申请待审核", shadowOf(shown).getContentText().toString());
		assertEquals(MyMessage.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// no new push: the next poll posts nothing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		settle();
		assertEquals(1, notifications.size());
		assertSame(shown, notifications.getAllNotifications().get(0));
		// a new push: the next poll shows it
		push(5, "金宝地产赵经理@合同已提交");
		// After the new push, the next poll must post a second notification.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitUntil(() -> notifications.size() == 2);
		// destroyed: no more polling
		service.destroy();
		push(6, "金宝地产赵经理@又一条");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		settle();
		assertEquals(2, notifications.size());
	}
}
