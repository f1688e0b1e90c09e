/*
 * Plain mutable holder of eight String fields with unchecked getters and setters, so any of them
 * may be null until set.
 */
package com.dorsario.wyyf.fragment.activity.zby.bean;

public class AdviceImg {
	private String a_id;
	private String a_desc;
	private String a_url;
	private String a_position;
	private String a_time;
	private String i_show;
	/**
	 * Global.getHomeImage appends this to its fixed site root to build an image URL; when it is
	 * blank the entry is dropped rather than given a placeholder.
	 */
	private String a_img_path;
	private String type;

	public String getA_id() {
		return a_id;
	}

	public void setA_id(String a_id) {
		this.a_id = a_id;
	}

	public String getA_desc() {
		return a_desc;
	}

	public void setA_desc(String a_desc) {
		this.a_desc = a_desc;
	}

	public String getA_url() {
		return a_url;
	}

	public void setA_url(String a_url) {
		this.a_url = a_url;
	}

	public String getA_position() {
		return a_position;
	}

	public void setA_position(String a_position) {
		this.a_position = a_position;
	}

	public String getA_time() {
		return a_time;
	}

	public void setA_time(String a_time) {
		this.a_time = a_time;
	}

	public String getI_show() {
		return i_show;
	}

	public void setI_show(String i_show) {
		this.i_show = i_show;
	}

	public String getA_img_path() {
		return a_img_path;
	}

	public void setA_img_path(String a_img_path) {
		this.a_img_path = a_img_path;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
