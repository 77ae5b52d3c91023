/*
 * Holds a card-mail answer as received; SendMailMsgParser fills the strings from the mailmessage
 * element and sets flag once, at its end tag.
 */
package com.welmebex.mp.lib.domain;

/**
 * 发送邮件应答；flag 为签名校验结果
 */
public class SendMailMsg {

	/**
	 * All text as sent by the gateway; the signature covers status, mid, oid, cardno and
	 * sendstatus, in that order.
	 */
	private String status, statusdesc, mid, oid, cardno, sendstatus, sign;
	private boolean flag;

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

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
