/*
 * A category with an id, a name, a selection flag and the PromotionData goods listed under it.
 */
package com.velnono.shengduoduo.bean;

import com.velnono.shengduoduo.shoppromotion.PromotionData;
import java.util.ArrayList;

public class ClassifyBean {
	private String id;
	private String name;
	/**
	 * Null until setProductData is called. getProductData returns the stored list itself, not a
	 * copy.
	 */
	private ArrayList<PromotionData> productData;
	private boolean isSelect;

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

	public ArrayList<PromotionData> getProductData() {
		return productData;
	}

	public void setProductData(ArrayList<PromotionData> productData) {
		this.productData = productData;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
