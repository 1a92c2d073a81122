/*
 * Shows one contract-change request and lets the user approve or reject it. The contract arrives
 * as a serialized `DetailsOfContract` intent extra, and its `json` field is parsed into the
 * customer list. The detail fields fill the text views, and the customer list feeds
 * `ClientAdapter`. Four click paths are handled: viewing the contract photo, calling the
 * requester, rejecting with a typed reason, and approving after a confirm dialog. Approve and
 * reject both go through `getDateFromServer`. It posts the new state, and on success it sends a
 * push message to the requester and closes the screen.
 */
package com.melvenix.managermanager.contentview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.domain.ClientSubmit;
import com.melvenix.managermanager.domain.DetailsOfContract;
import com.melvenix.managermanager.domain.InfoList;
import com.melvenix.managermanager.utils.DialogSizeUtli;
import com.melvenix.managermanager.utils.PrefUtils;
import com.melvenix.managermanager.view.UnMoveListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ModifyListActivity extends Activity implements OnClickListener {

	RelativeLayout manage_returnbtn;
	UnMoveListView c_customer_message;
	/**
	 * The adapter is created before `csList` exists. It reads `csList` only when the list view
	 * asks for rows, so `csList` must be set before `init()` attaches the adapter.
	 */
	ClientAdapter clientAdapter = new ClientAdapter();
	Button agreebtn, disagreebtn, phonebtn;
	TextView transaction, transaction_money, group_money, area, room_number,
			house_type, pay, subscripbe_time, sign_time, commission, cash_prize1,
			commission2, cash_prize2, receipt_number, source;
	private ArrayList<ClientSubmit> csList;
	private DetailsOfContract doc;

	EditText casueet;
	/**
	 * Push recipient; it stays empty until a successful state update sets it to the requester's
	 * number.
	 */
	private String push_user_id = "";
	/**
	 * Push sender id: the logged-in user's phone saved in preferences, or an empty string if none
	 * is stored.
	 */
	private String this_user_id = "";
	private String urlpush = "https://api.example/nhpush/servlet/AddServlet";
	private TextView look_photo1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_list);
		this_user_id = PrefUtils.getString(this, "phone", "");

		// The caller must put the contract under this exact key. `ModifyView` does this with
		// `Bundle.putSerializable`.
		doc = (DetailsOfContract) getIntent().getSerializableExtra(
				"DetailsOfContract");
		// 客户集合数据
		Gson gson = new Gson();
		// `doc.json` is a nested JSON string that is parsed again here. Only its `csList` is used,
		// one entry per customer shown.
		InfoList il = gson.fromJson(doc.json, InfoList.class);
		csList = il.csList;
		// Runs after `csList` is assigned, because attaching the adapter inside `init()` makes the
		// list read `csList.size()`.
		init();

	}

	private void init() {
		agreebtn = (Button) findViewById(R.id.c_agree);
		disagreebtn = (Button) findViewById(R.id.c_disagree);
		phonebtn = (Button) findViewById(R.id.c_phone);
		manage_returnbtn = (RelativeLayout) findViewById(R.id.c_manage_return);
		c_customer_message = (UnMoveListView) findViewById(R.id.c_customer_message);

		source = (TextView) findViewById(R.id.c_source);
		look_photo1 = (TextView) findViewById(R.id.look_photo1);
		receipt_number = (TextView) findViewById(R.id.c_receipt_number);
		transaction_money = (TextView) findViewById(R.id.c_transaction_money);
		group_money = (TextView) findViewById(R.id.c_group_money);
		area = (TextView) findViewById(R.id.c_area);
		room_number = (TextView) findViewById(R.id.c_room_number);
		house_type = (TextView) findViewById(R.id.c_house_type);
		pay = (TextView) findViewById(R.id.c_pay);
		subscripbe_time = (TextView) findViewById(R.id.c_subscripbe_time);
		sign_time = (TextView) findViewById(R.id.c_sign_time);
		commission = (TextView) findViewById(R.id.c_commission);
		cash_prize1 = (TextView) findViewById(R.id.c_cash_prize1);
		commission2 = (TextView) findViewById(R.id.c_commission2);
		cash_prize2 = (TextView) findViewById(R.id.c_cash_prize2);
		// 给页面赋值
		source.setText(doc.clientfrom);
		receipt_number.setText(doc.receipt);
		transaction_money.setText(doc.totalprice);
		group_money.setText(doc.serverprice);
		area.setText(doc.AREA);
		room_number.setText(doc.address);
		house_type.setText(doc.TYPE);
		pay.setText(doc.paytype);
		subscripbe_time.setText(doc.suretime);
		sign_time.setText(doc.paytime);
		commission.setText(doc.moneytomanager);
		cash_prize1.setText(doc.cash_prize1);
		commission2.setText(doc.commission2);
		cash_prize2.setText(doc.cash_prize2);

		// One row per `ClientSubmit` in `csList`.
		c_customer_message.setAdapter(clientAdapter);
		agreebtn.setOnClickListener(this);
		disagreebtn.setOnClickListener(this);
		phonebtn.setOnClickListener(this);
		look_photo1.setOnClickListener(this);
		manage_returnbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 查看合同照片点击事件
		case R.id.look_photo1:
			Intent intent = new Intent(this, LookContractPhoto.class);
			// `LookContractPhoto` receives only the receipt number, under the key
			// `receipt_number`.
			intent.putExtra("receipt_number", doc.receipt);
			startActivity(intent);
			break;
		// 修改不同意
		case R.id.c_disagree:
			final Dialog dialog = new Dialog(this, R.style.MyDialog2);
			View view = View.inflate(this, R.layout.dialog_disagree, null);
			// Kept in a field rather than a local. The success callback in `getDateFromServer`
			// reads the reason text later to build the rejection push.
			casueet = (EditText) view.findViewById(R.id.casue);
			Button send_massegebtn = (Button) view
					.findViewById(R.id.send_massege);
			Button escbtn = (Button) view.findViewById(R.id.esc);
			dialog.setContentView(view);
			dialog.show();
			DialogSizeUtli.dialogSize(dialog, 0.8, "width");
			// 取消事件
			escbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// 发送
			send_massegebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty reason shows a toast and leaves the dialog open, so no request is
					// sent.
					if (TextUtils.isEmpty(casueet.getText().toString())) {
						Toast.makeText(ModifyListActivity.this, "请输入未通过原因",
								Toast.LENGTH_SHORT).show();
					} else {
						// State "2" marks the change as rejected. The record is the fixed prefix,
						// then the `getTime()` timestamp, a space and the stored username, e.g.
						// "合同修改失败: 2000-01-01 08:30:00 Li".
						getDateFromServer(
								"https://api.example/newHouse/servlet/UpdateState1ById",
								doc.con_id,
								doc.order_id,
								"2",
								"合同修改失败: " + getTime() + " "
										+ PrefUtils.getString(ModifyListActivity.this, "username", ""));
						// The dialog closes as soon as the request is queued. The activity itself
						// closes only in the success callback, so after a failure the user stays
						// on this screen.
						dialog.dismiss();
					}
				}
			});
			break;
		// 联系电话点击事件
		case R.id.c_phone:
			final Dialog dialog2 = new Dialog(this, R.style.MyDialog2);
			View view2 = View.inflate(this, R.layout.my_dialog2, null);
			LinearLayout call_user = (LinearLayout) view2
					.findViewById(R.id.call_user);
			TextView man_name = (TextView) view2
					.findViewById(R.id.username_dialog);
			TextView man_phone = (TextView) view2
					.findViewById(R.id.phone_dialog);
			Button cancal = (Button) view2.findViewById(R.id.cancal_dialog_btn);
			dialog2.setContentView(view2);
			man_name.setText(doc.zhuchangname);
			man_phone.setText(doc.zhuchangnumber);

			cancal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			});
			call_user.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent_call = new Intent();
					intent_call.setAction("android.intent.action.DIAL");
					// `ACTION_DIAL` with a `tel:` URI opens the dialer with the requester's number
					// filled in. It does not place the call.
					Uri data = Uri.parse("tel:" + doc.zhuchangnumber);
					intent_call.setData(data);
					startActivity(intent_call);
					dialog2.dismiss();
				}
			});
			dialog2.show();
			DialogSizeUtli.dialogSize(dialog2, 0.8, "width");
			DialogSizeUtli.dialogLocation(dialog2, Gravity.BOTTOM, 0, 40);
			break;
		// 修改合同同意事件
		case R.id.c_agree:
			final Dialog dialog0 = new Dialog(this, R.style.MyDialog2);
			dialog0.setContentView(R.layout.my_dialog);
			TextView tips_tv = (TextView) dialog0.findViewById(R.id.message);
			tips_tv.setText("确定同意" + doc.zhuchangname + "(" + doc.zhuchangnumber
					+ ")申请修改这份合同吗？");
			dialog0.findViewById(R.id.dialog_button_cancel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog0.dismiss();
						}
					});
			dialog0.findViewById(R.id.dialog_button_ok).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// State "1" marks the change as approved, with the same record format
							// as rejection but the approval prefix.
							getDateFromServer(
									"https://api.example/newHouse/servlet/UpdateState1ById",
									doc.con_id,
									doc.order_id,
									"1",
									"合同修改通过: " + getTime() + 
											" " + PrefUtils.getString(
											ModifyListActivity.this, "username", ""));
							// The screen closes right away without waiting for the reply. The
							// toast and push from the callback still run once the request returns.
							finish();
						}
					});
			dialog0.show();
			DialogSizeUtli.dialogSize(dialog0, 0.8, "width");
			break;
		}
	}

	// 获取当前时间
	public String getTime() {
		// A new formatter is made on each call and uses the device's default time zone. The result
		// is always 19 characters in the pattern shown.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String date = simpleDateFormat.format(curDate);
		return date;
	}

	/**
	 * 客户集合数据
	 */
	public class ClientAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// The number of rows equals the customer count from `doc.json`.
			return csList.size();
		}

		@Override
		public Object getItem(int position) {

			return csList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View clientMessage, ViewGroup parent) {
			// A new row view is inflated on every call and `clientMessage` is never reused, so no
			// state carries over between rows.
			View view = View.inflate(ModifyListActivity.this,
					R.layout.client_message1, null);
			TextView customer_name = (TextView) view
					.findViewById(R.id.customer_name);
			TextView customer_phone = (TextView) view
					.findViewById(R.id.customer_phone);
			TextView certificates = (TextView) view
					.findViewById(R.id.certificates);
			TextView number = (TextView) view.findViewById(R.id.number);
			TextView clienttv = (TextView) view.findViewById(R.id.client);

			// Labels count from one: position 0 shows "客户1".
			clienttv.setText("客户" + (position + 1));
			customer_name.setText(csList.get(position).name);
			customer_phone.setText(csList.get(position).phone);
			certificates.setText(csList.get(position).certificate);
			number.setText(csList.get(position).certificate_number);

			return view;
		}

	}

	// 合同还报给服务器
	protected void getDateFromServer(String url, int con_id, int order_id,
			final String paystate, String record) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The integer ids are sent as decimal strings through string concatenation.
		params.addBodyParameter("con_id", con_id + "");
		params.addBodyParameter("order_id", order_id + "");

		params.addBodyParameter("paystate", paystate);
		params.addBodyParameter("record", record);

		// An asynchronous form POST. `paystate` is final so the callback can pick the push text.
		utils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the screen stays open with the dialog already dismissed, so approving
				// or rejecting can be tried again.
				arg0.printStackTrace();
				Toast.makeText(ModifyListActivity.this, "网络异常！！", Toast.LENGTH_SHORT).show();
				System.out.println(arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The requester's phone number serves as the push recipient id.
				push_user_id = doc.zhuchangnumber;
				// Only the reject path sends a value other than "1". So in the else branch,
				// `casueet` has been filled from the reject dialog.
				if (paystate.equals("1")) {
					Toast.makeText(ModifyListActivity.this, "同意修改", Toast.LENGTH_SHORT).show();
					// The message is company and username, then "@", then house name and the
					// result text. The part before "@" names the sender.
					PushUtils.pushInfom(ModifyListActivity.this, urlpush,
							push_user_id, this_user_id,
							PrefUtils.getString(ModifyListActivity.this, "company","")
							+PrefUtils.getString(ModifyListActivity.this, "username","")+ "@" + doc.house + "合同申请修改通过，业务状态改为已带看");
					
				}else {
					PushUtils.pushInfom(ModifyListActivity.this, urlpush,
							push_user_id, this_user_id,
							PrefUtils.getString(ModifyListActivity.this, "company","")+
							PrefUtils.getString(ModifyListActivity.this, "username","")+
							"@"+doc.house+"合同申请修改不通过，原因："+casueet.getText().toString());
					Toast.makeText(ModifyListActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				}
				// Closing here returns to the list that opened this screen.
				finish();
			}
		});
	}
}
