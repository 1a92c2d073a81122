/*
 * Bundles one order's house, on-site contact, client, certificate, receipt, manager, price, area,
 * type and payment fields as public fields of a Serializable object. Every amount and time is kept
 * as a String, so arithmetic or date handling must parse the value first.
 */
package com.melvenix.managermanager.domain;

import java.io.Serializable;

/**
 * 业务经理的收益
 * 
 * 
 */
public class BusManager implements Serializable {

	public int id;
	/**
	 * order_id is an int, while houseid and every amount field are Strings.
	 */
	public int order_id;
	public String houseid;
	public String zhuchangname;
	public String zhuchangnumber;
	public String clientname;
	public String clientnumber;
	public String clientfrom;
	public String certificatetype;
	public String certificatenumber;
	public String receipt;
	public String manager;
	public String totalprice;
	public String serverprice;
	public String AREA;
	public String address;
	public String TYPE;
	public String paytype;
	public String suretime;
	public String paytime;
	public String moneytomanager;
	public String imgurl;
	public String house;
	public String pnum;

	/**
	 * toString leaves out houseid, zhuchangname, zhuchangnumber and pnum, so those four values
	 * never show in its output.
	 */
	@Override
	public String toString() {
		return "BusManager [id=" + id + ", order_id=" + order_id
				+ ", clientname=" + clientname + ", clientnumber="
				+ clientnumber + ", clientfrom=" + clientfrom
				+ ", certificatetype=" + certificatetype
				+ ", certificatenumber=" + certificatenumber + ", receipt="
				+ receipt + ", manager=" + manager + ", totalprice="
				+ totalprice + ", serverprice=" + serverprice + ", AREA="
				+ AREA + ", address=" + address + ", TYPE=" + TYPE
				+ ", paytype=" + paytype + ", suretime=" + suretime
				+ ", paytime=" + paytime + ", moneytomanager="
				+ moneytomanager + ", imgurl=" + imgurl + ", house=" + house
				+ "]";
	}

}
