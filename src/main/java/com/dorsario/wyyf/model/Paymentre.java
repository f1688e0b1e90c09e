/*
 * Record of one payment, holding its user, service name, order number, pay state, visit address,
 * visit time and amount, with every field kept as a String behind plain getters and setters.
 */
package com.dorsario.wyyf.model;

public class Paymentre {

	private String bf_st_userid;

	// 服务类型名称
	private String bf_st_name;

	// 订单号
	private String orderNo;

	// 付款状态
	private String payState;
	
	//预计上门地址
	private String  bf_st_address;
	
	//预计上门时间
	private String  bf_dt_addDate;
	
	//金额
	private String pricheAll;


	public String getBf_st_userid() {
		return bf_st_userid;
	}

	public void setBf_st_userid(String bf_st_userid) {
		this.bf_st_userid = bf_st_userid;
	}

	public String getBf_st_name() {
		return bf_st_name;
	}

	public void setBf_st_name(String bf_st_name) {
		this.bf_st_name = bf_st_name;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}

	public String getBf_st_address() {
		return bf_st_address;
	}

	public void setBf_st_address(String bf_st_address) {
		this.bf_st_address = bf_st_address;
	}

	/**
	 * Time comes back as a raw string with no format enforced, so callers must parse it
	 * themselves.
	 */
	public String getBf_dt_addDate() {
		return bf_dt_addDate;
	}

	public void setBf_dt_addDate(String bf_dt_addDate) {
		this.bf_dt_addDate = bf_dt_addDate;
	}

	/**
	 * Amount stays text, so totals need a parse, and a null or blank value fails only at that
	 * point.
	 */
	public String getPricheAll() {
		return pricheAll;
	}

	public void setPricheAll(String pricheAll) {
		this.pricheAll = pricheAll;
	}

}
