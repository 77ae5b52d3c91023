/*
 * Collects Nation objects in a list created on the first non-null add; getList returns null before
 * that and the live list after.
 */
package com.welmebex.mp.lib.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NationForm implements Serializable  { 

	private List<Nation> list = null;
	
	public List<Nation> getList() {
		return list;
	}

	public void addNation(Nation nation) {
		if(nation != null){
			if(list == null){
				list = new ArrayList<Nation>();
			}
			list.add(nation);
		}
	}
	
	public NationForm(){
		
	}

}
