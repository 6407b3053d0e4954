/*
 * Update check response with code, error, desc, platform, url and version, each marked for Gson.
 */
package com.daldaria.toutiao.bean;

import com.google.gson.annotations.Expose;

public class UpdateBean {
	@Expose
  public  int    code;
	@Expose
  public  String desc;
	@Expose
  public  String error;
	@Expose
  public  String platform;
	@Expose
  public  String url;
	@Expose
  public  String version;
}
