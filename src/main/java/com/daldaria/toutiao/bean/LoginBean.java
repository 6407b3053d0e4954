/*
 * Login response holding id, tel, nickname and avatar_url alongside code and error; toString joins
 * all six fields into one line.
 */
package com.daldaria.toutiao.bean;

import com.google.gson.annotations.Expose;

public class LoginBean {
	@Expose
	public String id;
	@Expose
	public String tel;
	@Expose
	public String nickname;
	@Expose
	public String avatar_url;
	@Expose
	public int code;
	@Expose
	public String error;

	public String toString() {
		return "id:" + id + "/tel:" + tel + "/nickname:" + nickname
				+ "/avatar:" + avatar_url + "/code:" + code + "error:" + error;

	}

}
