/*
 * Shows one request to manage a property project and lets the current user approve it, reject it,
 * call the applicant or leave. The request arrives as a BusinessBean in the launching Intent and
 * is kept in bb, which every handler and server call reads, and the project's page is loaded into
 * the WebView. Approval posts state "1" for the request. Separately, it fetches the project by
 * pro_id, appends the applicant to the project's pnum list and posts that back. On success it
 * shows a toast and pushes a notice to the applicant. Rejection pushes the typed reason to the
 * applicant and posts state "-1". Every server call is an asynchronous xUtils POST whose result
 * arrives in a callback.
 */
package com.melvenix.managermanager.ListItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.melvenix.managermanager.utils.PrefUtils;

/**
 * 申请楼盘- 审核
 */
public class RequestListActivity extends Activity implements View.OnClickListener{
	private WebView mWebView;
	private ProgressBar pbProgress;
	TextView request_nametv,request_phonetv;
	Button agreebtn,disagreebtn,phonebtn;
	ImageButton request_returnbtn;
	/**
	 * These three window handles are reused by each dialog branch in onClick to size its window,
	 * so they hold values only for the dialog sized last.
	 */
	Display d;
	WindowManager m;
	WindowManager.LayoutParams p;
	/**
	 * The applicant's phone, set in init: the receiver of the approval and rejection pushes.
	 */
	private String push_user_id= "";
	/**
	 * The current user's phone, read from preferences in onCreate and sent as the sender id of
	 * every push.
	 */
	private String this_user_id = "";
	/**
	 * The push endpoint passed to PushUtils.pushInfom for both the rejection notice and the
	 * approval notice.
	 */
	private String urlpush = "https://app.example/nhpush/servlet/AddServlet";
	/**
	 * Set once in init and read by every click handler and server call, so init must run before
	 * any button can act.
	 */
	private BusinessBean bb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_list);
		
		// Read before init so the sender id is ready before any dialog can send a push; it is
		// empty if no phone was saved.
		this_user_id = PrefUtils.getString(RequestListActivity.this, "phone", "");
		init();
	}
	
	private void init(){
		//接收获取到的对象
		bb  = (BusinessBean) getIntent().getSerializableExtra("BusinessBean");
		push_user_id = bb.man_phone;
		System.out.println();
		//实例化 控件
		request_nametv = (TextView) findViewById(R.id.request_name);
		request_phonetv = (TextView) findViewById(R.id.request_phone);
		//设置 接收到的数据
		request_nametv.setText("申请人：" + bb.man_name);
		request_phonetv.setText("申请人电话：" + bb.man_phone);
		
		
		agreebtn = (Button) findViewById(R.id.agree);
		disagreebtn = (Button) findViewById(R.id.disagree);
		request_returnbtn = (ImageButton) findViewById(R.id.request_return);
		phonebtn = (Button) findViewById(R.id.phone);
		
		mWebView = (WebView) findViewById(R.id.wv_web);
		pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
		
		agreebtn.setOnClickListener(this);
		disagreebtn.setOnClickListener(this);
		request_returnbtn.setOnClickListener(this);
		phonebtn.setOnClickListener(this);
		
		WebSettings settings = mWebView.getSettings();
		
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		
		// Keeps followed links inside this WebView: loading the url here and returning true tells
		// the WebView the navigation is already handled.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);//在当前 WebView 中加载链接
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
		System.out.println("https://app.example/newHouse" + getIntent().getStringExtra("detailurl"));
		// The page address is the fixed base followed by the request's own pro_url, not the
		// "detailurl" extra printed on the line above.
		mWebView.loadUrl("https://app.example/newHouse" + bb.pro_url);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.agree://同意申请
				//获取dialog;
				final Dialog dialog0 = new Dialog(this, R.style.MyDialog2);
				dialog0.setContentView(R.layout.my_dialog);
				TextView message = (TextView) dialog0.findViewById(R.id.message);
				message.setText("确定同意" + bb.man_name + "(" + bb.man_phone + ")申请" + bb.pro_name + "该项目吗？");
			
				dialog0.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Marks the request approved and starts the fetch-append-update chain for
						// the project. Both are asynchronous, so the order in which they complete
						// is not fixed.
						getDateFromServer(bb.bus_id, "1");
						getDateFromServer1();
						
						// Closes the screen at once without waiting for either request. The
						// success toast and the approval push come later from getDateFromServer2's
						// callback.
						RequestListActivity.this.finish();
					}
				});
				dialog0.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog0.dismiss();
					}
				});
				dialog0.show();
				//设置WindowManager
				m = dialog0.getWindow().getWindowManager();
				d = m.getDefaultDisplay();
				p = dialog0.getWindow().getAttributes();
				// The dialog is 80% of the display width, truncated to an int: a 1080-pixel
				// display gives 864.
				p.width = (int) (d.getWidth() * 0.8);
				dialog0.getWindow().setAttributes(p);
				break;
			case R.id.disagree://拒绝申请
				final Dialog dialog = new Dialog(this, R.style.MyDialog2);
				View disagree_dialog = View.inflate(this, R.layout.dialog_disagree, null);
				// Declared final because the send button's listener reads the typed reason when it
				// is clicked.
				final EditText casueet = (EditText) disagree_dialog.findViewById(R.id.casue);
				Button send_massegebtn = (Button) disagree_dialog.findViewById(R.id.send_massege);
				Button escbtn = (Button) disagree_dialog.findViewById(R.id.esc);
				dialog.setContentView(disagree_dialog);
				
				m = dialog.getWindow().getWindowManager();
				d = m.getDefaultDisplay();
				p = dialog.getWindow().getAttributes();
				p.width = (int) (d.getWidth() * 0.8);
				dialog.getWindow().setAttributes(p);
				
				escbtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				//拒绝 申请： 发通知，更新状态
				send_massegebtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//发送给 申请者 发通知
						PushUtils.pushInfom(RequestListActivity.this, urlpush, push_user_id, this_user_id, "申请管理的楼盘" + bb.pro_name + "未通过审核 ，原因：" + casueet.getText().toString());
						// Runs after the push and marks the request rejected with state "-1". Only
						// the dialog closes; the activity stays open, unlike the approval path.
						getDateFromServer(bb.bus_id, "-1");
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case R.id.request_return://返回
				this.finish();
				break;
			case R.id.phone://获取对方电话
				final Dialog dialog2 = new Dialog(this, R.style.MyDialog2);
				View show_phone_view = View.inflate(this, R.layout.my_dialog2, null);
				LinearLayout call_user = (LinearLayout) show_phone_view.findViewById(R.id.call_user);
				TextView man_name = (TextView) show_phone_view.findViewById(R.id.username_dialog);
				TextView man_phone = (TextView) show_phone_view.findViewById(R.id.phone_dialog);
				TextView view1 = (TextView) show_phone_view.findViewById(R.id.company_dialog);
				Button cancal = (Button) show_phone_view.findViewById(R.id.cancal_dialog_btn);
				dialog2.setContentView(show_phone_view);
				man_name.setText(bb.man_name);
				man_phone.setText(bb.man_phone);
				cancal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog2.dismiss();
					}
				});
				
				// ACTION_DIAL opens the dialer with the applicant's number filled in but does not
				// place the call.
				call_user.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent_call = new Intent();
						intent_call.setAction(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + bb.man_phone);
						intent_call.setData(data);
						startActivity(intent_call);
						dialog2.dismiss();
					}
				});
				
				dialog2.show();
				m = dialog2.getWindow().getWindowManager();
				d = m.getDefaultDisplay();
				p = dialog2.getWindow().getAttributes();
				// With BOTTOM gravity, p.y lifts the window 40 pixels up from the bottom edge of
				// the screen.
				dialog2.getWindow().setGravity(Gravity.BOTTOM);
				p.y = 40;
				p.width = (int) (d.getWidth() * 0.8);
				dialog2.getWindow().setAttributes(p);
				break;
			default:
				break;
		}
	}
	//网络访问 
	private void getDateFromServer(final int id, final String state){
		// Posts the request id and the new state ("1" for approval, "-1" for rejection) to the
		// state-update servlet. Only a failure is reported, with a toast; a successful response is
		// ignored.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id + "");
		params.addBodyParameter("state", state);
		String url = "https://app.example/newHouse/servlet/UpdateStateById";
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				Toast.makeText(RequestListActivity.this, "网络异常！！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
			}
		});
	}
	
	
	
	/**
	 * First step of the approval chain: posts bb.pro_id to fetch the project and hands the raw
	 * response to parseDate. A failure is only printed, so the chain stops with no message to the
	 * user.
	 */
	private void getDateFromServer1(){
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", bb.pro_id + "");
		String url = "https://app.example/newHouse/servlet/FindHouseById";
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				  parseDate(arg0.result);
			}
		});
	}
	
	/**
	 * Parses the project and appends ",phone(name)" to its existing pnum. For example, pnum "a"
	 * with phone 139 and name Li becomes "a,139(Li)". A null pnum would be concatenated as the
	 * text "null".
	 */
	protected void parseDate(String result) {
		Gson gson = new Gson();
		AllHouse h = gson.fromJson(result, AllHouse.class);
		//加上 申请人的  电话 和 用户名
		getDateFromServer2(h.id, h.pnum+","+bb.man_phone+"("+bb.man_name+")");
	}
	
	/**
	 * Final step: writes the extended pnum back for the project id. On success it shows the
	 * confirmation and pushes an approval notice that starts with the user's saved company and
	 * username.
	 */
	private void getDateFromServer2(int id, String pnum){
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id + "");
		params.addBodyParameter("pnum", pnum);
		String url = "https://app.example/newHouse/servlet/UpdateHouseById";
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Reassigns the value already set in init, so the receiver of the push is still
				// the applicant.
				push_user_id = bb.man_phone;
				Toast.makeText(RequestListActivity.this, bb.man_name + "已成功管理" + bb.pro_name + "，可在楼盘管理界面查看详情", Toast.LENGTH_LONG).show();
				PushUtils.pushInfom(RequestListActivity.this, urlpush, push_user_id, this_user_id, PrefUtils.getString(RequestListActivity.this, "company", "") + PrefUtils.getString(RequestListActivity.this, "username", "") + "@"+"你申请管理" + bb.pro_name + "已通过审核");
			}
		});
	}
}
