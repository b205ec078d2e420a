/*
 * Holder for a list of Bank entries under the field data.
 */
package com.obronia.ybk.entity;

import java.util.List;

public class BankData {

	private List<Bank> data;

	public List<Bank> getData() {
		return data;
	}
}
