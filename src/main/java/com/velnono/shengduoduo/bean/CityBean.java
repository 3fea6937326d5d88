/*
 * The middle level of a province, city and area tree: a city id and name, the parent id, and its
 * list of AreaBean children.
 */
package com.velnono.shengduoduo.bean;

import java.util.ArrayList;

public class CityBean {
	private String id;
	private String name;
	private String parentId;
	/**
	 * Null until setAreaList is called. The getter hands out the stored list itself.
	 */
	private ArrayList<AreaBean> areaList;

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

	public ArrayList<AreaBean> getAreaList() {
		return areaList;
	}

	public void setAreaList(ArrayList<AreaBean> areaList) {
		this.areaList = areaList;
	}
}
