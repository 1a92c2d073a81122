/*
 * Edits a list of name and phone pairs, seeded from the built-in str table and shown through
 * ReviseAdapter. The delete button turns on a mode that reveals a remove icon on each row, each
 * removal asking for confirmation; the complete button turns the mode off again. The add button
 * opens SaleaMan, and the pair it returns is appended in onActivityResult. Saving only shows a
 * toast and closes; leaving asks for confirmation first. list is shared by the activity and the
 * adapter, and each change calls notifyDataSetChanged so the rows are rebuilt.
 */
package com.melvenix.managermanager.ListItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.managermanager.R;

import java.util.ArrayList;

public class Revise extends Activity implements View.OnClickListener{
	ListView revise_lv;
	ImageButton revise_return;
	ImageButton add,delete;
	/**
	 * Read by getView to decide whether each row's remove icon is shown; set by the delete button
	 * and cleared by the complete button.
	 */
	boolean isshowremove = false;
	Button sure,compelete;
	ReviseAdapter adapter;
	/**
	 * Holds the remove icon of whichever row was built last. Each row's listener is attached
	 * inside getView, so it always acts on that row's own icon.
	 */
	ImageView imgiv;
	int i=0;
	String[][] str = {
			{"小dada小","13456789456"},
			{"大大","13456454654"},
			{"饿哦","13456454654"},
			{"中西","13456454654"},
			{"管饭","13456454654"},
	};
	/**
	 * The working rows, filled from str in onCreate. Each element is the same array object held in
	 * str, not a copy.
	 */
	ArrayList<String[]> list = new ArrayList<String[]>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise);
		for (int i = 0; i < str.length; i++) {
			list.add(str[i]);
		}
		
		init();
	}
	private void init(){
		revise_lv = (ListView) findViewById(R.id.revise_lv);
		revise_return = (ImageButton) findViewById(R.id.revise_return);
		add = (ImageButton) findViewById(R.id.add);
		sure = (Button) findViewById(R.id.sure);
		delete = (ImageButton) findViewById(R.id.delete);
		compelete = (Button) findViewById(R.id.compelete);
		revise_return.setOnClickListener(this);
		compelete.setOnClickListener(this);
		add.setOnClickListener(this);
		sure.setOnClickListener(this);
		delete.setOnClickListener(this);
		adapter = new ReviseAdapter();
		revise_lv.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.revise_return://返回 显示 是否退出还是确定
				new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您确认要退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Revise.this.finish();//如果是确定 那么直接 关闭该页面
					}
				}).setNegativeButton("取消", null).show();
				break;
			case R.id.delete://显示 删除按钮
				compelete.setVisibility(View.VISIBLE);
				sure.setVisibility(View.GONE);
				isshowremove = true;
				adapter.notifyDataSetChanged();
				break;
			case R.id.compelete://显示 删除完成按钮
				isshowremove = false;
				compelete.setVisibility(View.GONE);
				sure.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			case R.id.add:
				// Request code 1 is matched in onActivityResult to append the picked row.
				startActivityForResult(new Intent(this,SaleaMan.class), 1);
				break;
			case R.id.sure:
				new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您确认要保存吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Nothing is written anywhere here; the list only appears in the toast
						// before the screen closes.
						Toast.makeText(Revise.this, "保存成功"+list, Toast.LENGTH_SHORT).show();
						Revise.this.finish();//如果是确定 那么直接 关闭该页面
					}
				}).setNegativeButton("取消", null).show();
				break;
			default:
				break;	
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from request 1 adds a row. Leaving SaleaMan with its back button sends no
		// result, so this check fails and the list is unchanged.
		if(resultCode == RESULT_OK && requestCode == 1){
			// The extra is the {name, phone} array set by SaleaMan, appended at the end of the
			// list; duplicates are not checked.
			list.add(data.getStringArrayExtra("result"));
			adapter.notifyDataSetChanged();
		}
	}
	public class ReviseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// A new row is inflated on each call instead of reusing arg1, so the icon's visibility
			// starts from the layout default each time and is only switched on below.
			View view = View.inflate(Revise.this, R.layout.revise_listitem, null);
			TextView phonetv = (TextView) view.findViewById(R.id.phone);
			TextView nametv = (TextView) view.findViewById(R.id.name);
			imgiv = (ImageView) view.findViewById(R.id.delete_item);//删除按钮 当点击 该按钮，弹出确认是否删除 
			nametv.setText(list.get(position)[0]);
			phonetv.setText(list.get(position)[1]);
			if(isshowremove){
				imgiv.setVisibility(View.VISIBLE);
			}
			imgiv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(Revise.this).setTitle("温馨提示").setMessage("您确认要删除这个条目吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Removes the row at the position captured when this row was built.
							// notifyDataSetChanged then rebuilds every row, so the rows after it
							// get their new positions.
							list.remove(position);
							adapter.notifyDataSetChanged();
						}
					}).setNegativeButton("取消", null).show();
				}
			});
			return view;
		}
		
	}
	
}
