/*
 * Fills list rows from BusinessBean items: one BitmapUtils, built in the constructor with
 * zfwdefalt as the failed-load image, serves all rows.
 */
package com.melvenix.managermanager.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.domain.BusinessBean;
import com.melvenix.managermanager.utils.CommonAdapter;
import com.melvenix.managermanager.utils.ViewHolder;

import java.util.List;

//商务合同列表 
public class MyAdpterOfBusiness extends CommonAdapter<BusinessBean> {
	Context context;
	BitmapUtils utils;
	public MyAdpterOfBusiness(Context context, List<BusinessBean> datas, int layoutId) {
		super(context, datas, layoutId);
		this.context=context;
		utils = new BitmapUtils(context);
		utils.configDefaultLoadFailedImage(R.drawable.zfwdefalt);
	}

	@Override
	public void convert(ViewHolder holder, BusinessBean t) {
		// The commission view receives man_phone, and the four calls chain on each setText's
		// return value.
		holder
		.setText(R.id.house_name, t.pro_name)
		.setText(R.id.saleman, t.man_name)
		.setText(R.id.address, t.pro_city)
		.setText(R.id.commission, t.man_phone);
		// The image URL is the fixed server prefix followed by pro_imageurl.
		utils.display(holder.getImageView(R.id.b_img),"https://app.example/newHouse"+t.pro_imageurl);

	}

}
