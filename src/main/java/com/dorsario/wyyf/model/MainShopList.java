/*
 * Holds a parsed list of banner entries, each a picture address and a click payload, both strings;
 * result stays null if the payload has no such list.
 */
package com.dorsario.wyyf.model;

import java.util.List;

/**
 * getMainShopList 的返回结果（首页、商城的广告轮播），由 Gson 解析
 */
public class MainShopList {

	private List<Item> result;

	public List<Item> getResult() {
		return result;
	}

	/**
	 * 一条广告：图片地址与点击内容（JSON 文本）
	 */
	public static class Item {

		private String bj_st_picurl;
		private String bj_st_clickurl;

		public String getBj_st_picurl() {
			return bj_st_picurl;
		}

		public String getBj_st_clickurl() {
			return bj_st_clickurl;
		}
	}
}
