/*
 * Record of a labour-market entry with thirteen fields set through setters. age, teamnum and
 * ordersum are ints that default to 0; the rest are strings that default to null.
 */
package com.dorsario.wyyf.model;

/**
 * 劳工市场的一条记录
 */
public class LabourListModel {

	private String name;
	private String ae_type;
	private String url;
	private String tell;
	private String sex;
	/**
	 * Unlike IService, counts here are ints, so an unset value reads as 0 and cannot be told apart
	 * from a real zero.
	 */
	private int age;
	private String intro;
	private String ba_type;
	private String grade;
	private int teamnum;
	private String price;
	private String team_intro;
	private int ordersum;

	public void setName(String name) {
		this.name = name;
	}

	public void setAe_type(String ae_type) {
		this.ae_type = ae_type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTell(String tell) {
		this.tell = tell;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setBa_type(String ba_type) {
		this.ba_type = ba_type;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setTeamnum(int teamnum) {
		this.teamnum = teamnum;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTeam_intro(String team_intro) {
		this.team_intro = team_intro;
	}

	public void setOrdersum(int ordersum) {
		this.ordersum = ordersum;
	}
}
