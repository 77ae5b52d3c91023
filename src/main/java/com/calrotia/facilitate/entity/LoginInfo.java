/*
 * Extends BaseBeanPostInfo with a DeviceInfo held as resultInstruction, next to the inherited meta
 * value.
 */
package com.calrotia.facilitate.entity;

public class LoginInfo extends BaseBeanPostInfo {
	private DeviceInfo resultInstruction;

	public DeviceInfo getResultInstruction() {
		return resultInstruction;
	}

	public void setResultInstruction(DeviceInfo resultInstruction) {
		this.resultInstruction = resultInstruction;
	}
}
