/*
 * Shows one property's details: each onResume runs init, which starts a POST for the property
 * record and loads a page built from the intent's housename and city plus the stored acid into the
 * WebView. When the POST succeeds, parseDate keeps the AllHouse in hData, splits pnum into pns2
 * and reveals ll. The phone button lists pns2 in a dialer dialog and revise passes hData to
 * Revise; both do nothing until that response arrives.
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
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.melvenix.managermanager.domain.AllHouse;
import com.melvenix.managermanager.utils.DialogSizeUtli;
import com.melvenix.managermanager.utils.PrefUtils;

public class HomeListActivity extends Activity implements View.OnClickListener {
	Button revise;// 修改
	Button phone;// 电话
	RelativeLayout btn_back;
	TextView loupanmingtv;
	/**
	 * pns is pnum split on commas; pns2 is the same without a leading empty entry. Both stay null
	 * until parseDate runs.
	 */
	String[] pns;
	String[] pns2;
	private AllHouse hData;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_list);

	}

	@Override
	protected void onResume() {
		// init runs on every resume, so coming back from Revise or another screen re-fetches the
		// record and reloads the page.
		init();
		super.onResume();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// The request is only started here; its response arrives later through the callback, after
		// the views below are bound.
		getDateFromServer(); // 服务器拿数据
		revise = (Button) findViewById(R.id.revise);
		phone = (Button) findViewById(R.id.phone);
		loupanmingtv = (TextView) findViewById(R.id.textView12345);
		mWebView = (WebView) findViewById(R.id.wv_web);
		// 接收传过来的楼盘名
		String housename = getIntent().getStringExtra("housename");
		loupanmingtv.setText(housename);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		revise.setOnClickListener(this);
		phone.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// 地区
		String city = getIntent().getStringExtra("city");
		// 动态加载网页
		String url = "https://app.example/newHouse/servlet/FindPageDataToPhone2?housename=" + Uri.encode(housename) + "&city=" + Uri.encode(city)
				+ "&acid=" + PrefUtils.getInt(this, "acid", -1);
		// 获取WEB窗口设置
		WebSettings settings = mWebView.getSettings();
		// 设置特性
		settings.setJavaScriptEnabled(true); // 支持javascript
		// 适应页面
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 设置排版为单列排版
		settings.setLoadWithOverviewMode(true); // 适屏幕宽
		// 设置事件监听
		{
			// WEB事件监听
			mWebView.setWebViewClient(new WebViewClient() {

				// Returning true after loadUrl keeps every followed link inside this WebView.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			// WEB状态监听
			mWebView.setWebChromeClient(new WebChromeClient() {

				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}

				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
				};

			});
		}
		// 装入WEB地址
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.phone:// 电话
			// 数据还未加载
			if (pns == null) {
				// Before parseDate has run, pns is null and the tap is ignored.
				break;
			}
			// 先判断有无电话有就显示，无就不显示
			if (pns2.length != 0) {
				final Dialog dialog0 = new Dialog(this, R.style.MyDialog2);
				dialog0.setContentView(R.layout.list_dialog_contactdeal);
				DialogSizeUtli.dialogSize(dialog0, 0.8, "width");
				DialogSizeUtli.dialogLocation(dialog0, Gravity.BOTTOM, 0, 40);
				// 拿到dialog上的listview
				ListView lv_call = (ListView) dialog0.findViewById(R.id.dialog_list);
				TextView tv_c = (TextView) dialog0.findViewById(R.id.cancel);
				lv_call.setAdapter(new MyAdpter(pns2));
				// 给listview设置点击事件
				lv_call.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The number dialled is the part of the entry before the first '(', so
						// '123456(name)' dials 123456; an entry without '(' is dialled whole.
						Intent intent_call = new Intent();
						intent_call.setAction(Intent.ACTION_DIAL);
						// 号码在"("之前
						Uri data = Uri.parse("tel:" + pns2[position].split("[(]")[0]);
						intent_call.setData(data);
						startActivity(intent_call);
					}
				});
				tv_c.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog0.dismiss();
					}
				});
				dialog0.show();
			} else if (pns2.length == 0) {
				// Reached when pnum holds no entries; an empty pnum splits into one empty entry,
				// which parseDate drops.
				Toast.makeText(this, "该楼盘暂无驻场", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.revise:// 修改
			// 数据还未加载
			if (hData == null) {
				// hData is null until the response is parsed, so Revise is not opened before then.
				break;
			}
			Intent intent = new Intent(this, Revise.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("house", hData);
			intent.putExtras(bundle);// 使上下文bundler包含数据
			startActivityForResult(intent, 10);
			break;

		default:
			break;
		}
	}


	// 服务器拿数据
	private void getDateFromServer() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		//传id
		params.addBodyParameter("id", getIntent().getStringExtra("id"));
		params.addBodyParameter("acid", PrefUtils.getInt(this, "acid", -1) + "");
		utils.send(HttpRequest.HttpMethod.POST, "https://app.example/newHouse/servlet/FindHouseById", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				e.printStackTrace();
				Toast.makeText(HomeListActivity.this, "网络异常！！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseDate(responseInfo.result);
			}

		});
	}

	protected void parseDate(String result) {
		Gson gson=new Gson();
		// Gson returns null for an empty body, and the method then returns early, leaving pns and
		// pns2 unchanged.
		hData=gson.fromJson(result, AllHouse.class);
		if (hData==null) {
			return;
		}
		pns=hData.pnum.split(",");
		// A pnum starting with a comma yields an empty first entry, which is dropped: ',a,b' gives
		// pns ['', 'a', 'b'] and pns2 ['a', 'b'], while 'a,b' is copied unchanged. Trailing
		// empties are already removed by split.
		if(pns[0].equals("".trim())){
			pns2=new String[pns.length-1];
			for (int i = 1; i < pns.length; i++) {
				pns2[i-1]=pns[i];
			}
		}else{
			pns2=new String[pns.length];
			for (int i = 0; i < pns.length; i++) {
				pns2[i]=pns[i];
			}
		}
		if (hData!=null) {
			findViewById(R.id.ll).setVisibility(View.VISIBLE);
		}
	}

	// 内部类电话
	class MyAdpter extends BaseAdapter {
		/**
		 * Each entry has the form number(name); getView splits it for the two text views.
		 */
		String[] arr;

		public MyAdpter(String[] arr) {
			this.arr = arr;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(HomeListActivity.this, R.layout.call_item, null);
			TextView tv_username_dialog = (TextView) view.findViewById(R.id.username_dialog);
			TextView tv_phone_dialog = (TextView) view.findViewById(R.id.phone_dialog);
			// The name is the text between the first '(' and the next ')', or empty when there is
			// no '(': '123(name)' shows 123 and name, while '123' shows 123 and an empty name.
			String[] str = arr[position].split("[(]");
			tv_username_dialog.setText(str.length > 1 ? str[1].split("[)]")[0] : "");
			tv_phone_dialog.setText(str[0]);
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return arr[position];
		}

		@Override
		public int getCount() {
			return arr.length;
		}
	}

}
