/*
 * Holds one city: its name, the code of its province, its own code and a unique code, all set in
 * the constructor and changeable through the setters.
 */
package com.welmebex.mp.lib.utils;

public class City {
	private String name;
	private int province_code;
	private int code;
	private int unique_code;
	public City(String name,int province_code,int code,int unique_code){
		this.name=name;
		this.province_code=province_code;
		this.code=code;
		this.unique_code=unique_code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getProvince_code() {
		return province_code;
	}
	public void setProvince_code(int province_code) {
		this.province_code = province_code;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getUnique_code() {
		return unique_code;
	}
	public void setUnique_code(int unique_code) {
		this.unique_code = unique_code;
	}
	/**
	 * Returns only the name, so list widgets that label items through toString show the city name.
	 */
	public String toString(){
		return name;
	}
}
