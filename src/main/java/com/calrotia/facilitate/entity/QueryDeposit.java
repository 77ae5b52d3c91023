/*
 * Serializable, read-only record of one deposit entry, exposed through getters only. All ten
 * fields are strings, amount and expense included, so any arithmetic or formatting must parse them
 * first and handle null or non-numeric text. The status, type and deposType values are kept
 * exactly as received.
 */
package com.calrotia.facilitate.entity;

import java.io.Serializable;

public class QueryDeposit implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String merchantName;
	private String cardNo;
	private String bankName;
	private String createTime;
	private String amount;
	private String status;
	private String type;
	private String deposType;
	private String expense;

	public String getId() {
		return id;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getAmount() {
		return amount;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getDeposType() {
		return deposType;
	}

	public String getExpense() {
		return expense;
	}
}
