/*
 * A plain holder for a voice-payment reply: text fields with getters and setters, covering the
 * bank order id, the amount, the currency, the payment and check status, and the bank name. No
 * field is parsed, so the amount stays text.
 */
package com.welmebex.mp.lib.domain;

/**
 * 语音支付应答
 */
public class IvrPayReturnMsg {

	/**
	 * All fields start null; nothing here converts orderamount or checks that the status fields
	 * agree.
	 */
	private String status, statusdesc, bankoid, orderamount, currency, checkstatus, pstatus, pstring, bankname, sign;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusdesc() {
		return statusdesc;
	}

	public void setStatusdesc(String statusdesc) {
		this.statusdesc = statusdesc;
	}

	public String getBankoid() {
		return bankoid;
	}

	public void setBankoid(String bankoid) {
		this.bankoid = bankoid;
	}

	public String getOrderamount() {
		return orderamount;
	}

	public void setOrderamount(String orderamount) {
		this.orderamount = orderamount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCheckstatus() {
		return checkstatus;
	}

	public void setCheckstatus(String checkstatus) {
		this.checkstatus = checkstatus;
	}

	public String getPstatus() {
		return pstatus;
	}

	public void setPstatus(String pstatus) {
		this.pstatus = pstatus;
	}

	public String getPstring() {
		return pstring;
	}

	public void setPstring(String pstring) {
		this.pstring = pstring;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
