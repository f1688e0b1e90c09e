/*
 * Holds one user's account id, nickname, login state and profile fields (name, avatar url, sex,
 * age, phone, address and intro), each a String set and read through plain accessors with no
 * validation or defaults, so any unset field reads as null.
 */
package com.dorsario.wyyf.model;

public class UserInfo {
	
	//用户账号
	private String userId;
	
	private String nick;
	
	/**
	 * Separate from loginflag below; nothing here keeps the two in step, so whoever sets one
	 * decides what happens to the other.
	 */
	private String loginState;
	
	//用户姓名
	private String ae_st_name;
	
	//用户头像
	private String ag_st_url;
	
	//用户性别
	private String ae_st_sex;
	
	//用户年龄
	private String ae_nm_age;
	
	//用户手机号
	private String ae_st_tell;
	
	//用户地址
	private String ae_st_address;
	
	//用户介绍
	private String ae_st_intro;
	
	private String    loginflag;
	
	/**
	 * Age is a String here, while LabourList's entry holds ae_nm_age as an int, so moving a value
	 * between them needs a conversion.
	 */
	public String getAe_nm_age() {
		return ae_nm_age;
	}
	
	public void setAe_nm_age(String ae_nm_age) {
		this.ae_nm_age = ae_nm_age;
	}
	
	public String getAe_st_sex() {
		return ae_st_sex;
	}
	
	public void setAe_st_sex(String ae_st_sex) {
		this.ae_st_sex = ae_st_sex;
	}
	
	public String getAe_st_address() {
		return ae_st_address;
	}
	
	public void setAe_st_address(String ae_st_address) {
		this.ae_st_address = ae_st_address;
	}
	
	public String getAe_st_intro() {
		return ae_st_intro;
	}
	
	public void setAe_st_intro(String ae_st_intro) {
		this.ae_st_intro = ae_st_intro;
	}
	
	public String getAe_st_name() {
		return ae_st_name;
	}
	
	public void setAe_st_name(String ae_st_name) {
		this.ae_st_name = ae_st_name;
	}
	
	public String getAg_st_url() {
		return ag_st_url;
	}
	
	public void setAg_st_url(String ag_st_url) {
		this.ag_st_url = ag_st_url;
	}
	
	public String getAe_st_tell() {
		return ae_st_tell;
	}
	
	public void setAe_st_tell(String ae_st_tell) {
		this.ae_st_tell = ae_st_tell;
	}

	public String getLoginflag() {
		return loginflag;
	}

	public void setLoginflag(String loginflag) {
		this.loginflag = loginflag;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getLoginState() {
		return loginState;
	}

	public void setLoginState(String loginState) {
		this.loginState = loginState;
	}
}
