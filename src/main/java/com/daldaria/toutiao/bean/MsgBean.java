/*
 * One message entry with id, title, pubtime, a read int and url; toString joins these five,
 * separated by slashes.
 */
package com.daldaria.toutiao.bean;

import com.google.gson.annotations.Expose;

public class MsgBean {
	@Expose
	public String id;

	@Expose
	public String title;

	@Expose
	public String pubtime;

	@Expose
	public int read;

	@Expose
	public String url;
	
	public String toString() {
		return "id:" + id + "/title:" + title + "/pubtime:" + pubtime
				+ "/read:" + read + "/url:" + url;
	}

}
