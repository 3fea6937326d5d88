/*
 * A review of one goods item. It holds ids that link it to the goods, the order and the user, the
 * reviewer's avatar string and name, time values, the text and its point, and recomment_time with
 * recontents for a reply. Every value is a string stored as given.
 */
package com.velnono.shengduoduo.bean;

public class CommentBean {
	private String id;
	private String goods_id;
	private String order_no;
	private String user_id;
	private String head_ico;
	private String username;
	/**
	 * getTime returns this field, not comment_time. The two fields are set independently.
	 */
	private String time;
	private String comment_time;
	private String contents;
	/**
	 * point is a String, so any numeric use needs parsing outside this class.
	 */
	private String point;
	private String recomment_time;
	private String recontents;

	public void setId(String id) {
		this.id = id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getHead_ico() {
		return head_ico;
	}

	public void setHead_ico(String head_ico) {
		this.head_ico = head_ico;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setRecomment_time(String recomment_time) {
		this.recomment_time = recomment_time;
	}

	public void setRecontents(String recontents) {
		this.recontents = recontents;
	}
}
