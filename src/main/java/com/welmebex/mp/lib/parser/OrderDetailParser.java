/*
 * Turns XML order replies read from a stream into OrderDetail and Fsmessage objects with an
 * XmlPullParser. Each method walks the event stream once. It creates the result object when it
 * meets the root start tag, then copies the text of each recognized element into the matching
 * setter, matching names case-sensitively at any nesting depth. parseXML and the static parser
 * share the same loop, but parser recognizes a larger set of tags; both finish by deriving a flag
 * from four order fields and the received sign through KeyUtils. parseFsmessage does the same walk
 * for an fsmessage root with no flag step.
 */
package com.welmebex.mp.lib.parser;

import com.welmebex.mp.lib.domain.Fsmessage;
import com.welmebex.mp.lib.domain.OrderDetail;
import com.welmebex.mp.lib.utils.KeyUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Extends BaseXMLParser typed to OrderDetail so an instance can be used through parseXML; the two
 * static methods need no instance.
 */
public class OrderDetailParser  extends BaseXMLParser<OrderDetail>{

	/**
	 * Reads one order reply and returns it as an OrderDetail with its flag set. The stream is not
	 * closed here and stays with the caller; charSet is handed to setInput as the input encoding.
	 * Parse and I/O errors from the pull parser propagate to the caller.
	 */
	@Override
	public OrderDetail parseXML(InputStream inputStream, String charSet)
			throws Exception {
		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullFactory.newPullParser();
		xmlPullParser.setInput(inputStream, charSet);
		// The loop starts at START_DOCUMENT and advances with next() at its bottom, so every event
		// is visited, including those inside unrecognized elements.
		int eventType = xmlPullParser.getEventType();
		// Stays null until the ordermessage start tag. Every field branch below dereferences it,
		// so that tag must come before any recognized field tag or the setter call throws
		// NullPointerException.
		OrderDetail ordMsg = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Names are compared with equals, so case matters and a Status tag is ignored. A
				// second ordermessage start tag replaces the object and drops the fields read so
				// far.
				if ("ordermessage".equals(xmlPullParser.getName())) {
					ordMsg = new OrderDetail();
				} else if ("status".equals(xmlPullParser.getName())) {
					// nextText reads the element's text and leaves the parser on its END_TAG, so
					// the next() at the bottom of the loop steps past the element. An element
					// holding child elements makes nextText throw. A repeated tag overwrites the
					// earlier value.
					ordMsg.setStatus(xmlPullParser.nextText());
				} else if ("statusdesc".equals(xmlPullParser.getName())) {
					ordMsg.setStatusdesc(xmlPullParser.nextText());
				} else if ("mid".equals(xmlPullParser.getName())) {
					ordMsg.setMid(xmlPullParser.nextText());
				} else if ("oid".equals(xmlPullParser.getName())) {
					ordMsg.setOid(xmlPullParser.nextText());
				} else if ("orderindex".equals(xmlPullParser.getName())) {
					ordMsg.setOrderindex(xmlPullParser.nextText());
				} else if ("pmode".equals(xmlPullParser.getName())) {
					ordMsg.setPmode(xmlPullParser.nextText());
				} else if ("pstatus".equals(xmlPullParser.getName())) {
					ordMsg.setPstatus(xmlPullParser.nextText());
				} else if ("pstring".equals(xmlPullParser.getName())) {
					ordMsg.setPstring(xmlPullParser.nextText());
				} else if ("amount".equals(xmlPullParser.getName())) {
					ordMsg.setAmount(xmlPullParser.nextText());
				} else if ("moneytype".equals(xmlPullParser.getName())) {
					ordMsg.setMoneytype(xmlPullParser.nextText());
				} else if ("isvirement".equals(xmlPullParser.getName())) {
					ordMsg.setIsvirement(xmlPullParser.nextText());
				} else if ("sign".equals(xmlPullParser.getName())) {
					ordMsg.setSign(xmlPullParser.nextText());
				} else if ("paydate".equals(xmlPullParser.getName())) {
					ordMsg.setPaydate(xmlPullParser.nextText());
				} else if ("merdata".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata(xmlPullParser.nextText());
				} else if ("rcvname".equals(xmlPullParser.getName())) {
					ordMsg.setRcvname(xmlPullParser.nextText());
				} else if ("cardno".equals(xmlPullParser.getName())) {
					ordMsg.setCardno(xmlPullParser.nextText());
				} else if ("errorcode".equals(xmlPullParser.getName())) {
					ordMsg.setErrorcode(xmlPullParser.nextText());
				} else if ("erroraction".equals(xmlPullParser.getName())) {
					ordMsg.setErroraction(xmlPullParser.nextText());
				} else if ("responsetimes".equals(xmlPullParser.getName())) {
					ordMsg.setResponsetimes(xmlPullParser.nextText());
				} else if ("orderimage".equals(xmlPullParser.getName())) {
					ordMsg.setOrderimage(xmlPullParser.nextText());
				} else if ("rcvaddr".equals(xmlPullParser.getName())) {
					ordMsg.setRcvaddr(xmlPullParser.nextText());
				} else if ("ordmail".equals(xmlPullParser.getName())) {
					ordMsg.setOrdmail(xmlPullParser.nextText());
				} else if ("idtype".equals(xmlPullParser.getName())) {
					ordMsg.setIdtype(xmlPullParser.nextText());
				} else if ("idnumber".equals(xmlPullParser.getName())) {
					ordMsg.setIdnumber(xmlPullParser.nextText());
				} else if ("orderdate".equals(xmlPullParser.getName())) {
					ordMsg.setOrderdate(xmlPullParser.nextText());
				} else if ("mername".equals(xmlPullParser.getName())) {
					ordMsg.setMername(xmlPullParser.nextText());
				}else if ("csk_merdate".equals(xmlPullParser.getName())) {
					ordMsg.setMerdate(xmlPullParser.nextText());
				}
				else if ("csk_gotourl".equals(xmlPullParser.getName())) {
					ordMsg.setGotourl(xmlPullParser.nextText());
				}
				else if ("csk_rcvname".equals(xmlPullParser.getName())) {
					ordMsg.setCskRcvName(xmlPullParser.nextText());
				}
				// Unlisted tags fall through with no action; next() still walks their text and
				// children, so a listed tag nested inside them is still picked up.
				break;
			default:
				break;
			}
			eventType = xmlPullParser.next();
		}
		// The flag input is oid, pstatus, amount and moneytype joined with no separator; for
		// example A1, 1, 10.00 and 0 give A1110.000. A field whose tag never appeared joins as the
		// text null. Without an ordermessage element, ordMsg is null here and this line throws
		// NullPointerException.
		String backmessage = ordMsg.getOid() + ordMsg.getPstatus()
				+ ordMsg.getAmount() + ordMsg.getMoneytype();
		// KeyUtils.getMd5ReStr receives that string and the sign element's text as read, possibly
		// null, and its return value is stored as the flag.
		ordMsg.setFlag(KeyUtils.getMd5ReStr(backmessage, ordMsg.getSign()));
		return ordMsg;
	}
	

	/**
	 * Static variant of parseXML with the same loop, null handling and flag step, but with a wider
	 * tag set. On top of the tags parseXML reads, it recognizes service type, phone, product type,
	 * identity, billing and shipping address, merdata1 to merdata19, travel, site name, rmbamount,
	 * and item quantity and price tags.
	 */
	public static OrderDetail parser(InputStream inputStream, String charSet)
			throws Exception {
		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullFactory.newPullParser();
		xmlPullParser.setInput(inputStream, charSet);
		int eventType = xmlPullParser.getEventType();
		OrderDetail ordMsg = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("ordermessage".equals(xmlPullParser.getName())) {
					ordMsg = new OrderDetail();
				} else if ("status".equals(xmlPullParser.getName())) {
					ordMsg.setStatus(xmlPullParser.nextText());
				} else if ("statusdesc".equals(xmlPullParser.getName())) {
					ordMsg.setStatusdesc(xmlPullParser.nextText());
				} else if ("mid".equals(xmlPullParser.getName())) {
					ordMsg.setMid(xmlPullParser.nextText());
				} else if ("oid".equals(xmlPullParser.getName())) {
					ordMsg.setOid(xmlPullParser.nextText());
				} else if ("orderindex".equals(xmlPullParser.getName())) {
					ordMsg.setOrderindex(xmlPullParser.nextText());
				} else if ("pmode".equals(xmlPullParser.getName())) {
					ordMsg.setPmode(xmlPullParser.nextText());
				} else if ("pstatus".equals(xmlPullParser.getName())) {
					ordMsg.setPstatus(xmlPullParser.nextText());
				} else if ("pstring".equals(xmlPullParser.getName())) {
					ordMsg.setPstring(xmlPullParser.nextText());
				} else if ("amount".equals(xmlPullParser.getName())) {
					ordMsg.setAmount(xmlPullParser.nextText());
				} else if ("moneytype".equals(xmlPullParser.getName())) {
					ordMsg.setMoneytype(xmlPullParser.nextText());
				} else if ("isvirement".equals(xmlPullParser.getName())) {
					ordMsg.setIsvirement(xmlPullParser.nextText());
				} else if ("sign".equals(xmlPullParser.getName())) {
					ordMsg.setSign(xmlPullParser.nextText());
				} else if ("paydate".equals(xmlPullParser.getName())) {
					ordMsg.setPaydate(xmlPullParser.nextText());
				} else if ("merdata".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata(xmlPullParser.nextText());
				} else if ("rcvname".equals(xmlPullParser.getName())) {
					ordMsg.setRcvname(xmlPullParser.nextText());
				} else if ("cardno".equals(xmlPullParser.getName())) {
					ordMsg.setCardno(xmlPullParser.nextText());
				} else if ("errorcode".equals(xmlPullParser.getName())) {
					ordMsg.setErrorcode(xmlPullParser.nextText());
				} else if ("erroraction".equals(xmlPullParser.getName())) {
					ordMsg.setErroraction(xmlPullParser.nextText());
				} else if ("responsetimes".equals(xmlPullParser.getName())) {
					ordMsg.setResponsetimes(xmlPullParser.nextText());
				} else if ("orderimage".equals(xmlPullParser.getName())) {
					ordMsg.setOrderimage(xmlPullParser.nextText());
				} else if ("rcvaddr".equals(xmlPullParser.getName())) {
					ordMsg.setRcvaddr(xmlPullParser.nextText());
				} else if ("ordmail".equals(xmlPullParser.getName())) {
					ordMsg.setOrdmail(xmlPullParser.nextText());
				} else if ("idtype".equals(xmlPullParser.getName())) {
					ordMsg.setIdtype(xmlPullParser.nextText());
				} else if ("idnumber".equals(xmlPullParser.getName())) {
					ordMsg.setIdnumber(xmlPullParser.nextText());
				} else if ("orderdate".equals(xmlPullParser.getName())) {
					ordMsg.setOrderdate(xmlPullParser.nextText());
				} else if ("mername".equals(xmlPullParser.getName())) {
					ordMsg.setMername(xmlPullParser.nextText());
				} else if ("servicetype".equals(xmlPullParser.getName())) {
					ordMsg.setServicetype(xmlPullParser.nextText());
				} else if ("ordtel".equals(xmlPullParser.getName())) {
					ordMsg.setOrdtel(xmlPullParser.nextText());
				} else if ("producttype".equals(xmlPullParser.getName())) {
					ordMsg.setProducttype(xmlPullParser.nextText());
				}else if ("idname".equals(xmlPullParser.getName())) {
					ordMsg.setIdname(xmlPullParser.nextText());
				}else if ("idcountry".equals(xmlPullParser.getName())) {
					ordMsg.setIdcountry(xmlPullParser.nextText());
				}else if ("idaddress".equals(xmlPullParser.getName())) {
					ordMsg.setIdaddress(xmlPullParser.nextText());
				}else if ("userref".equals(xmlPullParser.getName())) {
					ordMsg.setUserref(xmlPullParser.nextText());
				}else if ("billstreet".equals(xmlPullParser.getName())) {
					ordMsg.setBillstreet(xmlPullParser.nextText());
				}else if ("billcity".equals(xmlPullParser.getName())) {
					ordMsg.setBillcity(xmlPullParser.nextText());
				}else if ("billstate".equals(xmlPullParser.getName())) {
					ordMsg.setBillstate(xmlPullParser.nextText());
				}else if ("billpost".equals(xmlPullParser.getName())) {
					ordMsg.setBillpost(xmlPullParser.nextText());
				}else if ("billcountry".equals(xmlPullParser.getName())) {
					ordMsg.setBillcountry(xmlPullParser.nextText());
				}else if ("billphone".equals(xmlPullParser.getName())) {
					ordMsg.setBillphone(xmlPullParser.nextText());
				}else if ("billemail".equals(xmlPullParser.getName())) {
					ordMsg.setBillemail(xmlPullParser.nextText());
				}else if ("shipstreet".equals(xmlPullParser.getName())) {
					ordMsg.setShipstreet(xmlPullParser.nextText());
				}else if ("shipcity".equals(xmlPullParser.getName())) {
					ordMsg.setShipcity(xmlPullParser.nextText());
				}else if ("shipstate".equals(xmlPullParser.getName())) {
					ordMsg.setShipstate(xmlPullParser.nextText());
				}else if ("shippost".equals(xmlPullParser.getName())) {
					ordMsg.setShippost(xmlPullParser.nextText());
				}else if ("shipcountry".equals(xmlPullParser.getName())) {
					ordMsg.setShipcountry(xmlPullParser.nextText());
				}else if ("shipphone".equals(xmlPullParser.getName())) {
					ordMsg.setShipphone(xmlPullParser.nextText());
				}else if ("shipemail".equals(xmlPullParser.getName())) {
					ordMsg.setShipemail(xmlPullParser.nextText());
				}else if ("merdata1".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata1(xmlPullParser.nextText());
				}else if ("merdata2".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata2(xmlPullParser.nextText());
				}else if ("merdata3".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata3(xmlPullParser.nextText());
				}else if ("merdata4".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata4(xmlPullParser.nextText());
				}else if ("merdata5".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata5(xmlPullParser.nextText());
				}else if ("merdata6".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata6(xmlPullParser.nextText());
				}else if ("merdata7".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata7(xmlPullParser.nextText());
				}else if ("merdata8".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata8(xmlPullParser.nextText());
				}else if ("merdata9".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata9(xmlPullParser.nextText());
				}else if ("merdata10".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata10(xmlPullParser.nextText());
				}else if ("merdata11".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata11(xmlPullParser.nextText());
				}else if ("merdata12".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata12(xmlPullParser.nextText());
				}else if ("merdata13".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata13(xmlPullParser.nextText());
				}else if ("merdata14".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata14(xmlPullParser.nextText());
				}else if ("merdata15".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata15(xmlPullParser.nextText());
				}else if ("merdata16".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata16(xmlPullParser.nextText());
				}else if ("merdata17".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata17(xmlPullParser.nextText());
				}else if ("merdata18".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata18(xmlPullParser.nextText());
				}else if ("merdata19".equals(xmlPullParser.getName())) {
					ordMsg.setMerdata19(xmlPullParser.nextText());
				}else if ("traveltype".equals(xmlPullParser.getName())) {
					ordMsg.setTraveltype(xmlPullParser.nextText());
				} else if ("travelroute".equals(xmlPullParser.getName())) {
					ordMsg.setTravelroute(xmlPullParser.nextText());
				} else if ("traveldeparttime".equals(xmlPullParser.getName())) {
					ordMsg.setTraveldeparttime(xmlPullParser.nextText());
				}else if ("isshowmername".equals(xmlPullParser.getName())) {
					ordMsg.setIsshowmername(xmlPullParser.nextText());
				}else if ("sitename".equals(xmlPullParser.getName())) {
					ordMsg.setSitename(xmlPullParser.nextText());
				}else if ("rmbamount".equals(xmlPullParser.getName())) {
					ordMsg.setRmbamount(xmlPullParser.nextText());
				}else if ("itemquantity".equals(xmlPullParser.getName())) {
					// itemquantity and itemunitprice land in the product item count and price
					// fields, whose setter names differ from the tag names.
					ordMsg.setProductItemCount(xmlPullParser.nextText());
				}else if ("itemunitprice".equals(xmlPullParser.getName())) {
					ordMsg.setProductItemPrice(xmlPullParser.nextText());
				}
				else if ("csk_merdate".equals(xmlPullParser.getName())) {
					ordMsg.setMerdate(xmlPullParser.nextText());
				}
				else if ("csk_gotourl".equals(xmlPullParser.getName())) {
					ordMsg.setGotourl(xmlPullParser.nextText());
				}
				else if ("csk_rcvname".equals(xmlPullParser.getName())) {
					ordMsg.setCskRcvName(xmlPullParser.nextText());
				}
				break;
			default:
				break;

			}
			eventType = xmlPullParser.next();
		}
		// Same flag derivation as in parseXML; none of the extra tags read by this method take
		// part in it.
		String backmessage = ordMsg.getOid() + ordMsg.getPstatus()
				+ ordMsg.getAmount() + ordMsg.getMoneytype();
		ordMsg.setFlag(KeyUtils.getMd5ReStr(backmessage, ordMsg.getSign()));
		return ordMsg;
	}

	 /**
	  * Parses an fsmessage reply into an Fsmessage with the same tag-by-tag walk. No flag is
	  * computed, and the sign text is only stored. Returns null when the document has neither an
	  * fsmessage element nor a recognized field tag. A recognized field tag before the fsmessage
	  * tag throws NullPointerException.
	  */
	 public static Fsmessage parseFsmessage(InputStream inputStream, String charSet) throws Exception{
		 XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			xmlPullParser.setInput(inputStream, charSet);
			int eventType = xmlPullParser.getEventType();
			Fsmessage fsmessage = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Matching is case-sensitive here too; the lowercase tag names map to
					// camel-cased setters such as setStatusDesc and setFraudService.
					if ("fsmessage".equals(xmlPullParser.getName())) {
						fsmessage = new Fsmessage();
					} else if ("status".equals(xmlPullParser.getName())) {
						fsmessage.setStatus(xmlPullParser.nextText());
					} else if ("statusdesc".equals(xmlPullParser.getName())) {
						fsmessage.setStatusDesc(xmlPullParser.nextText());
					} 
					else if ("mid".equals(xmlPullParser.getName())) {
						fsmessage.setMid(xmlPullParser.nextText());
					} else if ("fraudservice".equals(xmlPullParser.getName())) {
						fsmessage.setFraudService(xmlPullParser.nextText());
					} 
					else if ("datamodel".equals(xmlPullParser.getName())) {
						fsmessage.setDataModel(xmlPullParser.nextText());
					} 
					else if ("preauthservice".equals(xmlPullParser.getName())) {
						fsmessage.setPreauthService(xmlPullParser.nextText());
					} 
					else if ("cbpservice".equals(xmlPullParser.getName())) {
						fsmessage.setCbpService(xmlPullParser.nextText());
					} 
					else if ("sign".equals(xmlPullParser.getName())) {
						fsmessage.setSign(xmlPullParser.nextText());
					} 
					else if ("clientkey".equals(xmlPullParser.getName())) {
						fsmessage.setClientKey(xmlPullParser.nextText());
					}
					else if ("upmpbank".equals(xmlPullParser.getName())) {
						fsmessage.setUpmpbank(xmlPullParser.nextText());
					}
					else if ("serviceoption".equals(xmlPullParser.getName())) {
						fsmessage.setServiceoption(xmlPullParser.nextText());
					}
					break;
				default:
					break;

				}
				eventType = xmlPullParser.next();
			}
			// A field whose tag was absent is left as the Fsmessage constructor set it; the stream
			// stays open for the caller.
			return fsmessage;
	}
}
