/*
 * Reads an order message reply from a stream into an OrderMessage by walking XmlPullParser events
 * once. The object is created at the ordermessage start tag, and recognized child tags, matched
 * without regard to case, have their text copied into setters. The closing ordermessage tag sets
 * the flag to true. Parse or I/O errors propagate, and the caller keeps the stream.
 */
package com.welmebex.mp.lib.parser;

import android.util.Log;

import com.welmebex.mp.lib.domain.OrderMessage;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OrderMsgParser {
	public static OrderMessage parser(InputStream inputStream, String charSet)
			throws Exception {
		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullFactory.newPullParser();
		xmlPullParser.setInput(inputStream, charSet);
		int eventType = xmlPullParser.getEventType();
		// Stays null until an ordermessage start tag, so that tag must precede every recognized
		// field tag or a setter call throws NullPointerException. A document with neither returns
		// null.
		OrderMessage ordMsg = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// equalsIgnoreCase lets OrderMessage or ORDERMESSAGE match as well; a second
				// ordermessage start tag replaces the object read so far.
				if ("ordermessage".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg = new OrderMessage();
				} else if ("status".equalsIgnoreCase(xmlPullParser.getName())) {
					// nextText returns the element's text and stops on its END_TAG, which the
					// next() at the loop bottom steps past; a repeated tag overwrites the earlier
					// value.
					ordMsg.setStatus(xmlPullParser.nextText());
				} else if ("statusdesc".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setStatusdesc(xmlPullParser.nextText());
				} else if ("mid".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setMid(xmlPullParser.nextText());
				} else if ("oid".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setOid(xmlPullParser.nextText());
				} else if ("orderdate".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setOrderdate(xmlPullParser.nextText());
				} else if ("mername".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setMername(xmlPullParser.nextText());
				} else if ("merdata".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setMerdata(xmlPullParser.nextText());
				} else if ("servicetype".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setServicetype(xmlPullParser.nextText());
				} else if ("orderamount".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setOrderamount(xmlPullParser.nextText());
				} else if ("sign".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setSign(xmlPullParser.nextText());
				} else if ("flag".equalsIgnoreCase(xmlPullParser.getName())) {
				}
				break;
			case XmlPullParser.END_TAG:
				// The flag becomes true only here, when the closing ordermessage tag is reached,
				// so a document that ends before that tag returns without it being set.
				if ("ordermessage".equalsIgnoreCase(xmlPullParser.getName())) {
					
					Log.e("a", "aaaaaaaaaaaaa");
					String backmessage = ordMsg.getStatus() + ordMsg.getMid()
							+ ordMsg.getOid() + ordMsg.getServicetype();
					
					backmessage.toString();
					ordMsg.setFlag(true);
				}
				break;
			default:
				break;

			}
			eventType = xmlPullParser.next();
		}
		return ordMsg;
	}
}
