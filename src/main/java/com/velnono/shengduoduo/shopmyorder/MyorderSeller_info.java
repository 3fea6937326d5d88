/*
 * Holds a single true_name string with its getter and setter.
 */
package com.velnono.shengduoduo.shopmyorder;

public class MyorderSeller_info {
	private String true_name;

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}
}
