/*
 * Read-only entry with an int id, a name, a number and supportBank, none of them with setters.
 */
package com.obronia.ybk.entity;

public class WithTrade {

	private int id;
	private String name;
	private String number;
	private String supportBank;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getSupportBank() {
		return supportBank;
	}
}
