/*
 * One brand as listed inside a BrandTypeBean: its id, name and logo string, each with a getter and
 * a setter.
 */
package com.velnono.shengduoduo.bean;

public class BrandBean {
	private String brandId;
	private String brandName;
	private String brandLogo;

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandLogo() {
		return brandLogo;
	}

	public void setBrandLogo(String brandLogo) {
		this.brandLogo = brandLogo;
	}
}
