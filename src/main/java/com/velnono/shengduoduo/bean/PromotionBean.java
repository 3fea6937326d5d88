/*
 * A promotion rule with an id, a name, a condition, an award type and an award value. All are
 * strings, and the class is Serializable.
 */
package com.velnono.shengduoduo.bean;

import java.io.Serializable;

public class PromotionBean implements Serializable {
	private String id;
	private String name;
	/**
	 * The condition is stored as a string, so any threshold comparison must parse it outside this
	 * class.
	 */
	private String condition;
	private String award_type;
	private String award_value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getAward_type() {
		return award_type;
	}

	public String getAward_value() {
		return award_value;
	}

	public void setAward_value(String award_value) {
		this.award_value = award_value;
	}
}
