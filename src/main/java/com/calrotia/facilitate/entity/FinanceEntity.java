/*
 * Serializable bean with five string values: the aoamount/aocount and adamount/adcount pairs, plus
 * payTime. Amounts and counts are kept as text, so a caller must parse them before adding or
 * comparing them. Each setter stores its argument as given, including null.
 */
package com.calrotia.facilitate.entity;

import java.io.Serializable;

public class FinanceEntity implements Serializable {
	private String aoamount;
	private String aocount;
	private String payTime;
	private String adamount;
	private String adcount;

	public String getAoamount() {
		return aoamount;
	}

	public void setAoamount(String aoamount) {
		this.aoamount = aoamount;
	}

	public String getAocount() {
		return aocount;
	}

	public void setAocount(String aocount) {
		this.aocount = aocount;
	}

	public String getAdamount() {
		return adamount;
	}

	public void setAdamount(String adamount) {
		this.adamount = adamount;
	}

	public String getAdcount() {
		return adcount;
	}

	public void setAdcount(String adcount) {
		this.adcount = adcount;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

}
