/*
 * Row of the area table with string code, name, level and parent code; only code can be read back
 * through a getter.
 */
package com.dorsario.wyyf.model;

/**
 * 行政区划表的一行，id 为自增主键
 */
public class DistrictModel {

	private int id;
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
