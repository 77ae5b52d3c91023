/*
 * A plain holder for a card-information query reply: seven text fields with getters and setters
 * and no checks. Unlike CardInfo it is not Serializable, so it cannot be put whole into an Intent.
 */
package com.welmebex.mp.lib.domain;

/**
 * 卡信息查询应答
 */
public class CardMessage {

	/**
	 * All fields start null and keep whatever the setters were given.
	 */
	private String status, statusdesc, mid, merref, cardtype, infotype, sign;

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

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMerref() {
		return merref;
	}

	public void setMerref(String merref) {
		this.merref = merref;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getInfotype() {
		return infotype;
	}

	public void setInfotype(String infotype) {
		this.infotype = infotype;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
