/*
 * Category list response with code and error; toString prints the code and the first category's
 * name.
 */
package com.daldaria.toutiao.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CategoriesBean {
	@Expose
	public int code;
	@Expose
	public String error;
	@Expose
	public List<CategorieBean> categories;
	
	@Override
	public String toString() {
		return "code:"+code+"cate:"+categories.get(0).name;
	}
	
}
