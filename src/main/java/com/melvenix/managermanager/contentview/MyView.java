/*
 * Builds the profile page: it inflates the "my" layout, fills city, company, store and user name
 * from preferences, and sends taps on its rows through one onClick switch. Most rows open another
 * screen. Logout asks for confirmation, then blanks the stored user name, stops GetInfoService,
 * empties FragmentFactory.mFragments and starts LoginActivity as a new, cleared task. The
 * suggestion dialog passes the trimmed text and the stored user_id to getDateFromServer, which
 * toasts the server's reply or a network error. getMy returns the inflated root for the caller to
 * attach.
 */
package com.melvenix.managermanager.contentview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managermanager.LoginActivity;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.factory.FragmentFactory;
import com.melvenix.managermanager.service.GetInfoService;
import com.melvenix.managermanager.utils.DialogSizeUtli;
import com.melvenix.managermanager.utils.PrefUtils;

public class MyView implements View.OnClickListener{
	Display display;
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;
	private LinearLayout my_message;
	private LinearLayout lose_password;
	private LinearLayout salemoney;
	private LinearLayout mymoney;
	private TextView nickname;
	private TextView exit;
	private LinearLayout suggest;
	private LinearLayout about;
	Context context;
	View my;
	TextView my_address;
	TextView my_company;
	TextView my_facade ;
	/**
	 * The layout is inflated with no parent, and init runs before the constructor returns. Because
	 * init casts context to Activity, any other Context throws ClassCastException here.
	 */
	public MyView(Context context) {
		this.context = context;
		my = View.inflate(context, R.layout.my, null);
		init();
	}
	public View getMy(){
		
		return my;
	}
	
	private void init() {
		my_address = (TextView) my.findViewById(R.id.my_address);
		my_company = (TextView) my.findViewById(R.id.my_company);
		my_facade = (TextView) my.findViewById(R.id.my_facade);
		my_message = (LinearLayout) my.findViewById(R.id.my_message);
	    // These values are read once, when the view is built. A missing preference shows as empty
	    // text through the "" default, and later preference changes appear only in a new MyView.
	    my_address.setText(PrefUtils.getString(context, "city", ""));
	    my_company.setText(PrefUtils.getString(context, "company", ""));
	    my_facade.setText(PrefUtils.getString(context, "store", ""));
		nickname = (TextView) my.findViewById(R.id.tv1);
		exit = (TextView) my.findViewById(R.id.exit);
		about = (LinearLayout) my.findViewById(R.id.about);
		lose_password = (LinearLayout)my.findViewById(R.id.lose_password);
		suggest = (LinearLayout) my.findViewById(R.id.suggest);
		salemoney = (LinearLayout) my.findViewById(R.id.salemoney);
		mymoney = (LinearLayout) my.findViewById(R.id.mymoney);
		((Activity) context).getIntent();
		nickname.setText(PrefUtils.getString(context, "username", ""));
		
		

		// All seven rows share this object as their listener, so onClick tells them apart only by
		// view id.
		exit.setOnClickListener(this);
		lose_password.setOnClickListener(this);
		salemoney.setOnClickListener(this);
		my_message.setOnClickListener(this);
		about.setOnClickListener(this);
		suggest.setOnClickListener(this);
		mymoney.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			
			// The my_dialog layout supplies the message text and the ok and cancel buttons that
			// are looked up below by id.
			final Dialog exitDialog = new Dialog(context,
					R.style.MyDialog2);
			exitDialog.setContentView(R.layout.my_dialog);
			exitDialog.show();
			DialogSizeUtli.dialogSize(exitDialog, 0.8, "width");
			((TextView) exitDialog.findViewById(R.id.message))
					.setText("你确定注销用户吗？");
			exitDialog.findViewById(R.id.dialog_button_cancel)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							exitDialog.dismiss();

						}
					});
			exitDialog.findViewById(R.id.dialog_button_ok)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Blanking "username" is the logout step. The other stored values
							// (city, company, store, user_id) are left in place.
							PrefUtils.setString(
									context, "username", "");
							Intent intent = new Intent(context,
									GetInfoService.class);
							context.stopService(intent);

							Intent intent2 = new Intent(
									context, LoginActivity.class);
							// FLAG_ACTIVITY_CLEAR_TASK works only together with
							// FLAG_ACTIVITY_NEW_TASK. The pair clears the existing task, so Back
							// cannot return to the logged-in screens.
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							// This runs before startActivity, so the shared collection is already
							// empty when the login screen starts.
							FragmentFactory.mFragments.clear();
							context.startActivity(intent2);

						}
					});
			
			break;	
			
		// The mymoney and salemoney rows open the same SaleMoney screen.
		case R.id.mymoney:
			
			context.startActivity(new Intent(context, SaleMoney.class));
			break;
		case R.id.salemoney:
			
			context.startActivity(new Intent(context, SaleMoney.class));
			break;
			
		case R.id.suggest:
			final Dialog dialog = new Dialog(context, R.style.MyDialog2);
			View view = View.inflate(context, R.layout.dialog_suggest, null);
			final EditText suggestet = (EditText) view.findViewById(R.id.casue);
			Button send_massegebtn = (Button) view
					.findViewById(R.id.send_massege);
			Button escbtn = (Button) view.findViewById(R.id.esc);
			dialog.setContentView(view);
			dialog.show();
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

					// Empty or blank input shows a prompt and keeps the dialog open. Any other input
					// is sent trimmed, and the dialog closes without waiting for the reply.
					if (TextUtils.isEmpty(suggestet.getText().toString().trim())) {
						Toast.makeText(context, "请输入您的建议",
								Toast.LENGTH_SHORT).show();
					} else {
						// user_id is stored as an int and turned into text; for example 42 becomes
						// "42", and a missing value becomes "0".
						getDateFromServer(
								"https://app.estate-service.example/newHouse/servlet/AddFeedbackServlet",
								PrefUtils.getInt(context, "user_id", 0) + "", suggestet
										.getText().toString().trim());
						// The dialog closes as soon as the request is queued. The reply's toast
						// uses context, not the dialog, so it still shows after the dialog is
						// gone.
						dialog.dismiss();
					}

				}
			});
			
			
			
			break;
		case R.id.lose_password:
			
			context.startActivity(new Intent(context, LosePassWordActivity.class));
			
			break;
		case R.id.my_message:
			context.startActivity(new Intent(context, MyMessage.class));
			
			break;
			
		case R.id.about:
			
			context.startActivity(new Intent(context, AboutCompany.class));
			
			break;
		default:
			break;
		}
		
		
		
	}
	/**
	 * Posts the form fields user_id and feed_content. The result arrives only through the
	 * callbacks, so the caller gets no status back. A failure prints the stack trace and toasts a
	 * network error.
	 */
	protected void getDateFromServer(String url, String user_id,
			String content) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("feed_content", content);
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						Toast.makeText(context, "网络异常！！",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The server's response body is shown as is, so its own text becomes the
						// user's confirmation.
						Toast.makeText(context, arg0.result,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
