/*
 * Links an image url to a receipt string and an img_id, kept in private fields behind getters and
 * setters.
 */
package com.melvenix.managermanager.domain;

/**
 * 合同照片实体类
 * 
 * 
 */
public class ContractPhoto {

	private String receipt;

	private String url;
	/**
	 * img_id is 0 until setImg_id runs; receipt and url stay null until they are set.
	 */
	private int img_id;

	public int getImg_id() {
		return img_id;
	}

	public void setImg_id(int img_id) {
		this.img_id = img_id;
	}

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "ContractPhoto [receipt=" + receipt + ", url=" + url
				+ ", img_id=" + img_id + "]";
	}

}
