/*
 * Carries one product's data, mostly as unparsed Strings, through the app and through Java
 * serialization. Global.saveCartToCache writes ten of its String fields into the cart string, and
 * only when they are not blank. Global.getCartToCache rebuilds a Good through the no-arg
 * constructor and setters. Fields outside those ten, such as goodImages, isUse and the three int
 * counts, are therefore not kept by the cart cache.
 */
package com.dorsario.wyyf.fragment.activity.zby.bean;

import java.io.Serializable;
import java.util.List;

public class Good implements Serializable{

	/**
	 * Java serialization compares this value when reading a Good back, so it is kept fixed; a
	 * mismatch makes deserialization fail.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String goodName;
	private String bg_st_summary;
	private String goodDesc;
	/**
	 * Kept as text; the cart cache stores and restores it as-is under good_price, with no numeric
	 * check.
	 */
	private String price;
	private String outerPrice;
	private String bg_st_norms;
	private String specPrice;
	private String tj_starttime;
	private String tj_endtime;
	private String stock;
	private String goodsUrl;
	private String displayUrl;
	private String webDesc;
	private String probill;
	private String type;
	private String typeName;
	private String bzfs;//包装方式：例：个
	private String xs;//小数位：例：0，1，2
	private String spcd;
	private String sych;
	private String ys;//因子
	private String xl; //销量
	private String shopId;
	private String goodsType;
	/**
	 * Saved as good_num by the cart cache, apart from the cart item's own quantity, which is saved
	 * as good_qty.
	 */
	private String num;
	/**
	 * setGoodImages stores the caller's list itself, so later changes to that list are visible
	 * through getGoodImages; it stays null until set.
	 */
	private List<String> goodImages;
	/**
	 * Boxed, so setIsUse(null) is accepted, and unboxing that null in a boolean test throws
	 * NullPointerException. Defaults to true for every constructor.
	 */
	private Boolean isUse=true;//返回的是否有效商品
	private int pjnum;//评价人数
	private int plnum;//评论人数
	/**
	 * Zero until set; the cart cache takes quantity from the cart item, not from this field.
	 */
	private int qty;//已购数量

	/**
	 * Leaves every String null, isUse true and the counts 0; getCartToCache fills it in through
	 * setters.
	 */
	public Good(){}

	/**
	 * Sets only the description and price, e.g. new Good("Tea", "12.50"); id and all other Strings
	 * stay null.
	 */
	public Good(String goodDesc, String price) {
		this.goodDesc = goodDesc;
		this.price = price;
	}
	/**
	 * Same as above but also sets id, which saveCartToCache needs non-blank before it writes
	 * good_id.
	 */
	public Good(String id,String goodDesc, String price) {
		this.id = id;
		this.goodDesc = goodDesc;
		this.price = price;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGoodName() {
		return goodName;
	}
	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}
	public String getBg_st_summary() {
		return bg_st_summary;
	}
	public void setBg_st_summary(String bg_st_summary) {
		this.bg_st_summary = bg_st_summary;
	}
	public String getGoodDesc() {
		return goodDesc;
	}
	public void setGoodDesc(String goodDesc) {
		this.goodDesc = goodDesc;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getOuterPrice() {
		return outerPrice;
	}
	public void setOuterPrice(String outerPrice) {
		this.outerPrice = outerPrice;
	}
	public String getBg_st_norms() {
		return bg_st_norms;
	}
	public void setBg_st_norms(String bg_st_norms) {
		this.bg_st_norms = bg_st_norms;
	}
	public String getSpecPrice() {
		return specPrice;
	}
	public void setSpecPrice(String specPrice) {
		this.specPrice = specPrice;
	}
	public String getTj_starttime() {
		return tj_starttime;
	}
	public void setTj_starttime(String tj_starttime) {
		this.tj_starttime = tj_starttime;
	}
	public String getTj_endtime() {
		return tj_endtime;
	}
	public void setTj_endtime(String tj_endtime) {
		this.tj_endtime = tj_endtime;
	}
	public String getGoodsUrl() {
		return goodsUrl;
	}
	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}
	public String getStock() {
		return stock;
	}
	public void setStock(String stock) {
		this.stock = stock;
	}
	public String getDisplayUrl() {
		return displayUrl;
	}
	public void setDisplayUrl(String displayUrl) {
		this.displayUrl = displayUrl;
	}
	public List<String> getGoodImages() {
		return goodImages;
	}
	public void setGoodImages(List<String> goodImages) {
		this.goodImages = goodImages;
	}
	public String getWebDesc() {
		return webDesc;
	}
	public void setWebDesc(String webDesc) {
		this.webDesc = webDesc;
	}
	public String getProbill() {
		return probill;
	}
	public void setProbill(String probill) {
		this.probill = probill;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getBzfs() {
		return bzfs;
	}
	public void setBzfs(String bzfs) {
		this.bzfs = bzfs;
	}
	public String getXs() {
		return xs;
	}
	public void setXs(String xs) {
		this.xs = xs;
	}
	public String getSpcd() {
		return spcd;
	}
	public void setSpcd(String spcd) {
		this.spcd = spcd;
	}
	public String getSych() {
		return sych;
	}
	public void setSych(String sych) {
		this.sych = sych;
	}
	public String getYs() {
		return ys;
	}
	public void setYs(String ys) {
		this.ys = ys;
	}
	public String getXl() {
		return xl;
	}
	public void setXl(String xl) {
		this.xl = xl;
	}
	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public Boolean getIsUse() {
		return isUse;
	}

	public void setIsUse(Boolean isUse) {
		this.isUse = isUse;
	}

	public int getPlnum() {
		return plnum;
	}

	public void setPlnum(int plnum) {
		this.plnum = plnum;
	}

	public int getPjnum() {
		return pjnum;
	}

	public void setPjnum(int pjnum) {
		this.pjnum = pjnum;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}
}
