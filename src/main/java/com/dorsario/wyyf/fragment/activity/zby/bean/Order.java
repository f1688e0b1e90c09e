/*
 * Carries one order's data as ten string properties, including the amount and the status code,
 * kept as text rather than numbers. Any status comparison must therefore use string equality, and
 * any arithmetic on sumPrice needs parsing first.
 */
package com.dorsario.wyyf.fragment.activity.zby.bean;

/**
 * 订单。status: 1待支付，2待配送，3待收货，4已完成，5退货中，6已退款，7已支付，8退款中
 */
public class Order {

	private String id;
	private String orderNum;
	private String chargeId;
	/**
	 * Kept exactly as given; no rounding or parsing happens in this class.
	 */
	private String sumPrice;
	/**
	 * Holds the code as text, so code 1 is the string "1"; equals must be used, not ==.
	 */
	private String status;
	private String source;
	private String orderDate;
	private String receiveName;
	private String phone;
	private String fullAddress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getChargeId() {
		return chargeId;
	}

	public void setChargeId(String chargeId) {
		this.chargeId = chargeId;
	}

	public String getSumPrice() {
		return sumPrice;
	}

	public void setSumPrice(String sumPrice) {
		this.sumPrice = sumPrice;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}
}
