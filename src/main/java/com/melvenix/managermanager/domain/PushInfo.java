package com.melvenix.managermanager.domain;

public class PushInfo {
	public int pi_id;
	public String up_Phone;
	public String pi_content;
	public String pi_pushtime;

	@Override
	public String toString() {
		// pi_pushtime is not printed.
		return "PushInfo [pi_id=" + pi_id + ", up_Phone=" + up_Phone
				+ ", pi_content=" + pi_content + "]";
	}
}
