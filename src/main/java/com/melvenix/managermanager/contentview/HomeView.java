/*
 * Builds the home screen's product list and keeps the chosen city and agency ids in preferences
 * under "citychoose" and "acid". Construction inflates the layout and starts a chain of POSTs. The
 * default-city reply stores the city id and then fires the all-city, default-agency and
 * agency-list requests. The default-agency reply stores the agency id and loads the product list,
 * which parseDate binds to the RefreshListView. The all-city and agency replies fill name arrays
 * and only then attach the click listeners that open the choice dialogs, and each pick stores a
 * new id and reloads the list.
 */
package com.melvenix.managermanager.contentview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.melvenix.managermanager.adapter.MyAdpter;
import com.melvenix.managermanager.domain.Agency;
import com.melvenix.managermanager.domain.AllCity;
import com.melvenix.managermanager.domain.House;
import com.melvenix.managermanager.domain.InfoList;
import com.melvenix.managermanager.utils.DialogSizeUtli;
import com.melvenix.managermanager.utils.PrefUtils;
import com.melvenix.managermanager.utils.SetDrawableUtli;
import com.melvenix.managermanager.view.RefreshListView;

import java.util.ArrayList;

public class HomeView {

	Context context;
	private View home;
	private TextView city_tv;
	/**
	 * Filled by parseDateAllCity, where entry i lines up with cityItems[i], so one dialog position
	 * selects both the shown name and its city id.
	 */
	private ArrayList<AllCity>cityList = new ArrayList<AllCity>();//城市数组
	private String[] cityItems;
	private ProgressBar progressBar;
	/**
	 * Filled by parseDateAgency in the same order as agencyCompany, so a dialog position indexes
	 * both.
	 */
	private ArrayList<Agency>acList = new ArrayList<Agency>();
	private String[] agencyCompany;
	private TextView acid;
	/**
	 * Null until the first parseDate succeeds, and replaced by each later successful reply.
	 */
	private ArrayList<House.TabHousesData> list;
	RefreshListView b_lv;

	public HomeView(Context context) {
		super();
		this.context = context;
		
		home = View.inflate(context, R.layout.activity_home_view, null);
		
		init();
	}

	/**
	 * Returns the single view inflated in the constructor, the same object on every call.
	 */
	public View getHomeView() {
		return home;
	}

	private void init() {
		// Only starts the request chain, and every later request in this class is started from its
		// callbacks or from user actions; the view lookups below still run before this method
		// returns.
		getDateDefaultCityFromServer();
		progressBar = (ProgressBar) home.findViewById(R.id.progressBar);
		city_tv = (TextView) home.findViewById(R.id.city_tv);
		acid = (TextView) home.findViewById(R.id.acid);
		SetDrawableUtli.setTextViewDrawables(context, 18,18, R.drawable.nav_last, city_tv, "r");
		SetDrawableUtli.setTextViewDrawables(context, 18,18, R.drawable.nav_last, acid, "r");
		b_lv = (RefreshListView) home.findViewById(R.id.b_lv);
		b_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positions -1 and list.size() + 1 are skipped, and any other position indexes
				// list directly; the item's id, name and detailurl plus the shown city name go to
				// HomeListActivity as extras.
				if (position != -1 && position != list.size() + 1) {
					// ignore clicks while the list is refreshing
					if (b_lv.getmCurrentState() == RefreshListView.STATE_REFRESHING) {
						return;
					}
					
					Intent intent = new Intent(context, HomeListActivity.class);
					intent.putExtra("id", list.get(position).id + "");
					intent.putExtra("city", city_tv.getText().toString());
					intent.putExtra("housename", list.get(position).name);
					intent.putExtra("detailurl", list.get(position).detailurl);
					context.startActivity(intent);
				}

			}
		});

		b_lv.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 从服务器刷新数据
				System.out.println("刷新："+PrefUtils.getInt(context, "citychoose", 3)+":"+PrefUtils.getInt(context, "acid", 2));
				progressBar.setVisibility(View.VISIBLE);
				// Falls back to 3 for the city and 2 for the agency when nothing is stored, unlike
				// the -1 fallbacks the dialogs use.
				getDateFromServer(PrefUtils.getInt(context, "citychoose", 3), PrefUtils.getInt(context, "acid", 2));
				
			}

			@Override
			public void onLoadMore() {
				// 加载更多
				Toast.makeText(context, "没有下一页了", Toast.LENGTH_SHORT).show();
				// There is no further page, so it toasts and ends the loading state at once.
				b_lv.onRefreshComplete(false);
			}
		});
		
	}


	/**
	 * Posts the city and agency ids as form fields. Every caller makes progressBar visible first;
	 * parseDate hides it again, or a failure, which is also toasted.
	 */
	private void getDateFromServer(int cityId,int AcId) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("city", cityId + "");
		params.addBodyParameter("acid", AcId + "");
		utils.send(HttpRequest.HttpMethod.POST,"https://app.house-service.example/newHouse/servlet/ByCityServlet",params,new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,String arg1) {

								arg0.printStackTrace();
								b_lv.onRefreshComplete(false);
								progressBar.setVisibility(View.GONE);
								Toast.makeText(context, "网络异常！！", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// The refresh state ends before parsing, so it also ends when
								// parseDate rejects the reply.
								b_lv.onRefreshComplete(false);
								parseDate(responseInfo.result);
							}
						});

	}

	protected void parseDate(String result) {

		Gson gson = new Gson();
		try {
			House house = gson.fromJson(result, House.class);

			// A reply that Gson maps to null, or with null data, throws here as well and takes the
			// catch path.
			list = house.data.products;
		} catch (Exception e) {
			// an empty or unreadable reply keeps the list
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);
			return;
		}

		// A new adapter is built on every successful reply instead of updating the previous one.
		MyAdpter myAdpter = new MyAdpter(context, list, R.layout.listitem_home);
		b_lv.setAdapter(myAdpter);
		progressBar.setVisibility(View.GONE);
	}

	/*
	 * 切换公司
	 */
	public void showAgencyChooseDilaog() {
		final Dialog dialog = new Dialog(context, R.style.MyDialog2);
		View view = View.inflate(context, R.layout.list_dialog_home, null);
		TextView citytv = (TextView) view.findViewById(R.id.tv1);
		ListView dialogn_listlv = (ListView) view
				.findViewById(R.id.dialogn_list);
		Button cancelbtn = (Button) view.findViewById(R.id.cancel);

		dialog.setContentView(view);
		dialog.show();
		
		// Expects agencyCompany and acList to be filled by parseDateAgency, the only place in this
		// class that attaches the listener calling this method; 7 or more entries pass 0.8 and 0.6
		// to the sizing helper, while 6 or fewer pass 0.8 with "width".
		if(agencyCompany.length>6){
			
			DialogSizeUtli.dialogSize(dialog, 0.8, 0.6);
		}else{
			
			DialogSizeUtli.dialogSize(dialog, 0.8, "width");
			};
		

		citytv.setText("代理公司");
		dialogn_listlv.setAdapter(new ArrayAdapter<String>(context,R.layout.item, R.id.item_tv, agencyCompany));
		dialogn_listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				acid.setText(agencyCompany[position]);
				// The stored agency id is read back just below, together with the stored city id,
				// with -1 as the fallback for either.
				PrefUtils.setInt(context, "acid", acList.get(position).getAc_id());
				System.out.println("公司切换："+PrefUtils.getInt(context, "citychoose", -1)+":"+PrefUtils.getInt(context, "acid", -1));
				progressBar.setVisibility(View.VISIBLE);
				getDateFromServer(PrefUtils.getInt(context, "citychoose", -1), PrefUtils.getInt(context, "acid", -1));
				dialog.dismiss();
			}
		});
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
			}
		});
	}
	/**
	 * 显示城市选择Dialog
	 */
	private void showCityChooseDialog() {
		final Dialog dialog = new Dialog(context, R.style.MyDialog2);
		View view = View.inflate(context, R.layout.list_dialog_home, null);
		TextView citytv = (TextView) view.findViewById(R.id.tv1);
		ListView dialogn_listlv = (ListView) view
				.findViewById(R.id.dialogn_list);
		Button cancelbtn = (Button) view.findViewById(R.id.cancel);

		dialog.setContentView(view);
		dialog.show();
		// Same sizing rule as the agency dialog: 7 cities take the 0.8 and 0.6 branch, 6 take the
		// "width" branch.
		if(cityItems.length>6){
			
			DialogSizeUtli.dialogSize(dialog, 0.8, 0.6);
		}else{
			DialogSizeUtli.dialogSize(dialog, 0.8, "width");
			
		};

		citytv.setText("城市选择");
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
			}
		});

		dialogn_listlv.setAdapter(new ArrayAdapter<String>(context,R.layout.item, R.id.item_tv, cityItems));
		dialogn_listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				city_tv.setText(cityItems[position]);
				// Only the city id changes, so the reload combines the newly picked city with the
				// agency already stored.
				PrefUtils.setInt(context, "citychoose", cityList.get(position).getCity_id());
				progressBar.setVisibility(View.VISIBLE);
				getDateFromServer(PrefUtils.getInt(context, "citychoose", -1), PrefUtils.getInt(context, "acid", -1));
			
				dialog.dismiss();
			}
		});
	}

	
	/*
	 * 服务器获取默认公司的Id
	 */
	private void getDateFromDefaultHouseServer() {
		HttpUtils utils = new HttpUtils();
		// Sends no parameters; the reply is parsed as one Agency object.
		utils.send(HttpRequest.HttpMethod.POST, "https://app.house-service.example/newHouse/DefaultHouse.json", null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("从服务器获取默认代理公司");
						Gson gson = new Gson();
						Agency agency = gson.fromJson(responseInfo.result,
								Agency.class);
						PrefUtils.setInt(context, "acid", agency.getAc_id());
						acid.setText(agency.getAc_short());
						progressBar.setVisibility(View.VISIBLE);
						// The city id was stored by the default-city reply before this request was
						// started, so the fallback of 3 for the agency applies only when nothing
						// is stored under "acid".
						getDateFromServer(PrefUtils.getInt(context, "citychoose", -1), 
								PrefUtils.getInt(context, "acid", 3));
					}
				});
	}	
	
	

	/*
	 * 服务器获取默认城市
	 */
	private void getDateDefaultCityFromServer() {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://app.house-service.example/newHouse/servlet/FindDefaultCity", null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String arg1) {
						e.printStackTrace();
						// On failure the chain stops here: no city list, agency list or product
						// list is requested, and city_tv and acid get no click listener.
						b_lv.onRefreshComplete(false);

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						
						b_lv.onRefreshComplete(false);
						System.out.println("从服务器获取默认城市");
						Gson gson = new Gson();
						AllCity allCity = gson.fromJson(arg0.result,
								AllCity.class);

					
						city_tv.setText(allCity.getC_city());
						// Stored before the three requests below are started, so the
						// default-agency callback can read it.
						PrefUtils.setInt(context, "citychoose", allCity.getCity_id());
						
						// Each of these three requests has its own callback, and none waits for
						// another.
						getDateAllCityFromServer();
						getDateFromDefaultHouseServer();
						getDateAgencyFromServer();

					}
				});
	}	
	
	/**
	 * 从服务器获取所有城市
	 */
	private void getDateAllCityFromServer() {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://app.house-service.example/newHouse/servlet/FindAllCityServlet", null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						b_lv.onRefreshComplete(false);

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("从服务器获取所有城市");
						b_lv.onRefreshComplete(false);
						parseDateAllCity(arg0.result);
					}
				});
	}

	public void parseDateAllCity(String result) {

		Gson gson = new Gson();
		InfoList infolist = gson.fromJson(result, InfoList.class);

		// Replaces the previous list wholesale, and cityItems is rebuilt from it at the same size.
		cityList = infolist.cityList;

		cityItems = new String[cityList.size()];
		for (int i = 0; i < cityList.size(); i++) {
			cityItems[i] = cityList.get(i).getC_city();
		}

		// Attached only after cityItems is built, so the city dialog can open only once it has
		// names; each successful reply sets a new listener in place of the last.
		city_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCityChooseDialog();
			}
		});

	}	
	/**
	 * 从服务器获取所有公司
	 */
	private void getDateAgencyFromServer() {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://app.house-service.example/newHouse/servlet/FindAgencyServlet", null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						b_lv.onRefreshComplete(false);
						Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("从服务器获取所有代理公司");
						b_lv.onRefreshComplete(false);
						parseDateAgency(arg0.result);
					}
				});
	}

	protected void parseDateAgency(String result) {
		Gson gson = new Gson();
		InfoList infolist = gson.fromJson(result, InfoList.class);

		acList = infolist.acList;

		// Holds the short names in the same order as acList, for example acList entry 2 gives
		// agencyCompany[2].
		agencyCompany = new String[acList.size()];
		for (int i = 0; i < acList.size(); i++) {
			agencyCompany[i] = acList.get(i).getAc_short();
		}
		// Attached only after agencyCompany is built, which is the precondition of
		// showAgencyChooseDilaog.
		acid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showAgencyChooseDilaog();

			}
		});

	}	
	
}
