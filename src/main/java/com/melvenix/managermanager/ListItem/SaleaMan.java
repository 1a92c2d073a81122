/*
 * Lets the user find a salesperson in a built-in table by typing part of a name, and returns the
 * chosen {name, phone} pair to the caller. Each text change rebuilds listsearch from list by
 * matching names and redraws SearchAdapter, which shows only listsearch. Tapping a row puts that
 * row's array under "result" in an Intent and finishes with RESULT_OK. The back button finishes
 * with no result.
 */
package com.melvenix.managermanager.ListItem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.managermanager.R;

import java.util.ArrayList;

public class SaleaMan extends Activity{
	ListView search_lv;
	EditText searchet;
	SearchAdapter adapter;
	ImageButton returnbtn;
	int i=0;
	String[][] str = {{"王五","12346578945"},
			{"asd","45345345"},
			{"李四","786786"},
			{"杨奇","2345345"},
			{"bfd","75434253"},
			{"辅导费","76786768"},
			{"ff费","123123"},
			{"cad活","453786786"},
			{"hhj","45345345"},
			{"即可","437834534"},
			{"ee看","123753783"}
			};
	/**
	 * The full table, copied in from str in init.
	 */
	ArrayList<String[]> list = new ArrayList<String[]>();
	/**
	 * The current matches and the adapter's only data. It starts empty, so no rows show until text
	 * is typed.
	 */
	ArrayList<String[]> listsearch = new ArrayList<String[]>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salea_man);
		init();
	}
	private void init() {
		for (int i = 0; i < str.length; i++) {
			list.add(str[i]);
		}
		returnbtn = (ImageButton) findViewById(R.id.search_return);
		search_lv = (ListView) findViewById(R.id.lv_search);
		searchet = (EditText) findViewById(R.id.et_search);
		adapter = new SearchAdapter();
		search_lv.setAdapter(adapter);
		
		returnbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SaleaMan.this.finish();
			}
		});
		//过滤条目，根据输入框的文字实时改变 listview的条目
		searchet.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Cleared first so each change rebuilds the matches from scratch.
				listsearch.clear();
				System.out.println(arg0);
				for (int i = 0; i < list.size(); i++) {
					// With empty input the loop exits on its first pass, leaving listsearch empty
					// so no rows are shown.
					if(TextUtils.isEmpty(arg0)){//输入为空时 不显示任何条目
						break;
					}
					// A case-sensitive substring match on the name only. For example, typing "李"
					// keeps {"李四","786786"}, while typing digits matches no names because phones
					// are never searched.
					if(list.get(i)[0].contains(arg0 + "")){
						listsearch.add(list.get(i));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		//选中某一个条目 直接关闭该页面，并且返回 被点击 条目数据 
		search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent i = new Intent();
				// position indexes listsearch, the adapter's data, not the full list.
				i.putExtra("result", listsearch.get(position));
				SaleaMan.this.setResult(RESULT_OK,i);
				SaleaMan.this.finish();
			}
		});
	}
	public class SearchAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listsearch.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listsearch.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			View view = View.inflate(SaleaMan.this, R.layout.revise_listitem, null);
			TextView phonetv = (TextView) view.findViewById(R.id.phone);
			TextView nametv = (TextView) view.findViewById(R.id.name);
			nametv.setText(listsearch.get(position)[0]);
			phonetv.setText(listsearch.get(position)[1]);
			return view;
		}
		
	}
}
