/*
 * Read-only price overview wrapped in data: change rate, current, open, high and low prices, total
 * money and total amount. It has no code or message fields, so there is no isSuccess check.
 */
package com.obronia.ybk.entity;

public class MarketOverview {

	private Overview data;

	public Overview getData() {
		return data;
	}

	public static class Overview {

		private float changeRate;
		private float currentPrice;
		private float openPrice;
		private float highPrice;
		private float lowPrice;
		private float totalMoney;
		private float totalAmount;

		public float getChangeRate() {
			return changeRate;
		}

		public float getCurrentPrice() {
			return currentPrice;
		}

		public float getOpenPrice() {
			return openPrice;
		}

		public float getHighPrice() {
			return highPrice;
		}

		public float getLowPrice() {
			return lowPrice;
		}

		public float getTotalMoney() {
			return totalMoney;
		}

		public float getTotalAmount() {
			return totalAmount;
		}
	}
}
