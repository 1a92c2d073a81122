/*
 * Serializable set of public fields that describe one customer and what the customer wants, tied
 * to a user through user_id.
 */
package com.melvenix.managermanager.domain;

import java.io.Serializable;

/*
 * 
 * 客户参数
 */
public class Client implements Serializable {

	public int id;
	public int user_id;
	public String name;
	public String phonenumber;
	public String price;
	public String type;
	public String address;
	public String area;
	public String requirements;
	public String source;
	public String followup;

	/**
	 * Prints only six fields; id, user_id, address, source and followup are left out.
	 */
	@Override
	public String toString() {
		return "Client [name=" + name + ", phonenumber=" + phonenumber
				+ ", price=" + price + ", type=" + type + ", area=" + area
				+ ", requirements=" + requirements + "]";
	}

}
