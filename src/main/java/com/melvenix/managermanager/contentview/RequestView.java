/*
 * Builds the list page of applications for the stored city. It inflates the layout, posts the city
 * to FindBusinessByCity, parses the reply into bbList, and shows it through a new
 * MyAdpterOfBusiness. A pull-to-refresh repeats the same request, while load-more only reports
 * that there is no next page. Tapping an item opens RequestListActivity with the chosen
 * BusinessBean as a Serializable extra. getRequestView returns the inflated root for the caller to
 * attach.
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
import com.melvenix.managermanager.adapter.MyAdpterOfBusiness;
import com.melvenix.managermanager.domain.BusinessBean;
import com.melvenix.managermanager.domain.InfoList;
import com.melvenix.managermanager.utils.PrefUtils;
import com.melvenix.managermanager.view.RefreshListView;

import java.util.ArrayList;

public class RequestView{

	/**
	 * The list's refresh state also decides whether item clicks are handled.
	 */
	RefreshListView c_lv;
	/**
	 * Null until the first successful parse. After that, each parse replaces it whole.
	 */
	private ArrayList<BusinessBean> bbList ;

	Context context;
	private View request;

	public RequestView(Context context) {
		this.context = context;
		request = View.inflate(context, R.layout.activity_request_view, null);
		init();
	}
	public View getRequestView(){
		return request;
	}
	private void init() {

		getDateFromServer();
		
		c_lv = (RefreshListView) request.findViewById(R.id.c_lv);
				c_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Positions -1 and bbList.size() + 1, and clicks while refreshing, are
						// ignored. Every other position indexes bbList directly.
						if (position != -1 && position != bbList.size() + 1
								&& c_lv.getmCurrentState() != RefreshListView.STATE_REFRESHING) {
							Intent intent = new Intent(context,
									RequestListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("BusinessBean",
									bbList.get(position));
							intent.putExtras(bundle);
							context.startActivity(intent);
						}

					}
				});
		c_lv.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getDateFromServer();
			}

			@Override
			public void onLoadMore() {
				Toast.makeText(context, "没有下一页了",
						Toast.LENGTH_SHORT).show();
				// Ends the load-more state without fetching anything. Every call in this class
				// passes false.
				c_lv.onRefreshComplete(false);
			}
		});

	}
	private void getDateFromServer() {

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The stored city filters the results. An unset city is sent as "".
		params.addBodyParameter(
				"city",
				PrefUtils.getString(context, "city", ""));
		utils.send(HttpRequest.HttpMethod.POST,
				"https://app.estate-service.example/newHouse/servlet/FindBusinessByCity",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						// The refresh ends on failure too, and the list keeps its current items.
						c_lv.onRefreshComplete(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("+++++++++"+arg0.result);
						parseDate(arg0.result);
						// parseDate runs first, so the new adapter is in place before the refresh
						// state ends.
						c_lv.onRefreshComplete(false);
					}
				});
	}
	/**
	 * Each reply replaces bbList and sets a new adapter, so old items are dropped rather than
	 * merged. An empty or unreadable reply changes nothing.
	 */
	protected void parseDate(String result) {
		Gson gson = new Gson();
		try {
			InfoList infoList = gson.fromJson(result, InfoList.class);
			bbList = infoList.bbList;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		MyAdpterOfBusiness adapter = new MyAdpterOfBusiness(context,
				bbList, R.layout.listitem_request);
		c_lv.setAdapter(adapter);
	}
}
