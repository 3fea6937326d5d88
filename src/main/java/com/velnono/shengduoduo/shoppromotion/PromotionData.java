/*
 * A goods item together with its shop. It holds an id, name, image, market and sell price, stock,
 * unit and weight, the shop id and name, a minimum delivery price, favourite and promotion ints,
 * and a nums count. Prices and stock are strings, so any sum or comparison must parse them first.
 * ClassifyBean keeps a list of these for each category.
 */
package com.velnono.shengduoduo.shoppromotion;

public class PromotionData {
	private String id;
	private String name;
	private String img;
	private String market_price;
	private String sell_price;
	private String store_nums;
	private int is_favorite;
	private String unit;
	private String weight;
	private String shop_id;
	private String shop_name;
	/**
	 * Kept as a string like the prices, for example "20", so comparing it against a price means
	 * parsing both.
	 */
	private String deliver_min_price;
	/**
	 * is_promotion is an int, not a boolean, and the class passes any value through unchanged.
	 */
	private int is_promotion;
	/**
	 * nums starts at 0 and changes only through setNums, unlike store_nums, which is a string.
	 */
	private int nums;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getSell_price() {
		return sell_price;
	}

	public void setSell_price(String sell_price) {
		this.sell_price = sell_price;
	}

	public String getStore_nums() {
		return store_nums;
	}

	public void setStore_nums(String store_nums) {
		this.store_nums = store_nums;
	}

	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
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

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getDeliver_min_price() {
		return deliver_min_price;
	}

	public void setDeliver_min_price(String deliver_min_price) {
		this.deliver_min_price = deliver_min_price;
	}

	public int getIs_promotion() {
		return is_promotion;
	}

	public void setIs_promotion(int is_promotion) {
		this.is_promotion = is_promotion;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}
}
