/*
 * Reads a string array resource through the application Context stored by MyApplication. It works
 * only after that class's onCreate has run.
 */
package com.melvenix.managermanager.utils;

import com.melvenix.managermanager.MyApplication;

/**
 * 读取字符串数组资源
 */
public class GetArrayStringUtils {

	public static String[] getStringArray(int id) {
		return MyApplication.getContext().getResources().getStringArray(id);
	}
}
