/*
 * Two public Strings, a name and a phone number, with no toString and no Serializable.
 */
package com.melvenix.managermanager.domain;

public class Manager  {
	public String name;
	public String phonenumber;
}
