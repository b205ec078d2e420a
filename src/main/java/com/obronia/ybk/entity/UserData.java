/*
 * Read-only user details under data: userName, idcard and mobile. There is no code field to check.
 */
package com.obronia.ybk.entity;

public class UserData {

	private Info data;

	public Info getData() {
		return data;
	}

	public static class Info {

		private String userName;
		private String idcard;
		private String mobile;

		public String getUserName() {
			return userName;
		}

		public String getIdcard() {
			return idcard;
		}

		public String getMobile() {
			return mobile;
		}
	}
}
