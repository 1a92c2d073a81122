/*
 * Login screen. If a username is already saved, it skips straight to MainActivity. Otherwise it
 * posts the typed phone and password, plus a fixed role, to the login servlet. On a recognised
 * account it saves the returned user fields to preferences and opens MainActivity. The saved
 * username is the flag checked on the next launch, and the saved password is what MainActivity
 * decrypts to log in again.
 */
package com.melvenix.managermanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managermanager.domain.Users;
import com.melvenix.managermanager.utils.AESEncryptor;
import com.melvenix.managermanager.utils.PrefUtils;
import com.melvenix.managermanager.utils.SetDrawableUtli;

public class LoginActivity extends Activity{

	EditText phone;
	EditText password;
	private Button login;
	private RelativeLayout login_back;
	String name;
	private String pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// This local shadows the field of the same name. An empty value means nobody is logged in;
		// MainActivity resets it to "" when it forces a logout.
		String name = PrefUtils.getString(this, "username", "");
		System.out.println(name+"name");
 		// finish() does not return from onCreate, so the views below are still looked up and wired
 		// even when the activity is about to close.
 		if(!TextUtils.isEmpty(name)){
 			Intent i =new Intent(this,MainActivity.class);
 			startActivity(i);
 			finish();
 		}
 		phone = (EditText) findViewById(R.id.et1);
 		password = (EditText) findViewById(R.id.et2);
 		login = (Button) findViewById(R.id.login);
 		SetDrawableUtli.setEditTextDrawables(this,22,22,R.drawable.login_3,phone,"l");
 		SetDrawableUtli.setEditTextDrawables(this,22,22,R.drawable.login_4,password,"l" );
 		login_back = (RelativeLayout) findViewById(R.id.login_back);
 		login.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				// Both fields are trimmed before sending, so " abc " is posted as "abc".
 				getDateFromServer("https://app.house.example/newHouse/servlet/LoginServlet",phone.getText().toString().trim(),password.getText().toString().trim());
 			}
		});
 		login_back.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View arg0) {	
 				finish();
 			}
		});
	}
/**
 * 获取服务器数据的方法
 * @param phone 电话号码
 * @param password 密码
 */
	protected void getDateFromServer(String LOGIN_URL,String phone, String password) {
		// The phone, password and fixed role string go as form body fields, the same request
		// MainActivity sends when it logs in again.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("role", "业务总经理");
		utils.send(HttpRequest.HttpMethod.POST, LOGIN_URL, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException e, String msg) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, "网络异常！！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println(response.statusCode);
				// The server reports a rejected login with the literal body "null". Any other body
				// is treated as a user JSON object.
				if(response.result.equals("null")){
					Toast.makeText(LoginActivity.this, "账号密码不正确！！", Toast.LENGTH_SHORT).show();
				}else{
					parseDate(response.result);
				}
			}
		});
		
	}
/**
 * 解析服务器数据的方法
 * @param result 服务器传来的数据
 */
	protected void parseDate(String result) {
		// Gson maps the JSON onto Users. Each saved key is read elsewhere: username by onCreate
		// here, phone and password by MainActivity.
		Gson gson = new Gson();
		Users u = gson.fromJson(result, Users.class);
		PrefUtils.setString(this, "username", u.username);
		PrefUtils.setInt(this, "user_id", u.id);
		PrefUtils.setString(this, "phone", u.phone);
		System.out.println(u.phone);
		PrefUtils.setString(this, "city", u.city);
		PrefUtils.setString(this, "company", u.company);
		PrefUtils.setString(this, "store", u.store);
		try {
			// The password is stored encrypted with the same key MainActivity passes to decrypt.
			// Changing the key on one side only breaks the automatic login.
			pwd = AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", u.password);
		} catch (Exception e) {
			pwd = u.password;
		}
		PrefUtils.setString(this, "password", pwd);
		// Opening MainActivity and then finishing keeps this screen off the back stack.
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
	}

}
