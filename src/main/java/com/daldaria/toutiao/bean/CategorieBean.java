/*
 * One category, whose id and name are what FenleiDao stores and matches on.
 */
package com.daldaria.toutiao.bean;

import com.google.gson.annotations.Expose;

public class CategorieBean {
	@Expose
	public String id;
	@Expose
	public String name;
}
