/*
 * Search reply whose data wraps the SearchExchange list under goods; isSuccess checks code against
 * ConfigConstant.CODE_OK.
 */
package com.obronia.ybk.entity;

import com.obronia.ybk.constanst.ConfigConstant;

import java.util.List;

public class SearchGoods {

	private int code;
	private String msg;
	private Goods data;

	public boolean isSuccess() {
		return code == ConfigConstant.CODE_OK;
	}

	public String getMsg() {
		return msg;
	}

	public Goods getData() {
		return data;
	}

	public static class Goods {

		private List<SearchExchange> goods;

		public List<SearchExchange> getGoods() {
			return goods;
		}
	}
}
