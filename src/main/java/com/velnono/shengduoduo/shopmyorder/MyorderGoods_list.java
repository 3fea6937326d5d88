/*
 * Holds one line item of an order as mutable fields, with a getter and a setter for each field.
 * Nothing here validates or derives values. Prices, counts and weights are Strings, left for
 * callers to parse.
 */
package com.velnono.shengduoduo.shopmyorder;

public class MyorderGoods_list {
	private String id;
	private String order_id;
	private String goods_id;
	private String img;
	private String product_id;
	/**
	 * goods_price, real_price and save_price are separate Strings. Nothing here computes
	 * save_price from the other two or checks that they agree.
	 */
	private String goods_price;
	private String real_price;
	private String goods_nums;
	private String goods_weight;
	/**
	 * goods_array, a String, and goods_arrays, a MyorderGoods_arrays object, are separate fields.
	 * Setting one never fills or clears the other, so code reading the object form gets null
	 * unless setGoods_arrays was called.
	 */
	private String goods_array;
	private String is_send;
	private String is_checkout;
	private String delivery_id;
	private String delivery_fee;
	private String save_price;
	private String tax;
	private String seller_id;
	private MyorderGoods_arrays goods_arrays;
	/**
	 * Pay_staue is an int, so it reads 0 until set and an explicit 0 looks the same as an unset
	 * value.
	 */
	private int Pay_staue;
	public int getPay_staue() {
		return Pay_staue;
	}
	/**
	 * The field name starts with a capital letter and the parameter with a lowercase one. Java
	 * treats them as different names, so this line writes the field without needing "this".
	 * Renaming either one to match the other would make the line assign the parameter to itself
	 * and leave the field unchanged.
	 */
	public void setPay_staue(int pay_staue) {
		Pay_staue = pay_staue;
	}
	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return id;
	}
	public void setOrder_id(String order_id){
		this.order_id = order_id;
	}
	public String getOrder_id(){
		return order_id;
	}
	public void setGoods_id(String goods_id){
		this.goods_id = goods_id;
	}
	public String getGoods_id(){
		return goods_id;
	}
	public void setImg(String img){
		this.img = img;
	}
	public String getImg(){
		return img;
	}
	public void setProduct_id(String product_id){
		this.product_id = product_id;
	}
	public String getProduct_id(){
		return product_id;
	}
	public void setGoods_price(String goods_price){
		this.goods_price = goods_price;
	}
	public String getGoods_price(){
		return goods_price;
	}
	public void setReal_price(String real_price){
		this.real_price = real_price;
	}
	public String getReal_price(){
		return real_price;
	}
	public void setGoods_nums(String goods_nums){
		this.goods_nums = goods_nums;
	}
	public String getGoods_nums(){
		return goods_nums;
	}
	public void setGoods_weight(String goods_weight){
		this.goods_weight = goods_weight;
	}
	public String getGoods_weight(){
		return goods_weight;
	}
	public void setGoods_array(String goods_array){
		this.goods_array = goods_array;
	}
	public String getGoods_array(){
		return goods_array;
	}
	public void setIs_send(String is_send){
		this.is_send = is_send;
	}
	public String getIs_send(){
		return is_send;
	}
	public void setIs_checkout(String is_checkout){
		this.is_checkout = is_checkout;
	}
	public String getIs_checkout(){
		return is_checkout;
	}
	public void setDelivery_id(String delivery_id){
		this.delivery_id = delivery_id;
	}
	public String getDelivery_id(){
		return delivery_id;
	}
	public void setDelivery_fee(String delivery_fee){
		this.delivery_fee = delivery_fee;
	}
	public String getDelivery_fee(){
		return delivery_fee;
	}
	public void setSave_price(String save_price){
		this.save_price = save_price;
	}
	public String getSave_price(){
		return save_price;
	}
	public void setTax(String tax){
		this.tax = tax;
	}
	public String getTax(){
		return tax;
	}
	public void setSeller_id(String seller_id){
		this.seller_id = seller_id;
	}
	public String getSeller_id(){
		return seller_id;
	}
	public void setGoods_arrays(MyorderGoods_arrays goods_arrays){
		this.goods_arrays = goods_arrays;
	}
	public MyorderGoods_arrays getGoods_arrays(){
		return goods_arrays;
	}

}
