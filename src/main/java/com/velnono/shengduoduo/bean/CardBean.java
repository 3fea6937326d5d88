/*
 * A bank card record with an id, the holder name, the card number and the bank name, all strings,
 * plus a selection flag.
 */
package com.velnono.shengduoduo.bean;

public class CardBean {
	private String id;
	private String holderName;
	private String cardNumber;
	private String bankName;
	/**
	 * Starts false, is changed only by setSelect and is read by isSelect.
	 */
	private boolean isSelect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHolderName() {
		return holderName;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
