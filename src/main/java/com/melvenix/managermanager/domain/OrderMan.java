/*
 * Serializable record of one client-protection entry: salesperson, client, house, times, follow-up
 * record and two int counters, all held as public fields. toString prints every field.
 */
package com.melvenix.managermanager.domain;

import java.io.Serializable;

/*
 * 
 * 保留人
 */
public class OrderMan implements Serializable {

	public String username;// 业务员
	public String paystate;// 保客状态
	public String clientname;// 客户姓名
	public String clientpho;// 客户电话
	public String store;// 楼盘
	public String ordertime;// 时间
	public String phone;// 保护电话
	public String record;// 回访记录
	/**
	 * order_Id is a String here, unlike the int order_id in BusManager and DetailsOfContract.
	 */
	public String order_Id;// 订单id
	public int protect;// 尽快跟进
	public int residue;// 剩余回访次数

	@Override
	public String toString() {
		return "OrderMan [username=" + username + ", paystate=" + paystate
				+ ", clientname=" + clientname + ", clientpho=" + clientpho
				+ ", store=" + store + ", ordertime=" + ordertime + ", phone="
				+ phone + ", record=" + record + ", order_Id=" + order_Id
				+ ", protect=" + protect + ", residue=" + residue + "]";
	}

}
