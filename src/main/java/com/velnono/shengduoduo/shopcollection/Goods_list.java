/*
 * One goods entry held in the list inside ShopcollectionData: a goods id, a goods name, an image
 * and a sell price, all strings. Only the image and the sell price have getters.
 */
package com.velnono.shengduoduo.shopcollection;

public class Goods_list {
	private String goods_id;
	private String goods_name;
	private String img;
	private String sell_price;

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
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
}
