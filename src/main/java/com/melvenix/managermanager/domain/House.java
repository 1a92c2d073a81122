/*
 * Models a server reply for the home-page house list: retcode, plus a TabDetail that holds a
 * title, a more value and the list of TabHousesData entries. TabDetail and TabHousesData are
 * non-static inner classes, so each instance is bound to an enclosing House object.
 */
package com.melvenix.managermanager.domain;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 
 * 首页楼盘列表
 */
public class House {

	public int retcode; // 服务器返回的状态码
	public TabDetail data; // 楼盘列表详情

	public class TabDetail {

		public String title;
		public String more;
		public ArrayList<TabHousesData> products;

		@Override
		public String toString() {
			return "TabDetail [title=" + title + ", more=" + more + ", houses="
					+ products + "]";
		}

	}

	/**
	 * Its fields match AllHouse minus city.
	 */
	public class TabHousesData implements Serializable{
		public int id; //楼盘ID
		public String name;//楼盘简称
		public int price;//均价
		public String state;//状态
		public String area;// 区域
		public String category;// 分类
		public String detailurl;// 详情界面url
		public String imgurl;// 图片连接
		public String pnum;// 联系电话
		public String commision;//去佣
		public String customer;
		
	
		/**
		 * toString labels price as levelprice and pnum as phonenumber, and omits commision and
		 * customer.
		 */
		@Override
		public String toString() {
			return "TabHousesData [id=" + id + ", name=" + name
					+ ", levelprice=" + price + ", state=" + state + ", area="
					+ area + ", category=" + category + ", detailurl="
					+ detailurl + ", imgurl=" + imgurl + ", phonenumber="
					+ pnum + "]";
		}
	}

	@Override
	public String toString() {
		return "House [retcode=" + retcode + ", data=" + data + "]";
	}

}
