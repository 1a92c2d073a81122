/*
 * Serializable record of one closed deal that joins house, client, commission, cash and follow-up
 * counters with the user_id it belongs to. Money values are held as Strings.
 */
package com.melvenix.managermanager.domain;

import java.io.Serializable;

/*
 * 成交记录
 */
public class Transactions implements Serializable {
	public String house; // 楼盘
	public String paystate; // 是否结款
	public String commission;// 佣金
	public String ordertime; // 时间
	public String cash;// 待提现
	public String record;// 记录
	public String money;// 成交金额
	public String clientname;// 成交客户

	public String clientpho;// 客户电话
	public String pnum;// 楼盘电话
	public int protect;// 尽快跟进
	public int residue;// 剩余回访次数
	public int id;// 成交id
	public int user_id;// 用户id
	/**
	 * commission2 and cash_prize2 also appear, under the same names, in DetailsOfContract.
	 */
	public String commission2;
	public String cash_prize2;

	/**
	 * toString omits protect, residue, id, commission2 and cash_prize2.
	 */
	@Override
	public String toString() {
		return "Transactions [house=" + house + ", paystate=" + paystate
				+ ", commission=" + commission + ", ordertime=" + ordertime
				+ ", cash=" + cash + ", record=" + record + ", money=" + money
				+ ", clientname=" + clientname + ", clientpho=" + clientpho
				+ ", pnum=" + pnum + ", user_id=" + user_id + "]";
	}

}
