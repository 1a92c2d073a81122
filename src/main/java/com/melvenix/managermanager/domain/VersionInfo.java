/*
 * Three public Strings that describe a version: its description, version text and url.
 */
package com.melvenix.managermanager.domain;

public class VersionInfo {
	public String description;
	public String version;
	public String url;
}
