/*
 * Read-only account entry: exchangeShortNo, an int status, exchange name, a long createDate, bank
 * name and bankNum. It has no setters.
 */
package com.obronia.ybk.entity;

public class MyAccountDetail {

	private String exchangeShortNo;
	private int status;
	private String exchangeName;
	private long createDate;
	private String bankName;
	private String bankNum;

	public String getExchangeShortNo() {
		return exchangeShortNo;
	}

	public int getStatus() {
		return status;
	}

	public String getExchangeName() {
		return exchangeName;
	}

	public long getCreateDate() {
		return createDate;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankNum() {
		return bankNum;
	}
}
