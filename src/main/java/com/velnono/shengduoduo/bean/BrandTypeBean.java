/*
 * A brand group with an id, a name, a goods category id and the list of BrandBean entries that
 * belong to it.
 */
package com.velnono.shengduoduo.bean;

import java.util.ArrayList;

public class BrandTypeBean {
	private String id;
	private String name;
	private String goodsCategoryId;
	/**
	 * Null until setBrandList is called. The getter returns the same list object, so changes made
	 * through it show here.
	 */
	private ArrayList<BrandBean> brandList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGoodsCategoryId(String goodsCategoryId) {
		this.goodsCategoryId = goodsCategoryId;
	}

	public ArrayList<BrandBean> getBrandList() {
		return brandList;
	}

	public void setBrandList(ArrayList<BrandBean> brandList) {
		this.brandList = brandList;
	}
}
