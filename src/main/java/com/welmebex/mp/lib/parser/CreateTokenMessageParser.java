/*
 * Turns a createtokenmessage XML reply into a CreateTokenMessage, using the Android platform's
 * pull parser instead of the factory. Events are pulled until the document ends. The root start
 * tag creates the object and each known start tag after it fills one field with its text. The sign
 * is stored without being checked. Null is returned when no root tag appears.
 */
package com.welmebex.mp.lib.parser;

import android.util.Xml;

import com.welmebex.mp.lib.domain.CreateTokenMessage;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 新增令牌申请响应 XML 解析
 * @see {@link CreateTokenMessage} 
 */
public class CreateTokenMessageParser extends BaseXMLParser<CreateTokenMessage> {

	@Override
	public CreateTokenMessage parseXML(InputStream is, String charSet) throws Exception {
		CreateTokenMessage createTokenMessage = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, charSet);
		
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			
			case XmlPullParser.START_TAG:
				// The root tag must come before the field tags, because they write into the object
				// it creates.
				if ("createtokenmessage".equalsIgnoreCase(parser.getName())) {
					createTokenMessage = new CreateTokenMessage();
				}else if ("status".equalsIgnoreCase(parser.getName())){
					createTokenMessage.setStatus(parser.nextText());
				}else if ("statusdesc".equalsIgnoreCase(parser.getName())) {
					createTokenMessage.setStatusdesc(parser.nextText());
				}else if ("mid".equalsIgnoreCase(parser.getName())) {
					createTokenMessage.setMid(parser.nextText());
				}else if ("userid".equals(parser.getName())) {
					createTokenMessage.setUserid(parser.nextText());
				}else if ("merref".equalsIgnoreCase(parser.getName())) {
					createTokenMessage.setMerref(parser.nextText());
				}else if ("tokenid".equalsIgnoreCase(parser.getName())) {
					createTokenMessage.setTokenid(parser.nextText());
				}else if ("tokentype".equalsIgnoreCase(parser.getName())) {
					createTokenMessage.setTokentype(parser.nextText());
				}else if ("cardmask".equalsIgnoreCase(parser.getName())) {
					createTokenMessage.setCardmask(parser.nextText());
				}else if ("sign".equalsIgnoreCase(parser.getName())) {
					createTokenMessage.setSign(parser.nextText());
				}
				
				break;

			default:
				break;
			}
			// Advances past the end tag that nextText left the parser on, or past any other event.
			type = parser.next();
		}
		return createTokenMessage;
	}

}
