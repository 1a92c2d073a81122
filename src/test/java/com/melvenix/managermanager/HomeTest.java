/*
 * Robolectric tests that drive the home list, the city and agency pickers, pull-to-refresh, the
 * house detail screen, editing a house's residents and picking a manager, all against a local
 * backend. Each test starts from fresh backend data and a signed-in user. It waits for
 * asynchronous loads to appear in the views. Results are checked on screen, in started intents and
 * toasts, or directly in the backend data while holding the lock on the Backend class.
 */
package com.melvenix.managermanager;

import static com.melvenix.managermanager.TestSupport.texts;
import static com.melvenix.managermanager.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.melvenix.managermanager.contentview.HomeListActivity;
import com.melvenix.managermanager.contentview.Revise;
import com.melvenix.managermanager.contentview.SaleaMan;
import com.melvenix.managermanager.utils.PrefUtils;
import com.melvenix.managermanager.view.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** Home list, switching and refreshing, house detail, residents, picking a person. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Application context, used for preferences and for building intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Fresh data first, so edits made by one test do not reach another.
		TestSupport.freshBackend();
		TestSupport.signIn();
	}

	/** Each shown data row of the list as its texts joined by spaces. */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Only rows that are currently laid out are read; child i sits at adapter position
		// first-visible plus i.
		for (int i = 0; i < lv.getChildCount(); i++) {
			int p = lv.getFirstVisiblePosition() + i;
			// Skips header and footer rows, so the result holds data rows only.
			if (p >= lv.getHeaderViewsCount() && p < lv.getCount() - lv.getFooterViewsCount()) {
				out.add(String.join(" ", texts(lv.getChildAt(i))));
			}
		}
		return out;
	}

	private static void expectRows(ListView lv, String... expected) {
		try {
			// Polls until the visible rows match exactly, in order.
			waitUntil(() -> rows(lv).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			// On timeout this fails with a readable comparison of expected and actual rows. The
			// original error is rethrown only if the rows happen to match by then.
			assertEquals(Arrays.asList(expected), rows(lv));
			throw e;
		}
	}

	/** Taps the row at the adapter position (headers counted). */
	private static void tap(ListView lv, int position) {
		// Waits until the row at that position has been laid out.
		waitUntil(() -> lv.getChildCount() > position - lv.getFirstVisiblePosition());
		// The position is passed as it is, so for RefreshListView position 1 is the first house,
		// which the app's listener receives as 0.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position,
				lv.getItemIdAtPosition(position));
		// Runs work posted by the click, such as starting an activity or showing a dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView dialogList(int id) {
		// Looks inside the most recently shown dialog.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
	}

	private MainActivity home() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The default city and agency show these two houses.
		expectRows((RefreshListView) main.findViewById(R.id.b_lv), "阳光花园 1.5% 45000/m² 朝阳区",
				"金色家园 1% 38000/m² 丰台区");
		return main;
	}

	/** The detail screen of house 1 as the home list opens it. */
	private HomeListActivity house1() {
		// The detail screen reads the agency id from preferences, so 1 is stored here.
		PrefUtils.setInt(app, "acid", 1);
		Intent intent = new Intent(app, HomeListActivity.class).putExtra("id", "1").putExtra("city", "北京")
				.putExtra("housename", "阳光花园").putExtra("detailurl", "/detail/1.html");
		HomeListActivity detail = Robolectric.buildActivity(HomeListActivity.class, intent).setup().get();
		// The ll container becomes visible once the detail data has loaded.
		waitUntil(() -> detail.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void homeListsTheDefaultCityAndAgencyHouses() {
		MainActivity main = home();
		// The defaults shown before any choice is made.
		assertEquals("北京", ((TextView) main.findViewById(R.id.city_tv)).getText().toString());
		assertEquals("金宝地产", ((TextView) main.findViewById(R.id.acid)).getText().toString());
	}

	@Test
	public void switchingCityAndAgencyReloadsAndPullRefreshes() {
		MainActivity main = home();
		RefreshListView lv = (RefreshListView) main.findViewById(R.id.b_lv);
		main.findViewById(R.id.city_tv).performClick();
		// Row 1 of the city dialog is 上海, which is stored as citychoose 2.
		tap(dialogList(R.id.dialogn_list), 1);
		expectRows(lv, "浦江名邸 1.8% 61000/m² 浦东新区");
		assertEquals("上海", ((TextView) main.findViewById(R.id.city_tv)).getText().toString());
		assertEquals(2, PrefUtils.getInt(app, "citychoose", 0));

		main.findViewById(R.id.acid).performClick();
		// Likewise, row 1 of the agency dialog stores acid 2.
		tap(dialogList(R.id.dialogn_list), 1);
		expectRows(lv, "静安华府 2.5% 88000/m² 静安区");
		assertEquals("安家置业", ((TextView) main.findViewById(R.id.acid)).getText().toString());
		assertEquals(2, PrefUtils.getInt(app, "acid", 0));

		// pulled down far enough and let go: refreshing, then the changed price shows
		synchronized (Backend.class) {
			// Changed while holding the Backend class lock, the same lock pnum uses. The house at
			// index 4 is the one whose new price the refreshed row should show.
			Backend.data().getAsJsonArray("houses").get(4).getAsJsonObject().addProperty("price", 90000);
		}
		TestSupport.pull(lv);
		// Refreshing (2) right after the pull, before the reload returns.
		assertEquals(2, lv.getmCurrentState());
		expectRows(lv, "静安华府 2.5% 90000/m² 静安区");
		// Back to the pull state (0) once onRefreshComplete has run.
		assertEquals(0, lv.getmCurrentState());

		// a refresh that fails hides the progress bar and says so
		TestSupport.breakBackend("houses");
		TestSupport.pull(lv);
		// The progress bar shows during the failing reload and is gone after the error toast.
		assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());
		waitUntil(() -> "网络异常！！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
		assertEquals(0, lv.getmCurrentState());

		// at the end of the list: no next page
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("没有下一页了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void houseDetailShowsThePageAndDialsAResident() throws Exception {
		MainActivity main = home();
		RefreshListView lv = (RefreshListView) main.findViewById(R.id.b_lv);
		// Position 1 counts the header, so this opens the first house.
		tap(lv, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("id"));
		assertEquals("北京", intent.getStringExtra("city"));
		assertEquals("阳光花园", intent.getStringExtra("housename"));
		assertEquals("/detail/1.html", intent.getStringExtra("detailurl"));
		// Built from the started intent, the same way the list launches it.
		HomeListActivity detail = Robolectric.buildActivity(HomeListActivity.class, intent).setup().get();

		String url = shadowOf((WebView) detail.findViewById(R.id.wv_web)).getLastLoadedUrl();
		// The page URL carries the house name and city URL-encoded, plus acid 1.
		assertEquals("https://app.example/newHouse/servlet/FindPageDataToPhone2?housename="
				+ "%E9%98%B3%E5%85%89%E8%8A%B1%E5%9B%AD&city=%E5%8C%97%E4%BA%AC&acid=1", url);
		// the backend serves that page
		HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
		// Fetching the URL directly checks that the backend answers it.
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>阳光花园</h1>"));
		}

		// pnum ",13900000001(王经理)": one resident, dialled with the shown number
		waitUntil(() -> detail.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.phone).performClick();
		ListView calls = dialogList(R.id.dialog_list);
		// One row for each resident in pnum, showing the name and then the number.
		expectRows(calls, "王经理 13900000001");
		tap(calls, 0);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		// 金色家园 has no residents
		tap(lv, 2);
		// Position 2 is the second house, which has no residents, so its phone button only shows a
		// toast.
		HomeListActivity none = Robolectric.buildActivity(HomeListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitUntil(() -> none.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		none.findViewById(R.id.phone).performClick();
		assertEquals("该楼盘暂无驻场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reviseDeletesAddsAndSavesResidents() {
		HomeListActivity detail = house1();
		detail.findViewById(R.id.revise).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		// The editor is built from the intent the detail screen started.
		Revise revise = Robolectric.buildActivity(Revise.class, edit).setup().get();
		ListView lv = (ListView) revise.findViewById(R.id.revise_lv);
		expectRows(lv, "王经理 13900000001");

		revise.findViewById(R.id.delete).performClick();
		// The delete button reveals a delete button on each row.
		waitUntil(() -> lv.getChildAt(0).findViewById(R.id.delete_item).getVisibility() == View.VISIBLE);
		lv.getChildAt(0).findViewById(R.id.delete_item).performClick();
		// Deleting asks for confirmation first.
		confirm();
		expectRows(lv);
		// compelete leaves delete mode before a resident is added.
		revise.findViewById(R.id.compelete).performClick();

		revise.findViewById(R.id.add).performClick();
		Intent pick = shadowOf(revise).getNextStartedActivity();
		assertEquals(SaleaMan.class.getName(), pick.getComponent().getClassName());
		SaleaMan man = Robolectric.buildActivity(SaleaMan.class, pick).setup().get();
		ListView found = search(man, "赵");
		tap(found, 0);
		// Passes the picker's result back to the editor, as happens when the picker returns.
		shadowOf(revise).receiveResult(pick, shadowOf(man).getResultCode(), shadowOf(man).getResultIntent());
		// The added resident is marked 新 until saved.
		expectRows(lv, "赵经理 13900000002 新");

		revise.findViewById(R.id.sure).performClick();
		confirm();
		// House 0 in the backend now holds only the added resident, in the ",phone(name)" form.
		waitUntil(() -> ",13900000002(赵经理)".equals(pnum(0)));
		waitUntil(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(revise.isFinishing());

		// a save that fails is told
		TestSupport.breakBackend("houses");
		// A new editor built from the same intent, saving against a broken backend.
		Revise again = Robolectric.buildActivity(Revise.class, edit).setup().get();
		again.findViewById(R.id.sure).performClick();
		confirm();
		waitUntil(() -> "保存失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingReviseAsksFirstAndSavesNothing() {
		HomeListActivity detail = house1();
		detail.findViewById(R.id.revise).performClick();
		Revise revise = Robolectric.buildActivity(Revise.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		revise.findViewById(R.id.revise_return).performClick();
		// The return button asks for confirmation before leaving.
		assertEquals("你确定要退出吗？", texts(ShadowDialog.getLatestDialog().findViewById(R.id.message)).get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
		assertFalse(revise.isFinishing());
		// The Back key asks again with slightly different wording; confirming finishes without
		// saving.
		revise.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("你确定退出吗？", texts(ShadowDialog.getLatestDialog().findViewById(R.id.message)).get(0));
		confirm();
		assertTrue(revise.isFinishing());
		// The backend still has the original resident.
		assertEquals(",13900000001(王经理)", pnum(0));
	}

	/** Searches until the city's people have arrived and the keyword finds someone. */
	private static ListView search(SaleaMan man, String keyword) {
		ListView lv = (ListView) man.findViewById(R.id.lv_search);
		((EditText) man.findViewById(R.id.et_search)).setText(keyword);
		// The city's managers load asynchronously, so the search is clicked again and again until
		// it finds someone.
		waitUntil(() -> {
			man.findViewById(R.id.search_name).performClick();
			return lv.getAdapter().getCount() > 0;
		});
		// Clears toasts from searches run before the list arrived, so callers see only later ones.
		ShadowToast.reset();
		return lv;
	}

	@Test
	public void saleaManFindsTheCityManagersByNameOrPhone() {
		SaleaMan man = Robolectric.buildActivity(SaleaMan.class,
				new Intent(app, SaleaMan.class)).setup().get();
		// Searching by a full phone number.
		ListView lv = search(man, "13900000001");
		expectRows(lv, "王经理 13900000001");
		EditText et = (EditText) man.findViewById(R.id.et_search);
		et.setText("");
		man.findViewById(R.id.search_name).performClick();
		// An empty keyword shows a prompt and empties the list.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		expectRows(lv);
		// the general manager of 北京 is not a 业务经理
		et.setText("张总");
		man.findViewById(R.id.search_name).performClick();
		expectRows(lv);
		assertEquals("没有该驻场，请先注册驻场账号，如果是驻场经理，请其用驻场经理app手动提交申请",
				ShadowToast.getTextOfLatestToast());
		// This message is shown with the long duration.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		et.setText("经理");
		man.findViewById(R.id.search_name).performClick();
		expectRows(lv, "王经理 13900000001", "赵经理 13900000002");
		// This list has no header, so position 1 is the second row.
		tap(lv, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(man).getResultCode());
		// The result is "phone(name)", the same form the editor stores after a comma.
		assertEquals("13900000002(赵经理)", shadowOf(man).getResultIntent().getStringExtra("result"));
		// The time extra is formatted as yyyy-MM-dd HH:mm.
		assertTrue(shadowOf(man).getResultIntent().getStringExtra("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(man.isFinishing());
	}

	private static String pnum(int house) {
		// Read under the same lock as the price edit, so the value is consistent.
		synchronized (Backend.class) {
			JsonObject h = Backend.data().getAsJsonArray("houses").get(house).getAsJsonObject();
			return h.get("pnum").getAsString();
		}
	}
}
