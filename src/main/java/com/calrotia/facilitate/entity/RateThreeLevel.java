/*
 * Serializable bean for one channel's charges at a user level. It holds three int fields (id,
 * channeltype, userlvl) and seven strings for t0/t1 charges, limits and values. Each accessor
 * simply reads or writes its field.
 */
package com.calrotia.facilitate.entity;

import java.io.Serializable;

public class RateThreeLevel implements Serializable {
	/**
	 * Fields of type int default to 0 when never set, so a 0 here cannot be told apart from a
	 * missing value.
	 */
	private int id;
	private int channeltype;
	private String channelname;
	/**
	 * The sample shows a number, but the value is stored as text and needs parsing before any
	 * arithmetic.
	 */
	private String t1charge; // "t1charge": 0.0096,
	private String t0charge; // "t0charge": 5,
	/**
	 * These two fields start with a capital T, unlike t0 and t1. getT0maxamt and setT0maxamt still
	 * reach them, and the setter's lower-case parameter differs from the field by case alone, so
	 * the assignment needs no this.
	 */
	private String T0maxamt;
	private String T1maxamt;
	private String t1;
	private String t0;
	private int userlvl;

	public String getT1maxamt() {
		return T1maxamt;
	}

	public void setT1maxamt(String t1maxamt) {
		T1maxamt = t1maxamt;
	}

	public String getT0maxamt() {
		return T0maxamt;
	}

	public void setT0maxamt(String t0maxamt) {
		T0maxamt = t0maxamt;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getChanneltype() {
		return channeltype;
	}

	public void setChanneltype(int channeltype) {
		this.channeltype = channeltype;
	}

	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getT1charge() {
		return t1charge;
	}

	public void setT1charge(String t1charge) {
		this.t1charge = t1charge;
	}

	public String getT0charge() {
		return t0charge;
	}

	public void setT0charge(String t0charge) {
		this.t0charge = t0charge;
	}

	public String getT1() {
		return t1;
	}

	public void setT1(String t1) {
		this.t1 = t1;
	}

	public String getT0() {
		return t0;
	}

	public void setT0(String t0) {
		this.t0 = t0;
	}

	public int getUserlvl() {
		return userlvl;
	}

	public void setUserlvl(int userlvl) {
		this.userlvl = userlvl;
	}

}
