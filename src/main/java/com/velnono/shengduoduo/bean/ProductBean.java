/*
 * A goods item with its name, goods and product ids, image, sell and market price, sale, unit,
 * weight, stock, content, exp, goods number, point and seller id. It also holds several int flags,
 * a count, a selection flag and a list of images. Prices and stock are strings, so numeric work
 * needs parsing outside this class. It implements Serializable, so every field, including the
 * list, goes into its serialized form.
 */
package com.velnono.shengduoduo.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductBean implements Serializable {
	/**
	 * count is an int and is kept apart from store_nums, which is a string. Nothing here ties the
	 * two together.
	 */
	private int count;
	private String name;
	private String goods_id;
	private String product_id;
	private String img;
	private String sell_price;
	private String market_price;
	private String sale;
	private String unit;
	private String weight;
	private String store_nums;
	private String content;
	private String exp;
	private String goods_no;
	private String point;
	private String seller_id;
	/**
	 * isFavorite, is_Del and is_promotion are ints rather than booleans. This class stores
	 * whatever value is set, without a range check.
	 */
	private int isFavorite;
	private int is_Del;
	private int is_promotion;
	private int reduce;
	private int sum;
	/**
	 * Starts false and changes only through setSelect.
	 */
	private boolean isSelect;
	/**
	 * Null until setImgList is called. getImgList returns the stored list itself, and a list of
	 * String keeps the bean serializable.
	 */
	private ArrayList<String> imgList;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSell_price() {
		return sell_price;
	}

	public void setSell_price(String sell_price) {
		this.sell_price = sell_price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getSale() {
		return sale;
	}

	public void setSale(String sale) {
		this.sale = sale;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getStore_nums() {
		return store_nums;
	}

	public void setStore_nums(String store_nums) {
		this.store_nums = store_nums;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public void setGoods_no(String goods_no) {
		this.goods_no = goods_no;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public int getIs_Del() {
		return is_Del;
	}

	public void setIs_Del(int is_Del) {
		this.is_Del = is_Del;
	}

	public int getIs_promotion() {
		return is_promotion;
	}

	public void setIs_promotion(int is_promotion) {
		this.is_promotion = is_promotion;
	}

	public void setReduce(int reduce) {
		this.reduce = reduce;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public ArrayList<String> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<String> imgList) {
		this.imgList = imgList;
	}
}
