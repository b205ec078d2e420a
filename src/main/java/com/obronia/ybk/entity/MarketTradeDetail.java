/*
 * Read-only row for one traded item: name, code, change rate, current price, and the exchange's
 * full and short names.
 */
package com.obronia.ybk.entity;

public class MarketTradeDetail {

	private String name;
	private String code;
	private float changeRate;
	private float currentPrice;
	private String exchangeName;
	private String exchangeShortName;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public float getChangeRate() {
		return changeRate;
	}

	public float getCurrentPrice() {
		return currentPrice;
	}

	public String getExchangeName() {
		return exchangeName;
	}

	public String getExchangeShortName() {
		return exchangeShortName;
	}
}
