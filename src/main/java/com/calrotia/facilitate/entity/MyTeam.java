/*
 * Bean with eight string fields: agency counts, a total amount, and member counts across all
 * teams, per level and per card tier. Each field has a plain getter and setter.
 */
package com.calrotia.facilitate.entity;

public class MyTeam {
	private String allAgency;// "11",
	private String levelAgency;// "12
	/**
	 * Held as text, so it must be parsed before any sum or comparison.
	 */
	private String totalamt;//总金额
	private String levelmem;//级别团队注册用户数
	private String allmem;//所有团队注册用户数
	/**
	 * goldmem, silvermem and coppermem are independent fields; nothing here keeps their sum equal
	 * to allmem or levelmem. As strings they compare lexically, so "12" sorts before "9".
	 */
	private String goldmem;//金卡注册数量
	private String silvermem;//银卡注册数量
	private String coppermem;//铜卡注册数量

	public String getAllAgency() {
		return allAgency;
	}

	public void setAllAgency(String allAgency) {
		this.allAgency = allAgency;
	}

	public String getLevelAgency() {
		return levelAgency;
	}

	public void setLevelAgency(String levelAgency) {
		this.levelAgency = levelAgency;
	}

	public String getTotalamt() {
		return totalamt;
	}

	public void setTotalamt(String totalamt) {
		this.totalamt = totalamt;
	}

	public String getLevelmem() {
		return levelmem;
	}

	public void setLevelmem(String levelmem) {
		this.levelmem = levelmem;
	}

	public String getAllmem() {
		return allmem;
	}

	public void setAllmem(String allmem) {
		this.allmem = allmem;
	}

	public String getGoldmem() {
		return goldmem;
	}

	public void setGoldmem(String goldmem) {
		this.goldmem = goldmem;
	}

	public String getSilvermem() {
		return silvermem;
	}

	public void setSilvermem(String silvermem) {
		this.silvermem = silvermem;
	}

	public String getCoppermem() {
		return coppermem;
	}

	public void setCoppermem(String coppermem) {
		this.coppermem = coppermem;
	}
}
