/*
 * Reads a card-mail answer with an XML pull parser. The mailmessage start tag creates the
 * SendMailMsg, and known child tags fill it by name, ignoring case. The mailmessage end tag sets
 * flag by checking sign against status, mid, oid, cardno and sendstatus. The result is null if no
 * mailmessage element is present.
 */
package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.SendMailMsg;
import com.welmebex.mp.lib.utils.KeyUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 发送邮件应答 XML 解析
 * @see {@link SendMailMsg}
 */
public class SendMailMsgParser extends BaseXMLParser<SendMailMsg> {

	@Override
	public SendMailMsg parseXML(InputStream is, String charSet) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(is, charSet);
		SendMailMsg msg = null;
		int type = parser.getEventType();
		// Child tags must follow the mailmessage start tag; before it msg is still null. Unknown
		// tags are skipped.
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("mailmessage".equalsIgnoreCase(name)) {
					msg = new SendMailMsg();
				} else if ("status".equalsIgnoreCase(name)) {
					msg.setStatus(parser.nextText());
				} else if ("statusdesc".equalsIgnoreCase(name)) {
					msg.setStatusdesc(parser.nextText());
				} else if ("mid".equalsIgnoreCase(name)) {
					msg.setMid(parser.nextText());
				} else if ("oid".equalsIgnoreCase(name)) {
					msg.setOid(parser.nextText());
				} else if ("cardno".equalsIgnoreCase(name)) {
					msg.setCardno(parser.nextText());
				} else if ("sendstatus".equalsIgnoreCase(name)) {
					msg.setSendstatus(parser.nextText());
				} else if ("sign".equalsIgnoreCase(name)) {
					msg.setSign(parser.nextText());
				}
			} else if (type == XmlPullParser.END_TAG && "mailmessage".equalsIgnoreCase(parser.getName())) {
				// The values are joined with no separator. For example, status 0, mid M1, oid O1,
				// cardno C1 and sendstatus 1 give 0M1O1C11, which is signed and compared with
				// sign, ignoring case.
				msg.setFlag(KeyUtils.getMd5ReStr(msg.getStatus() + msg.getMid() + msg.getOid()
						+ msg.getCardno() + msg.getSendstatus(), msg.getSign()));
			}
			type = parser.next();
		}
		// A later mailmessage element replaces the earlier one, so the last is returned.
		return msg;
	}
}
