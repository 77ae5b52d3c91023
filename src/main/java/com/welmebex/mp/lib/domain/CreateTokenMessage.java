/*
 * A plain holder for a create-token reply: text fields with getters and setters, including the new
 * token's id and type and a card mask. It has no validation or logic, and it is not Serializable.
 */
package com.welmebex.mp.lib.domain;

/**
 * 创建令牌应答
 */
public class CreateTokenMessage {

	/**
	 * Every field starts null; the setters store values as given, so an absent tokenid stays null.
	 */
	private String status, statusdesc, mid, userid, merref, tokenid, tokentype, cardmask, sign;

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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMerref() {
		return merref;
	}

	public void setMerref(String merref) {
		this.merref = merref;
	}

	public String getTokenid() {
		return tokenid;
	}

	public void setTokenid(String tokenid) {
		this.tokenid = tokenid;
	}

	public String getTokentype() {
		return tokentype;
	}

	public void setTokentype(String tokentype) {
		this.tokentype = tokentype;
	}

	public String getCardmask() {
		return cardmask;
	}

	public void setCardmask(String cardmask) {
		this.cardmask = cardmask;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
