/*
 * Pairs a goods entry with a purchase quantity and an edit flag; until set, good is null, qty is 0
 * and edit is false.
 */
package com.dorsario.wyyf.fragment.activity.zby.bean;

/**
 * 购物车条目:商品、购买数量,以及是否处于编辑数量的状态
 */
public class CartItem {

	private Good good;
	private int qty;
	private boolean edit;

	public Good getGood() {
		return good;
	}

	public void setGood(Good good) {
		this.good = good;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
