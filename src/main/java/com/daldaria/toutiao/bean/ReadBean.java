/*
 * Response with code, error and a read int; toString prints all three in one line.
 */
package com.daldaria.toutiao.bean;

import com.google.gson.annotations.Expose;

public class ReadBean {
	@Expose
	public int code;
	@Expose
	public String error;
	@Expose
	public int read;

	public String toString() {
		return "code:" + code + "/read:" + read + "/error:" + error;

	}
}
