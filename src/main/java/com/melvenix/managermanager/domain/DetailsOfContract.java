/*
 * Serializable, public-field record that joins one contract's companies, house, on-site contact,
 * staff and manager names and numbers, client source, receipt, prices, payment data, and
 * commission and prize amounts. Apart from the ints con_id and order_id, every value is held as a
 * String, so numbers and times must be parsed before use.
 */
package com.melvenix.managermanager.domain;

import java.io.Serializable;

/*
 * 
 * 合同详情列表
 
 */
public class DetailsOfContract implements Serializable {

	public int con_id;
	public String distributionCompany;
	public String house;
	public String zhuchangname;
	public String zhuchangnumber;
	public String company;
	public String username;
	public String manager;
	public String managername;
	public String yewuyuannumber;
	public String managerCompany;
	public String imgurl;
	/**
	 * json is stored as plain text; nothing in this class reads or parses it.
	 */
	public String json;
	public String clientfrom;
	public String receipt;
	public String totalprice;
	public String serverprice;
	public String AREA;
	public String address;
	public String TYPE;
	public String paytype;
	public String suretime;
	public String paytime;
	public String moneytomanager;
	/**
	 * order_id is the only field that toString does not print.
	 */
	public int order_id;
	public String cash_prize1;
	public String commission2;
	public String cash_prize2;

	/**
	 * The output follows declaration order, so a field added here must also be added to this
	 * string for it to appear.
	 */
	@Override
	public String toString() {
		return "DetailsOfContract [con_id=" + con_id
				+ ", distributionCompany=" + distributionCompany + ", house="
				+ house + ", zhuchangname=" + zhuchangname + ", zhuchangnumber="
				+ zhuchangnumber + ", company=" + company + ", username="
				+ username + ", manager=" + manager + ", managername="
				+ managername + ", yewuyuannumber=" + yewuyuannumber
				+ ", managerCompany=" + managerCompany + ", imgurl=" + imgurl
				+ ", json=" + json + ", clientfrom=" + clientfrom
				+ ", receipt=" + receipt + ", totalprice=" + totalprice
				+ ", serverprice=" + serverprice + ", AREA=" + AREA
				+ ", address=" + address + ", TYPE=" + TYPE + ", paytype="
				+ paytype + ", suretime=" + suretime + ", paytime=" + paytime
				+ ", moneytomanager=" + moneytomanager + ", cash_prize1="
				+ cash_prize1 + ", commission2=" + commission2
				+ ", cash_prize2=" + cash_prize2 + "]";
	}

}
