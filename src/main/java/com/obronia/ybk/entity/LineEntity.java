/*
 * A chart line: the values are in lineData, drawn in lineColor and shown in the legend as
 * title:value. MACandleStickChart aligns a shorter list to the newest points. divider is stored
 * alongside the other values.
 */
package com.obronia.ybk.entity;

import java.util.List;

public class LineEntity {

	private String title;
	private int lineColor;
	private List<Float> lineData;
	private int divider;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public List<Float> getLineData() {
		return lineData;
	}

	public void setLineData(List<Float> lineData) {
		this.lineData = lineData;
	}

	public int getDivider() {
		return divider;
	}

	public void setDivider(int divider) {
		this.divider = divider;
	}
}
