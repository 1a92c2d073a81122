/*
 * Shows one management application, passed as the Serializable extra "BusinessBean": the
 * applicant's name and phone, a WebView page for the property, and call, approve and refuse
 * buttons. Approving posts state "1" to UpdateStateById and, at the same time, starts a chain:
 * FindHouseById, then parseDate, then UpdateHouseById with the applicant appended to pnum, then a
 * push to the applicant. Refusing posts state "-1" and, on success, pushes the reason. Every push
 * goes from this_user_id to push_user_id through urlpush. Both of these ids are set before any
 * button can fire. The activity finishes right after sending, so the callbacks run after finish.
 */
package com.melvenix.managermanager.contentview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.asa.pushpush.utils.PushUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.domain.AllHouse;
import com.melvenix.managermanager.domain.BusinessBean;
import com.melvenix.managermanager.utils.DialogSizeUtli;
import com.melvenix.managermanager.utils.PrefUtils;

public class RequestListActivity extends Activity implements View.OnClickListener {

	Button agreebtn;
	Button disagreebtn;
	RelativeLayout request_returnbtn;
	Button phonebtn;
	TextView request_nametv;
	TextView request_phonetv;
	private BusinessBean bb;
	private WebView mWebView;
	private ProgressBar pbProgress;
	/**
	 * The applicant's phone, copied from bb.man_phone in init. It is the recipient of every push.
	 */
	private String push_user_id = "";
	/**
	 * This user's stored "phone" preference. It is the sender id in every push.
	 */
	private String this_user_id = "";
	/**
	 * The push endpoint, shared by the approval push and the refusal push.
	 */
	private String urlpush = "https://app.estate-service.example/nhpush/servlet/AddServlet";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_list);
		// Read before init, so it is already set when the listeners registered there can fire.
		this_user_id = PrefUtils.getString(this, "phone", "");
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// The extra is required. If it is absent, bb is null and the next line throws
		// NullPointerException.
		bb = (BusinessBean) getIntent().getSerializableExtra("BusinessBean");
		push_user_id = bb.man_phone;
		request_nametv = (TextView) findViewById(R.id.request_name);
		request_phonetv = (TextView) findViewById(R.id.request_phone);
		request_nametv.setText("申请人：" + bb.man_name);
		request_phonetv.setText("申请人电话：" + bb.man_phone);

		agreebtn = (Button) findViewById(R.id.agree);
		disagreebtn = (Button) findViewById(R.id.disagree);
		request_returnbtn = (RelativeLayout) findViewById(R.id.request_return);
		phonebtn = (Button) findViewById(R.id.phone);
		mWebView = (WebView) findViewById(R.id.wv_web);
		pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
		agreebtn.setOnClickListener(this);
		disagreebtn.setOnClickListener(this);
		request_returnbtn.setOnClickListener(this);
		phonebtn.setOnClickListener(this);
		String city = bb.pro_city;
		// Example: pro_name "P", pro_city "C" and acid 7 give
		// ...FindPageDataToPhone2?housename=P&city=C&acid=7, the names percent-encoded.
		String url = "https://app.estate-service.example/newHouse/servlet/FindPageDataToPhone2?housename="
				+ Uri.encode(bb.pro_name)
				+ "&city="
				+ Uri.encode(city)
				+ "&acid="
				+ bb.acid;

		WebSettings settings = mWebView.getSettings();
		// JavaScript is enabled for the loaded page. The SuppressLint annotation on init silences
		// the lint warning for this call.
		settings.setJavaScriptEnabled(true);
		// 适应尺寸
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);

		// 在当前WebView中打开链接，不跳转外部浏览器
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true keeps all navigation inside the
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.request_return:
			finish();
			break;
		case R.id.phone:
			// The dialog shows the applicant's name and phone. The call row only prepares a dial
			// and then dismisses the dialog.
			final Dialog callDialog = new Dialog(this, R.style.MyDialog2);
			final View dialogView = View.inflate(this, R.layout.my_dialog2,
					null);

			LinearLayout call_user = (LinearLayout) dialogView
					.findViewById(R.id.call_user);
			TextView man_name = (TextView) dialogView
					.findViewById(R.id.username_dialog);
			TextView man_phone = (TextView) dialogView
					.findViewById(R.id.phone_dialog);
			TextView companyTv = (TextView) dialogView
					.findViewById(R.id.company_dialog);
			Button cancal = (Button) dialogView
					.findViewById(R.id.cancal_dialog_btn);
			callDialog.setContentView(dialogView);
			man_name.setText(bb.man_name);
			man_phone.setText(bb.man_phone);

			cancal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					callDialog.dismiss();
				}
			});

			call_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent_call = new Intent();
					// ACTION_DIAL opens the dialer with the number filled in, and the user still
					// places the call. For example, man_phone "139" gives the Uri "tel:139".
					intent_call.setAction(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + bb.man_phone);
					intent_call.setData(data);
					startActivity(intent_call);
					callDialog.dismiss();
				}
			});

			callDialog.show();
			DialogSizeUtli.dialogSize(callDialog, 0.8, "width");
			DialogSizeUtli.dialogLocation(callDialog, Gravity.BOTTOM, 0, 40);
			break;
		// 点击同意之后，更新申请状态，并把申请人加入该楼盘的管理人
		case R.id.agree:
			
			final Dialog agreeDialog = new Dialog(this, R.style.MyDialog2);
			agreeDialog.setContentView(R.layout.my_dialog);
			((TextView) agreeDialog.findViewById(R.id.message))
					.setText("确定同意" + bb.man_name + "(" + bb.man_phone
							+ ")申请" + bb.pro_name + "该项目吗？");
			agreeDialog.findViewById(R.id.dialog_button_ok)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Approval passes an empty reason. The reason is read only on the "-1"
							// path, so it has no effect here.
							getDateFromServer(bb.bus_id, "1", "");
							// The state update and the property fetch start side by side. Neither
							// waits for the other, so they can finish in either order.
							getDateFromServer1();
							// finish is called at once. The callbacks still run later and use
							// RequestListActivity.this for their toasts and pushes.
							finish();
						}
					});
			agreeDialog.findViewById(R.id.dialog_button_cancel)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							agreeDialog.dismiss();

						}
					});
			agreeDialog.show();
			DialogSizeUtli.dialogSize(agreeDialog, 0.8, "width");

			break;
		case R.id.disagree:
			final Dialog dialog = new Dialog(this, R.style.MyDialog2);
			View view = View.inflate(this, R.layout.dialog_disagree, null);
			final EditText casueet = (EditText) view.findViewById(R.id.casue);
			Button send_massegebtn = (Button) view
					.findViewById(R.id.send_massege);
			Button escbtn = (Button) view.findViewById(R.id.esc);
			dialog.setContentView(view);
			DialogSizeUtli.dialogSize(dialog, 0.8, "width");
			escbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					dialog.dismiss();
				}
			});
			send_massegebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The trimmed reason is sent even when empty; the push then ends with an empty
					// reason.
					getDateFromServer(bb.bus_id, "-1", casueet.getText()
							.toString().trim());
					finish();
					dialog.dismiss();

				}
			});
			dialog.show();
			break;

		default:
			break;
		}

	}

	/**
	 * Posts the application id and its new state ("1" approve, "-1" refuse). The casueet reason is
	 * not sent here; it is used only in the refusal push after a successful reply, which also
	 * toasts 发送成功. A failure is toasted, and no push is sent.
	 */
	private void getDateFromServer(int id, final String state,
			final String casueet) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id + "");
		params.addBodyParameter("state", state);
		utils.send(
				HttpRequest.HttpMethod.POST,
				"https://app.estate-service.example/newHouse/servlet/UpdateStateById",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						Toast.makeText(RequestListActivity.this, "网络异常！！", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 当state==-1是，说明审核未通过，向提交人发推送，说明审核未通过
						if (state.equals("-1")) {
							Toast.makeText(RequestListActivity.this, "发送成功", Toast.LENGTH_LONG).show();
							// The message is company + username + "@" + text. For example, company
							// "A" and username "B" give "AB@" followed by the refusal text and the
							// reason.
							PushUtils
									.pushInfom(
											RequestListActivity.this,
											urlpush,
											push_user_id,
											this_user_id,
											PrefUtils.getString(RequestListActivity.this, "company", "")
													+ PrefUtils.getString(RequestListActivity.this, "username", "")
													+ "@" + "你申请管理" + bb.pro_name + "未通过审核，原因："
													+ casueet);
						}

					}
				});
	}

	/**
	 * Fetches the property by pro_id and acid, and hands the reply to parseDate. On failure it
	 * toasts a network error and the chain stops there, so UpdateHouseById is never called.
	 */
	private void getDateFromServer1() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", bb.pro_id + "");
		params.addBodyParameter("acid", bb.acid + "");
		utils.send(HttpRequest.HttpMethod.POST,
				"https://app.estate-service.example/newHouse/servlet/FindHouseById",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						Toast.makeText(RequestListActivity.this, "网络异常！！", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						parseDate(arg0.result);

					}
				});
	}

	protected void parseDate(String result) {
		Gson gson = new Gson();
		AllHouse h = gson.fromJson(result, AllHouse.class);
		// The applicant is appended to the property's pnum list. For example, pnum "138(A)" with
		// man_phone "139" and man_name "B" gives "138(A),139(B)".
		getDateFromServer2(h.id, h.pnum + "," + bb.man_phone + "(" + bb.man_name + ")");

	}

	/**
	 * Posts id, the new pnum and acid. Success toasts that the applicant now manages the project
	 * and pushes the approval. Failure only prints the stack trace, with no toast and no push.
	 */
	private void getDateFromServer2(int id, String pnum) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id + "");
		params.addBodyParameter("pnum", pnum);
		params.addBodyParameter("acid", bb.acid + "");
		utils.send(HttpRequest.HttpMethod.POST,
				"https://app.estate-service.example/newHouse/servlet/UpdateHouseById",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Toast.makeText(
								RequestListActivity.this,
								bb.man_name + "已成功管理" + bb.pro_name + "，可在楼盘管理界面查看详情",
								Toast.LENGTH_LONG).show();
						// Built the same way as the refusal push, but with no reason appended.
						PushUtils
								.pushInfom(
										RequestListActivity.this,
										urlpush,
										push_user_id,
										this_user_id,
										PrefUtils.getString(RequestListActivity.this, "company", "")
												+ PrefUtils.getString(RequestListActivity.this, "username", "")
												+ "@" + "你申请管理" + bb.pro_name + "已通过审核");

					}
				});

	}

}
