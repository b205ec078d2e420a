/*
 * Read-only bank entry: a name and a number, with no setters.
 */
package com.obronia.ybk.entity;

public class Bank {

	private String bankName;
	private String bankNo;

	public String getBankName() {
		return bankName;
	}

	public String getBankNo() {
		return bankNo;
	}
}
