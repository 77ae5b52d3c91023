/*
 * Holds one order-information answer as plain strings; amounts and dates stay text, and every
 * setter just stores its argument.
 */
package com.welmebex.mp.lib.domain;

/**
 * 订单信息应答；flag 为签名校验结果
 */
public class OrderMessage {

	/**
	 * Each field keeps the text of the answer element with the same name; none is checked or
	 * converted, and unset fields stay null.
	 */
	private String status, statusdesc, mid, oid, orderdate, mername, merdata, servicetype, orderamount, sign;
	/**
	 * Defaults to false, so an answer that was never verified reads as failing the check until
	 * setFlag(true) is called.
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

	public String getOrderdate() {
		return orderdate;
	}

	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}

	public String getMername() {
		return mername;
	}

	public void setMername(String mername) {
		this.mername = mername;
	}

	public String getMerdata() {
		return merdata;
	}

	public void setMerdata(String merdata) {
		this.merdata = merdata;
	}

	public String getServicetype() {
		return servicetype;
	}

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public String getOrderamount() {
		return orderamount;
	}

	public void setOrderamount(String orderamount) {
		this.orderamount = orderamount;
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
