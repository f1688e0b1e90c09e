/*
 * Describes one service worker as fifteen string fields, none validated. Serializable lets an
 * instance travel in an Intent or Bundle, which works because every field is a String. No
 * serialVersionUID is declared, so one is computed from the class shape, and adding or removing
 * fields changes it.
 */
package com.dorsario.wyyf.model;

import java.io.Serializable;

/**
 * 服务人员（设计师、工长、工人等），经 Bundle 在页面间传递
 */
public class IService implements Serializable {

	private String serviceId;
	private String name;
	private String sex;
	/**
	 * Held as text, like orderSum and teamSum, so any numeric use needs parsing first.
	 */
	private String age;
	private String phoneNum;
	private String headPath;
	private String introduction;
	private String level;
	private String orderSum;
	private String teamIntroduction;
	private String teamSum;
	private String ba_st_price;
	private String ae_st_id;
	private String payState;
	/**
	 * Stored as given; no check ties it to payState.
	 */
	private String orderNo;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getOrderSum() {
		return orderSum;
	}

	public void setOrderSum(String orderSum) {
		this.orderSum = orderSum;
	}

	public String getTeamIntroduction() {
		return teamIntroduction;
	}

	public void setTeamIntroduction(String teamIntroduction) {
		this.teamIntroduction = teamIntroduction;
	}

	public String getTeamSum() {
		return teamSum;
	}

	public void setTeamSum(String teamSum) {
		this.teamSum = teamSum;
	}

	public String getBa_st_price() {
		return ba_st_price;
	}

	public void setBa_st_price(String ba_st_price) {
		this.ba_st_price = ba_st_price;
	}

	public String getAe_st_id() {
		return ae_st_id;
	}

	public void setAe_st_id(String ae_st_id) {
		this.ae_st_id = ae_st_id;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
