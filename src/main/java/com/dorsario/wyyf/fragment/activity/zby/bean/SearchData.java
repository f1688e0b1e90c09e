/*
 * Wraps one saved search-history string and extracts the keyword part from it.
 */
package com.dorsario.wyyf.fragment.activity.zby.bean;

/**
 * 一条搜索历史,保存的形式是"关键字&pageSize",例如"tea&10"
 */
public class SearchData {

	private String data;

	public SearchData(String data) {
		this.data = data;
	}

	/** 最后一个"&"前面的关键字,关键字本身可以含"&" */
	public String getKeywords() {
		// For "a&b&10" this returns "a&b". A string with no "&" makes substring throw
		// StringIndexOutOfBoundsException.
		return data.substring(0, data.lastIndexOf("&"));
	}
}
