/*
 * Reply with a message and a boolean result, but no code.
 */
package com.obronia.ybk.entity;

public class ConfirmData {

	private String msg;
	private boolean data;

	public String getMsg() {
		return msg;
	}

	public boolean isData() {
		return data;
	}
}
