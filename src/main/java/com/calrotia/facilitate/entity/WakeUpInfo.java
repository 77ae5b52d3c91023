/*
 * Extends BaseBeanPostInfo by adding a DeviceInfo field, resultInstruction, to the inherited meta.
 */
package com.calrotia.facilitate.entity;

public class WakeUpInfo extends BaseBeanPostInfo {
	private DeviceInfo resultInstruction;

	public DeviceInfo getResultInstruction() {
		return resultInstruction;
	}

	public void setResultInstruction(DeviceInfo resultInstruction) {
		this.resultInstruction = resultInstruction;
	}
}
