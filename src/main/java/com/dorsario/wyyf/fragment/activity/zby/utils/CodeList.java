/*
 * A key/value pair for one selectable option; both strings start null and are stored exactly as
 * given.
 */
package com.dorsario.wyyf.fragment.activity.zby.utils;

/**
 * 下拉选项:key传给后台,value显示
 */
public class CodeList {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
