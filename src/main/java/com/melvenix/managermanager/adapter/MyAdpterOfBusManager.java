/*
 * Fills list rows from DetailsOfContract items: the constructor builds one BitmapUtils that every
 * row shares, with zfwdefalt shown when an image fails to load, and convert writes house, address
 * and zhuchangname into three text views and loads imgurl, appended to a fixed server prefix, into
 * b_img.
 */
package com.melvenix.managermanager.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.domain.DetailsOfContract;
import com.melvenix.managermanager.utils.CommonAdapter;
import com.melvenix.managermanager.utils.ViewHolder;

import java.util.List;

//商务经理
public class MyAdpterOfBusManager extends CommonAdapter<DetailsOfContract> {
	Context context;
	BitmapUtils utils;
	public MyAdpterOfBusManager(Context context, List<DetailsOfContract> datas, int layoutId) {
		super(context, datas, layoutId);
		this.context=context;
		utils = new BitmapUtils(context);
		utils.configDefaultLoadFailedImage(R.drawable.zfwdefalt);
	}

	@Override
	public void convert(ViewHolder holder, DetailsOfContract t) {
		holder
		.setText(R.id.house_name, t.house)
		.setText(R.id.address, t.address)
		.setText(R.id.filed, t.zhuchangname);
		utils.display(holder.getImageView(R.id.b_img),"https://app.example/newHouse"+t.imgurl);

	}

}
