/*
 * Serializable record of one order whose ten fields are all strings. status is the only field with
 * a setter, so it is the one value code can change on an existing object. The amount and deducted
 * fee stay as text and must be parsed, with null or non-numeric input handled, before any
 * arithmetic.
 */
package com.calrotia.facilitate.entity;

import java.io.Serializable;

public class QueryOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderNo;
	private String typeNo;
	private String status;
	private String payType;
	private String amount;
	private String createTime;
	private String username;
	private String account;
	private String payAccount;
	private String deductFeesAmount;

	public String getOrderNo() {
		return orderNo;
	}

	public String getTypeNo() {
		return typeNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPayType() {
		return payType;
	}

	public String getAmount() {
		return amount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getUsername() {
		return username;
	}

	public String getAccount() {
		return account;
	}

	public String getPayAccount() {
		return payAccount;
	}

	public String getDeductFeesAmount() {
		return deductFeesAmount;
	}
}
