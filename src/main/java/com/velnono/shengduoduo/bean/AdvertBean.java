/*
 * One advert entry: a name, a target url and an image, all kept as plain strings.
 */
package com.velnono.shengduoduo.bean;

public class AdvertBean {
	private String name;
	private String url;
	private String image;

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
