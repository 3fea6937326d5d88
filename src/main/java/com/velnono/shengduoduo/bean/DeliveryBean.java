/*
 * A delivery option with an id, a name, and first_weight, first_price, second_weight and
 * second_price as strings. Only select has a setter, so nothing in this class assigns the other
 * fields.
 */
package com.velnono.shengduoduo.bean;

import java.io.Serializable;

public class DeliveryBean implements Serializable {
	private String id;
	private String name;
	private String first_weight;
	private String first_price;
	private String second_weight;
	private String second_price;
	/**
	 * select is not transient, so it is serialized along with the other fields.
	 */
	private boolean select;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFirst_weight() {
		return first_weight;
	}

	public String getFirst_price() {
		return first_price;
	}

	public String getSecond_weight() {
		return second_weight;
	}

	public String getSecond_price() {
		return second_price;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
