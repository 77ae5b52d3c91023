/*
 * Read-only holder of a code and message string pair.
 */
package com.calrotia.facilitate.entity;

public class MetaInfo {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
