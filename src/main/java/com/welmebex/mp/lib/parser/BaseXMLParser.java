package com.welmebex.mp.lib.parser;

import java.io.InputStream;

/**
 * XML 解析 超类
 */
public abstract class BaseXMLParser<T> {
	/**
	 * 解析 XML
	 * @param is 输入数据流
	 * @param charSet 字符集编码
	 */
	public abstract T parseXML(InputStream is, String charSet) throws Exception;
}
