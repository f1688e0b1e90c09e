/*
 * Name-value pair whose fields are package-private, so classes in the same package can read them
 * without going through the getters.
 */
package com.dorsario.wyyf.model;

public class LabourCodeModel {

	String ab_st_name;
	String ab_st_value;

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
}
