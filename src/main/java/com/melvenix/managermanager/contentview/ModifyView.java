/*
 * Builds the contract-change request list as a plain view for embedding, not as an activity. On
 * construction it inflates the layout and loads data in two chained POSTs. The first looks up
 * contracts by the saved phone. Its raw reply is forwarded unchanged to the second server, and
 * that answer is parsed into `docList` and shown through a fresh adapter. Pull-to-refresh repeats
 * the whole chain. Tapping a row opens `ModifyListActivity` with that contract.
 */
package com.melvenix.managermanager.contentview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.adapter.MyAdpterOfBusinessModify;
import com.melvenix.managermanager.domain.DetailsOfContract;
import com.melvenix.managermanager.domain.InfoList;
import com.melvenix.managermanager.utils.PrefUtils;
import com.melvenix.managermanager.view.RefreshListView;
import com.melvenix.managermanager.view.RefreshListView.OnRefreshListener;

import java.util.ArrayList;

/*
 * 申请修改界面
 * */
public class ModifyView {

	RefreshListView modify_lv;
	private View modify;
	Context context;
	/**
	 * Replaced on each successful parse. Item clicks index into it directly, so it must match the
	 * adapter currently shown.
	 */
	private ArrayList<DetailsOfContract> docList;
	MyAdpterOfBusinessModify adpterOfBusinessModify;
	// 初始化界面
	public ModifyView(Context context) {
		this.context = context;
		// The root is inflated without a parent; whoever calls `getModifyView()` attaches it.
		modify = View.inflate(context, R.layout.activity_modify_contract, null);
		init();
	}

	public View getModifyView() {
		return modify;
	}

	private void init() {
		modify_lv = (RefreshListView) modify.findViewById(R.id.modify_lv);
		// 请求数据
		getDateFromServer();
		// 条目的点击事件
		modify_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions -1 and `docList.size() + 1` open nothing. With three contracts, taps
				// reporting -1 or 4 return early.
				if (position == -1 || position == docList.size() + 1) {
					return;
				}
				// Clicks are ignored while the list is refreshing.
				if (modify_lv.getmCurrentState() != RefreshListView.STATE_REFRESHING) {
					Intent intent= new Intent(context, ModifyListActivity.class);
					Bundle bundle = new Bundle();
					// The contract is passed under the key that `ModifyListActivity.onCreate`
					// reads.
					bundle.putSerializable("DetailsOfContract", docList.get(position));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}	
			}	
		});
		modify_lv.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				getDateFromServer();
			}

			@Override
			public void onLoadMore() {
				Toast.makeText(context, "没有下一页了", Toast.LENGTH_SHORT).show();
				// There is only one page, so load-more shows a toast and closes the indicator at
				// once.
				modify_lv.onRefreshComplete(false);
			}

		});
	}
	
	private void getDateFromServer() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", PrefUtils.getString(context, "phone", ""));
		utils.send(HttpMethod.POST,
				"https://api.example/newHouse/servlet/FindContractByPhone",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						// Each stage closes the refresh indicator on both failure and success, so
						// the spinner never waits for the second request.
						modify_lv.onRefreshComplete(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						modify_lv.onRefreshComplete(false);
						// The first server's reply body is passed on as the `json` form field,
						// unparsed.
						getDateFromServer2(arg0.result);
						System.out.println(arg0.result);
					}
				});
	}
	private void getDateFromServer2(String json) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("json", json);
		utils.send(HttpMethod.POST,
				"https://agent.example/house/agent/FindAllContractmachine.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						modify_lv.onRefreshComplete(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						modify_lv.onRefreshComplete(false);
						parseDate(arg0.result);
						System.out.println(arg0.result);
					}
				});
	}
	protected void parseDate(String result) {
		Gson gson = new Gson();
		try {
			// An empty reply makes Gson return null, and the following field access throws. That
			// exception is caught like a parse error.
			InfoList h = gson.fromJson(result, InfoList.class);
			docList = h.docList;
		} catch (Exception e) {
			// an empty or unreadable reply changes nothing
			e.printStackTrace();
			return;
		}
		System.out.println("docList" + docList);
		// A new adapter is built on every successful load, which replaces the old rows entirely.
		MyAdpterOfBusinessModify adpter = new MyAdpterOfBusinessModify(context, docList,R.layout.listitem_manage);
		modify_lv.setAdapter(adpter);

	}

}
