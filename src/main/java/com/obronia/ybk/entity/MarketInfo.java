/*
 * Reply carrying a list of Composite rows; isSuccess is true only for ConfigConstant.CODE_OK.
 */
package com.obronia.ybk.entity;

import com.obronia.ybk.constanst.ConfigConstant;

import java.util.List;

public class MarketInfo {

	private int code;
	private String msg;
	private List<Composite> data;

	public boolean isSuccess() {
		return code == ConfigConstant.CODE_OK;
	}

	public String getMsg() {
		return msg;
	}

	public List<Composite> getData() {
		return data;
	}
}
