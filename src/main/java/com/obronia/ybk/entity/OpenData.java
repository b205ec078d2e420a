/*
 * Mutable set of strings with setters: phone, authCode, token, name, cid, exchangeIds, visaCode
 * and visaNum. Nothing here checks their values. exchangeIds is a single string, not a list. token
 * has a setter but no getter in this class.
 */
package com.obronia.ybk.entity;

public class OpenData {

	private String phone;
	private String authCode;
	private String token;
	private String name;
	private String cid;
	private String exchangeIds;
	private String visaCode;
	private String visaNum;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getExchangeIds() {
		return exchangeIds;
	}

	public void setExchangeIds(String exchangeIds) {
		this.exchangeIds = exchangeIds;
	}

	public String getVisaCode() {
		return visaCode;
	}

	public void setVisaCode(String visaCode) {
		this.visaCode = visaCode;
	}

	public String getVisaNum() {
		return visaNum;
	}

	public void setVisaNum(String visaNum) {
		this.visaNum = visaNum;
	}
}
