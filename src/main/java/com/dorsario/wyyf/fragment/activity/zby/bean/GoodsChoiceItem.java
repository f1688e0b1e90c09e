/*
 * Stores one filter choice as two independent, unchecked strings; both stay null until their
 * setters run.
 */
package com.dorsario.wyyf.fragment.activity.zby.bean;

/**
 * 筛选条件:tag是条件名,item是选中的值
 */
public class GoodsChoiceItem {

	private String tag;
	private String item;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}
}
