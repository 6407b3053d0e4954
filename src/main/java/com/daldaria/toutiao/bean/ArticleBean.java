/*
 * Holds one article parsed by Gson; ArticleDao stores these fields and up to three thumbnail urls.
 */
package com.daldaria.toutiao.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 文章的bean类
 **/
public class ArticleBean {
	@Expose
	public String pubtime;
	@Expose
	public String url;
	@Expose
	public String title;
	@Expose
	public String share_url;
	@Expose
	public String tag;
	@Expose
	public List<String> thumbnails;
	

	
	
}
