/*
 * Read-only bank card record with getters only; even the credit and default-account flags are
 * strings, so callers compare text values rather than booleans.
 */
package com.calrotia.facilitate.entity;

public class MyBankCard {
	private String id;
	private String bankName;
	private String credit;
	private String isDefaultSettleAccount;
	private String accountNo;

	public String getId() {
		return id;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCredit() {
		return credit;
	}

	public String getIsDefaultSettleAccount() {
		return isDefaultSettleAccount;
	}

	public String getAccountNo() {
		return accountNo;
	}
}
