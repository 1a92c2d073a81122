/*
 * Robolectric tests of MainActivity's five-tab pager, its three-level rotating menu, the
 * press-back-twice exit and the version-update flow. Each test starts from a fresh backend with a
 * signed-in manager. startMain waits until the version reply has been handled, because the update
 * dialog depends on it. The click, rotatedTo and updateDialog helpers read toasts, animation end
 * angles and the dialog through Robolectric shadows and reflection. The backend's version value
 * decides whether a dialog appears. The external-storage state then decides whether the download
 * runs or is refused with a toast.
 */
package com.melvenix.managermanager;

import static com.melvenix.managermanager.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvenix.managermanager.factory.FragmentFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import backend.Backend;

/** Tabs, menu, exit, update. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Set by updateDialog, so the update tests can inspect the activity behind the dialog.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshBackend();
		TestSupport.signIn();
	}

	/** MainActivity as the login starts it, once the version check has been answered. */
	private MainActivity startMain() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// apkurl only becomes non-null after the version reply is parsed, so waiting on it means
		// the app has already decided whether to show the update dialog.
		waitUntil(() -> ReflectionHelpers.getField(activity, "apkurl") != null);
		return activity;
	}

	/** Clicks id and returns the toast it shows, or null. */
	private String click(MainActivity activity, int id) {
		// Resetting first means a null result can only mean this click showed no toast.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
	}

	/** The end angle of the view's rotation: 180 out, 0 in. */
	private float rotatedTo(View view) {
		// Reads the end angle of the view's current animation by reflection. If nothing has been
		// animated since the last clearAnimation, getAnimation is null and this throws.
		return (Float) ReflectionHelpers.getField(view.getAnimation(), "mToDegrees");
	}

	@Test
	public void tabsShowTheirPages() {
		MainActivity activity = startMain();
		ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
		int[] buttons = { R.id.rb_home, R.id.rb_news, R.id.rb_smart, R.id.rb_manager, R.id.rb_setting };
		// a view of each page: HomeView, RequestView, ManageView, ModifyView, MyView
		int[] pages = { R.id.b_lv, R.id.c_lv, R.id.s_lv, R.id.modify_lv, R.id.my_company };
		String[] titles = activity.getResources().getStringArray(R.array.tab_names);
		PagerAdapter adapter = vp.getAdapter();
		assertEquals(5, adapter.getCount());
		// Walks from the last tab to the first. Each click must move the pager to index i and lay
		// out that page.
		for (int i = buttons.length - 1; i >= 0; i--) {
			activity.findViewById(buttons[i]).performClick();
			final int page = i;
			// createFragment returns the fragment cached for that index, so waiting for its view
			// waits for the pager to build the page.
			waitUntil(() -> FragmentFactory.createFragment(page).getView() != null);
			assertEquals(i, vp.getCurrentItem());
			// Each page is recognised by a view that only its layout contains.
			assertNotNull(FragmentFactory.createFragment(i).getView().findViewById(pages[i]));
			assertEquals(titles[i], adapter.getPageTitle(i));
		}
		Fragment home = FragmentFactory.createFragment(0);
		// createFragment caches its results in mFragments: asking twice gives the same instance,
		// and clearing the map makes the next call build a new one.
		assertSame(home, FragmentFactory.createFragment(0));
		FragmentFactory.mFragments.clear();
		assertNotSame(home, FragmentFactory.createFragment(0));
	}

	@Test
	public void menuLevelsRotateAndToast() {
		MainActivity activity = startMain();
		View level2 = activity.findViewById(R.id.level2);
		View level3 = activity.findViewById(R.id.level3);
		// all three levels show at first
		assertEquals("我是第二层第1个按钮", click(activity, R.id.icon_search));
		assertEquals("我是第二层第3个按钮", click(activity, R.id.icon_myyouku));
		assertEquals("我是第3层第一个按钮", click(activity, R.id.channel1));
		assertEquals("我是第3层第7个按钮", click(activity, R.id.channel7));
		// icon_menu: level 3 out, its buttons quiet; level 2 still answers
		click(activity, R.id.icon_menu);
		assertEquals(180f, rotatedTo(level3), 0);
		assertNull(click(activity, R.id.channel1));
		assertEquals("我是第二层第1个按钮", click(activity, R.id.icon_search));
		click(activity, R.id.icon_menu);
		assertEquals(0f, rotatedTo(level3), 0);
		assertEquals("我是第3层第5个按钮", click(activity, R.id.channel5));
		// icon_home: levels 2 and 3 out; nothing answers, icon_menu does nothing
		click(activity, R.id.icon_home);
		assertEquals(180f, rotatedTo(level2), 0);
		assertEquals(180f, rotatedTo(level3), 0);
		assertNull(click(activity, R.id.icon_search));
		assertNull(click(activity, R.id.channel1));
		// Clearing the animation lets the next assertion tell whether icon_menu started anything:
		// while level 2 is out, icon_menu must leave level 3 alone.
		level3.clearAnimation();
		click(activity, R.id.icon_menu);
		assertNull(level3.getAnimation());
		// icon_home again: level 2 back in, level 3 stays out until icon_menu
		click(activity, R.id.icon_home);
		assertEquals(0f, rotatedTo(level2), 0);
		assertEquals("我是第二层第3个按钮", click(activity, R.id.icon_myyouku));
		assertNull(click(activity, R.id.channel2));
		click(activity, R.id.icon_menu);
		assertEquals(0f, rotatedTo(level3), 0);
		assertEquals("我是第3层第2个按钮", click(activity, R.id.channel2));
	}

	@Test
	public void backTwiceExits() throws Exception {
		MainActivity activity = startMain();
		// Only ACTION_DOWN events are sent, and each one counts as a separate back press.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A first press only warns, so the cached fragments must survive it.
		assertFalse(FragmentFactory.mFragments.isEmpty());
		// more than 2 s later (the app reads the real clock) it only toasts again
		ShadowToast.reset();
		// 2100 ms is past the 2 s window on the real clock, so this press counts as a first press
		// again and only warns.
		Thread.sleep(2100);
		activity.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Sent at once, this press falls inside the window. The activity finishes and the fragment
		// cache is emptied.
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());
		assertTrue(FragmentFactory.mFragments.isEmpty());
	}

	/** Raises the stand-in's version above the manifest's 1 and returns the update dialog. */
	private Dialog updateDialog() {
		// Writing "2" puts the backend's version above the app's, so startMain ends with the
		// update dialog showing.
		synchronized (Backend.class) {
			Backend.data().getAsJsonObject("version").addProperty("version", "2");
		}
		main = startMain();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals("有新的版本需要跟新", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals("立即更新", ((Button) dialog.findViewById(R.id.dialog_button_ok)).getText().toString());
		return dialog;
	}

	@Test
	public void sameVersionShowsNoDialog() {
		startMain();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newVersionDownloadsAndRefusesTheUnsignedApk() {
		// Mounted storage lets the OK click go on to download the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Dialog dialog = updateDialog();
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		// The failure toast comes after the progress toasts, so waiting for it means the whole
		// download has already run, including the 100% step checked next.
		waitUntil(() -> ShadowToast.showedToast("下载失败"));
		assertTrue(ShadowToast.showedToast("跟新进度：100%"));
		assertFalse(dialog.isShowing());
		// After OK the dialog is dismissed and view1 becomes visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.view1).getVisibility());
		// the stand-in's file is not signed like the app: deleted, not installed
		File apk = new File(Environment.getExternalStorageDirectory(), "managermanager.apk");
		// The downloaded file is removed and no install activity is started.
		assertFalse(apk.exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void newVersionWithoutStorageToasts() {
		// With storage removed, the toast is shown within the click itself, so no wait is needed
		// before reading it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		updateDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("没有sdcard，请安装上再试", ShadowToast.getTextOfLatestToast());
	}
}
