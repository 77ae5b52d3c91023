/*
 * Looks up a country name by code in the bundled raw JSON resource. getCountry parses the file
 * into a NationForm, keeps it in a static field, orders the nations by country name with a
 * pairwise swap sort, and then scans for the first matching code. Every call parses and sorts the
 * whole file again.
 */
package com.welmebex.mp.lib.utils;

import android.content.Context;

import com.welmebex.mp.lib.domain.Nation;
import com.welmebex.mp.lib.domain.NationForm;
import com.welmebex.mp.lib.domain.Province;
import com.welmebex.mp.pay.R;

import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryUtils {
	private static NationForm form;
	
	public static String getCountry(Context context,String code){
		form=parseNational(R.raw.national,context);	
		sorting(form.getList());
		return getCountry(code);
	}
	
	/**
	 * Returns the country of the first nation whose code equals code, or null when none matches;
	 * code must not be null, since equals is called on it.
	 */
	private static String getCountry(String code){
		List<Nation> list=form.getList();
		for(int i=0;i<list.size();i++){
			if(code.equals(list.get(i).getCode()))
				 return list.get(i).getCountry();
		}
		return null;
	}
	
	
	/**
	 * For each position i, every later entry is compared with it and swapped in when precedes is
	 * false, e.g. [B, A, C] becomes [A, B, C] on the first pass.
	 */
	private static void sorting(List<Nation> list){
		for (int i = 0; i < list.size()-1; i++) {
			for (int j = i+1; j < list.size(); j++) {
				String country1=list.get(i).getCountry();
				String country2=list.get(j).getCountry();
				if(!precedes(country1,country2)){						
						Nation nation1=list.get(i);
						Nation nation2=list.get(j);
						list.set(i, nation2);
						list.set(j, nation1);
				}
			}
		}
	}
	
	/**
	 * Compares by char value, e.g. "Chad" and "Chile" first differ at 'a' < 'i', giving true; when
	 * no character differs within the shorter length, the result is false.
	 */
	private static boolean precedes(String aa,String bb){
		boolean before=false;
		int min=(aa.length()<bb.length())?aa.length():bb.length();
		for (int i= 0; i < min; i++) {		
			char a=aa.charAt(i);
			char b=bb.charAt(i);
			if(a>b){
				before=false;
				break;
			}else if(a<b){
				before=true;
				break;
			}
		}
		return before;
	}

	
	private static NationForm parseNational(int id,Context context){
		InputStream in=context.getResources().openRawResource(id);
		String data=ToolsUtil.readAssets(in);
		NationForm form=new NationForm();
		JSONObject jsonObject;
		try {
			jsonObject=new JSONObject(data);
			// Expects {"nation":[{"country","code","branch":[{"code","province"}]}]}; an absent or
			// null key leaves that field unset.
			JSONArray uArray=jsonObject.getJSONArray("nation");
			for (int i = 0; i < uArray.length(); i++) {
				JSONObject uRecord = uArray.getJSONObject(i);  
				Nation uNation = new Nation();
				if (!uRecord.isNull("country")) {
					uNation.setCountry(uRecord.getString("country"));
				}
				if (!uRecord.isNull("code")) {
					uNation.setCode(uRecord.getString("code"));
				}
				if (!uRecord.isNull("branch")) {	
					JSONArray cArray= uRecord.getJSONArray("branch");//数组  
					for (int j = 0; j < cArray.length(); j++) {
						Province uProvince=new Province();
						JSONObject cRecord=cArray.getJSONObject(j);
						if(!cRecord.isNull("code")){
							uProvince.setCode(cRecord.getString("code"));
						}					
						if(!cRecord.isNull("province")){
							uProvince.setProvince(cRecord.getString("province"));
						}
						uNation.addProvince(uProvince);
					}
				}				
				form.addNation(uNation);
			}
			return form;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return form;
	}
}
