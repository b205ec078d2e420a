/*
 * Reply whose MarketTradeDetail list sits one level deeper, under items, so callers read
 * getData().getItems(). isSuccess checks ConfigConstant.CODE_OK.
 */
package com.obronia.ybk.entity;

import com.obronia.ybk.constanst.ConfigConstant;

import java.util.List;

public class MarketInfoData {

	private int code;
	private String msg;
	private Items data;

	public boolean isSuccess() {
		return code == ConfigConstant.CODE_OK;
	}

	public String getMsg() {
		return msg;
	}

	public Items getData() {
		return data;
	}

	public static class Items {

		private List<MarketTradeDetail> items;

		public List<MarketTradeDetail> getItems() {
			return items;
		}
	}
}
