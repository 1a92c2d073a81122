/*
 * Carries one property listing as public, mutable fields: the same fields as House.TabHousesData
 * plus city. It is Serializable, so instances can be written with Java serialization.
 */
package com.melvenix.managermanager.domain;

import java.io.Serializable;

/*
 * 
 * 所有楼盘列表
 */
public class AllHouse implements Serializable{

	public int id;
	public String name;
	public int price;
	public String state;
	public String area;
	public String category;
	public String detailurl;
	public String imgurl;
	public String pnum;
	public String commision;
	public String customer;
	public String city;

	/**
	 * Unlike House.TabHousesData.toString, this prints all twelve fields under their own names.
	 */
	@Override
	public String toString() {
		return "AllHouse [id=" + id + ", name=" + name + ", price=" + price
				+ ", state=" + state + ", area=" + area + ", category="
				+ category + ", detailurl=" + detailurl + ", imgurl=" + imgurl
				+ ", pnum=" + pnum + ", commision=" + commision + ", customer="
				+ customer + ", city=" + city + "]";
	}

}
