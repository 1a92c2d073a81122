/*
 * Gathers the lists a screen may need: pushes, orders, houses, clients, OrderMan entries, users,
 * business entries, manager earnings, contract details, submitted clients, contract photos, acList
 * entries and cities. Only pushInfos, cilist, acList and cityList start as empty lists. The other
 * nine stay null until they are assigned, so reading them earlier gives null. Seven lists have
 * getters and setters; the rest are read and written directly as public fields.
 */
package com.melvenix.managermanager.domain;

import java.util.ArrayList;

public class InfoList {
	public ArrayList<PushInfo> pushInfos = new ArrayList<PushInfo>();
	public ArrayList<Transactions> orderList;
	public ArrayList<AllHouse> AllHouseList;
	public ArrayList<Client> clientList;
	public ArrayList<OrderMan> orderManList;
	public ArrayList<Users> userList;
	public ArrayList<BusinessBean> bbList;
	public ArrayList<BusManager> bmList;
	public ArrayList<DetailsOfContract> docList;
	public ArrayList<ClientSubmit> csList;
	public ArrayList<ContractPhoto> cilist = new ArrayList<ContractPhoto>();
	public ArrayList<Agency> acList = new ArrayList<Agency>();
	public ArrayList<AllCity> cityList = new ArrayList<AllCity>();

	public ArrayList<Transactions> getOrderList() {
		return orderList;
	}

	public void setOrderList(ArrayList<Transactions> orderList) {
		this.orderList = orderList;
	}

	public ArrayList<AllHouse> getAllHouseList() {
		return AllHouseList;
	}

	/**
	 * The parameter name differs from the capitalised field AllHouseList only in case, so the
	 * plain assignment reaches the field without needing this.
	 */
	public void setAllHouseList(ArrayList<AllHouse> allHouseList) {
		AllHouseList = allHouseList;
	}

	public ArrayList<Client> getClientList() {
		return clientList;
	}

	public void setClientList(ArrayList<Client> clientList) {
		this.clientList = clientList;
	}

	public ArrayList<OrderMan> getOrderManList() {
		return orderManList;
	}

	public void setOrderManList(ArrayList<OrderMan> orderManList) {
		this.orderManList = orderManList;
	}

	public ArrayList<Users> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<Users> userList) {
		this.userList = userList;
	}

	public ArrayList<BusinessBean> getBbList() {
		return bbList;
	}

	public void setBbList(ArrayList<BusinessBean> bbList) {
		this.bbList = bbList;
	}

	public ArrayList<BusManager> getBmList() {
		return bmList;
	}

	public void setBmList(ArrayList<BusManager> bmList) {
		this.bmList = bmList;
	}

	/**
	 * toString covers just the seven lists that have accessors, skipping pushInfos, docList,
	 * csList, cilist, acList and cityList.
	 */
	@Override
	public String toString() {
		return "InfoList [orderList=" + orderList + ", AllHouseList="
				+ AllHouseList + ", clientList=" + clientList
				+ ", orderManList=" + orderManList + ", userList=" + userList
				+ ", bbList=" + bbList + ", bmList=" + bmList
				+ "]";
	}

}
