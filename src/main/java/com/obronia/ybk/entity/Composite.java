/*
 * Read-only market summary row: exchange and short names, change rate, current price, total money
 * and amount, and an int isOpen. It has no setters, so its fields can only be filled by
 * reflection.
 */
package com.obronia.ybk.entity;

public class Composite {

	private String exchangeName;
	private String shortName;
	private float changeRate;
	private float currentPrice;
	private float totalMoney;
	private float totalAmount;
	private int isOpen;

	public String getExchangeName() {
		return exchangeName;
	}

	public String getShortName() {
		return shortName;
	}

	public float getChangeRate() {
		return changeRate;
	}

	public float getCurrentPrice() {
		return currentPrice;
	}

	public float getTotalMoney() {
		return totalMoney;
	}

	public float getTotalAmount() {
		return totalAmount;
	}

	public int getIsOpen() {
		return isOpen;
	}
}
