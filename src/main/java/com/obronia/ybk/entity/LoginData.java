/*
 * Reply whose data is a string; isSuccess compares code with ConfigConstant.CODE_OK.
 */
package com.obronia.ybk.entity;

import com.obronia.ybk.constanst.ConfigConstant;

public class LoginData {

	private int code;
	private String msg;
	private String data;

	public boolean isSuccess() {
		return code == ConfigConstant.CODE_OK;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}
}
