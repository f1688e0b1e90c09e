/*
 * Holds a delivery address as seven string properties. Because each field starts as an empty
 * string rather than null, every getter returns non-null text until a setter stores null.
 */
package com.dorsario.wyyf.fragment.activity.zby.bean;

/**
 * 收货地址,用Gson存在wyyf_cartaddress里。字段默认为空串
 */
public class Address {

	private String id = "";
	private String district = "";
	private String province = "";
	private String city = "";
	private String receiveName = "";
	private String phone = "";
	/**
	 * Kept independently of province, city and district; no method here joins them into this
	 * value.
	 */
	private String fullAddress = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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
