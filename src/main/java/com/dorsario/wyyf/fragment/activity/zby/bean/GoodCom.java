/*
 * Plain mutable holder of six String fields with unchecked getters and setters; nothing is parsed,
 * so even the bb_nm_ values stay text.
 */
package com.dorsario.wyyf.fragment.activity.zby.bean;

public class GoodCom {

	private String bb_st_id;
	private String bb_st_name;
	private String bb_st_picurl;
	private String bb_nm_jjpm;
	private String bb_st_shopinfo;
	private String bb_nm_clicks;
	
	public GoodCom(){}

	/**
	 * Fills only two fields: comName goes into bb_st_name and comImage into bb_st_picurl. The
	 * other four stay null, e.g. new GoodCom("A", "a.png") has a null bb_st_id.
	 */
	public GoodCom(String comName, String comImage) {
		this.bb_st_name = comName;
		this.bb_st_picurl = comImage;
	}

	public String getBb_st_id() {
		return bb_st_id;
	}

	public void setBb_st_id(String bb_st_id) {
		this.bb_st_id = bb_st_id;
	}

	public String getBb_st_name() {
		return bb_st_name;
	}

	public void setBb_st_name(String bb_st_name) {
		this.bb_st_name = bb_st_name;
	}

	public String getBb_st_picurl() {
		return bb_st_picurl;
	}

	public void setBb_st_picurl(String bb_st_picurl) {
		this.bb_st_picurl = bb_st_picurl;
	}

	public String getBb_nm_jjpm() {
		return bb_nm_jjpm;
	}

	public void setBb_nm_jjpm(String bb_nm_jjpm) {
		this.bb_nm_jjpm = bb_nm_jjpm;
	}

	public String getBb_st_shopinfo() {
		return bb_st_shopinfo;
	}

	public void setBb_st_shopinfo(String bb_st_shopinfo) {
		this.bb_st_shopinfo = bb_st_shopinfo;
	}

	public String getBb_nm_clicks() {
		return bb_nm_clicks;
	}

	public void setBb_nm_clicks(String bb_nm_clicks) {
		this.bb_nm_clicks = bb_nm_clicks;
	}
	
}
