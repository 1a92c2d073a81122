/*
 * Fills list rows from DetailsOfContract items with the same mapping as MyAdpterOfBusManager:
 * house, address and zhuchangname go to three text views, and imgurl, appended to a fixed server
 * prefix, is loaded into b_img by a shared BitmapUtils that shows zfwdefalt when loading fails.
 */
package com.melvenix.managermanager.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.melvenix.managermanager.R;
import com.melvenix.managermanager.domain.DetailsOfContract;
import com.melvenix.managermanager.utils.CommonAdapter;
import com.melvenix.managermanager.utils.ViewHolder;

import java.util.List;

public class MyAdpterOfBusinessModify extends CommonAdapter<DetailsOfContract> {
	Context context;
	BitmapUtils utils;
	public MyAdpterOfBusinessModify(Context context, List<DetailsOfContract> datas, int layoutId) {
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
