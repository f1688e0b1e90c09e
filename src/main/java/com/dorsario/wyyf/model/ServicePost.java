/*
 * Holds one review as three strings (name, content and time), with the time kept as text rather
 * than a parsed date.
 */
package com.dorsario.wyyf.model;

/**
 * 用户评价
 */
public class ServicePost {

	private String name;
	private String content;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
