/*
 * Extends BaseBeanPostInfo with a DeviceInfo stored as resultInstruction, beside the inherited
 * meta value.
 */
package com.calrotia.facilitate.entity;

public class RegisterInfo extends BaseBeanPostInfo {
	private DeviceInfo resultInstruction;

	public DeviceInfo getResultInstruction() {
		return resultInstruction;
	}

	public void setResultInstruction(DeviceInfo resultInstruction) {
		this.resultInstruction = resultInstruction;
	}
}
