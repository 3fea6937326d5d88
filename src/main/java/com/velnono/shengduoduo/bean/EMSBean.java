/*
 * One tracking step: the station text, the time it was accepted and a remark, stored as plain
 * strings.
 */
package com.velnono.shengduoduo.bean;

public class EMSBean {
	private String acceptStation;
	private String acceptTime;
	private String remark;

	public String getAcceptStation() {
		return acceptStation;
	}

	public void setAcceptStation(String acceptStation) {
		this.acceptStation = acceptStation;
	}

	public String getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
