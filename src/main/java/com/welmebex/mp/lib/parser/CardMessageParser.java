/*
 * Turns a querycardmessage XML reply into a CardMessage by pulling events until the document ends.
 * The root start tag creates the object, and each later known start tag fills one field with its
 * text. Tag names match without regard to case. Other tags, end tags and text are passed over. The
 * sign is only stored, not checked.
 */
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
		CardMessage cardMessage = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, charSet);
		
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("querycardmessage".equalsIgnoreCase(parser.getName())) {
					cardMessage = new CardMessage();
				} else if ("status".equalsIgnoreCase(parser.getName())) {
					// nextText reads the element's text and leaves the parser on its end tag,
					// which the next() at the bottom then steps past.
					cardMessage.setStatus(parser.nextText());
				} else if ("statusdesc".equalsIgnoreCase(parser.getName())) {
					cardMessage.setStatusdesc(parser.nextText());
				} else if ("mid".equalsIgnoreCase(parser.getName())) {
					cardMessage.setMid(parser.nextText());
				} else if ("merref".equalsIgnoreCase(parser.getName())) {
					cardMessage.setMerref(parser.nextText());
				} else if ("cardtype".equalsIgnoreCase(parser.getName())) {
					cardMessage.setCardtype(parser.nextText());
				} else if ("infotype".equalsIgnoreCase(parser.getName())) {
					cardMessage.setInfotype(parser.nextText());
				} else if ("sign".equalsIgnoreCase(parser.getName())) {
					cardMessage.setSign(parser.nextText());
				}
				break;

			default:
				break;
			}
			type = parser.next();
		}
		// Stays null if no querycardmessage tag was found.
		return cardMessage;
	}

}
