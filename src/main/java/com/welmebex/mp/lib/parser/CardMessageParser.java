package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.CardMessage;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 查询绑卡信息应答 XML 解析
 * @see {@link CardMessage}
 */
public class CardMessageParser extends BaseXMLParser<CardMessage> {

	@Override
	public CardMessage parseXML(InputStream is, String charSet) throws Exception {
		// Returned null when no querycardmessage start tag appears; a later one replaces the
		// earlier object.
		CardMessage cradMessage = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, charSet);
		
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				// Names match in any letter case; nextText moves to the element's end tag, and a
				// repeated field tag keeps its last value. No signature check is made here.
				if ("querycardmessage".equalsIgnoreCase(parser.getName())) {
					cradMessage = new CardMessage();
				} else if ("status".equalsIgnoreCase(parser.getName())) {
					cradMessage.setStatus(parser.nextText());
				} else if ("statusdesc".equalsIgnoreCase(parser.getName())) {
					cradMessage.setStatusdesc((parser.nextText()));
				} else if ("mid".equalsIgnoreCase(parser.getName())) {
					cradMessage.setMid(parser.nextText());
				} else if ("merref".equalsIgnoreCase(parser.getName())) {
					cradMessage.setMerref(parser.nextText());
				} else if ("cardtype".equalsIgnoreCase(parser.getName())) {
					cradMessage.setCardtype(parser.nextText());
				} else if ("infotype".equalsIgnoreCase(parser.getName())) {
					cradMessage.setInfotype(parser.nextText());
				} else if ("sign".equalsIgnoreCase(parser.getName())) {
					cradMessage.setSign(parser.nextText());
				}
				break;

			default:
				break;
			}
			type = parser.next();
		}
		return cradMessage;
	}

}
