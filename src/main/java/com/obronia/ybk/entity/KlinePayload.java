/*
 * One chart point: two long times, open, close, high and low prices, and volume. The chart keys
 * points by datetime in timeline mode and by date otherwise. DatabaseAdapter fills the subclass
 * LastKlinePayload through Gson.
 */
package com.obronia.ybk.entity;

public class KlinePayload {

	private long datetime;
	private long date;
	private float openPrice;
	private float closePrice;
	private float highPrice;
	private float lowPrice;
	private float volume;

	public long getDatetime() {
		return datetime;
	}

	public long getDate() {
		return date;
	}

	public float getOpenPrice() {
		return openPrice;
	}

	public float getClosePrice() {
		return closePrice;
	}

	public float getHighPrice() {
		return highPrice;
	}

	public float getLowPrice() {
		return lowPrice;
	}

	public float getVolume() {
		return volume;
	}
}
