/*
 * A Serializable holder for a bank-card query reply: string fields with plain getters and setters,
 * plus one boolean. Being Serializable, it can be passed whole in an Intent extra or a Bundle.
 * Nothing here parses, validates or verifies values; whoever fills it is responsible for them.
 */
package com.welmebex.mp.lib.domain;

import java.io.Serializable;

/**
 * 银行卡查询应答；flag 为签名校验结果
 */
public class CardInfo implements Serializable {

	/**
	 * Every field stays null until its setter is called, and all values, including codes and card
	 * numbers, are kept as text without checks.
	 */
	private String status, statusdesc, mid, oid, cardno, enctype, cardtype, issuer, servicetype, servicedata, pmode, openmode, phone, sign;
	/**
	 * Defaults to false, so an object whose signature was never checked reads the same as one that
	 * failed the check.
	 */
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

	public String getEnctype() {
		return enctype;
	}

	public void setEnctype(String enctype) {
		this.enctype = enctype;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getServicetype() {
		return servicetype;
	}

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public String getServicedata() {
		return servicedata;
	}

	public void setServicedata(String servicedata) {
		this.servicedata = servicedata;
	}

	public String getPmode() {
		return pmode;
	}

	public void setPmode(String pmode) {
		this.pmode = pmode;
	}

	public String getOpenmode() {
		return openmode;
	}

	public void setOpenmode(String openmode) {
		this.openmode = openmode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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
