/*
 * Read-only holder for a response: a success flag, a message and a list of area rows, each with
 * code, name, level and parent code as strings. With no setters, the fields are filled by
 * reflection-based parsing, and result stays null when the payload lacks it.
 */
package com.dorsario.wyyf.model;

import java.util.List;

/**
 * getAddressList 的返回结果，由 Gson 解析
 */
public class AddressList {

	private boolean success;
	private String msg;
	private List<Item> result;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public List<Item> getResult() {
		return result;
	}

	/**
	 * 一个地址：编码、名称、级别、上级编码
	 */
	public static class Item {

		private String d_code;
		private String d_name;
		private String d_level;
		private String d_parent;

		public String getD_code() {
			return d_code;
		}

		public String getD_name() {
			return d_name;
		}

		public String getD_level() {
			return d_level;
		}

		public String getD_parent() {
			return d_parent;
		}
	}
}
