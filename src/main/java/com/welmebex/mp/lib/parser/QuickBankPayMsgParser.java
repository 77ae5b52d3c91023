/*
 * Pulls status fields out of an XML reply by string splitting rather than an XML parser, and fills
 * a PEQuickBankPayMsg. parseXML asks getString for each tag; a missing tag yields null and leaves
 * that field unset. convertStreamToString turns a stream into text.
 */
package com.welmebex.mp.lib.parser;

import android.annotation.SuppressLint;

import com.welmebex.mp.lib.domain.PEQuickBankPayMsg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class QuickBankPayMsgParser {
	@SuppressLint("NewApi")
	public static PEQuickBankPayMsg parseXML(String xmlString, String charSet) throws Exception {
		PEQuickBankPayMsg info = new PEQuickBankPayMsg();
		
		String status=getString("status", xmlString);
		if(status!=null){
			info.setStatus(getString("status", xmlString));
		}
		String statusDesc=getString("statusdesc", xmlString);
		if(statusDesc!=null){
			info.setStatusdesc(getString("statusdesc", xmlString));
		}
		try {
			String sendStatusDesc=getString("sendstatusdesc", xmlString);
			// An empty sendstatusdesc is stored as null, the same as an absent one.
			if( sendStatusDesc!= null&& sendStatusDesc.length()>0 && !sendStatusDesc.isEmpty()){
				
				
				info.setSendstatusdesc(getString("sendstatusdesc", xmlString));
			}else{
				info.setSendstatusdesc(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			info.setSendstatusdesc(null);
		}

		return info;
	}

	
	
	  public static String convertStreamToString(InputStream is) { 
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));  
		    StringBuilder sb = new StringBuilder();  
		    String line = null;  
		    try {  
		      while ((line = reader.readLine()) != null) {  
		        // readLine drops line endings, so each line, the last included, gets a newline
		        // back.
		        sb.append(line + "\n");  
		      }  
		    } catch (IOException e) {  
		      e.printStackTrace();  
		    } finally {   
		    }  
		    return sb.toString();  
	  } 
	  
	  
	  // Returns the text between <key> and </key>, or null if the tag is absent.
	  public static String  getString(String key , String xmlString){
		  String result=null;
	    	try { 
	    		
	    		
	    		String [] strs = xmlString.split("<"+key+">");
	    		// With no opening tag, strs[1] is out of range and the catch returns null.
	    		// "<status></status>" also gives null, since the second split returns no elements.
	    		// For "<status>0</status>" the result is "0".
	    		strs = strs[1].split("</"+key+">"); 
	    		result =strs[0];
	     	      
	        } catch (Exception e) { 
	        	e.printStackTrace();    
	        }      
	    	return result;
	  }
	
}
