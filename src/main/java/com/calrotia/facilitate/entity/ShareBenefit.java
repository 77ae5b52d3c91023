/*
 * Serializable, read-only record of one benefit entry: its order number, amount, time and type,
 * plus the mobile number, real name and amount stored under the original prefix. All seven fields
 * are strings with getters only.
 */
package com.calrotia.facilitate.entity;

import java.io.Serializable;

public class ShareBenefit implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderNo;
	private String amount;
	private String creattime;
	private String txntype;
	private String originalMobileNo;
	private String originalRealname;
	private String originalAmount;

	public String getOrderNo() {
		return orderNo;
	}

	public String getAmount() {
		return amount;
	}

	public String getCreattime() {
		return creattime;
	}

	public String getTxntype() {
		return txntype;
	}

	public String getOriginalMobileNo() {
		return originalMobileNo;
	}

	public String getOriginalRealname() {
		return originalRealname;
	}

	public String getOriginalAmount() {
		return originalAmount;
	}
}
