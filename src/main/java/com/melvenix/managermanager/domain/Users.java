/*
 * Public-field user profile holding login, contact, city, role, company and store data.
 */
package com.melvenix.managermanager.domain;

/*
 * 用户信息
 */
public class Users {

	public int id;
	public String username;
	public String password;
	public String usernumber;
	public String phone;
	public String city;
	public String role;
	public String company;
	public String store;
	/**
	 * toString writes the password label with no value after it, so the password never appears in
	 * its output.
	 */
	@Override
	public String toString() {
		return "Users [id=" + id + ", username=" + username + ", password="
				+ ", usernumber=" + usernumber
				+ ", phone=" + phone + ", city=" + city + ", role=" + role
				+ ", company=" + company + ", store=" + store + "]";
	}
	

	
}
