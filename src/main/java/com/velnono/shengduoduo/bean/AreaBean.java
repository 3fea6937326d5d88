/*
 * The innermost level under CityBean: an id, a display name and the id of its parent entry.
 */
package com.velnono.shengduoduo.bean;

public class AreaBean {
	private String id;
	private String name;
	private String parentId;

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
}
