/*
 * Push payload parsed by Gson, carrying a type, an id and a url.
 */
package com.daldaria.toutiao.bean;

import com.google.gson.annotations.Expose;

public class PushBean {
	@Expose
	public String type;
	@Expose
	public String id;
	@Expose
	public String url;

}
