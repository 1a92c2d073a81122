/*
 * Edits the agents attached to one house, which arrives as the "house" extra. onCreate splits the
 * house's comma-separated pnum into list, and ReviseAdapter is given that same ArrayList, so
 * entries added in onActivityResult and entries removed in a row's delete dialog both reach what
 * the sure button saves. The add button opens SaleaMan for a result, and delete and compelete
 * toggle isshowremove to show or hide each row's delete control. sure rebuilds pnum, posts it with
 * the house id, then closes at once. The return button and the back key both ask for confirmation
 * before closing.
 */
package com.melvenix.managermanager.contentview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;

public class Revise extends Activity implements OnClickListener {

	Button compelete; // 完成
	Button add; // 添加经纪人
	Button sure; // 确定修改
	Button delete; // 删除经纪人
	ListView revise_lv; // 楼盘经纪人ListView
	RelativeLayout revise_return; // 返回
	private AllHouse hData; // 所点击楼盘信息
	private String[] pns; // 存放楼盘字段中经纪人名称数组
	private String[] pns2; // 所点击楼盘中经纪人数组
	ReviseAdapter adapter; // 适配器
	/**
	 * Read by ReviseAdapter.getView on every redraw; true only between a delete click and the next
	 * compelete click.
	 */
	boolean isshowremove = false; // 显示删除键和隐藏完成键
	StringBuffer sb; // Stringbuffer用来装修改后经纪人
	StringBuffer sb2;
	int i = 0;
	/**
	 * The adapter parses each entry as phone(name); entries added during this visit also carry a
	 * ",time" suffix.
	 */
	ArrayList<String> list = new ArrayList<String>(); // 用来存储经纪人
	TextView loupantv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise);
		hData = (AllHouse) getIntent().getSerializableExtra("house");

		// Saved pnum values put a comma before every entry, as the sure handler does, so splitting
		// gives an empty first element: ",p1(n1),p2(n2)" becomes ["", "p1(n1)", "p2(n2)"].
		pns = hData.pnum.split(",");

		// The empty first element is skipped by copying from index 1; an empty pnum splits to
		// [""], which leaves pns2 and list empty.
		if (pns[0].equals("")) {
			pns2 = new String[pns.length - 1];
			for (int i = 0; i < pns.length - 1; i++) {
				pns2[i] = pns[i + 1];
			}
		} else {
			pns2 = new String[pns.length];
			for (int i = 0; i < pns.length; i++) {
				pns2[i] = pns[i];
			}
		}

		for (int i = 0; i < pns2.length; i++) {
			list.add(pns2[i]);
			System.out.println(pns2[i]);
		}

		init();

	}

	/**
	 * 初始化
	 */
	private void init() {

		revise_lv = (ListView) findViewById(R.id.revise_lv);
		revise_return = (RelativeLayout) findViewById(R.id.revise_return);
		add = (Button) findViewById(R.id.add);
		sure = (Button) findViewById(R.id.sure);
		delete = (Button) findViewById(R.id.delete);
		compelete = (Button) findViewById(R.id.compelete);
		loupantv = (TextView) findViewById(R.id.tv123);
		// 添加点击事件
		revise_return.setOnClickListener(this);
		compelete.setOnClickListener(this);
		add.setOnClickListener(this);
		sure.setOnClickListener(this);
		delete.setOnClickListener(this);

		// The adapter holds this activity's list object itself, so it sees every add and remove
		// made here.
		adapter = new ReviseAdapter(Revise.this, list);
		revise_lv.setAdapter(adapter);
		loupantv.setText(hData.name + " 案场");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.revise_return:
			// 显示dialog 提示确定返回
			final Dialog dialog1 = new Dialog(Revise.this, R.style.MyDialog2);
			dialog1.setContentView(R.layout.my_dialog);
			((TextView) dialog1.findViewById(R.id.message)).setText("你确定要退出吗？");
			dialog1.findViewById(R.id.dialog_button_ok).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							finish();
						}
					});
			dialog1.findViewById(R.id.dialog_button_cancel)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							dialog1.dismiss();
						}
					});
			dialog1.show();
			DialogSizeUtli.dialogSize(dialog1, 0.8, "width");
			break;

		// Only the flag and the two buttons change here; the redraw is what makes each row show
		// its delete control.
		case R.id.delete:
			compelete.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			isshowremove = true;
			adapter.notifyDataSetChanged();
			break;

		case R.id.compelete:
			isshowremove = false;
			delete.setVisibility(View.VISIBLE);
			compelete.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			break;

		case R.id.add:
			adapter.notifyDataSetChanged();
			startActivityForResult(new Intent(this, SaleaMan.class), 1);
			break;
		case R.id.sure:
			final Dialog dialog2 = new Dialog(Revise.this, R.style.MyDialog2);
			dialog2.setContentView(R.layout.my_dialog);
			// The preview starts from the first entry as stored, and each later entry is cut at
			// its first comma.
			if (list.isEmpty()) {
				sb2 = new StringBuffer("");
			} else
				sb2 = new StringBuffer(list.get(0));
			for (int i = 1; i < list.size(); i++) {

				sb2.append(",").append(list.get(i).split(",")[0]);
			}
			((TextView) dialog2.findViewById(R.id.message)).setText(hData.name
					+ "案场人员:\n" + sb2 + "\n确定保存吗？");
			dialog2.findViewById(R.id.dialog_button_ok).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							// The saved value puts a comma before every entry and cuts each entry
							// at its first comma: ["p1(n1)", "p2(n2),t"] gives ",p1(n1),p2(n2)",
							// the form onCreate strips on the next visit. new StringBuffer(int)
							// only sets capacity, so the buffer starts empty.
							if (list.isEmpty()) {
								sb = new StringBuffer("");
							} else
								sb = new StringBuffer(list.size());
							for (int i = 0; i < list.size(); i++) {

								sb.append(",").append(list.get(i).split(",")[0]);
							}
							// The request is not awaited. The screen closes at once, and success
							// or failure only shows as a toast.
							getDateFromServer(sb.toString());
							finish();
						}
					});
			dialog2.findViewById(R.id.dialog_button_cancel)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							dialog2.dismiss();
						}
					});
			dialog2.show();
			DialogSizeUtli.dialogSize(dialog2, 0.8, "width");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the add button. The ",time" suffix is what the adapter uses
		// to mark new entries.
		if (resultCode == RESULT_OK && requestCode == 1) {
			list.add(data.getStringExtra("result") + ","
					+ data.getStringExtra("time"));

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Posts the house id, the rebuilt pnum and the acid preference (-1 when unset). The response
	 * body is never read, so any HTTP success shows the saved toast.
	 */
	private void getDateFromServer(String pnum) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", hData.id + "");
		params.addBodyParameter("pnum", pnum);
		params.addBodyParameter("acid", PrefUtils.getInt(Revise.this, "acid",
				-1) + "");
		utils.send(HttpRequest.HttpMethod.POST,
				"https://app.housing.example/newHouse/servlet/UpdateHouseById",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
						e.printStackTrace();
						Toast.makeText(Revise.this, "保存失败！", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Toast.makeText(Revise.this, "保存成功！", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted, and finish() runs only from the dialog's ok button;
		// every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Dialog dialog = new Dialog(Revise.this, R.style.MyDialog2);
			dialog.setContentView(R.layout.my_dialog);
			dialog.show();
			DialogSizeUtli.dialogSize(dialog, 0.8, "width");
			((TextView) dialog.findViewById(R.id.message)).setText("你确定退出吗？");
			dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							finish();
						}
					});
			// 由对话框决定是否退出
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Renders the shared list; getItem and getItemId return null and 0, so only getCount and
	 * getView carry real data.
	 */
	class ReviseAdapter extends BaseAdapter {
		Context context;
		ArrayList<String> list;

		public ReviseAdapter(Context context, ArrayList<String> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so visibility starts from the
			// layout every time and changes only through the lines below.
			View view = View.inflate(context, R.layout.revise_listitem, null);
			TextView phonetv = (TextView) view.findViewById(R.id.phone);
			TextView nametv = (TextView) view.findViewById(R.id.name);
			TextView newtv = (TextView) view.findViewById(R.id.newtv);

			final TextView imgiv = (TextView) view
					.findViewById(R.id.delete_item);
			// "[(]" is a regex character class for a literal parenthesis: "p1(n1)" gives ["p1",
			// "n1)"], so the phone is str[0] and the name is the text before ")". An entry without
			// "(" shows a blank name and the whole entry as the phone.
			final String[] str = list.get(position).split("[(]");
			nametv.setText((str.length > 1 ? str[1].split("[)]")[0] : "")); // 经纪人姓名
			phonetv.setText(str[0]); // 经纪人电话
			if (isshowremove) {
				imgiv.setVisibility(View.VISIBLE);
			}
			// The new label needs text after ")": "p1(n1),t" gives str[1] "n1),t", which splits
			// into ["n1", ",t"] (length 2), while "p1(n1)" gives only ["n1"].
			if (str.length > 1) {
				if (str[1].split("[)]").length > 1)
					newtv.setVisibility(View.VISIBLE);
			}
			imgiv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialog3 = new Dialog(Revise.this,
							R.style.MyDialog2);
					dialog3.setContentView(R.layout.my_dialog);

					TextView tv = ((TextView) dialog3
							.findViewById(R.id.message));

					tv.setText("确定将"
							+ (str.length > 1 ? str[1].split("[)]")[0] : "")
							+ "(" + str[0] + ")" + "从" + hData.name
							+ "楼盘中删除吗？");

					dialog3.findViewById(R.id.dialog_button_ok)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// position was captured when this row was built; removing an
									// entry shifts the later entries down, and the redraw rebuilds
									// every row with its new position.
									list.remove(position);
									adapter.notifyDataSetChanged();
									dialog3.dismiss();
								}
							});

					dialog3.findViewById(R.id.dialog_button_cancel)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog3.dismiss();
								}
							});

					dialog3.show();
					DialogSizeUtli.dialogSize(dialog3, 0.8, "width");

				}
			});
			return view;
		}
	}
}
