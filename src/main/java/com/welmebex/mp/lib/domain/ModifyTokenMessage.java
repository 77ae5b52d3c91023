/*
 * A plain holder for a modify-token reply: six text fields with getters and setters, no checks,
 * and not Serializable.
 */
package com.welmebex.mp.lib.domain;

/**
 * 修改令牌应答
 */
public class ModifyTokenMessage {

	/**
	 * All fields start null until set.
	 */
	private String status, statusdesc, mid, merref, tokenid, sign;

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

	public String getTokenid() {
		return tokenid;
	}

	public void setTokenid(String tokenid) {
		this.tokenid = tokenid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
