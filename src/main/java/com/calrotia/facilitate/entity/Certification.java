/*
 * Bean with two string fields, amount and realnameLevel; both are stored as text even where they
 * hold numbers, so parse before doing arithmetic.
 */
package com.calrotia.facilitate.entity;

public class Certification {
	private String amount;// "0.01",
	private String realnameLevel;// "1"

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getRealnameLevel() {
		return realnameLevel;
	}

	public void setRealnameLevel(String realnameLevel) {
		this.realnameLevel = realnameLevel;
	}

}
