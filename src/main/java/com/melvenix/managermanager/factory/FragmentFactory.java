/*
 * Builds one Fragment for each tab position the first time that position is requested, and returns
 * the same instance on every later request. Each Fragment keeps its position in its arguments.
 * When its view is created, it uses that position to build the View of the matching page.
 */
package com.melvenix.managermanager.factory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.managermanager.contentview.HomeView;
import com.melvenix.managermanager.contentview.ManageView;
import com.melvenix.managermanager.contentview.ModifyView;
import com.melvenix.managermanager.contentview.MyView;
import com.melvenix.managermanager.contentview.RequestView;

import java.util.HashMap;
import java.util.Map;

/**
 * 按位置创建并缓存五个页签的Fragment：0首页 1申请 2合同 3修改 4我的
 */
public class FragmentFactory {

	/**
	 * Static cache keyed by tab position. It lives as long as the class, so every caller gets the
	 * same fragments.
	 */
	public static Map<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();

	public static Fragment createFragment(int position) {
		Fragment fragment = mFragments.get(position);
		// A position that has not been requested yet gets a new TabFragment, which is stored so
		// later calls reuse it.
		if (fragment == null) {
			fragment = new TabFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			mFragments.put(position, fragment);
		}
		return fragment;
	}

	/**
	 * 页签的内容就是对应页面类的View
	 */
	public static class TabFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The position comes from the arguments set in createFragment. Any value other than 0
			// to 3, not only 4, falls through to the default and shows the 我的 page.
			switch (getArguments().getInt("position")) {
			case 0:
				return new HomeView(getActivity()).getHomeView();
			case 1:
				return new RequestView(getActivity()).getRequestView();
			case 2:
				return new ManageView(getActivity()).getManageView();
			case 3:
				return new ModifyView(getActivity()).getModifyView();
			default:
				return new MyView(getActivity()).getMy();
			}
		}
	}
}
