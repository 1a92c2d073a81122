/*
 * Four public String fields for a submitted client's name, phone and certificate; toString prints
 * all four.
 */
package com.melvenix.managermanager.domain;

public class ClientSubmit {
	public String name;
	public String phone;
	public String certificate;
	public String certificate_number;

	@Override
	public String toString() {
		return "ClientSubmit [name=" + name + ", phone=" + phone
				+ ", certificate=" + certificate + ", certificate_number="
				+ certificate_number + "]";
	}

}
