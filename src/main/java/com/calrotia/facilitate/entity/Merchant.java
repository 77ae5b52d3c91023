/*
 * Superclass that holds one untyped meta value for its subclasses.
 */
package com.calrotia.facilitate.entity;

public class Merchant  {
	private String uid;
	private String realname;
	private String memnum;//分享卡用户注册数量
	private String lvl;
	private String mobileNo;
	/**
	 * totalnum and levelmem are strings, so sorting or summing them needs parsing first; as text,
	 * "10" sorts before "9".
	 */
	private String totalnum;
	private String levelmem;


	/**
	 * Declared apart from the other fields, but it is an ordinary string with a plain getter and
	 * setter like them.
	 */
	private String promterSum;

	public String getPromterSum() {
		return promterSum;
	}

	public void setPromterSum(String promterSum) {
		this.promterSum = promterSum;
	}

	public String getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(String totalnum) {
		this.totalnum = totalnum;
	}

	public String getLevelmem() {
		return levelmem;
	}

	public void setLevelmem(String levelmem) {
		this.levelmem = levelmem;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}




	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMemnum() {
		return memnum;
	}

	public void setMemnum(String memnum) {
		this.memnum = memnum;
	}

	public String getLvl() {
		return lvl;
	}

	public void setLvl(String lvl) {
		this.lvl = lvl;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

}
