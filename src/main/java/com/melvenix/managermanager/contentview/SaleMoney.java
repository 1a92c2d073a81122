/*
 * Shows the commissions and cash prizes from the contracts tied to the manager's stored phone.
 * init posts that phone to the contract servlet. On success, parseDate reads an InfoList with Gson
 * and adds four money fields across all contracts into instance totals. It then writes two sums
 * into the header views and sets a view-holder adapter over the same contract list.
 */
package com.melvenix.managermanager.contentview;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.domain.DetailsOfContract;
import com.melvenix.managermanager.domain.InfoList;
import com.melvenix.managermanager.utils.PrefUtils;

import java.util.ArrayList;

public class SaleMoney extends Activity {
	RelativeLayout backbtn;
	TextView pay_commission, pay_cash;
	ListView sale_lv;
	/**
	 * Running sums built by parseDate: salary and salary2 make the commission total, and all_cash
	 * and all_cash2 make the cash total. They start at zero for each activity instance, and
	 * parseDate never resets them.
	 */
	int salary = 0;
	int all_cash = 0;
	int salary2 = 0;
	int all_cash2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_money);
		init();
	}

	private void init() {
		backbtn = (RelativeLayout) findViewById(R.id.btn_back);
		pay_cash = (TextView) findViewById(R.id.wait_commission);
		pay_commission = (TextView) findViewById(R.id.pay_commission);
		sale_lv = (ListView) findViewById(R.id.sale_lv);
		// The phone comes from preferences; an empty string is sent when none is stored.
		getDateFromServer("https://app.housing.example/newHouse/servlet/FindContractByManager",
				PrefUtils.getString(SaleMoney.this, "phone", ""));

		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	protected void getDateFromServer(String url, String phone) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				e.printStackTrace();
				Toast.makeText(SaleMoney.this, "网络异常！！", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				parseDate(response.result);
			}

		});
	}

	protected void parseDate(String result) {
		Gson gson = new Gson();
		InfoList infoList = gson.fromJson(result, InfoList.class);
		final ArrayList<DetailsOfContract> docList = infoList.docList;
		System.out.println(docList);
		// Each field is trimmed and parsed as a whole number, so a blank or decimal value such as
		// "12.5" throws NumberFormatException before the totals or the list are set.
		for (int i = 0; i < docList.size(); i++) {
			salary += Integer.parseInt(docList.get(i).moneytomanager.trim());
			salary2 += Integer.parseInt(docList.get(i).commission2.trim());
			all_cash += Integer.parseInt(docList.get(i).cash_prize1.trim());
			all_cash2 += Integer.parseInt(docList.get(i).cash_prize2.trim());

		}
		// Example: two contracts with moneytomanager "1000" and "2000" and commission2 "300" and
		// "0" give "3300元".
		pay_commission.setText((salary + salary2) + "元");
		pay_cash.setText((all_cash + all_cash2) + "元");
		// The anonymous adapter reads the captured docList directly and uses the position as the
		// item id.
		sale_lv.setAdapter(new BaseAdapter() {

			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				// Rows are reused: the seven text views are looked up once and kept in the Holder
				// tag. Every field is rewritten on each call, so a reused row shows no stale
				// values.
				if (convertView == null) {
					convertView = LayoutInflater.from(SaleMoney.this).inflate(
							R.layout.commission_listitem, null);
					holder = new Holder();
					holder.house_nametv = (TextView) convertView
							.findViewById(R.id.house_name);
					holder.commissiontv = (TextView) convertView
							.findViewById(R.id.commission);
					holder.cashtv = (TextView) convertView
							.findViewById(R.id.cash);
					holder.cash2tv = (TextView) convertView
							.findViewById(R.id.cash2);
					holder.commission2tv = (TextView) convertView
							.findViewById(R.id.commission2);
					holder.timetv = (TextView) convertView
							.findViewById(R.id.time);
					holder.deal_monenytv = (TextView) convertView
							.findViewById(R.id.deal_moneny);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				DetailsOfContract t = docList.get(position);
				holder.house_nametv.setText(t.house);
				holder.commissiontv.setText(t.moneytomanager);
				holder.cashtv.setText(t.cash_prize1);
				holder.cash2tv.setText(t.cash_prize2);
				holder.commission2tv.setText(t.commission2);
				System.out.println("\n" + t.paytime + "\n");
				holder.timetv.setText("成交时间：" + t.paytime);
				holder.deal_monenytv.setText(t.totalprice);

				return convertView;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return docList.get(position);
			}

			public int getCount() {
				return docList.size();
			}
		});
	}

	static class Holder {
		TextView house_nametv;
		TextView commissiontv;
		TextView cashtv;
		TextView cash2tv;
		TextView commission2tv;
		TextView timetv;
		TextView deal_monenytv;

	}

}
