/*
 * A message with an id, a title, a time, the content and an int read value.
 */
package com.velnono.shengduoduo.bean;

public class MessageBean {
	private String id;
	private String title;
	private String time;
	private String content;
	private int read;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the stored int itself, not a boolean, so callers compare the value.
	 */
	public int isRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
