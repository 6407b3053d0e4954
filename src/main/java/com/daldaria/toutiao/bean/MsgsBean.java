/*
 * Message list response: code, error, a count and the list of MsgBean entries.
 */
package com.daldaria.toutiao.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MsgsBean {
	@Expose
	public int code;
	@Expose
	public String error;
	@Expose
	public int count;
	@Expose
	public List<MsgBean> messages;
	
}
