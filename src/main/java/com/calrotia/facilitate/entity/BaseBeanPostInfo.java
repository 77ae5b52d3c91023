package com.calrotia.facilitate.entity;

/**
 * Shared parent of LoginInfo, RegisterInfo, WakeUpInfo and QueryVcode. Meta is held as a plain
 * Object.
 */
public class BaseBeanPostInfo {
	private Object meta;

	public Object getMeta() {
		return meta;
	}

	public void setMeta(Object meta) {
		this.meta = meta;
	}

}
