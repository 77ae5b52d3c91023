/*
 * Read-only holder of a level's conditions and description strings.
 */
package com.calrotia.facilitate.entity;

public class LevelInfo {
	private String conditions;
	private String desc;

	public String getConditions() {
		return conditions;
	}

	public String getDesc() {
		return desc;
	}
}
