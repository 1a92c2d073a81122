/*
 * Robolectric tests of the approval tabs: pending applications, contracts awaiting a decision,
 * contract changes, and contract photos with pinch zoom. tabList starts MainActivity on a chosen
 * tab and waits for that tab's list adapter. tapRow clicks a data row past the header and returns
 * the intent it started. Each detail screen is then built from that intent, and its agree or
 * disagree controls are clicked. The results are checked in the shared backend data, read under
 * the Backend.class lock through find and field. The push message each action sends is checked
 * with pushesOf, which fetches the same push list the app asks for.
 */
package com.melvenix.managermanager;

import static com.melvenix.managermanager.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvenix.managermanager.contentview.LookContractPhoto;
import com.melvenix.managermanager.contentview.ManageListActivity;
import com.melvenix.managermanager.contentview.ModifyListActivity;
import com.melvenix.managermanager.contentview.RequestListActivity;
import com.melvenix.managermanager.domain.BusinessBean;
import com.melvenix.managermanager.domain.DetailsOfContract;
import com.melvenix.managermanager.factory.FragmentFactory;
import com.melvenix.managermanager.view.RefreshListView;
import com.melvenix.managermanager.view.ZoomImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

/** Applications, contracts, contract changes and their photos. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	/**
	 * The MainActivity started by the latest tabList call; tapRow reads its started-activity
	 * queue.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshBackend();
		TestSupport.signIn();
	}

	/** Opens MainActivity on the tab of radio button rb (0 = stay) and waits for its list. */
	private ListView tabList(int rb, int listId) {
		// Clearing the fragment cache first makes each call build new fragments, so a second call
		// in the same test reloads the list from the backend.
		FragmentFactory.mFragments.clear(); // as the app does when it leaves MainActivity
		main = Robolectric.setupActivity(MainActivity.class);
		// 0 keeps the tab MainActivity opens on.
		if (rb != 0) {
			((RadioButton) main.findViewById(rb)).setChecked(true);
		}
		// The list view exists before its adapter is set, so both are waited for before the list
		// is used.
		waitUntil(() -> main.findViewById(listId) != null
				&& ((ListView) main.findViewById(listId)).getAdapter() != null);
		ListView list = main.findViewById(listId);
		// Lays out the rows so that TestSupport.texts can read their text.
		shadowOf(list).populateItems();
		return list;
	}

	/** The data rows of a RefreshListView (without its header and footer). */
	private static int rows(ListView list) {
		// For example, an adapter count of 4 with one header and one footer gives 2 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps data row `row` of the tab's list and returns the intent it starts. */
	private Intent tapRow(ListView list, int row) {
		// Positions count the header views, so data row 0 is at position getHeaderViewsCount().
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
		return shadowOf(main).getNextStartedActivity();
	}

	private static JsonObject find(String list, String key, int id) {
		// Takes no lock itself. Callers hold Backend.class, as field and the direct uses in the
		// tests do.
		for (var e : Backend.data().getAsJsonArray(list)) {
			if (e.getAsJsonObject().get(key).getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		// An id that is not in the list fails the test, naming the list and the id.
		throw new AssertionError(list + " " + id);
	}

	private static String field(String list, String key, int id, String field) {
		synchronized (Backend.class) {
			return find(list, key, id).get(field).getAsString();
		}
	}

	/** What FindPushInfoByPhone (the URL MyMessage and GetInfoService ask) returns for phone. */
	private static String pushesOf(String phone) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"https://api.example/nhpush/servlet/FindPushInfoByPhone").openConnection();
		// Sends phone as a form-style POST body and returns the whole reply decoded as UTF-8.
		c.setDoOutput(true);
		c.getOutputStream().write(("phone=" + phone).getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void waitForPush(String phone, String text) {
		// Pushes are sent in the background after an approval or refusal, so the reply is polled
		// until it contains the expected text.
		waitUntil(() -> pushesOf(phone).contains(text));
	}

	/** Clicks OK of the latest my_dialog. */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
	}

	/** Writes reason into the latest dialog_disagree and sends it. */
	private static void refuse(String reason) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.casue)).setText(reason);
		dialog.findViewById(R.id.send_massege).performClick();
	}

	@Test
	public void requestsTabListsTheCitysPendingApplications() {
		// 0 keeps the default tab, whose list c_lv shows the pending applications for the
		// signed-in city.
		ListView list = tabList(0, R.id.c_lv);
		// 北京's two pending applications; the approved one and 上海's are not there
		assertEquals(2, rows(list));
		String shown = TestSupport.texts(list).toString();
		assertTrue(shown, shown.contains("金色家园") && shown.contains("翠湖苑"));
		Intent open = tapRow(list, 1);
		assertEquals(RequestListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, ((BusinessBean) open.getSerializableExtra("BusinessBean")).bus_id);

		// a reply the list cannot read keeps it, and the refresh ends
		synchronized (Backend.class) {
			// A non-numeric acid makes the reply unreadable to the list. The list must then keep
			// its two rows and still end the refresh.
			find("applications", "bus_id", 1).addProperty("acid", "金宝");
		}
		TestSupport.pull(list);
		// Right after the pull the list is in state 2; it must return to state 0 once the failed
		// reply is handled.
		assertEquals(2, ((RefreshListView) list).getmCurrentState());
		waitUntil(() -> ((RefreshListView) list).getmCurrentState() == 0);
		assertEquals(2, rows(list));
	}

	@Test
	public void approvingRefusingAndCallingAnApplicant() throws Exception {
		ListView list = tabList(0, R.id.c_lv);
		// Both intents are taken before any detail screen is opened, while the list still shows
		// both rows.
		Intent first = tapRow(list, 0);
		Intent second = tapRow(list, 1);

		// approve 赵经理 for 金色家园 (house 3)
		Activity a = Robolectric.buildActivity(RequestListActivity.class, first).setup().get();
		a.findViewById(R.id.agree).performClick();
		confirm();
		waitForPush("13900000002", "金宝地产张总@你申请管理金色家园已通过审核");
		assertEquals("1", field("applications", "bus_id", 1, "bus_state"));
		// Approving appends ",phone(name)" for the applicant to the house's pnum and sets
		// bus_state to 1.
		assertEquals(",13900000002(赵经理)", field("houses", "id", 3, "pnum"));
		assertTrue(a.isFinishing());

		// refuse 王经理 with a reason
		Activity r = Robolectric.buildActivity(RequestListActivity.class, second).setup().get();
		r.findViewById(R.id.disagree).performClick();
		refuse("已有管理人");
		waitForPush("13900000001", "你申请管理翠湖苑未通过审核，原因：已有管理人");
		// A refusal with a reason sets bus_state to -1 and shows this toast once it is sent.
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("-1", field("applications", "bus_id", 2, "bus_state"));

		// the call dialog dials the applicant
		Activity c = Robolectric.buildActivity(RequestListActivity.class, second).setup().get();
		c.findViewById(R.id.phone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.call_user).performClick();
		Intent dial = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void contractsTabListsContractsAwaitingReview() {
		ListView list = tabList(R.id.rb_smart, R.id.s_lv);
		// only 张总's contract pending review, found over https at the agent server
		assertEquals(1, rows(list));
		assertTrue(TestSupport.texts(list).contains("阳光花园"));
		Intent open = tapRow(list, 0);
		assertEquals(ManageListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, ((DetailsOfContract) open.getSerializableExtra("DetailsOfContract")).con_id);
	}

	@Test
	public void reviewingAContract() throws Exception {
		Intent open = tapRow(tabList(R.id.rb_smart, R.id.s_lv), 0);
		Activity m = Robolectric.buildActivity(ManageListActivity.class, open).setup().get();
		assertEquals("R2024001", ((TextView) m.findViewById(R.id.receipt_number)).getText().toString());
		assertEquals("2024-03-05", ((TextView) m.findViewById(R.id.sign_time)).getText().toString());
		String clients = TestSupport.texts(m.findViewById(R.id.customer_message)).toString();
		assertTrue(clients, clients.contains("客户1") && clients.contains("陈先生")
				&& clients.contains("客户2") && clients.contains("陈太太"));

		// disagreeing needs a reason
		m.findViewById(R.id.disagree).performClick();
		// An empty reason is refused locally with a toast, and the screen stays open.
		refuse("");
		assertEquals("请输入未通过原因", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		refuse("面积不符");
		waitForPush("13900000001", "金宝地产张总@阳光花园合同申请不通过，原因：面积不符");
		// The pushed reason must be the plain text, not the text wrapped in quotes.
		assertFalse(pushesOf("13900000001").contains("原因：\""));
		assertEquals("1", field("contracts", "con_id", 1, "paystate"));

		// agreeing
		Activity m2 = Robolectric.buildActivity(ManageListActivity.class, open).setup().get();
		m2.findViewById(R.id.agree).performClick();
		confirm();
		waitForPush("13900000001", "金宝地产张总@阳光花园合同申请成功");
		assertEquals("2", field("contracts", "con_id", 1, "paystate"));
		// Agreeing sets paystate to 2 and writes a record beginning with the success text.
		assertTrue(field("contracts", "con_id", 1, "record").startsWith("上数成功: "));
		// the contract has left the tab's list
		ListView list = tabList(R.id.rb_smart, R.id.s_lv);
		assertEquals(0, rows(list));
	}

	@Test
	public void changesTabAndReviewingAChange() throws Exception {
		ListView list = tabList(R.id.rb_manager, R.id.modify_lv);
		assertEquals(1, rows(list));
		assertTrue(TestSupport.texts(list).contains("金色家园"));
		Intent open = tapRow(list, 0);
		assertEquals(ModifyListActivity.class.getName(), open.getComponent().getClassName());

		// Agreeing to the change sets paystate to 1. The refusal further down, on a new screen
		// built from the same intent, sets it to 2.
		Activity m = Robolectric.buildActivity(ModifyListActivity.class, open).setup().get();
		assertEquals("2024-04-12", ((TextView) m.findViewById(R.id.c_sign_time)).getText().toString());
		m.findViewById(R.id.c_agree).performClick();
		confirm();
		waitForPush("13900000002", "金宝地产张总@金色家园合同申请修改通过");
		assertEquals("1", field("contracts", "con_id", 2, "paystate"));

		Activity r = Robolectric.buildActivity(ModifyListActivity.class, open).setup().get();
		r.findViewById(R.id.c_disagree).performClick();
		refuse("价格有误");
		waitForPush("13900000002", "金宝地产张总@金色家园合同申请修改不通过，原因：价格有误");
		assertEquals("2", field("contracts", "con_id", 2, "paystate"));
	}

	@Test
	public void contractPhotosShowAndZoom() {
		Intent open = tapRow(tabList(R.id.rb_smart, R.id.s_lv), 0);
		Activity m = Robolectric.buildActivity(ManageListActivity.class, open).setup().get();
		m.findViewById(R.id.look_photo).performClick();
		Intent photos = shadowOf(m).getNextStartedActivity();
		assertEquals("R2024001", photos.getStringExtra("receipt_number"));
		Activity p = Robolectric.buildActivity(LookContractPhoto.class, photos).setup().get();
		GridView grid = p.findViewById(R.id.take_photo_gView);
		waitUntil(() -> grid.getAdapter() != null);
		shadowOf(grid).populateItems();
		// Two photos are listed for the contract's receipt number.
		assertEquals(2, grid.getChildCount());

		// Tapping the second photo hides the grid's container and loads the photo into the zoom
		// view.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals(View.GONE, p.findViewById(R.id.rl_show_photo2).getVisibility());
		ZoomImageView image = p.findViewById(R.id.imageView);
		waitUntil(() -> image.getDrawable() != null);
		// spread two fingers apart
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
		// The second finger's pointer index 1 is shifted into the action, as ACTION_POINTER_DOWN
		// requires.
		image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 60));
		image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 20, 80));
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		assertTrue("scale " + values[Matrix.MSCALE_X], values[Matrix.MSCALE_X] > 1);

		// Cancel hides the enlarged photo and shows the grid again.
		p.findViewById(R.id.photo_cancel).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.rl_show_photo2).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.show_imageView).getVisibility());
	}

	/** Two fingers on the diagonal at a and b. */
	private static MotionEvent touch(long t, int action, float a, float b) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[] at = { a, b };
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[i];
			coords[i].y = at[i];
		}
		// Two pointers, with the remaining arguments (meta and button state, precision 1 on each
		// axis, device, edge flags, source and flags) left at zero or default values.
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
