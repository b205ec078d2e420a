/*
 * Read-only notice entry: a long id, title, long created time, exchange name and view count.
 */
package com.obronia.ybk.entity;

public class NoticeDetail {

	private long id;
	private String title;
	private long created;
	private String exchangeName;
	private int viewCount;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public long getCreated() {
		return created;
	}

	public String getExchangeName() {
		return exchangeName;
	}

	public int getViewCount() {
		return viewCount;
	}
}
