/*
 * Reads an overseas-payment answer with an XML pull parser. The ordermessage start tag creates the
 * PEWildPayMsg, and known child tags fill its fields by name, ignoring case. The ordermessage end
 * tag sets flag by checking sign against oid, pstatus, amount and moneytype. The result is null
 * when no ordermessage element appears.
 */
package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.PEWildPayMsg;
import com.welmebex.mp.lib.utils.KeyUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 海外支付应答 XML 解析
 * @see {@link PEWildPayMsg}
 */
public class PEWildPayMsgParser extends BaseXMLParser<PEWildPayMsg> {

	@Override
	public PEWildPayMsg parseXML(InputStream is, String charSet) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(is, charSet);
		PEWildPayMsg msg = null;
		int type = parser.getEventType();
		// Events are walked until END_DOCUMENT; child tags must come after ordermessage opens,
		// because msg is null before that.
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("ordermessage".equalsIgnoreCase(name)) {
					msg = new PEWildPayMsg();
				} else if ("status".equalsIgnoreCase(name)) {
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the loop's next() carries on after the element.
					msg.setStatus(parser.nextText());
				} else if ("statusdesc".equalsIgnoreCase(name)) {
					msg.setStatusdesc(parser.nextText());
				} else if ("mid".equalsIgnoreCase(name)) {
					msg.setMid(parser.nextText());
				} else if ("oid".equalsIgnoreCase(name)) {
					msg.setOid(parser.nextText());
				} else if ("pstatus".equalsIgnoreCase(name)) {
					msg.setPstatus(parser.nextText());
				} else if ("pstring".equalsIgnoreCase(name)) {
					msg.setPstring(parser.nextText());
				} else if ("amount".equalsIgnoreCase(name)) {
					msg.setAmount(parser.nextText());
				} else if ("moneytype".equalsIgnoreCase(name)) {
					msg.setMoneytype(parser.nextText());
				} else if ("sign".equalsIgnoreCase(name)) {
					msg.setSign(parser.nextText());
				}
			} else if (type == XmlPullParser.END_TAG && "ordermessage".equalsIgnoreCase(parser.getName())) {
				// The four values are joined with no separator. For example, oid O1, pstatus 1,
				// amount 10.00 and moneytype 0 are checked as the string O1110.000. A field that
				// never appeared enters as the text null.
				msg.setFlag(KeyUtils.getMd5ReStr(msg.getOid() + msg.getPstatus() + msg.getAmount()
						+ msg.getMoneytype(), msg.getSign()));
			}
			type = parser.next();
		}
		// When several ordermessage elements appear, each start tag replaces msg, so the last one
		// is returned.
		return msg;
	}
}
