/*
 * Holds the query and result values for paying in installments: a payment message and status, the
 * period count, rate and limits, and the fee terms with the monthly and total amounts. Every value
 * is a string set and read through a plain accessor pair, and toString prints all fourteen fields.
 * Unlike OrderDetail and PEQuickBankPayMsg, it does not implement Serializable.
 */
package com.welmebex.mp.lib.domain;

public class Periodization {
	/**
	 * No field has a preset value, so a new instance returns null from every getter until the
	 * matching setter runs.
	 */
	private String paymessage;
	private String v_pstatus;
	private String v_pstring;
	
	/**
	 * Count, rate and limit values are kept as text; nothing here parses them or checks the count
	 * against the limits.
	 */
	private String v_queryType;
	private String v_dividuallyCount;
	private String v_interrestRate;
	private String v_dividuallyLimit;
	private String v_upperLimit;
	
	/**
	 * The fee fields and amounts are separate strings; v_totalAmount and v_installmentAmountMonth
	 * are not computed here from the count or fees, so they hold only what a caller stores.
	 */
	private String v_feeCollectWay;
	private String v_feeFixedAmount;
	private String v_feeRates;
	private String v_monthFeeAmount;
	private String v_totalAmount;
	private String v_installmentAmountMonth;

	public String getPaymessage() {
		return paymessage;
	}

	public void setPaymessage(String paymessage) {
		this.paymessage = paymessage;
	}

	/**
	 * Accessor names keep the v_ prefix and underscore, so bean-style tools see properties such as
	 * v_pstatus.
	 */
	public String getV_pstatus() {
		return v_pstatus;
	}

	public void setV_pstatus(String v_pstatus) {
		this.v_pstatus = v_pstatus;
	}

	public String getV_pstring() {
		return v_pstring;
	}

	public void setV_pstring(String v_pstring) {
		this.v_pstring = v_pstring;
	}

	public String getV_queryType() {
		return v_queryType;
	}

	public void setV_queryType(String v_queryType) {
		this.v_queryType = v_queryType;
	}

	public String getV_dividuallyCount() {
		return v_dividuallyCount;
	}

	public void setV_dividuallyCount(String v_dividuallyCount) {
		this.v_dividuallyCount = v_dividuallyCount;
	}

	public String getV_interrestRate() {
		return v_interrestRate;
	}

	public void setV_interrestRate(String v_interrestRate) {
		this.v_interrestRate = v_interrestRate;
	}

	public String getV_dividuallyLimit() {
		return v_dividuallyLimit;
	}

	public void setV_dividuallyLimit(String v_dividuallyLimit) {
		this.v_dividuallyLimit = v_dividuallyLimit;
	}

	public String getV_upperLimit() {
		return v_upperLimit;
	}

	public void setV_upperLimit(String v_upperLimit) {
		this.v_upperLimit = v_upperLimit;
	}

	public String getV_feeCollectWay() {
		return v_feeCollectWay;
	}

	public void setV_feeCollectWay(String v_feeCollectWay) {
		this.v_feeCollectWay = v_feeCollectWay;
	}

	public String getV_feeFixedAmount() {
		return v_feeFixedAmount;
	}

	public void setV_feeFixedAmount(String v_feeFixedAmount) {
		this.v_feeFixedAmount = v_feeFixedAmount;
	}

	public String getV_feeRates() {
		return v_feeRates;
	}

	public void setV_feeRates(String v_feeRates) {
		this.v_feeRates = v_feeRates;
	}

	public String getV_monthFeeAmount() {
		return v_monthFeeAmount;
	}

	public void setV_monthFeeAmount(String v_monthFeeAmount) {
		this.v_monthFeeAmount = v_monthFeeAmount;
	}

	public String getV_totalAmount() {
		return v_totalAmount;
	}

	public void setV_totalAmount(String v_totalAmount) {
		this.v_totalAmount = v_totalAmount;
	}

	public String getV_installmentAmountMonth() {
		return v_installmentAmountMonth;
	}

	public void setV_installmentAmountMonth(String v_installmentAmountMonth) {
		this.v_installmentAmountMonth = v_installmentAmountMonth;
	}

	@Override
	public String toString() {
		// Concatenation turns unset fields into the text null, so printing a partly filled
		// instance never throws.
		return "Periodization [paymessage=" + paymessage + ", v_pstatus="
				+ v_pstatus + ", v_pstring=" + v_pstring + ", v_queryType="
				+ v_queryType + ", v_dividuallyCount=" + v_dividuallyCount
				+ ", v_interrestRate=" + v_interrestRate
				+ ", v_dividuallyLimit=" + v_dividuallyLimit
				+ ", v_upperLimit=" + v_upperLimit + ", v_feeCollectWay="
				+ v_feeCollectWay + ", v_feeFixedAmount=" + v_feeFixedAmount
				+ ", v_feeRates=" + v_feeRates + ", v_monthFeeAmount="
				+ v_monthFeeAmount + ", v_totalAmount=" + v_totalAmount
				+ ", v_installmentAmountMonth=" + v_installmentAmountMonth
				+ "]";
	}

}
