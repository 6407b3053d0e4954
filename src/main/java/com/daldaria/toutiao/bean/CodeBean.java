/*
 * Response carrying only a code, an error text and a sent_at string.
 */
package com.daldaria.toutiao.bean;

import com.google.gson.annotations.Expose;

public class CodeBean {
	@Expose
	public int code;
	@Expose
	public String error;
	@Expose
	public String sent_at;
}
