/*
 * Shows one contract passed in the launching Intent, lists its customers, and lets the user
 * approve or reject it. init reads the DetailsOfContract extra, parses its embedded json into the
 * customer list behind ClientAdapter, fills the text views and routes five views' clicks to
 * onClick. onClick opens one of three dialogs: dial the contact in doc.zhuchangnumber, confirm
 * approval, or enter a rejection reason. Approval and rejection both call getDateFromServer with
 * paystate "2" or "1" and then finish the activity at once. When that POST succeeds, its callback
 * sends a push message through PushUtils to doc.zhuchangnumber, built from the saved company and
 * username.
 */
package com.melvenix.managermanager.contentview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.domain.ClientSubmit;
import com.melvenix.managermanager.domain.DetailsOfContract;
import com.melvenix.managermanager.domain.InfoList;
import com.melvenix.managermanager.utils.PrefUtils;
import com.melvenix.managermanager.view.UnMoveListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ManageListActivity extends Activity implements OnClickListener {

	/**
	 * Contract received from the Intent; every displayed field and every request parameter is read
	 * from it.
	 */
	private DetailsOfContract doc;
	/**
	 * Customers parsed from doc.json in init; ClientAdapter reads it on every call, so it must be
	 * set before the list asks for rows.
	 */
	private ArrayList<ClientSubmit> csList;
	Button agreebtn;
	Button disagreebtn;
	Button phonebtn;
	RelativeLayout manage_returnbtn;
	UnMoveListView c_customer_message;
	TextView source;
	TextView receipt_number;
	TextView transaction_money;
	TextView group_money; 
	TextView area;
	TextView room_number;
	TextView house_type;
	TextView pay;
	TextView subscripbe_time;
	TextView sign_time;
	TextView commission2;
	TextView commission;
	TextView cash_prize1;
	TextView cash_prize2;
	TextView transaction;
	private TextView look_photo;
	/**
	 * Created with the activity but reads csList only when the list view queries it, which happens
	 * after setAdapter in init.
	 */
	ClientAdapter clientAdapter = new ClientAdapter();
	/**
	 * Recipient of the push message; assigned doc.zhuchangnumber in onSuccess just before sending.
	 */
	private String push_user_id = "";
	/**
	 * Sender id for the push message, taken from the saved "phone" preference in onCreate.
	 */
	private String this_user_id = "";
	private String urlpush = "https://app.housing.example/nhpush/servlet/AddServlet";
	/**
	 * Assigned only when the disagree dialog is built; onSuccess reads it for the rejection text
	 * when paystate is "1".
	 */
	EditText casueet;
	/**
	 * These three window fields are overwritten by whichever dialog was opened last and are used
	 * only to size that dialog.
	 */
	Display display;
	WindowManager.LayoutParams layoutParams ;
	WindowManager windowManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_list);
		// Read before init so the sender id is ready before any request can be sent.
		this_user_id = PrefUtils.getString(this, "phone", "");
		init();
	}

	private void init() {
		doc = (DetailsOfContract) getIntent()
				.getSerializableExtra("DetailsOfContract");

		// 将json传过来的data转化为对象
		Gson gson = new Gson();
		// csList is taken only from this parsed json; getCount calls csList.size() with no null
		// check, so doc.json is expected to carry the list.
		InfoList il = gson.fromJson(doc.json, InfoList.class);
		csList = il.csList;

		agreebtn = (Button) findViewById(R.id.agree);
		disagreebtn = (Button) findViewById(R.id.disagree);
		phonebtn = (Button) findViewById(R.id.phone);
		manage_returnbtn = (RelativeLayout) findViewById(R.id.manage_return);
		c_customer_message = (UnMoveListView) findViewById(R.id.customer_message);
		source = (TextView)findViewById(R.id.source);
		look_photo = (TextView)findViewById(R.id.look_photo);
		receipt_number = (TextView) findViewById(R.id.receipt_number);
		transaction_money = (TextView) findViewById(R.id.transaction_money);
		group_money = (TextView)findViewById(R.id.group_money);
		area = (TextView) findViewById(R.id.area);
		room_number = (TextView)findViewById(R.id.room_number);
		house_type = (TextView) findViewById(R.id.house_type);
		pay = (TextView) findViewById(R.id.pay);
		subscripbe_time = (TextView) findViewById(R.id.subscripbe_time);
		sign_time= (TextView) findViewById(R.id.sign_time);
		commission = (TextView)findViewById(R.id.commission);
		cash_prize1 = (TextView)findViewById(R.id.cash_prize1);
		commission2 = (TextView) findViewById(R.id.commission2);
		cash_prize2 = (TextView) findViewById(R.id.cash_prize2);
		
		// Attached after csList was assigned, so the first getCount call already sees the parsed
		// customers.
		c_customer_message.setAdapter(clientAdapter);

		agreebtn.setOnClickListener(this);
		disagreebtn.setOnClickListener(this);
		phonebtn.setOnClickListener(this);
		manage_returnbtn.setOnClickListener(this);
		look_photo.setOnClickListener(this);
		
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
		commission = (TextView)findViewById(R.id.commission);
		cash_prize1 = (TextView)findViewById(R.id.cash_prize1);
		commission2 = (TextView) findViewById(R.id.commission2);
		cash_prize2 = (TextView) findViewById(R.id.cash_prize2);
		
		commission.setText(doc.moneytomanager);
		cash_prize1.setText(doc.cash_prize1);
		commission2.setText(doc.commission2);
		cash_prize2.setText(doc.cash_prize2);
		
		System.out.println(doc.commission2);
	}

	/**
	 * One row per customer in csList, using the position itself as the item id.
	 */
	public class ClientAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return csList.size();
		}

		@Override
		public Object getItem(int position) {
			return csList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row on every call and ignores convertView, so no state from a
			// recycled row needs resetting.
			View view = View.inflate(ManageListActivity.this,
					R.layout.client_message1, null);
			TextView customer_name = (TextView) view.findViewById(R.id.customer_name);
			TextView customer_phone = (TextView) view.findViewById(R.id.customer_phone);
			TextView certificates = (TextView) view.findViewById(R.id.certificates);
			TextView number = (TextView) view.findViewById(R.id.number);
			TextView clienttv = (TextView)view.findViewById(R.id.client);
			// Label is numbered from 1: position 0 shows "客户1", position 1 shows "客户2".
			clienttv.setText("客户"+(position+1));
			customer_name.setText(csList.get(position).name);
			customer_phone.setText(csList.get(position).phone);
			certificates.setText(csList.get(position).certificate);
			number.setText(csList.get(position).certificate_number);

			return view;
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view; the five ids handled are the ones given this
		// listener in init.
		switch (v.getId()) {
		case R.id.phone:
			final Dialog dialog2 = new Dialog(this,R.style.MyDialog2);
			final	View	view2  = View.inflate(this, R.layout.my_dialog2, null); 
			
			LinearLayout call_user = (LinearLayout)view2.findViewById(R.id.call_user);
			TextView man_name = (TextView)view2.findViewById(R.id.username_dialog);
			TextView man_phone = (TextView)view2.findViewById(R.id.phone_dialog);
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
			call_user.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent_call = new Intent();
					intent_call.setAction(Intent.ACTION_DIAL);
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user.
					Uri data = Uri.parse("tel:" + doc.zhuchangnumber);
					intent_call.setData(data);
					startActivity(intent_call);
					dialog2.dismiss();
				}
				
			});
			
			// The dialog is shown first and then moved to the bottom, raised by 40 pixels and set
			// to 80% of display width, e.g. 1080 px wide gives 864.
			dialog2.show(); 
			windowManager = dialog2.getWindow().getWindowManager();  
			display = windowManager.getDefaultDisplay();  
			layoutParams = dialog2.getWindow().getAttributes();  
			dialog2.getWindow().setGravity(Gravity.BOTTOM);  
			layoutParams.y = 40;  
			layoutParams.width = (int)(display.getWidth()*0.8);  
			dialog2.getWindow().setAttributes(layoutParams);  
			  
			break;
		case R.id.manage_return:
			finish();
			break;
		case R.id.look_photo:
			Intent intent = new Intent(ManageListActivity.this, LookContractPhoto.class);
			intent.putExtra("receipt_number", doc.receipt);
			startActivity(intent);
			break;
		case R.id.disagree:
			final Dialog dialog = new Dialog(this,R.style.MyDialog2);
			View view = View.inflate(this,R.layout.dialog_disagree, null);
			
			casueet = (EditText)view.findViewById(R.id.casue);
			Button send_massegebtn = (Button)view.findViewById(R.id.send_massege);
			Button escbtn = (Button) view.findViewById(R.id.esc);
			dialog.setContentView(view);

			// Here the width is applied before show, unlike the phone dialog, which is resized
			// after it appears.
			windowManager = dialog.getWindow().getWindowManager();  
			display = windowManager.getDefaultDisplay();  
			layoutParams = dialog.getWindow().getAttributes();  

			layoutParams.width = (int)(display.getWidth()*0.8);  
			dialog.getWindow().setAttributes(layoutParams);  
			escbtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			
			send_massegebtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty reason only shows a toast; the dialog stays open and no request is
					// sent.
					if (TextUtils.isEmpty(casueet.getText().toString())) {
						Toast.makeText(ManageListActivity.this, "请输入未通过原因", Toast.LENGTH_SHORT).show();
					}else {
						// paystate "1" marks the rejection; the record joins a fixed prefix, the
						// current time from getTime and the saved username, separated by spaces.
						getDateFromServer("https://app.housing.example/newHouse/servlet/UpdateState1ById",
								doc.con_id, doc.order_id, "1", "上数失败: "+getTime()+" "+PrefUtils.getString(ManageListActivity.this, "username", ""));
								dialog.dismiss();
								// The activity finishes right after the request starts, without
								// waiting for its callback.
								finish();
					}
				}
			});
			
			
			dialog.show();  
			 
			break;
		case R.id.agree:
			final Dialog dialog0 = new Dialog(this,R.style.MyDialog2);
			dialog0.setContentView(R.layout.my_dialog);

			TextView message = (TextView) dialog0.findViewById(R.id.message);
			// The confirmation names the contact and number taken from the contract.
			message.setText("确定同意" + doc.zhuchangname + "(" + doc.zhuchangnumber
					+ ")录入的这份合同吗？");
			dialog0.findViewById(R.id.dialog_button_ok).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							// paystate "2" marks approval; the record has the same shape as the
							// rejection record with a different prefix.
							getDateFromServer(
									"https://app.housing.example/newHouse/servlet/UpdateState1ById",
									doc.con_id, doc.order_id, "2", "上数成功: "+getTime()+" "+PrefUtils.getString(ManageListActivity.this, "username", ""));
							dialog0.dismiss();
							finish();
						}
					});

			dialog0.findViewById(R.id.dialog_button_cancel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog0.dismiss();
						}
					});
			dialog0.show();  
			  
			// Same 80% width sizing as the other dialogs, applied after show.
			windowManager = dialog0.getWindow().getWindowManager();  
			display = windowManager.getDefaultDisplay();  
			layoutParams = dialog0.getWindow().getAttributes();  

			layoutParams.width = (int)(display.getWidth()*0.8);  
			dialog0.getWindow().setAttributes(layoutParams);  
			
			break;
		}
	}
	/**
	 * Sends a form POST with four fields, the two ints written as decimal strings through string
	 * concatenation. On failure it logs and shows a network-error toast. On success it pushes a
	 * message whose text depends on paystate and then toasts the raw response body.
	 */
	protected void getDateFromServer(String url, int id,int order_id,final String paystate,final String record) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("con_id", id+"");
		params.addBodyParameter("order_id", order_id+"");
		params.addBodyParameter("paystate", paystate);
		params.addBodyParameter("record", record);

		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				Toast.makeText(ManageListActivity.this, "网络异常！！", Toast.LENGTH_SHORT)
						.show();
				System.out.println(arg1);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println(arg0.statusCode+" "+arg0.result);
				push_user_id = doc.zhuchangnumber;
				// The "1" branch appends the reason typed in casueet; any other paystate sends the
				// success text, both prefixed by company, username, "@" and doc.house.
				if (paystate == "1") {
					PushUtils.pushInfom(ManageListActivity.this, urlpush, push_user_id, this_user_id, PrefUtils.getString(ManageListActivity.this, "company", "")+PrefUtils.getString(ManageListActivity.this, "username", "")+"@"+doc.house+"合同申请不通过，原因："+casueet.getText().toString());
				}else {
					PushUtils.pushInfom(ManageListActivity.this, urlpush, push_user_id, this_user_id, PrefUtils.getString(ManageListActivity.this, "company", "")+PrefUtils.getString(ManageListActivity.this, "username", "")+"@"+doc.house+"合同申请成功");
				}
				// Shows the server's response body unparsed as the toast text.
				Toast.makeText(ManageListActivity.this, arg0.result,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Formats the current local time as "yyyy-MM-dd HH:mm:ss", building a new formatter on each
	 * call.
	 */
	public String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();

		String time = format.format(date);
		return time;
	}
}
