/*
 * Carries the reply to a quick bank payment step: the order status, the merchant and order
 * numbers, the card number, the state of the mobile check code and a signature, all as strings
 * with plain getters and setters.
 */
package com.welmebex.mp.lib.domain;

import java.io.Serializable;

/**
 * 快捷银行支付结果
 * 
 */

public class PEQuickBankPayMsg implements Serializable {

	/**
	 * Fixed serialization id, so instances written earlier still load after compatible edits;
	 * changing it makes those older streams fail to read.
	 */
	private static final long serialVersionUID = 7681069355991196515L;
	private String status; /* 状态码 */
	private String statusdesc; /* 状态描述 */
	private String mid; /* 商户号 */
	private String oid; /* 订单号 */
	private String cardno; /* 卡号 */
	/**
	 * sendstatus and sendstatusdesc are separate from status and statusdesc; each pair is set and
	 * read on its own.
	 */
	private String sendstatus; /* 手机验证码状态 */
	private String sign; /* 签名字段 */
	private String sendstatusdesc; /* 手机验证码状态描述 */

	/**
	 * Leaves every field null; callers fill the object through the setters.
	 */
	public PEQuickBankPayMsg() {
	}

	/**
	 * 带参数的构造方法
	 */
	public PEQuickBankPayMsg(String status, String statusdesc, String mid,
			String oid, String sendstatus, String sendstatusdesc, String sign,
			boolean flag) {

		this.status = status;
		this.statusdesc = statusdesc;
		this.mid = mid;
		this.oid = oid;
		this.sendstatus = sendstatus;
		this.sendstatusdesc = sendstatusdesc;
		this.sign = sign;
		this.cardno = cardno;

	}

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

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getSendstatus() {
		return sendstatus;
	}

	public void setSendstatus(String sendstatus) {
		this.sendstatus = sendstatus;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSendstatusdesc() {
		return sendstatusdesc;
	}

	public void setSendstatusdesc(String sendstatusdesc) {
		this.sendstatusdesc = sendstatusdesc;
	}

	@Override
	public String toString() {
		// Prints all eight fields, null ones as the text null.
		return "PEQuickBankPayMsg [status=" + status + ", statusdesc="
				+ statusdesc + ", mid=" + mid + ", oid=" + oid + ", cardno="
				+ cardno + ", sendstatus=" + sendstatus + ", sign=" + sign
				+ ", sendstatusdesc=" + sendstatusdesc + "]";
	}

}
