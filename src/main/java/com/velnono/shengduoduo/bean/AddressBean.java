/*
 * Holds one shipping address: the recipient name, mobile and telephone numbers, postcode, the
 * province, city and area names and the street line. It also has two boolean flags, isDefault and
 * isSelect, which are kept as plain values with no checks or linking between fields.
 */
package com.velnono.shengduoduo.bean;

public class AddressBean {
	private String id;
	private String user_id;
	private String accept_name;
	private String mobile;
	private String telPhone;
	private String zip;
	private String provinceName;
	private String cityName;
	private String areaName;
	private String address;
	private boolean isDefault;
	/**
	 * Starts false like any boolean field and changes only through setSelect. isSelect() reads it
	 * back.
	 */
	private boolean isSelect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAccept_name() {
		return accept_name;
	}

	public void setAccept_name(String accept_name) {
		this.accept_name = accept_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The setter drops the is-prefix of the field, following the JavaBean naming for boolean
	 * properties.
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
