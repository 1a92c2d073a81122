/*
 * Splash screen that shows its layout for 1500 ms, then opens LoginActivity from a Timer thread
 * and finishes itself. onDestroy cancels the Timer, so leaving the screen early drops the pending
 * switch.
 */
package com.melvenix.managermanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 动画界面
 *
 */
public class LoginAnimation extends Activity{

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_animation);
		final Intent  intent = new Intent();
		timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				intent.setClass(LoginAnimation.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		};
		timer.schedule(task, 1500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

}
