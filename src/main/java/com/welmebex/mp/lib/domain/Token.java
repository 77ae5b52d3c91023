/*
 * Carries one token entry from an XML reply as plain strings: index, token id, token type, masked
 * card number, verify status, bank name and signature. It also holds a boolean with the result of
 * a signature check, which the XML itself does not carry. Values go in through the full
 * constructor or the setters, and nothing is checked or derived here.
 */
package com.welmebex.mp.lib.domain;

import java.io.Serializable;

/**
 * XML格式TOKEN信息类
 * 
 */
public class Token implements Serializable {
	
	private String tokenindex;//令牌序号
	private String tokenid;//token id
	private String tokentype;//token类型
	private String cardmask;//卡号
	private String verifystatus;//验证状态
	private String bankname;//银行名称
	private String sign;//签名
	private boolean isFlag;//用来判断签名是否正确,XML中没有,只是把这个属性放到这个类中
	
	
	
	/**
	 * Leaves every string null and isFlag false, so a caller filling the object through setters
	 * gets null for any field it skips.
	 */
	public Token() {}
	/**
	 * XML格式TOKEN信息类
	 */
	public Token(String tokenindex, String tokenid, String tokentype,
			String cardmask, String verifystatus, String bankname,
			String sign,boolean isFlag) {
		// Stores each argument as given, with no null or format checks, so a value missing from
		// the XML stays null.
		this.tokenindex = tokenindex;
		this.tokenid = tokenid;
		this.tokentype = tokentype;
		this.cardmask = cardmask;
		this.verifystatus = verifystatus;
		this.bankname = bankname;
		this.sign = sign;
		this.isFlag = isFlag;
	}

	/**
	 * 令牌序号
	 */
	public String getTokenindex() {
		return tokenindex;
	}
	/**
	 * 令牌序号
	 */
	public void setTokenindex(String tokenindex) {
		this.tokenindex = tokenindex;
	}
	/**
	 * TOKEN ID
	 */
	public String getTokenid() {
		return tokenid;
	}
	/**
	 * TOKEN ID
	 */
	public void setTokenid(String tokenid) {
		this.tokenid = tokenid;
	}
	/**
	 * TOKEN类型
	 */
	public String getTokentype() {
		return tokentype;
	}
	/**
	 * TOKEN类型
	 */
	public void setTokentype(String tokentype) {
		this.tokentype = tokentype;
	}
	/**
	 * cardmask
	 */
	public String getCardmask() {
		return cardmask;
	}
	/**
	 * cardmask
	 */
	public void setCardmask(String cardmask) {
		this.cardmask = cardmask;
	}
	/**
	 * 验证状态
	 */
	public String getVerifystatus() {
		return verifystatus;
	}
	/**
	 * 验证状态
	 */
	public void setVerifystatus(String verifystatus) {
		this.verifystatus = verifystatus;
	}
	/**
	 * bankname
	 */
	public String getBankname() {
		return bankname;
	}
	/**
	 * bankname
	 */
	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
	/**
	 * 签名
	 */
	public String getSign() {
		return sign;
	}
	/**
	 * 签名
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * The accessors are named isFlag and setFlag, so bean tools see a boolean property called flag
	 * rather than isFlag.
	 */
	public boolean isFlag() {
		return isFlag;
	}

	public void setFlag(boolean isFlag) {
		this.isFlag = isFlag;
	}
	
	
	
	@Override
	public String toString() {
		// Prints sign and cardmask verbatim along with every other field; a null field shows as
		// the text null.
		return "Token [tokenindex=" + tokenindex + ", tokenid=" + tokenid
				+ ", tokentype=" + tokentype + ", cardmask=" + cardmask
				+ ", verifystatus=" + verifystatus + ", bankname=" + bankname
				+ ", sign=" + sign + ", isFlag=" + isFlag + "]";
	}
	
	
	
	
}
