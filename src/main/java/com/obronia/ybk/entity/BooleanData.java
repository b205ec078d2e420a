/*
 * Reply with a code, a message and a boolean; isSuccess needs code to equal
 * ConfigConstant.CODE_OK.
 */
package com.obronia.ybk.entity;

import com.obronia.ybk.constanst.ConfigConstant;

public class BooleanData {

	private int code;
	private String msg;
	private boolean data;

	public boolean isSuccess() {
		return code == ConfigConstant.CODE_OK;
	}

	public String getMsg() {
		return msg;
	}

	public boolean isData() {
		return data;
	}
}
