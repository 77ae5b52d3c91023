/*
 * Turns an ordermessage XML reply into an IvrPayReturnMsg by pulling events until the document
 * ends. The ordermessage start tag creates the object, and each known start tag after it stores
 * its text in one field. Tag names match regardless of case. End tags, text and unknown tags are
 * skipped.
 */
package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.IvrPayReturnMsg;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 交易验证信息应答 XML 解析
 * @see {@link IvrPayReturnMsg}
 */
public class IvrPayReturnMsgParser extends BaseXMLParser<IvrPayReturnMsg> {

	@Override
	public IvrPayReturnMsg parseXML(InputStream is, String charSet) throws Exception {
		IvrPayReturnMsg ivrPayReturnMsg = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, charSet);

		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				// The root tag is ordermessage; a reply without it leaves the result null.
				if ("ordermessage".equalsIgnoreCase(parser.getName())) {
					ivrPayReturnMsg = new IvrPayReturnMsg();
				} else if ("status".equalsIgnoreCase(parser.getName())) {
					ivrPayReturnMsg.setStatus(parser.nextText());
				} else if ("statusdesc".equalsIgnoreCase(parser.getName())) {
					ivrPayReturnMsg.setStatusdesc(parser.nextText());
				} else if ("bankoid".equalsIgnoreCase(parser.getName())) {
					ivrPayReturnMsg.setBankoid(parser.nextText());
				} else if ("orderamount".equalsIgnoreCase(parser.getName())) {
					// Amount and currency are kept as raw text, with no number parsing or range
					// checks.
					ivrPayReturnMsg.setOrderamount(parser.nextText());
				} else if ("currency".equalsIgnoreCase(parser.getName())) {
					ivrPayReturnMsg.setCurrency(parser.nextText());
				} else if ("checkstatus".equalsIgnoreCase(parser.getName())) {
					ivrPayReturnMsg.setCheckstatus(parser.nextText());
				} else if ("pstatus".equalsIgnoreCase(parser.getName())) {
					ivrPayReturnMsg.setPstatus(parser.nextText());
				} else if ("pstring".equalsIgnoreCase(parser.getName())) {
					ivrPayReturnMsg.setPstring(parser.nextText());
				} else if ("bankname".equalsIgnoreCase(parser.getName())) {
					ivrPayReturnMsg.setBankname(parser.nextText());
				} else if ("sign".equalsIgnoreCase(parser.getName())) {
					// The signature is only stored here; no check is run on it and no flag is set.
					ivrPayReturnMsg.setSign(parser.nextText());
				}
				break;

			default:
				break;
			}
			// After nextText the parser sits on the field's end tag, so this step moves to the
			// next sibling or parent event.
			type = parser.next();
		}
		return ivrPayReturnMsg;
	}

}
