/*
 * Changes a password by phone number. It checks the form, then posts the phone, old password, a
 * fixed role string and the new password to the update servlet. A reply of exactly "false" keeps
 * the screen open with a toast, and any other reply is toasted as it stands before the screen
 * closes.
 */
package com.melvenix.managermanager.contentview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managermanager.R;

public class LosePassWordActivity extends Activity {
	/**
	 * et1 to et4 hold, in order, the phone, old password, new password and its confirmation.
	 */
	EditText username,oldpassword,newpassword,newpassword1;
	RelativeLayout lose_word_return;
	Button modify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lose_pass_word);
		init();
	}
	private void init(){
		
		username = (EditText) findViewById(R.id.et1);
		oldpassword = (EditText) findViewById(R.id.et2);
		newpassword = (EditText) findViewById(R.id.et3);
		newpassword1 = (EditText) findViewById(R.id.et4);
		lose_word_return = (RelativeLayout) findViewById(R.id.lose_word_return);
		modify = (Button) findViewById(R.id.modify);
		lose_word_return.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}});
		modify.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Checks run in order: phone not empty, new password not empty, then both
				// new-password fields equal. The old password may be empty.
				if(TextUtils.isEmpty(username.getText().toString())){
					Toast.makeText(LosePassWordActivity.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(newpassword.getText().toString())){
					// An empty new password gets the same toast as a mismatch.
					Toast.makeText(LosePassWordActivity.this, "两次输入的新密码不相同，重新输入", Toast.LENGTH_SHORT).show();
				}else if(newpassword.getText().toString().equals(newpassword1.getText().toString())){
					// The role parameter is always this fixed string, not taken from the form.
					getDateFromServer("https://app.house-service.example/newHouse/servlet/UpdatePassWordByPhone", username.getText().toString().trim(), 
							oldpassword.getText().toString().trim(), "业务总经理", newpassword.getText().toString().trim());
				}else{
					Toast.makeText(LosePassWordActivity.this, "两次输入的新密码不相同，重新输入", Toast.LENGTH_SHORT).show();
				}
				
			}});
	}
	protected void getDateFromServer(String url,String phone, String password, String role, String newpassword) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("role", role);
		params.addBodyParameter("newpassword", newpassword);
		utils.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				Toast.makeText(LosePassWordActivity.this,"网络异常！！",Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only the exact string "false" counts as a rejection, so a reply such as "False"
				// is shown as text and closes the screen.
				if(responseInfo.result.equals("false")){
					Toast.makeText(LosePassWordActivity.this, "初始密码错误！！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(LosePassWordActivity.this, responseInfo.result, Toast.LENGTH_SHORT).show();
					// The screen closes only on a non-"false" reply, so a failed request or a
					// rejection leaves the form as typed.
					finish();
				}
			}
		});
	}
}
