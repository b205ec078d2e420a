/*
 * Reply holding one Version: an int version, an int isForce, a title, content and downloadUrl. It
 * has a code but no message, and isSuccess is true only when code equals ConfigConstant.CODE_OK.
 */
package com.obronia.ybk.entity;

import com.obronia.ybk.constanst.ConfigConstant;

public class UpdateData {

	private int code;
	private Version data;

	public boolean isSuccess() {
		return code == ConfigConstant.CODE_OK;
	}

	public Version getData() {
		return data;
	}

	public static class Version {

		private int version;
		private int isForce;
		private String title;
		private String content;
		private String downloadUrl;

		public int getVersion() {
			return version;
		}

		public int getIsForce() {
			return isForce;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}
	}
}
