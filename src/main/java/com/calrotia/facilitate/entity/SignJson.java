/*
 * Bean of nine string values: PinKey, MacKey and EncKey with PKCV, MKCV and EKCV, plus PayKey,
 * userNum and NeedSynICData. Each value is exposed through a plain getter and setter with no
 * checks.
 */
package com.calrotia.facilitate.entity;

public class SignJson {
	/**
	 * Fields keep capitalised names, and setters take a lower-cased parameter such as pinKey or
	 * pKCV. The setters assign without this., which works because Java names are case-sensitive.
	 */
	private String PinKey;
	private String MacKey;
	private String EncKey;
	private String PKCV;
	private String MKCV;
	private String EKCV;
	private String PayKey;
	private String userNum;
	/**
	 * Held as a String rather than a boolean, so callers compare its text.
	 */
	private String NeedSynICData;

	public String getPinKey() {
		return PinKey;
	}

	public void setPinKey(String pinKey) {
		PinKey = pinKey;
	}

	public String getMacKey() {
		return MacKey;
	}

	public void setMacKey(String macKey) {
		MacKey = macKey;
	}

	public String getEncKey() {
		return EncKey;
	}

	public void setEncKey(String encKey) {
		EncKey = encKey;
	}

	public String getPKCV() {
		return PKCV;
	}

	public void setPKCV(String pKCV) {
		PKCV = pKCV;
	}

	public String getMKCV() {
		return MKCV;
	}

	public void setMKCV(String mKCV) {
		MKCV = mKCV;
	}

	public String getEKCV() {
		return EKCV;
	}

	public void setEKCV(String eKCV) {
		EKCV = eKCV;
	}

	public String getPayKey() {
		return PayKey;
	}

	public void setPayKey(String payKey) {
		PayKey = payKey;
	}

	public String getUserNum() {
		return userNum;
	}

	public void setUserNum(String userNum) {
		this.userNum = userNum;
	}

	public String getNeedSynICData() {
		return NeedSynICData;
	}

	public void setNeedSynICData(String needSynICData) {
		NeedSynICData = needSynICData;
	}

}
