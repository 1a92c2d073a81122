package com.melvenix.managermanager;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.melvenix.managermanager.domain.VersionInfo;
import com.melvenix.managermanager.factory.FragmentFactory;
import com.melvenix.managermanager.service.GetInfoService;
import com.melvenix.managermanager.utils.AESEncryptor;
import com.melvenix.managermanager.utils.DialogSizeUtli;
import com.melvenix.managermanager.utils.GetArrayStringUtils;
import com.melvenix.managermanager.utils.MyUtils;
import com.melvenix.managermanager.utils.PrefUtils;
import com.melvenix.managermanager.utils.SetDrawableUtli;
import com.melvenix.managermanager.view.ToastUtil;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Main screen. On start it logs in again in the background with the stored phone and decrypted
 * password, and it starts GetInfoService on any server reply. A "null" reply forces a logout
 * through a dialog that cannot be dismissed. Five radio tabs drive a ViewPager whose pages come
 * from FragmentFactory. An include holds three animated menu levels tracked by boolean flags. At
 * the end of init it checks a version JSON and, when the codes differ, offers to download an APK,
 * verifies its package name and signatures, and hands it to the installer.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Time of the last back press. It starts at 0, so the first press always shows the hint,
	 * because now minus 0 exceeds 2000.
	 */
	long mExitTime;
	private ViewPager viewPager;
	private String[] titles;
	private RadioGroup rgGroup;
	/**
	 * getCount reads titles, so titles must be filled before this adapter is set, as init does.
	 */
	class MyViewPagerAdapter extends FragmentStatePagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return FragmentFactory.createFragment(position);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}

	private TextView btn_menu;
	private View includeview;
	private ImageView icon_home;
	private RelativeLayout level1;
	private RelativeLayout level2;
	private RelativeLayout level3;
	private ImageView icon_menu;
	private ImageView icon_search;
	private ImageView icon_myyouku;
	private ImageView channel1;
	private ImageView channel2;
	private ImageView channel3;
	private ImageView channel4;
	private ImageView channel5;
	private ImageView channel6;
	private ImageView channel7;
	/**
	 * Each flag records whether its menu level is taken as visible; all start true. Every
	 * animation call is paired with a flip of the matching flag.
	 */
	private boolean isLevel3Show = true;
	private boolean isLevel2Show = true;
	private boolean isLevel1show = true;

	private boolean isShow = true;
	/**
	 * The version JSON is fetched from baseurl plus askurl. The downloaded APK is saved under the
	 * external storage root plus apkname.
	 */
	public  String baseurl = "https://app.house.example/newHouse";
	public  String askurl = "/version3.json";
	public  String apkname = "/managermanager.apk";
	/**
	 * Filled from the VersionInfo reply in checkUpdate. apkurl is appended to the server host when
	 * downloading.
	 */
	private String apkurl;
	private String description;
	private RadioButton rb_home;
	private RadioButton rb_news;
	private RadioButton rb_smart;
	private RadioButton rb_manager;
	private RadioButton rb_setting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		rb_home = (RadioButton)findViewById(R.id.rb_home);
		rb_news = (RadioButton) findViewById(R.id.rb_news);
		rb_smart = (RadioButton) findViewById(R.id.rb_smart);
		rb_manager = (RadioButton) findViewById(R.id.rb_manager);
		rb_setting = (RadioButton) findViewById(R.id.rb_setting);
		SetDrawableUtli.setRadioButtonDrawables(this,22,22,R.drawable.btn_tab_home_selector,rb_home,"t");
		SetDrawableUtli.setRadioButtonDrawables(this, 22, 22, R.drawable.btn_tab_news_selector, rb_news, "t");
		SetDrawableUtli.setRadioButtonDrawables(this, 22, 22, R.drawable.btn_tab_smart_selector, rb_smart, "t");
		SetDrawableUtli.setRadioButtonDrawables(this, 22, 22, R.drawable.btn_tab_modify_selector, rb_manager, "t");
		SetDrawableUtli.setRadioButtonDrawables(this, 22, 22, R.drawable.btn_tab_setting_selector, rb_setting, "t");
		// An intent carrying exit=true closes the activity before any login request or view wiring
		// runs.
		boolean exit = getIntent().getBooleanExtra("exit", false);
		if (exit) {
			finish();
			return;
		}
		String phone = PrefUtils.getString(this, "phone", "");
		String password = PrefUtils.getString(this, "password", "");
		// This must use the same key LoginActivity used to encrypt. If decryption throws, password
		// keeps the stored string.
		try {
			password = AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", password);
		} catch (Exception e) {
		}
		System.out.println(phone);
		getDateFromServer("https://app.house.example/newHouse/servlet/LoginServlet",phone,password);
		// init must run before initDate, because initDate uses rgGroup and viewPager, which init
		// looks up.
		init();
		initDate();
	}


	private void initDate() {
		// Home is checked before the listener is registered, so this first check does not trigger
		// a page change.
		rgGroup.check(R.id.rb_home);
		rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tabs map to pages 0 to 4 in bar order. Passing false jumps to the page without a
				// scroll animation.
				switch (checkedId) {
				case R.id.rb_home:
					viewPager.setCurrentItem(0, false);
					break;
				case R.id.rb_news:
					viewPager.setCurrentItem(1, false);
					break;
				case R.id.rb_smart:
					viewPager.setCurrentItem(2, false);
					break;
				case R.id.rb_manager:
					viewPager.setCurrentItem(3, false);
					break;
				case R.id.rb_setting:
					viewPager.setCurrentItem(4, false);
					break;

				default:
					break;
				}
			}

		});
		
	}

	protected void getDateFromServer(String LOGIN_URL,String phone, String password) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("role", "业务总经理");
		utils.send(HttpRequest.HttpMethod.POST, LOGIN_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				e.printStackTrace();
				Toast.makeText(MainActivity.this, "网络异常！！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println(response.statusCode);
				// The service starts on every successful reply, including a rejected login; the
				// dialog's OK button stops it again.
				Intent intent = new Intent(MainActivity.this,GetInfoService.class);
				startService(intent);
				// A "null" body means the stored credentials no longer work. The dialog cannot be
				// cancelled, so OK is the only way out.
				if(response.result.equals("null")){
					final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialog2);
					dialog.setContentView(R.layout.my_dialog1);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					
					DialogSizeUtli.dialogSize(dialog , 0.8 , "width");
					TextView textView = (TextView) dialog.findViewById(R.id.message);
					textView.setText("你的密码已被修改，请重新登录！！");
					dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View arg0) {
							// Clearing username makes LoginActivity show its form instead of
							// jumping back here. NEW_TASK with CLEAR_TASK removes this activity
							// from the task, and clearing FragmentFactory.mFragments discards the
							// fragments held there.
							PrefUtils.setString(MainActivity.this, "username", "");
							Intent intent = new Intent(MainActivity.this, GetInfoService.class);
							stopService(intent);
							Intent logoutIntent = new Intent(MainActivity.this, LoginActivity.class);
							logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							FragmentFactory.mFragments.clear();
							startActivity(logoutIntent);
						}
					});
				}
			}
		});
	}
	private void init() {
		rgGroup = (RadioGroup) findViewById(R.id.rg_group);
		includeview = findViewById(R.id.include);
		
		// Every menu view is looked up inside the included layout, not the activity root.
		icon_home = (ImageView) includeview.findViewById(R.id.icon_home);
		icon_menu = (ImageView) includeview.findViewById(R.id.icon_menu);
		level1 = (RelativeLayout) includeview.findViewById(R.id.level1);
		level2 = (RelativeLayout) includeview.findViewById(R.id.level2);
		level3 = (RelativeLayout) includeview.findViewById(R.id.level3);
		
		icon_home.setOnClickListener(this);
		icon_menu.setOnClickListener(this);

		icon_search = (ImageView) includeview.findViewById(R.id.icon_search);
		icon_myyouku = (ImageView) includeview.findViewById(R.id.icon_myyouku);
		channel1 = (ImageView) includeview.findViewById(R.id.channel1);
		channel2 = (ImageView) includeview.findViewById(R.id.channel2);
		channel3 = (ImageView) includeview.findViewById(R.id.channel3);
		channel4 = (ImageView) includeview.findViewById(R.id.channel4);
		channel5 = (ImageView) includeview.findViewById(R.id.channel5);
		channel6 = (ImageView) includeview.findViewById(R.id.channel6);
		channel7 = (ImageView) includeview.findViewById(R.id.channel7);
		icon_search.setOnClickListener(this);
		icon_myyouku.setOnClickListener(this);
		channel1.setOnClickListener(this);
		channel2.setOnClickListener(this);
		channel3.setOnClickListener(this);
		channel4.setOnClickListener(this);
		channel5.setOnClickListener(this);
		channel6.setOnClickListener(this);
		channel7.setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.vp);
		// titles must be set before setAdapter, because getCount reads titles.length.
		titles = GetArrayStringUtils.getStringArray(R.array.tab_names);
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		// The update check runs once per onCreate, after the pager is ready.
		checkUpdate();
	}

	@Override
	public void onClick(View v) {
		// Clicks are handled only while level1 is visible. For example, with all levels shown,
		// tapping icon_home hides level2 and, 200 ms later, level3, setting both flags false.
		// Tapping it again brings back only level2, because isLevel3Show stays false.
		if(isLevel1show){
			if(v.getId()==R.id.icon_home){
				if(isLevel2Show){
					MyUtils.startAnimOut(level2);
					isLevel2Show = !isLevel2Show;
					if(isLevel3Show){
						MyUtils.startAnimOut(level3, 200L);
						isLevel3Show = !isLevel3Show;
					}
				}else{
					MyUtils.startAnimIn(level2);
					isLevel2Show = !isLevel2Show;
				}
			}
			
			/*
			二级栏目按钮点击事件显示到3级栏目
			*/
			if(isLevel2Show){
				if(v.getId()==R.id.icon_menu){
					if(isLevel3Show){
						MyUtils.startAnimOut(level3);
					}else{
						MyUtils.startAnimIn(level3);
					}
					isLevel3Show=!isLevel3Show;
				}

				switch (v.getId()) {
				case R.id.icon_search:
					Toast.makeText(this, "我是第二层第1个按钮", Toast.LENGTH_SHORT).show();
					break;
				case R.id.icon_myyouku:
					Toast.makeText(this, "我是第二层第3个按钮", Toast.LENGTH_SHORT).show();					break;

				default:
					break;
				}
				/**
				 * 3级栏目中数据的点击事件
				 */
				if (isLevel3Show) {
					switch (v.getId()) {
					case R.id.channel1:
						Toast.makeText(this, "我是第3层第一个按钮", Toast.LENGTH_SHORT).show();
						break;
					case R.id.channel2:
						Toast.makeText(this, "我是第3层第2个按钮", Toast.LENGTH_SHORT).show();
						break;
					case R.id.channel3:
						Toast.makeText(this, "我是第3层第3个按钮", Toast.LENGTH_SHORT).show();
						break;
					case R.id.channel4:
						Toast.makeText(this, "我是第3层第4个按钮", Toast.LENGTH_SHORT).show();
						break;
					case R.id.channel7:
						Toast.makeText(this, "我是第3层第7个按钮", Toast.LENGTH_SHORT).show();
						break;
					case R.id.channel6:
						Toast.makeText(this, "我是第3层第6个按钮", Toast.LENGTH_SHORT).show();
						break;
					case R.id.channel5:
						Toast.makeText(this, "我是第3层第5个按钮", Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
			}
		}
	}
	/**
	 * 一级二级栏目显示隐藏的切换
	 */
	private void changeLevel1State() {
		// Hiding cascades: level1 first, then level2 after 100 ms and level3 after 200 ms if they
		// are shown. Hiding level1 always leaves isLevel2Show false, so flipping it on the show
		// path makes it true. level3 is not brought back.
		if(isLevel1show){
			MyUtils.startAnimOut(level1);
			isLevel1show = !isLevel1show;
			if(isLevel2Show){
					MyUtils.startAnimOut(level2,100L);
					isLevel2Show=!isLevel2Show;
					if(isLevel3Show){
							MyUtils.startAnimOut(level3, 200L);
							isLevel3Show=!isLevel3Show;
					}
			}
		}else{
			MyUtils.startAnimIn(level1);
			isLevel1show = !isLevel1show;
			MyUtils.startAnimIn(level2,200);
			isLevel2Show = !isLevel2Show;
		}
		isShow=!isShow;
	}
	/**
	 * 返回键监听：两秒内连按两次退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// Example: a press at 10000 ms with mExitTime 0 shows the hint and stores 10000. A
			// press at 11500 ms gives 1500, which is not over 2000, so the activity exits. Both
			// paths return true to consume the back key.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// The fragments held by FragmentFactory are cleared before finishing, just as on
				// the forced logout.
				FragmentFactory.mFragments.clear();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 检查是否有新版本并且提示
	 * 1.联网把服务器json数据拿来
	 * 2.判断 版本号是否一致
	 * 3.如果不一致，说明有新版本。
	 */
	private void checkUpdate() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		// An empty parameter set is posted; the server address alone selects the version JSON. An
		// empty reply is ignored.
		utils.send(HttpRequest.HttpMethod.POST, baseurl+askurl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				Toast.makeText(MainActivity.this, "..........网络异常............", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					VersionInfo info = gson.fromJson(result, VersionInfo.class);
					apkurl = info.url;
					 description = info.description;
					
					System.out.println( "本机版本："+ getVersionCode() + "服务器版本："+ info.version);
					
					// Any difference triggers the prompt, whether the server's number is higher or
					// lower. For example, a local code of 5 against a server "6" shows the dialog.
					// The version arrives as a string and is parsed as an int.
					if(getVersionCode() != Integer.parseInt(info.version)){
					showUpdateDialog();
					}
				}
				}
			
		});
		
	}
	/**
	 * 版本号不一致时提示更新
	 */
	protected void showUpdateDialog() {
		final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialog2);
		dialog.setContentView(R.layout.my_dialog1);
		// The dialog cannot be cancelled by back or an outside touch; the update button is its
		// only action.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		DialogSizeUtli.dialogSize(dialog , 0.8 , "width");
		TextView textView = (TextView) dialog.findViewById(R.id.message);
		textView.setText("有新的版本需要跟新");
		final Button button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		button_ok.setText("立即更新");
		button_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Disabling the button after the first tap keeps repeated taps from starting more
				// downloads.
				button_ok.setClickable(false);
				// The download needs mounted external storage, because the target path is under
				// its root.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					FinalHttp finalhttp = new FinalHttp();
					finalhttp.download("https://app.house.example/newHouse"+apkurl, Environment.getExternalStorageDirectory().getAbsolutePath()+apkname, new AjaxCallBack<File>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							t.printStackTrace();
							Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
							super.onFailure(t, errorNo, strMsg);
						}
						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
							// The dialog is dismissed on the first progress report; view1 is then
							// shown and progress is reported by toasts.
							dialog.dismiss();
							// current is multiplied before dividing, in long arithmetic. For
							// example, current 1,000,000 of count 4,000,000 gives 100,000,000 /
							// 4,000,000 = 25.
							int progress = (int) (current * 100 / count);
							findViewById(R.id.view1).setVisibility(View.VISIBLE);
							ToastUtil.show(MainActivity.this, "跟新进度：" + progress + "%", Toast.LENGTH_LONG);
						}
						
						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							Toast.makeText(getApplicationContext(), "下载成功", Toast.LENGTH_LONG).show();
							// installAPK checks the file before launching the installer. dismiss
							// runs again here in case no progress was ever reported.
							installAPK(t);
							
							dialog.dismiss();
						}
					});
				}else{
					Toast.makeText(getApplicationContext(), "没有sdcard，请安装上再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	/**
	 * 安装APK
	 */
	private void installAPK(File t) {
		// A file that fails the package name and signature check is deleted and reported as a
		// failed download, so the installer never sees it.
		if (!hasSameSignature(t)) {
			t.delete();
			Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		// A VIEW intent with the package-archive MIME type opens the system installer for the
		// file.
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(Uri.fromFile(t),"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 判断下载的APK与本应用包名、签名是否一致
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		// The archive must carry at least one signature; an unreadable file or one with no
		// signatures is rejected.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// The package names must match, and Arrays.equals compares the two signature arrays
			// element by element and in order.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 得到软件版本号(versionCode)
	 * 
	 * @return 版本号，取不到时为0
	 */
	private int getVersionCode(){
		// Stays 0 if this package's own info cannot be found, and checkUpdate then compares the
		// server version against 0.
		int versionCode = 0;
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
