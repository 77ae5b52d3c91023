/*
 * Holds a country name, a code, a flag and a lazily created list of provinces that grows only
 * through addProvince.
 */
package com.welmebex.mp.lib.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Nation implements Serializable  { 
	
	private String country,code;
	
	/**
	 * Stays null until the first non-null province is added, so getList can return null.
	 */
	private List<Province> list = null;
	
	public String getCountry() {
		return country;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Returns the field itself, so changes made through it alter this Nation.
	 */
	public List<Province> getList() {
		return list;
	}

	/**
	 * Appends one province rather than replacing the list; null is ignored.
	 */
	public void addProvince(Province province) {
		if(province != null){
			if(list == null){
				list = new ArrayList<Province>();
			}
			list.add(province);
		}
	}
	
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean isDeep ;
	public boolean isDeep() {
		return isDeep;
	}

	public void setDeep(boolean isDeep) {
		this.isDeep = isDeep;
	}

	public Nation(){
		
	}
	
}
