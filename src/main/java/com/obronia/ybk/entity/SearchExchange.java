/*
 * Serializable search hit: goods name and code, plus the exchange's short and full names, all as
 * mutable strings.
 */
package com.obronia.ybk.entity;

import java.io.Serializable;

public class SearchExchange implements Serializable {

	/**
	 * While this stays fixed, serialized copies still read back after compatible field changes;
	 * changing it makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String goodName;
	private String goodCode;
	private String shortName;
	private String exchangeName;

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodCode() {
		return goodCode;
	}

	public void setGoodCode(String goodCode) {
		this.goodCode = goodCode;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getExchangeName() {
		return exchangeName;
	}

	public void setExchangeName(String exchangeName) {
		this.exchangeName = exchangeName;
	}
}
