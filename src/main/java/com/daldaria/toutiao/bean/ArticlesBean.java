/*
 * Wraps an article list response: a result code, an error text and the list of articles.
 */
package com.daldaria.toutiao.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ArticlesBean {
	@Expose
	public int code;
	@Expose
	public String error;
	@Expose
	public List<ArticleBean> articles;

}
