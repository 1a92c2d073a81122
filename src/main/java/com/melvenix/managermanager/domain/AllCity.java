/*
 * Holds a city record in private fields that are reached only through getters and setters;
 * toString prints all three fields.
 */
package com.melvenix.managermanager.domain;

/**
 * 城市实体类
 * 
 * 
 */
public class AllCity {

	/**
	 * city_id and p_id read 0 until a setter runs, which looks the same as a real id of 0.
	 */
	private int city_id;

	private int p_id;

	private String c_city;

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public int getP_id() {
		return p_id;
	}

	public void setP_id(int p_id) {
		this.p_id = p_id;
	}

	public String getC_city() {
		return c_city;
	}

	public void setC_city(String c_city) {
		this.c_city = c_city;
	}

	@Override
	public String toString() {
		return "AllCity [city_id=" + city_id + ", p_id=" + p_id + ", c_city="
				+ c_city + "]";
	}

}
