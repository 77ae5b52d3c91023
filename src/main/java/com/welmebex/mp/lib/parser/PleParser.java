/*
 * Reads a paymessage reply from a stream into a Periodization object in one pass over
 * XmlPullParser events. The object is created at the paymessage start tag. Each recognized v_ tag,
 * matched without regard to case, has its text copied into the setter of the same name, and other
 * tags are skipped.
 */
package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.Periodization;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PleParser {
	public static Periodization parser(InputStream inputStream, String charSet)
			throws Exception {
		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullFactory.newPullParser();
		xmlPullParser.setInput(inputStream, charSet);
		int eventType = xmlPullParser.getEventType();
		// Null until the paymessage start tag. A recognized v_ tag before it throws
		// NullPointerException, and a document with neither returns null.
		Periodization ordMsg = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Comparison ignores case, so v_pstatus and V_PSTATUS both match. A repeated tag
				// overwrites the earlier value, and a second paymessage start tag replaces the
				// whole object.
				if ("paymessage".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg = new Periodization();
				} else if ("v_pstatus".equalsIgnoreCase(xmlPullParser.getName())) {
					// nextText returns the element's text and stops on its END_TAG, which the
					// next() at the loop bottom steps past. All values, rates and amounts
					// included, are stored as strings with no number parsing, so malformed numbers
					// pass through unchecked.
					ordMsg.setV_pstatus(xmlPullParser.nextText());
				} else if ("v_pstring".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setV_pstring(xmlPullParser.nextText());
				} else if ("v_queryType".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setV_queryType(xmlPullParser.nextText());
				} else if ("v_dividuallyCount".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setV_dividuallyCount(xmlPullParser.nextText());
				} else if ("v_interrestRate".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setV_interrestRate(xmlPullParser.nextText());
				} else if ("v_dividuallyLimit".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setV_dividuallyLimit(xmlPullParser.nextText());
				} else if ("v_upperLimit".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setV_upperLimit(xmlPullParser.nextText());
				} else if ("v_feeCollectWay".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setV_feeCollectWay(xmlPullParser.nextText());
				} else if ("v_feeFixedAmount".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setV_feeFixedAmount(xmlPullParser.nextText());
				} else if ("v_feeRates".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setV_feeRates(xmlPullParser.nextText());
				} else if ("v_monthFeeAmount".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setV_monthFeeAmount(xmlPullParser.nextText());
				} else if ("v_totalAmount".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setV_totalAmount(xmlPullParser.nextText());
				} else if ("v_installmentAmountMonth".equalsIgnoreCase(xmlPullParser.getName())) {
					ordMsg.setV_installmentAmountMonth(xmlPullParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("ordermessage".equalsIgnoreCase(xmlPullParser.getName())) {
				}
				break;
			default:
				break;

			}
			eventType = xmlPullParser.next();
		}
		// Returns the last Periodization created, or null; the input stream is not closed here and
		// stays with the caller.
		return ordMsg;
	}
}
