/*
 * Same reply as MarketInfoData, but the MarketTradeDetail list sits directly in data instead of
 * under items.
 */
package com.obronia.ybk.entity;

import com.obronia.ybk.constanst.ConfigConstant;

import java.util.List;

public class MarketInfoDatas {

	private int code;
	private String msg;
	private List<MarketTradeDetail> data;

	public boolean isSuccess() {
		return code == ConfigConstant.CODE_OK;
	}

	public String getMsg() {
		return msg;
	}

	public List<MarketTradeDetail> getData() {
		return data;
	}
}
