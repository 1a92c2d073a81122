/*
 * Flat, Serializable holder for one list entry: a project with its city, state, links and image,
 * the responsible name and phone, and ac_name, ac_short and acid. Every field is public, and
 * toString prints all twelve.
 */
package com.melvenix.managermanager.domain;

import java.io.Serializable;

/**
 * 业务专员列表实体类
 * 
 * 
 */
public class BusinessBean implements Serializable {

	public int bus_id;
	public String pro_name;
	public String pro_city;
	public String bus_state;
	public String man_name;
	public String man_phone;
	public String pro_url;
	public String pro_imageurl;
	public int pro_id;
	public String ac_name;
	public String ac_short;
	public int acid;

	@Override
	public String toString() {
		return "BusinessBean [bus_id=" + bus_id + ", pro_name=" + pro_name
				+ ", pro_city=" + pro_city + ", bus_state=" + bus_state
				+ ", man_name=" + man_name + ", man_phone=" + man_phone
				+ ", pro_url=" + pro_url + ", pro_imageurl=" + pro_imageurl
				+ ", pro_id=" + pro_id + ", ac_name=" + ac_name
				+ ", ac_short=" + ac_short + ", acid=" + acid + "]";
	}

}
