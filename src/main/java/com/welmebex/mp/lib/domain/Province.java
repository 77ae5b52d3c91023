/*
 * A list entry for a state or province: the display name, the code sent with the form, and the
 * row's background choice. The no-argument constructor leaves all fields null or false.
 */
package com.welmebex.mp.lib.domain;

import java.io.Serializable;

/**
 * 州/省：code 为提交的缩写，deep 为列表底色
 */
public class Province implements Serializable {

	private String code, province;
	private boolean isDeep;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public boolean isDeep() {
		return isDeep;
	}

	public void setDeep(boolean isDeep) {
		this.isDeep = isDeep;
	}

	public Province() {

	}
}
