/*
 * A notice about one goods item: its id, name, price, extent and type, all kept as strings exactly
 * as set, with no parsing or checks.
 */
package com.velnono.shengduoduo.bean;

public class ChangeNoticeBean {
	private String id;
	private String goodsName;
	/**
	 * The price is a String, so any formatting or arithmetic happens outside this class.
	 */
	private String price;
	private String extent;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getExtent() {
		return extent;
	}

	public void setExtent(String extent) {
		this.extent = extent;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
