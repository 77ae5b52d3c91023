/*
 * Bean describing one rate entry with eight string fields. The existing comments show sample
 * values. Nothing here computes a fee: paramsA, paramsB, minFee, maxFee and minX are only carried
 * values, and each getter returns exactly what was set.
 */
package com.calrotia.facilitate.entity;

public class Rate {
	/**
	 * Kept as a String although the sample shows the number 1, so compare ids with equals, not ==.
	 */
	private String id;// "id": 1,
	private String paramsA;// "paramsA": "0.0096",
	private String minFee;// "minFee": "0",
	private String paramsB;// "paramsB": "0",
	private String ratesType;// "ratesType": "01",
	private String name;// "name": "普通签名类",
	/**
	 * minX and maxFee have no sample comment; like the other fields they have no default and stay
	 * null until set.
	 */
	private String minX;
	private String maxFee;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParamsA() {
		return paramsA;
	}

	public void setParamsA(String paramsA) {
		this.paramsA = paramsA;
	}

	public String getMinFee() {
		return minFee;
	}

	public void setMinFee(String minFee) {
		this.minFee = minFee;
	}

	public String getParamsB() {
		return paramsB;
	}

	public void setParamsB(String paramsB) {
		this.paramsB = paramsB;
	}

	public String getRatesType() {
		return ratesType;
	}

	public void setRatesType(String ratesType) {
		this.ratesType = ratesType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMinX() {
		return minX;
	}

	public void setMinX(String minX) {
		this.minX = minX;
	}

	public String getMaxFee() {
		return maxFee;
	}

	public void setMaxFee(String maxFee) {
		this.maxFee = maxFee;
	}

}
