/*
 * Settable area record with the same four string fields as an AddressList row (code, name, level,
 * parent), filled one setter at a time.
 */
package com.dorsario.wyyf.model;

/**
 * 地址（省、市、区）
 */
public class AddressListModel {

	private String code;
	private String name;
	private String level;
	private String parent;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
