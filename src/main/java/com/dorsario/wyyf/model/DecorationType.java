/*
 * Plain data holder for one decoration option, keeping an id, mark, name, value and child as
 * strings behind getters and setters that do no checks, so any unset field reads as null.
 */
package com.dorsario.wyyf.model;

/**
 * 装修方式
 */
public class DecorationType {

	private String ab_st_id;
	private String ab_st_mark;
	private String ab_st_name;
	private String ab_st_value;
	/**
	 * Kept as a single string rather than a list of nested entries.
	 */
	private String child;

	public String getAb_st_id() {
		return ab_st_id;
	}
	
	public void setAb_st_id(String ab_st_id) {
		this.ab_st_id = ab_st_id;
	}
	
	public String getAb_st_mark() {
		return ab_st_mark;
	}
	
	public void setAb_st_mark(String ab_st_mark) {
		this.ab_st_mark = ab_st_mark;
	}
	
	public String getAb_st_name() {
		return ab_st_name;
	}
	
	public void setAb_st_name(String ab_st_name) {
		this.ab_st_name = ab_st_name;
	}
	
	public String getAb_st_value() {
		return ab_st_value;
	}
	
	public void setAb_st_value(String ab_st_value) {
		this.ab_st_value = ab_st_value;
	}
	
	public String getChild() {
		return child;
	}
	
	public void setChild(String child) {
		this.child = child;
	}
}
