/*
 * Lists the push messages stored for the saved phone and shows one in a full-size dialog when
 * tapped. `onCreate` starts the POST first and then finds the views and sets listeners. The reply
 * is parsed into `list`, which is reversed and handed to `MyMessageAdapter`. Each entry's
 * `pi_content` is split at "@": the part before goes to the name field and the part after to the
 * body. Rows and the dialog both use this split.
 */
package com.melvenix.managermanager.contentview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.asa.pushpush.domain.Content;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.domain.InfoList;
import com.melvenix.managermanager.domain.PushInfo;
import com.melvenix.managermanager.utils.DialogSizeUtli;
import com.melvenix.managermanager.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyMessage extends Activity {

	RelativeLayout message_return;
	ListView my_message_list;
	/**
	 * It is null until the reply is parsed. The adapter and item clicks both read it by position.
	 */
	ArrayList<PushInfo> list;
	List<Content> infolist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		// The request starts before the views are looked up. `my_message_list` is used only in
		// `parseDate`, which runs when the reply arrives.
		getDateFromServer(
				"https://api.example/nhpush/servlet/FindPushInfoByPhone",
				PrefUtils.getString(this, "phone", ""));
		message_return = (RelativeLayout) findViewById(R.id.message_return);
		my_message_list = (ListView) findViewById(R.id.my_message_list);
		message_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		my_message_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final Dialog dialog = new Dialog(MyMessage.this,
						R.style.MyDialog2);
				View dialog_view = View.inflate(MyMessage.this,
						R.layout.my_message_dialog, null);
				RelativeLayout dialog_return = (RelativeLayout) dialog_view
						.findViewById(R.id.myMessageDialogReturn);
				TextView item_tv_dialog = (TextView) dialog_view
						.findViewById(R.id.item_tv_dialog);
				TextView message_time_dialog = (TextView) dialog_view
						.findViewById(R.id.message_time_dialog);
				TextView message_name_dialog = (TextView) dialog_view
						.findViewById(R.id.message_name_dialog);

				// For content "Zhang@hello", the name shows "Zhang" and the body shows "hello".
				// With several "@" signs, only the first two pieces are shown.
				message_name_dialog
						.setText(list.get(position).pi_content.split("@")[0]);
				item_tv_dialog
						.setText(list.get(position).pi_content.split("@")[1]);
				message_time_dialog.setText(list.get(position).pi_pushtime);
				dialog.setContentView(dialog_view);
				dialog.show();
				// Width and height are both given as 1.0 so the message dialog fills the screen.
				DialogSizeUtli.dialogSize(dialog, 1.0, 1.0);

				dialog_return.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}

		});
	}

	private void getDateFromServer(String url, String phone) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Only the phone is sent as a form field.
		params.addBodyParameter("phone", phone);
		utils.send(HttpMethod.POST,
				"https://api.example/nhpush/servlet/FindPushInfoByPhone",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						System.out.println("网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						parseDate(arg0.result);

					}
				});
	}

	// 解析数据
	protected void parseDate(String result) {
		Gson gson = new Gson();
		InfoList h = gson.fromJson(result, InfoList.class);
		list = h.pushInfos;
		// Reversed in place, so the server's last entry becomes the first row.
		Collections.reverse(list);
		MyMessageAdapter adapter = new MyMessageAdapter();
		my_message_list.setAdapter(adapter);
	}

	public class MyMessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// The list is never queried through these methods. `getView` reads `list` by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call and `convertView` is ignored.
			View view = View.inflate(MyMessage.this, R.layout.item3, null);
			TextView item_tv = (TextView) view.findViewById(R.id.item_tv);
			TextView message_time = (TextView) view
					.findViewById(R.id.message_time);
			TextView message_name = (TextView) view
					.findViewById(R.id.message_name);
			message_name.setText(list.get(position).pi_content.split("@")[0]);
			item_tv.setText(list.get(position).pi_content.split("@")[1]);
			message_time.setText(list.get(position).pi_pushtime);
			return view;
		}

	}
}
