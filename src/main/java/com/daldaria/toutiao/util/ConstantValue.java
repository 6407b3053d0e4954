/*
 * Keys for the app's SharedPreferences: the file name and the first-use entry.
 */
package com.daldaria.toutiao.util;

public class ConstantValue {

	/** 使用SP存储的文件名称 */
	public static String SP_NAME = "toutiao";
	/** 是否首次使用 */
	public static String IS_FIRST_USE = "is_first";

}
