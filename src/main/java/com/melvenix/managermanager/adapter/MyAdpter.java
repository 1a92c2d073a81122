/*
 * Fills list rows from House.TabHousesData items: the constructor builds one BitmapUtils that
 * every row shares, with zfwdefalt shown when an image fails to load, and convert sets four text
 * views and loads imgurl, appended to a fixed server prefix, into b_img.
 */
package com.melvenix.managermanager.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.domain.House;
import com.melvenix.managermanager.utils.CommonAdapter;
import com.melvenix.managermanager.utils.ViewHolder;

import java.util.List;

//房源列表
public class MyAdpter extends CommonAdapter<House.TabHousesData> {
	Context context;
	BitmapUtils utils;
	public MyAdpter(Context context, List<House.TabHousesData> datas, int layoutId) {
		super(context, datas, layoutId);
		this.context=context;
		utils = new BitmapUtils(context);
		utils.configDefaultLoadFailedImage(R.drawable.zfwdefalt);
	}

	@Override
	public void convert(ViewHolder holder, House.TabHousesData t) {
		// Price shows with a suffix, so a price of 12000 reads 12000/m².
		holder
		.setText(R.id.house_name, t.name)
		.setText(R.id.volume, t.commision)
		.setText(R.id.average_price, t.price+"/m²")
		.setText(R.id.address, t.area);	
		utils.display(holder.getImageView(R.id.b_img),"https://app.example/newHouse"+t.imgurl);

	}

}
