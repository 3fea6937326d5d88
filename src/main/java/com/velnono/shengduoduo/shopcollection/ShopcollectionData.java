/*
 * A seller record with an id, seller_name, true_name and time, plus the list of Goods_list entries
 * under it.
 */
package com.velnono.shengduoduo.shopcollection;

import java.util.ArrayList;

public class ShopcollectionData {
	private String id;
	private String seller_name;
	private String true_name;
	private String time;
	/**
	 * Null until setGoods_list is called. The getter returns the stored list itself.
	 */
	private ArrayList<Goods_list> goods_list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<Goods_list> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(ArrayList<Goods_list> goods_list) {
		this.goods_list = goods_list;
	}
}
