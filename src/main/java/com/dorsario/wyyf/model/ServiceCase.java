/*
 * Describes one past case as seven strings that stay null until set. Area, time and money are kept
 * as text rather than numbers or dates.
 */
package com.dorsario.wyyf.model;

/**
 * 服务人员的过往案例
 */
public class ServiceCase {

	private String caseId;
	private String caseName;
	private String area;
	private String time;
	/**
	 * Amount kept as text, so any sum or comparison needs parsing first.
	 */
	private String money;
	private String remark;
	private String ag_st_url;

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAg_st_url() {
		return ag_st_url;
	}

	public void setAg_st_url(String ag_st_url) {
		this.ag_st_url = ag_st_url;
	}
}
