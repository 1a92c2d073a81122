/*
 * Shows an about screen: onCreate binds the views, underlines the three service contact texts,
 * makes the back button close the activity, fills current_version from the installed package's
 * versionName, and makes the service phone text open the dialer. getVersionName reads the package
 * info and falls back to an empty string.
 */
package com.melvenix.managermanager.contentview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.managermanager.R;

public class AboutCompany extends Activity {

	TextView current_version;
	TextView phone;//电话
	TextView web_address;//网址
	RelativeLayout btn_back;
	private TextView serviceTel;
	private TextView serviceEmail;
	private TextView serviceWechat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_company);
		current_version = (TextView) findViewById(R.id.current_version);
		phone = (TextView) findViewById(R.id.phone);
		web_address = (TextView) findViewById(R.id.web_address);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		
		serviceTel = (TextView) findViewById(R.id.serviceTel);
		serviceEmail = (TextView) findViewById(R.id.serviceEmail);
		serviceWechat = (TextView) findViewById(R.id.serviceWechat);
		
		// setFlags replaces all paint flags with underline alone, which clears anti-aliasing, so
		// the next line turns it back on; each pair must keep this order.
		serviceTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		serviceTel.getPaint().setAntiAlias(true);//抗锯齿
		serviceEmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		serviceEmail.getPaint().setAntiAlias(true);//抗锯齿
		serviceWechat.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		serviceWechat.getPaint().setAntiAlias(true);//抗锯齿
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设置版本号
		
		current_version.setText(getVersionName());

		//拨打电话
		serviceTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  // The number dialled is whatever text serviceTel currently shows, so changing that
			  // text in the layout changes the target.
			  String servicePhone = serviceTel.getText().toString();
                                          Intent intent_call = new Intent(); 
                                          // ACTION_DIAL opens the dialer with the number filled in
                                          // rather than placing the call.
                                          intent_call.setAction(Intent.ACTION_DIAL); 
                                          Uri data = Uri.parse("tel:" + servicePhone); 
                                          intent_call.setData(data); 
                                          startActivity(intent_call); 
			}
		});


	}

	//获取版本号的方法
	private String getVersionName() {
		//包管理者对象
		PackageManager pm=getPackageManager();
		// If the package can't be found, this empty string is returned and the version text stays
		// blank.
		String versionName="";
		try {
			PackageInfo info=pm.getPackageInfo(getPackageName(), 0);
			versionName=info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}


}
