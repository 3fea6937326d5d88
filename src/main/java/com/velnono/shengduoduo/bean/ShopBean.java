/*
 * Holds one shop's data as a mutable, serializable bean: identity and address strings, the shop's
 * product and delivery lists, money figures, a selection flag and two promotion beans. It is pure
 * state with getters and setters, so it computes nothing and enforces no link between its fields.
 * Copies made through clone share their lists and promotion beans with the original.
 */
package com.velnono.shengduoduo.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing an instance also writes its product, delivery and promotion objects, so those types
 * must be serializable too, or writing fails with NotSerializableException.
 */
public class ShopBean implements Serializable ,Cloneable{
	private String active_id;
	private String shopId;
	private String shopName;
	/**
	 * sendPrice and discountPrice are kept as raw strings, while the amounts below are doubles;
	 * nothing here converts between them.
	 */
	private String sendPrice;
	private String address;
	private String discountPrice;
	private ArrayList<ProductBean> productList;	
	private int is_favorite;	
	
	private ArrayList<DeliveryBean> deliveryList;
	
	private double deliveryPrice;
	private double totalMoney;
	private double maxValue;
	private String message;
	/**
	 * Accessed through isSelect and setSelect, the usual boolean bean naming, not getIsSelect.
	 */
	private boolean isSelect;
	
	/**
	 * Two separate promotion slots are kept; this class never chooses between them, so callers
	 * decide which one applies.
	 */
	private PromotionBean unPromotionBean;
	private PromotionBean promotionBean;
	
	//当有促销活动时,商家达到免运费的价格
	private double promotionPrice;
	//当没有促销活动时,商家达到免运费的价格
	private double unpromotionPrice;

	public String getActive_id() {
		return active_id;
	}

	public void setActive_id(String active_id) {
		this.active_id = active_id;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	
	public String getSendPrice() {
		return sendPrice;
	}

	public void setSendPrice(String sendPrice) {
		this.sendPrice = sendPrice;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public ArrayList<ProductBean> getProductList() {
		return productList;
	}

	public void setProductList(ArrayList<ProductBean> productList) {
		this.productList = productList;
	}
	

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	

	public PromotionBean getPromotionBean() {
		return promotionBean;
	}

	public void setPromotionBean(PromotionBean promotionBean) {
		this.promotionBean = promotionBean;
	}

	public PromotionBean getUnPromotionBean() {
		return unPromotionBean;
	}

	public void setUnPromotionBean(PromotionBean unPromotionBean) {
		this.unPromotionBean = unPromotionBean;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}

	public ArrayList<DeliveryBean> getDeliveryList() {
		return deliveryList;
	}

	public void setDeliveryList(ArrayList<DeliveryBean> deliveryList) {
		this.deliveryList = deliveryList;
	}

	public double getDeliveryPrice() {
		return deliveryPrice;
	}

	public void setDeliveryPrice(double deliveryPrice) {
		this.deliveryPrice = deliveryPrice;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}


	/**
	 * Object.clone makes a shallow copy: the lists and promotion beans are shared, so adding a
	 * product to the clone's list changes the original's list too. Because the class implements
	 * Cloneable, the catch is not reached in practice; if it were, null would be returned.
	 */
	public ShopBean clone() {
		  ShopBean sc = null;
		  try {
		   sc = (ShopBean) super.clone();
		  } catch (CloneNotSupportedException e) {
		   e.printStackTrace();
		  }
		  return sc;
	}

	public double getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(double promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public double getUnpromotionPrice() {
		return unpromotionPrice;
	}

	public void setUnpromotionPrice(double unpromotionPrice) {
		this.unpromotionPrice = unpromotionPrice;
	}

	/**
	 * Stored exactly as set; nothing in this class derives it from the other price fields.
	 */
	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}
	
	
	
}
