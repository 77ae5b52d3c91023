/*
 * Holds one overseas-payment answer as text. PEWildPayMsgParser fills it and sets flag at the end
 * of the ordermessage element. It is Serializable so PEPayResultUI can receive it as the intent
 * extra visaPayReturnMsg.
 */
package com.welmebex.mp.lib.domain;

import java.io.Serializable;

/**
 * 海外支付应答；flag 为签名校验结果
 */
public class PEWildPayMsg implements Serializable {

	/**
	 * sign is checked against oid, pstatus, amount and moneytype joined in that order; status,
	 * statusdesc and mid are not covered by the check.
	 */
	private String status, statusdesc, mid, oid, pstatus, pstring, amount, moneytype, sign;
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

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMoneytype() {
		return moneytype;
	}

	public void setMoneytype(String moneytype) {
		this.moneytype = moneytype;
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

	/**
	 * Prints every field except sign, so logging a message does not write out its signature.
	 */
	@Override
	public String toString() {
		return "PEWildPayMsg [status=" + status + ", statusdesc=" + statusdesc + ", mid=" + mid + ", oid=" + oid + ", pstatus=" + pstatus + ", pstring=" + pstring + ", amount=" + amount + ", moneytype=" + moneytype + ", flag=" + flag + "]";
	}
}
