/*
 * Shows the photos attached to one receipt in a grid, with one photo enlarged at a time. onCreate
 * posts the intent's "receipt_number" to the server, and parseDate stores the reply's cilist and
 * gives the grid a new GridViewAdapter. The adapter loads each thumbnail from the base address
 * plus the entry's url. Tapping a cell hides the grid container, shows the viewer, and downloads
 * the full bitmap on a new thread, which hands it to handler to set on the ZoomImageView;
 * photo_cancel switches back.
 */
package com.melvenix.managermanager.contentview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.domain.ContractPhoto;
import com.melvenix.managermanager.domain.InfoList;
import com.melvenix.managermanager.view.ZoomImageView;

import java.io.IOException;
import java.util.ArrayList;

public class LookContractPhoto extends Activity {
	RelativeLayout show_photo_return;
	private GridView take_photo_gView;
	BitmapUtils utils;
	private RelativeLayout rl_show_photo2;
	GridViewAdapter adapter;
	private ZoomImageView imageView;
	private RelativeLayout show_imageView;
	private Button photo_cancel;
	Bitmap bitmap;
	/**
	 * Created without a looper argument while the Activity is built on the main thread, so
	 * handleMessage runs there and may touch imageView; a null bitmap leaves the viewer's previous
	 * image.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			bitmap = (Bitmap) msg.obj;
			if (bitmap != null) {
				imageView.setImage(bitmap);
			}
		};
	};
	private ArrayList<ContractPhoto> cilist = new ArrayList<ContractPhoto>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pic);
		// The request starts before init looks up the views, while parseDate later uses
		// take_photo_gView from init.
		getDateFromServer(getIntent().getStringExtra("receipt_number"));
		init();
	}

	private void init() {
		show_photo_return = (RelativeLayout) findViewById(R.id.show_photo_return);
		take_photo_gView = (GridView) findViewById(R.id.take_photo_gView);
		imageView = (ZoomImageView) findViewById(R.id.imageView);
		rl_show_photo2 = (RelativeLayout) findViewById(R.id.rl_show_photo2);
		show_imageView = (RelativeLayout) findViewById(R.id.show_imageView);
		photo_cancel = (Button) findViewById(R.id.photo_cancel);
		utils = new BitmapUtils(this);
		onclick();

	}

	private void onclick() {
		// 返回
		show_photo_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		take_photo_gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// The viewer becomes visible before the download ends, so until the message
				// arrives it shows whatever image it held before.
				rl_show_photo2.setVisibility(View.GONE);
				show_imageView.setVisibility(View.VISIBLE);
				// 读取网络图片到imageView上
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// position is final so this thread can read it; on IOException nothing
							// is posted and the viewer stays open.
							bitmap = ZoomImageView.getBitmap("https://app.house-service.example/newHouse"
									+ cilist.get(position).getUrl());
							Message msg = Message.obtain();
							msg.obj = bitmap;
							handler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		// 显示图片中的点击事件
		photo_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				rl_show_photo2.setVisibility(View.VISIBLE);
				show_imageView.setVisibility(View.GONE);
			}
		});

	}

	protected void getDateFromServer(String receipt) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("receipt", receipt);
		utils.send(HttpRequest.HttpMethod.POST,
				"https://app.house-service.example/newHouse/servlet/FindContractImgServlet", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						Toast.makeText(LookContractPhoto.this, "网络异常！！",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println(responseInfo.result + "..........");
						parseDate(responseInfo.result);

					}
				});

	}

	protected void parseDate(String result) {
		Gson gson = new Gson();
		InfoList info = gson.fromJson(result, InfoList.class);
		// Replaces the whole list and installs a new adapter rather than refreshing the old one.
		cilist = info.cilist;
		adapter = new GridViewAdapter();
		take_photo_gView.setAdapter(adapter);
	}

	public class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cilist.size();
		}

		@Override
		public Object getItem(int position) {
			// The grid's click listener indexes cilist by position itself, so getItem and
			// getItemId are not used by the code shown.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A fresh cell view is inflated on every call and arg1 is never reused;
			// BitmapUtils.display loads the image into photo_iv.
			View view = View.inflate(LookContractPhoto.this,
					R.layout.gridviewitem, null);
			ImageView photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
			utils.display(photo_iv,
					"https://app.house-service.example/newHouse"
							+ cilist.get(position).getUrl());
			return view;
		}

	}
}
