/*
 * Reply carrying a list of WithTrade entries; isSuccess is true only when code equals
 * ConfigConstant.CODE_OK.
 */
package com.obronia.ybk.entity;

import com.obronia.ybk.constanst.ConfigConstant;

import java.util.List;

public class WithTradeData {

	private int code;
	private String msg;
	private List<WithTrade> data;

	public boolean isSuccess() {
		return code == ConfigConstant.CODE_OK;
	}

	public String getMsg() {
		return msg;
	}

	public List<WithTrade> getData() {
		return data;
	}
}
