/*
 * Turns a card-binding XML reply into a CardInfo and checks its signature. The whole stream is
 * first read into a string and logged, then every & is replaced by @, and the result is parsed
 * with a pull parser. Start tags fill the object, and the closing cardmessage tag triggers the
 * signature check whose result is stored in the flag. Null is returned if no cardmessage tag
 * appears.
 */
package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.CardInfo;
import com.welmebex.mp.lib.utils.KeyUtils;
import com.welmebex.mp.lib.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 绑卡应答 XML 解析
 * @see {@link CardInfo}
 */
public class CardInfoParser extends BaseXMLParser<CardInfo> {

	@Override
	public CardInfo parseXML(InputStream is, String charSet) throws Exception {
		// Reads the stream in 1024-byte chunks until read returns -1, decoding each chunk with
		// charSet.
		byte[] b = new byte[1024];
		StringBuffer xmlStrSb = new StringBuffer();
		int len;
		while ((len = is.read(b)) != -1) {
			xmlStrSb.append(new String(b, 0, len, charSet));
		}
		Logger.i("CardInfoParser", xmlStrSb.toString());
		Logger.i("CardInfoParser", xmlStrSb.toString().replaceAll("&", "@"));
		// 转换成新的字符串
		String str = xmlStrSb.toString().replaceAll("&", "@");
		CardInfo cardInfo = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes(charSet));
		//解析返回信息
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(bais, charSet);
		int type = parser.getEventType();

		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				// The root tag creates the object that the later tags fill, so it must come before
				// them; a second root tag replaces the object.
				if ("cardmessage".equalsIgnoreCase(parser.getName())) {
					cardInfo = new CardInfo();
				} else if ("status".equalsIgnoreCase(parser.getName())) {
					cardInfo.setStatus(parser.nextText());
				} else if ("statusdesc".equalsIgnoreCase(parser.getName())) {
					cardInfo.setStatusdesc(parser.nextText());
				} else if ("mid".equalsIgnoreCase(parser.getName())) {
					cardInfo.setMid(parser.nextText());
				} else if ("oid".equalsIgnoreCase(parser.getName())) {
					cardInfo.setOid(parser.nextText());
				} else if ("cardno".equalsIgnoreCase(parser.getName())) {
					cardInfo.setCardno(parser.nextText());
				} else if ("enctype".equalsIgnoreCase(parser.getName())) {
					cardInfo.setEnctype(parser.nextText());
				} else if ("cardtype".equalsIgnoreCase(parser.getName())) {
					cardInfo.setCardtype(parser.nextText());
				} else if ("issuer".equalsIgnoreCase(parser.getName())) {
					cardInfo.setIssuer(parser.nextText().replaceAll("@", "&"));
				} else if ("servicetype".equalsIgnoreCase(parser.getName())) {
					cardInfo.setServicetype(parser.nextText());
				} else if ("servicedata".equalsIgnoreCase(parser.getName())) {
					cardInfo.setServicedata(parser.nextText());
				} else if ("pmode".equalsIgnoreCase(parser.getName())) {
					cardInfo.setPmode(parser.nextText());
				} else if ("openmode".equalsIgnoreCase(parser.getName())) {
					cardInfo.setOpenmode(parser.nextText());
				} else if ("phone".equalsIgnoreCase(parser.getName())) {
					cardInfo.setPhone(parser.nextText());
				} else if ("sign".equalsIgnoreCase(parser.getName())) {
					cardInfo.setSign(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("cardmessage".equalsIgnoreCase(parser.getName())) {
					// Joins status, mid, oid, cardno, enctype and servicetype in that fixed order;
					// statusdesc, cardtype, issuer, servicedata, pmode, openmode and phone are
					// left out. For example "0", "100", "A1", "6222", "1", "2" give
					// "0100A1622212". A missing field adds the text null.
					String sourceStr = cardInfo.getStatus() + cardInfo.getMid()	+ cardInfo.getOid() + cardInfo.getCardno()		+ cardInfo.getEnctype() + cardInfo.getServicetype();
					// Passes the joined string and the received sign to KeyUtils.getMd5ReStr, and
					// its boolean result becomes the flag.
					boolean isflag = KeyUtils.getMd5ReStr(sourceStr,cardInfo.getSign());
					cardInfo.setFlag(isflag);
				}
				break;

			default:
				break;
			}
			type = parser.next();
		}
		return cardInfo;
	}

}
