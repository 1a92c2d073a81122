/*
 * Public-field record of one contract, holding client, certificate, receipt, manager, price, area,
 * type and payment fields, all of them text except the int id. Unlike BusManager, it is not
 * Serializable and holds no house or order fields.
 */
package com.melvenix.managermanager.domain;

public class Contract {
	public int id;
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

	/**
	 * toString lists every one of the seventeen fields, in declaration order.
	 */
	@Override
	public String toString() {
		return "Contract [id=" + id + ", clientname=" + clientname
				+ ", clientnumber=" + clientnumber + ", clientfrom="
				+ clientfrom + ", certificatetype=" + certificatetype
				+ ", certificatenumber=" + certificatenumber + ", receipt="
				+ receipt + ", manager=" + manager + ", totalprice="
				+ totalprice + ", serverprice=" + serverprice + ", AREA="
				+ AREA + ", address=" + address + ", TYPE=" + TYPE
				+ ", paytype=" + paytype + ", suretime=" + suretime
				+ ", paytime=" + paytime + ", moneytomanager="
				+ moneytomanager + "]";
	}

}
