/*
 * Holder for a list of KlinePayload points under the field data.
 */
package com.obronia.ybk.entity;

import java.util.List;

public class KlineData {

	private List<KlinePayload> data;

	public List<KlinePayload> getData() {
		return data;
	}
}
