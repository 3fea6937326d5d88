/*
 * The top level of the province, city and area tree: an id, a name, a parent id and the CityBean
 * list beneath it.
 */
package com.velnono.shengduoduo.bean;

import java.util.ArrayList;

public class ProvinceBean {
	private String id;
	private String name;
	private String parentId;
	/**
	 * Null until setCityList is called. The getter returns the stored list itself.
	 */
	private ArrayList<CityBean> cityList;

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

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public ArrayList<CityBean> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<CityBean> cityList) {
		this.cityList = cityList;
	}
}
