/*
 * One gateway call for BaseUI.request: the form fields to POST, the URL, and the parser whose
 * result request returns.
 */
package com.welmebex.mp.lib.vo;

import android.content.Context;

import com.welmebex.mp.lib.parser.BaseXMLParser;

import java.util.HashMap;

/**
 * 一次网关请求：表单参数、地址和应答解析器
 */
public class RequestVO {
	public Context context;
	public HashMap<String, String> requestDataMap;
	public String requestUrl;
	public BaseXMLParser<?> xmlParser;
}
