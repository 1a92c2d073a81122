/*
 * Builds the contract list screen as a plain View that a host gets through getManageView, not as
 * an Activity. Loading is a chain of two POSTs: the saved phone goes to the first endpoint, its
 * raw response body is sent as the "json" parameter to a second endpoint, and that second response
 * is parsed into docList and shown through a new adapter. Pull-to-refresh repeats the whole chain,
 * and load-more only shows a toast. Tapping a row opens ManageListActivity with that contract as a
 * Serializable extra.
 */
package com.melvenix.managermanager.contentview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.adapter.MyAdpterOfBusManager;
import com.melvenix.managermanager.domain.DetailsOfContract;
import com.melvenix.managermanager.domain.InfoList;
import com.melvenix.managermanager.utils.PrefUtils;
import com.melvenix.managermanager.view.RefreshListView;

import java.util.ArrayList;

public class ManageView{

	private View manage;
	Context context;
	/**
	 * Starts empty so the size check in the click handler works before any load; each parse
	 * replaces it.
	 */
	private ArrayList<DetailsOfContract> docList = new ArrayList<DetailsOfContract>();
	RefreshListView s_lv;

	public ManageView(Context context) {
		this.context = context;
		manage = View.inflate(context, R.layout.activity_manage_view, null);
		init();
	}

	public View getManageView() {
		return manage;
	}

	private void init() {
		s_lv = (RefreshListView)manage.findViewById(R.id.s_lv);
		// The first load starts from the constructor and finishes asynchronously.
		getDateFromServer();
		s_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Clicks at -1 or at docList.size() + 1, and any click while the list is
				// refreshing, are ignored; other positions index docList directly.
				if (position != -1 && position != docList.size() + 1
						&& s_lv.getmCurrentState() != RefreshListView.STATE_REFRESHING) {

					Intent intent = new Intent(context, ManageListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("DetailsOfContract", docList
							.get(position));
					intent.putExtras(bundle);
					context.startActivity(intent);

				}
			}
		});

		s_lv.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getDateFromServer();
			}

			@Override
			public void onLoadMore() {
				// There is no paging; load-more just ends the loading state.
				Toast.makeText(context, "没有下一页了", Toast.LENGTH_SHORT).show();
				s_lv.onRefreshComplete(false);
			}
		});

	}

	private void getDateFromServer() {
		// xutils,获得json
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Falls back to an empty phone when none is saved.
		params.addBodyParameter("phone",
				PrefUtils.getString(context, "phone", ""));
		utils.send(HttpRequest.HttpMethod.POST,
				"https://app.housing.example/newHouse/servlet/findAllContract", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						s_lv.onRefreshComplete(false);

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The first response is forwarded as-is, and the refresh state ends before
						// the second request returns.
						getDateFromServer2(arg0.result);
						s_lv.onRefreshComplete(false);

					}
				});
	}

	private void getDateFromServer2(String json) {
		// xutils,获得json
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("json", json);
		utils.send(HttpRequest.HttpMethod.POST,
				"https://agent.example/jinbaohouse/agent/FindAllContractmachine.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						s_lv.onRefreshComplete(false);

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						s_lv.onRefreshComplete(false);
						parseDate(arg0.result);
						System.out.println(arg0.result);

					}
				});
	}

	/**
	 * Parse errors are swallowed, leaving docList at its previous value, and a new adapter is set
	 * either way.
	 */
	protected void parseDate(String result) {
		try {
			Gson gson = new Gson();
			InfoList info = gson.fromJson(result, InfoList.class);
			docList = info.docList;
			System.out.println("docList" + docList);
		} catch (Exception e) {
		}
		MyAdpterOfBusManager adpter = new MyAdpterOfBusManager(context, docList,
				R.layout.listitem_manage);
		s_lv.setAdapter(adpter);
	}

}
