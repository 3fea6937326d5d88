/*
 * A name and value pair with a goodsno, each stored as a string. Only name and value have getters.
 */
package com.velnono.shengduoduo.shopmyorder;

public class MyorderGoods_arrays {
	private String name;
	private String goodsno;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGoodsno(String goodsno) {
		this.goodsno = goodsno;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
