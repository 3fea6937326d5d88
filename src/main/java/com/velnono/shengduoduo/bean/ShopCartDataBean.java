/*
 * Pairs a uid with a goods string. Both are held exactly as set.
 */
package com.velnono.shengduoduo.bean;

public class ShopCartDataBean {
	private String uid;
	private String goods;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGoods() {
		return goods;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}
}
