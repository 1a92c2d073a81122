/*
 * Lets the user pick an agent and hands the choice back to the caller through setResult. init
 * starts a POST for the users of the stored city in a fixed role, and parseDate stores each user
 * as "phone(username)" in list. The search button copies the entries that contain the typed text
 * into listsearch, which alone backs SearchAdapter. Tapping a row returns that entry as "result"
 * and the current time as "time" under RESULT_OK.
 */
package com.melvenix.managermanager.contentview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.domain.InfoList;
import com.melvenix.managermanager.domain.Users;
import com.melvenix.managermanager.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SaleaMan extends Activity {

	private ListView search_lv; // 搜索结果ListView
	private RelativeLayout returnbtn; // 返回键
	private EditText searchet;
	private Button search_name;
	int i = 0;
	/**
	 * Filled only when the server responds, so a search made before that finds nothing and shows
	 * the not-found toast.
	 */
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Current search hits; row positions in the list view index into this list.
	 */
	ArrayList<String> listsearch = new ArrayList<String>();
	SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salea_man);

		init();

	}

	/**
	 * 初始化
	 */
	private void init() {
		returnbtn = (RelativeLayout) findViewById(R.id.search_return);
		search_lv = (ListView) findViewById(R.id.lv_search);
		searchet = (EditText) findViewById(R.id.et_search);
		search_name = (Button) findViewById(R.id.search_name);
		// The request runs in the background; the adapter starts with an empty listsearch, so rows
		// appear only after a search.
		getDateFromServer();

		Drawable drawable = getResources().getDrawable(R.drawable.nav_search);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set first, here
		// to a 39 by 39 pixel box.
		drawable.setBounds(1, 1, 40, 40);
		searchet.setCompoundDrawables(drawable, null, null, null);
		adapter = new SearchAdapter();
		search_lv.setAdapter(adapter);

		returnbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		search_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Results are cleared on every press, so an empty keyword empties the list view as
				// well as showing the prompt.
				listsearch.clear();
				if (!TextUtils.isEmpty(searchet.getText().toString())) {
					for (int i = 0; i < list.size(); i++) {
						// A case-sensitive substring test on the whole entry, so the keyword can
						// match either the phone digits or the name.
						if (list.get(i).contains(
								searchet.getText().toString())) {
							listsearch.add(list.get(i));
						}
					}
					if (listsearch.isEmpty()) {
						Toast.makeText(
								SaleaMan.this,
								"没有该驻场，请先注册驻场账号，如果是驻场经理，请其用驻场经理app手动提交申请",
								Toast.LENGTH_LONG).show();
					}
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
					Toast.makeText(SaleaMan.this, "请输入关键字", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				i.putExtra("time", getTime());
				// position indexes listsearch because that is the list the adapter shows.
				i.putExtra("result", listsearch.get(position));
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	private void getDateFromServer() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("city",
				PrefUtils.getString(SaleaMan.this, "city", ""));
		// The role is a fixed value; the city comes from preferences and is empty when unset.
		params.addBodyParameter("role", "业务经理");
		utils.send(HttpRequest.HttpMethod.POST,
				"https://app.housing.example/newHouse/servlet/ByCityAndRoleServlet",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String msg) {
						e.printStackTrace();
						Toast.makeText(SaleaMan.this, "网络异常！！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						parseDate(response.result);
					}
				});
	}

	protected void parseDate(String result) {
		Gson gson = new Gson();
		InfoList il = gson.fromJson(result, InfoList.class);
		ArrayList<Users> userList = il.userList;
		// Builds the "phone(username)" form that SearchAdapter and Revise later split on "(" and
		// ")".
		for (int i = 0; i < userList.size(); i++) {
			list.add(userList.get(i).phone + "(" + userList.get(i).username
					+ ")");
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		return format.format(date);
	}

	/**
	 * 搜索结果适配器
	 */
	public class SearchAdapter extends BaseAdapter {

		public int getCount() {
			return listsearch.size();
		}

		public Object getItem(int position) {
			return listsearch.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Same parsing as Revise's rows: the text before "(" is the phone, and the text between
		 * "(" and ")" is the name, blank when there is no "(". A new row is inflated on every
		 * call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(SaleaMan.this, R.layout.revise_listitem,
					null);
			TextView phonetv = (TextView) view.findViewById(R.id.phone);
			TextView nametv = (TextView) view.findViewById(R.id.name);
			final String[] str = listsearch.get(position).split("[(]");
			nametv.setText((str.length > 1 ? str[1].split("[)]")[0] : "")); // 经纪人姓名
			phonetv.setText(str[0]); // 经纪人电话
			return view;
		}
	}
}
