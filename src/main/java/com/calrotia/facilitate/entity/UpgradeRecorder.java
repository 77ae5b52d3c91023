/*
 * Bean recording one level change: beforeLvl and afterLvl as strings, plus way and createTime.
 * Nothing checks that afterLvl differs from or exceeds beforeLvl. Levels must be parsed before any
 * numeric comparison.
 */
package com.calrotia.facilitate.entity;

public class UpgradeRecorder {
	private String beforeLvl; // "beforeLvl": 4,
	private String afterLvl; // "afterLvl": 5,
	private String way;
	private String createTime;

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getBeforeLvl() {
		return beforeLvl;
	}

	public void setBeforeLvl(String beforeLvl) {
		this.beforeLvl = beforeLvl;
	}

	public String getAfterLvl() {
		return afterLvl;
	}

	public void setAfterLvl(String afterLvl) {
		this.afterLvl = afterLvl;
	}
}
