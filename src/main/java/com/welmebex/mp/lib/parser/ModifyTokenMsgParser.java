/*
 * Turns a modifytokenmessage XML reply into a ModifyTokenMessage. Each start tag is compared by
 * exact, case-sensitive name. The root tag creates the object, and the status, statusdesc, mid,
 * merref, tokenid and sign tags fill it with their text. The result is null if the root tag never
 * appears.
 */
package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.ModifyTokenMessage;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 修改令牌响应 XML 解析
 * @see {@link ModifyTokenMessage}
 */
public class ModifyTokenMsgParser extends BaseXMLParser<ModifyTokenMessage> {

	@Override
	public ModifyTokenMessage parseXML(InputStream is, String charSet) throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, charSet);
		ModifyTokenMessage modifyTokenMessage = null;
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				// Tag names here use equals, so for example MID or Status would be skipped rather
				// than stored.
				if ("modifytokenmessage".equals(parser.getName())) {
					modifyTokenMessage = new ModifyTokenMessage();
				}else if ("status".equals(parser.getName())){
					modifyTokenMessage.setStatus(parser.nextText());
				}else if ("statusdesc".equals(parser.getName())) {
					modifyTokenMessage.setStatusdesc(parser.nextText());
				}else if ("mid".equals(parser.getName())) {
					modifyTokenMessage.setMid(parser.nextText());
				}else if ("merref".equals(parser.getName())) {
					modifyTokenMessage.setMerref(parser.nextText());
				}else if ("tokenid".equals(parser.getName())) {
					modifyTokenMessage.setTokenid(parser.nextText());
				}else if ("sign".equals(parser.getName())) {
					// The signature is stored as received and not verified.
					modifyTokenMessage.setSign(parser.nextText());
				}
				
				break;

			default:
				break;
			}
			type = parser.next();
		}
		return modifyTokenMessage;
	}

}
