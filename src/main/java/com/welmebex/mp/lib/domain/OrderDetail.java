/*
 * Carries one order and its payment result as text fields plus one boolean, each read and written
 * through its own getter and setter with no checks, trimming or conversion. Most fields start as
 * null, while a few in the middle start with preset values that hold until a setter replaces them.
 * The one derived value is getYmd, which falls back to the part of oid before the first dash while
 * no ymd is stored, so its result depends on both fields at the time of the call. Being
 * Serializable, an instance can be written and read by Java object streams, and toString gives a
 * one-line dump.
 */
package com.welmebex.mp.lib.domain;

import java.io.Serializable;

/**
 * 订单信息
 * 
 */

public class OrderDetail implements Serializable {

	/**
	 * Held as text, like every status, amount and date field here; the class never parses or
	 * compares them, so any format rules belong to the callers that fill it.
	 */
	private String status; // 状态码
	private String statusdesc; // 状态描述
	private String mid; // 商户号
	private String oid; // 订单号
	private String orderindex; // 订单流水号
	private String pmode; // 支付方式
	private String pstatus; // 支付状态
	private String pstring; // 支付内容
	/**
	 * An amount kept as a string is not rounded or range-checked here, so a value such as "12.50"
	 * stays exactly as given; callers that sum or compare amounts must parse it themselves.
	 */
	private String amount; // 订单金额
	private String moneytype; // 货币类型
	private String isvirement; // 是否直接转账
	/**
	 * Stored and returned unchanged; nothing in this class computes or verifies a signature over
	 * the other fields, so changing a field after sign is set leaves sign as it was.
	 */
	private String sign; // 签名字段
	private String paydate; // 支付时间
	private String merdata; // 商户数据包
	private String rcvname; // 收货人
	/**
	 * Reached only through getCskRcvName and setCskRcvName, so bean-style tools see a property
	 * named cskRcvName, not rcvCskName; code that maps properties by field name will not find it.
	 */
	private String rcvCskName; // 客服姓名
	/**
	 * Starts with a preset value, as does rcvpost below, so a fresh instance already returns a
	 * non-null receiver phone and post code; only setRcvtel(null) brings this one back to null.
	 */
	private String rcvtel = "13600000000"; // 收货人电话
	private String rcvpost = "123456"; // 收货人邮编
	/**
	 * Distinct from the card field further down; the two are stored and read separately.
	 */
	private String cardno; // 账号
	private String errorcode; // 错误代码
	private String erroraction; // 错误描述
	private String responsetimes; // 第三方响应时间
	private String orderimage; // 订单流程图
	/**
	 * One free-text address, separate from the shipstreet group below; setting either leaves the
	 * other unset.
	 */
	private String rcvaddr; // 收货地址
	private String ordmail; // 收货人邮件
	private String idtype; // 证件类型
	private String idnumber; // 证件号
	/**
	 * orderdate, paydate, responsetimes and merdate are separate text fields; none is filled from
	 * another, and getYmd derives its fallback from oid rather than from any of them.
	 */
	private String orderdate; // 成交日期
	private String mername; // 商户名称
	/**
	 * Written by setYmd. getYmd returns it when set, else derives the date from oid.
	 */
	private String ymd; // 订单年月日
	/**
	 * The preset values here and on ordername, card, viewtype and url belong to every new
	 * instance, so code that tests these getters for null sees null only after a setter stores it.
	 */
	private String orderstatus = "0"; // 订单状态
	private String ordername = "0000"; // 订单姓名
	private String ordip; // 订单IP地址
	private String card = ""; // 卡号
	private String viewtype = "0"; // 显示类别
	private String url = "http://www.portal.example"; // 显示URL地址
	private String merref; // 订单备注
	/**
	 * A primitive, so it starts false and can never be null; its getter is isFlag, the JavaBeans
	 * form for a boolean property.
	 */
	private boolean flag; // 支付是否成功
	private String servicetype; // 服务类型
	private String ordtel; // 订购人电话

	/**
	 * Product and identity-document fields; like the rest they accept any text, null included, and
	 * have no link to idtype or idnumber above.
	 */
	private String producttype; // 产品类型
	private String idname; // 证件收件人
	private String idcountry; // 证件所在地
	private String idaddress; // 证件所在地详细地址
	private String userref; // 订单备注
	/**
	 * The bill* fields form one address and the ship* fields below form another; they are stored
	 * separately, so filling one group never fills the other.
	 */
	private String billstreet; // 账户地址
	private String billcity; // 城市
	private String billstate; // 省市
	private String billpost; // 邮编
	private String billcountry; // 国家
	private String billphone; // 电话
	private String billemail; // 邮件

	private String shipstreet; // 收货地址
	private String shipcity; // 城市
	private String shipstate; // 省市
	private String shippost; // 邮编
	private String shipcountry; // 国家
	private String shipphone; // 电话
	private String shipemail; // 邮件

	/**
	 * The numbered slots merdata1 to merdata19 are declared in two runs with the travel fields
	 * between them; they are independent of each other and of merdata, and each setter writes only
	 * its own slot.
	 */
	private String merdata1; // 个人备注1
	private String merdata2; // 个人备注2
	private String merdata3; // 国旗位置
	private String merdata4; // 跳转网址
	private String merdata5; // 跳转网址、退票网址
	private String traveltype; // 产品种类
	private String traveldeparttime; // 出发时间
	private String travelroute; // 出发地点

	private String merdata6; // 个人备注6
	private String merdata7; // 个人备注7
	private String merdata8; // 个人备注8
	private String merdata9; // 规范网址
	private String merdata10; // C端退订网址
	private String merdata11; // 手机客户端C端退订网址
	private String merdata12; // 预约网址
	private String merdata13; // 票号
	private String merdata14; // 过期待支付网址
	private String merdata15; // 显示商户名称
	private String merdata16; // 个人备注16
	private String merdata17; // 商户所在国家（默认为中国）
	private String merdata18; // 取消预约网址
	private String merdata19; // 框架B2C跳转网址

	private String gotourl; // B2B、B2C跳转网址
	private String productMerData5; // 退/换票网址 和订单优惠信息
	/**
	 * Though it reads as a yes-or-no choice, it is a string and accepts any text; the same holds
	 * for isvirement above.
	 */
	private String isshowmername; // 是否显示商户名称
	private String sitename; // 订购网站名称：
	/**
	 * Count and price are two separate strings; nothing here checks that they agree with each
	 * other or with amount.
	 */
	private String productItemCount; // 分单支付类型
	private String productItemPrice; // 分单支付数据
	/**
	 * Kept apart from amount and moneytype; nothing here converts between them or keeps them in
	 * step, so changing amount leaves this value as it was.
	 */
	private String rmbamount; // 美元订单的RMB价格
	private String productMerData8; // 美元支付人民币信息
	private String merdate; // 商户提交时间

	public String getMerdate() {
		return merdate;
	}

	/**
	 * Like every setter in this class, stores the argument reference as given, null included, with
	 * no validation and without touching any other field.
	 */
	public void setMerdate(String merdate) {
		this.merdate = merdate;
	}

	public String getCskRcvName() {
		return rcvCskName;
	}

	public void setCskRcvName(String rcvName) {
		this.rcvCskName = rcvName;
	}

	public String getGotourl() {
		return gotourl;
	}

	public void setGotourl(String gotourl) {
		this.gotourl = gotourl;
	}

	public String getProductMerData5() {
		return productMerData5;
	}

	public void setProductMerData5(String productMerData5) {
		this.productMerData5 = productMerData5;
	}

	public String getProductMerData8() {
		return productMerData8;
	}

	public void setProductMerData8(String productMerData8) {
		this.productMerData8 = productMerData8;
	}

	public String getProductItemCount() {
		return productItemCount;
	}

	public void setProductItemCount(String productItemCount) {
		this.productItemCount = productItemCount;
	}

	public String getProductItemPrice() {
		return productItemPrice;
	}

	public void setProductItemPrice(String productItemPrice) {
		this.productItemPrice = productItemPrice;
	}

	public String getRmbamount() {
		return rmbamount;
	}

	public void setRmbamount(String rmbamount) {
		this.rmbamount = rmbamount;
	}

	public String getIsshowmername() {
		return isshowmername;
	}

	public void setIsshowmername(String isshowmername) {
		this.isshowmername = isshowmername;
	}

	public String getSitename() {
		return sitename;
	}

	public void setSitename(String sitename) {
		this.sitename = sitename;
	}

	public String getTraveltype() {
		return traveltype;
	}

	public void setTraveltype(String traveltype) {
		this.traveltype = traveltype;
	}

	public String getTraveldeparttime() {
		return traveldeparttime;
	}

	public void setTraveldeparttime(String traveldeparttime) {
		this.traveldeparttime = traveldeparttime;
	}

	public String getTravelroute() {
		return travelroute;
	}

	public void setTravelroute(String travelroute) {
		this.travelroute = travelroute;
	}

	public String getOrdtel() {
		return ordtel;
	}

	public void setOrdtel(String ordtel) {
		this.ordtel = ordtel;
	}

	public String getProducttype() {
		return producttype;
	}

	public void setProducttype(String producttype) {
		this.producttype = producttype;
	}

	public String getIdname() {
		return idname;
	}

	public void setIdname(String idname) {
		this.idname = idname;
	}

	public String getIdcountry() {
		return idcountry;
	}

	public void setIdcountry(String idcountry) {
		this.idcountry = idcountry;
	}

	public String getIdaddress() {
		return idaddress;
	}

	public void setIdaddress(String idaddress) {
		this.idaddress = idaddress;
	}

	public String getUserref() {
		return userref;
	}

	public void setUserref(String userref) {
		this.userref = userref;
	}

	public String getBillstreet() {
		return billstreet;
	}

	public void setBillstreet(String billstreet) {
		this.billstreet = billstreet;
	}

	public String getBillcity() {
		return billcity;
	}

	public void setBillcity(String billcity) {
		this.billcity = billcity;
	}

	public String getBillstate() {
		return billstate;
	}

	public void setBillstate(String billstate) {
		this.billstate = billstate;
	}

	public String getBillpost() {
		return billpost;
	}

	public void setBillpost(String billpost) {
		this.billpost = billpost;
	}

	public String getBillcountry() {
		return billcountry;
	}

	public void setBillcountry(String billcountry) {
		this.billcountry = billcountry;
	}

	public String getBillphone() {
		return billphone;
	}

	public void setBillphone(String billphone) {
		this.billphone = billphone;
	}

	public String getBillemail() {
		return billemail;
	}

	public void setBillemail(String billemail) {
		this.billemail = billemail;
	}

	public String getShipstreet() {
		return shipstreet;
	}

	public void setShipstreet(String shipstreet) {
		this.shipstreet = shipstreet;
	}

	public String getShipcity() {
		return shipcity;
	}

	public void setShipcity(String shipcity) {
		this.shipcity = shipcity;
	}

	public String getShipstate() {
		return shipstate;
	}

	public void setShipstate(String shipstate) {
		this.shipstate = shipstate;
	}

	public String getShippost() {
		return shippost;
	}

	public void setShippost(String shippost) {
		this.shippost = shippost;
	}

	public String getShipcountry() {
		return shipcountry;
	}

	public void setShipcountry(String shipcountry) {
		this.shipcountry = shipcountry;
	}

	public String getShipphone() {
		return shipphone;
	}

	public void setShipphone(String shipphone) {
		this.shipphone = shipphone;
	}

	public String getShipemail() {
		return shipemail;
	}

	public void setShipemail(String shipemail) {
		this.shipemail = shipemail;
	}

	public String getMerdata1() {
		return merdata1;
	}

	public void setMerdata1(String merdata1) {
		this.merdata1 = merdata1;
	}

	public String getMerdata2() {
		return merdata2;
	}

	public void setMerdata2(String merdata2) {
		this.merdata2 = merdata2;
	}

	public String getMerdata3() {
		return merdata3;
	}

	public void setMerdata3(String merdata3) {
		this.merdata3 = merdata3;
	}

	public String getMerdata4() {
		return merdata4;
	}

	public void setMerdata4(String merdata4) {
		this.merdata4 = merdata4;
	}

	public String getMerdata5() {
		return merdata5;
	}

	public void setMerdata5(String merdata5) {
		this.merdata5 = merdata5;
	}

	public String getMerdata6() {
		return merdata6;
	}

	public void setMerdata6(String merdata6) {
		this.merdata6 = merdata6;
	}

	public String getMerdata7() {
		return merdata7;
	}

	public void setMerdata7(String merdata7) {
		this.merdata7 = merdata7;
	}

	public String getMerdata8() {
		return merdata8;
	}

	public void setMerdata8(String merdata8) {
		this.merdata8 = merdata8;
	}

	public String getMerdata9() {
		return merdata9;
	}

	public void setMerdata9(String merdata9) {
		this.merdata9 = merdata9;
	}

	public String getMerdata10() {
		return merdata10;
	}

	public void setMerdata10(String merdata10) {
		this.merdata10 = merdata10;
	}

	public String getMerdata11() {
		return merdata11;
	}

	public void setMerdata11(String merdata11) {
		this.merdata11 = merdata11;
	}

	public String getMerdata12() {
		return merdata12;
	}

	public void setMerdata12(String merdata12) {
		this.merdata12 = merdata12;
	}

	public String getMerdata13() {
		return merdata13;
	}

	public void setMerdata13(String merdata13) {
		this.merdata13 = merdata13;
	}

	public String getMerdata14() {
		return merdata14;
	}

	public void setMerdata14(String merdata14) {
		this.merdata14 = merdata14;
	}

	public String getMerdata15() {
		return merdata15;
	}

	public void setMerdata15(String merdata15) {
		this.merdata15 = merdata15;
	}

	public String getMerdata16() {
		return merdata16;
	}

	public void setMerdata16(String merdata16) {
		this.merdata16 = merdata16;
	}

	public String getMerdata17() {
		return merdata17;
	}

	public void setMerdata17(String merdata17) {
		this.merdata17 = merdata17;
	}

	public String getMerdata18() {
		return merdata18;
	}

	public void setMerdata18(String merdata18) {
		this.merdata18 = merdata18;
	}

	public String getMerdata19() {
		return merdata19;
	}

	public void setMerdata19(String merdata19) {
		this.merdata19 = merdata19;
	}

	public String getServicetype() {
		return servicetype;
	}

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public String getMerref() {
		return merref;
	}

	public void setMerref(String merref) {
		this.merref = merref;
	}

	/**
	 * Returns the preset value until setUrl replaces it; after setUrl(null) it returns null, not
	 * the preset.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getViewtype() {
		return viewtype;
	}

	public void setViewtype(String viewtype) {
		this.viewtype = viewtype;
	}

	/**
	 * Separate from cardno: this one starts preset while cardno starts null, and setting either
	 * never changes the other.
	 */
	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getOrdip() {
		return ordip;
	}

	public void setOrdip(String ordip) {
		this.ordip = ordip;
	}

	public String getOrdername() {
		return ordername;
	}

	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}

	/**
	 * Independent of status and pstatus; the three are set and read on their own, and this one
	 * returns its preset value until setOrderstatus runs.
	 */
	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	/**
	 * Returns what setYmd stored. If nothing was stored, derives the value from oid: the part
	 * before the first "-", or null when oid is unset or holds no "-". A leading "-" yields an
	 * empty string. Example: oid "A1-B2-C3" gives "A1".
	 */
	public String getYmd() {
		// The checks run left to right and stop at the first true one: a stored ymd wins, a null
		// oid is caught before indexOf runs so no NullPointerException can arise, and an oid with
		// no dash returns ymd, which is then null. Nothing is cached, so with ymd null, calling
		// setOid("B7-C8") after a read gave "A1" makes the next call return "B7".
		if (this.ymd != null || this.oid == null || this.oid.indexOf("-") < 0) {
			return this.ymd;
		}
		// 订单号中第一个"-"之前的部分即为订单年月日
		return (this.oid.substring(0, this.oid.indexOf("-")));
	}

	/**
	 * The stored value is what getYmd returns from then on.
	 */
	public void setYmd(String ymd) {
		// Passing null removes the stored value, and getYmd goes back to deriving its result from
		// oid.
		this.ymd = ymd;
	}

	public String getRcvpost() {
		return rcvpost;
	}

	public void setRcvpost(String rcvpost) {
		this.rcvpost = rcvpost;
	}

	public String getRcvtel() {
		return rcvtel;
	}

	public void setRcvtel(String rcvtel) {
		this.rcvtel = rcvtel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusdesc() {
		return statusdesc;
	}

	public void setStatusdesc(String statusdesc) {
		this.statusdesc = statusdesc;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getOid() {
		return oid;
	}

	/**
	 * Besides storing oid, this changes what getYmd returns whenever ymd is null, since that
	 * getter reads oid on each call.
	 */
	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getOrderindex() {
		return orderindex;
	}

	public void setOrderindex(String orderindex) {
		this.orderindex = orderindex;
	}

	public String getPmode() {
		return pmode;
	}

	public void setPmode(String pmode) {
		this.pmode = pmode;
	}

	public String getPstatus() {
		return pstatus;
	}

	public void setPstatus(String pstatus) {
		this.pstatus = pstatus;
	}

	public String getPstring() {
		return pstring;
	}

	public void setPstring(String pstring) {
		this.pstring = pstring;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMoneytype() {
		return moneytype;
	}

	public void setMoneytype(String moneytype) {
		this.moneytype = moneytype;
	}

	public String getIsvirement() {
		return isvirement;
	}

	public void setIsvirement(String isvirement) {
		this.isvirement = isvirement;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPaydate() {
		return paydate;
	}

	public void setPaydate(String paydate) {
		this.paydate = paydate;
	}

	public String getMerdata() {
		return merdata;
	}

	public void setMerdata(String merdata) {
		this.merdata = merdata;
	}

	/**
	 * Returns rcvname, which is a different field from the rcvCskName read by getCskRcvName.
	 */
	public String getRcvname() {
		return rcvname;
	}

	public void setRcvname(String rcvname) {
		this.rcvname = rcvname;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public String getErroraction() {
		return erroraction;
	}

	public void setErroraction(String erroraction) {
		this.erroraction = erroraction;
	}

	public String getResponsetimes() {
		return responsetimes;
	}

	public void setResponsetimes(String responsetimes) {
		this.responsetimes = responsetimes;
	}

	public String getOrderimage() {
		return orderimage;
	}

	public void setOrderimage(String orderimage) {
		this.orderimage = orderimage;
	}

	public String getRcvaddr() {
		return rcvaddr;
	}

	public void setRcvaddr(String rcvaddr) {
		this.rcvaddr = rcvaddr;
	}

	public String getOrdmail() {
		return ordmail;
	}

	public void setOrdmail(String ordmail) {
		this.ordmail = ordmail;
	}

	public String getIdtype() {
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public String getOrderdate() {
		return orderdate;
	}

	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}

	public String getMername() {
		return mername;
	}

	public void setMername(String mername) {
		this.mername = mername;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Lists most fields by hand, but not rcvCskName, gotourl, productMerData5, productMerData8,
	 * productItemCount, productItemPrice, rmbamount, isshowmername, sitename or merdate. A new
	 * field only appears here if it is added to this method. The ymd printed is the raw field, not
	 * the value getYmd derives from oid when none was stored. sign, cardno, idnumber and the
	 * address fields are printed in full.
	 */
	@Override
	public String toString() {
		// Concatenation turns null fields into the text null and flag into true or false, so
		// printing a partly filled instance never throws.
		return "OrderDetail [status=" + status + ", statusdesc=" + statusdesc
				+ ", mid=" + mid + ", oid=" + oid + ", orderindex="
				+ orderindex + ", pmode=" + pmode + ", pstatus=" + pstatus
				+ ", pstring=" + pstring + ", amount=" + amount
				+ ", moneytype=" + moneytype + ", isvirement=" + isvirement
				+ ", sign=" + sign + ", paydate=" + paydate + ", merdata="
				+ merdata + ", rcvname=" + rcvname + ", cardno=" + cardno
				+ ", errorcode=" + errorcode + ", erroraction=" + erroraction
				+ ", responsetimes=" + responsetimes + ", orderimage="
				+ orderimage + ", rcvaddr=" + rcvaddr + ", ordmail=" + ordmail
				+ ", idtype=" + idtype + ", idnumber=" + idnumber
				+ ", orderdate=" + orderdate + ", mername=" + mername
				+ ", rcvtel=" + rcvtel + ", rcvpost=" + rcvpost + ", ymd="
				+ ymd + ", orderstatus=" + orderstatus + ", ordername="
				+ ordername + ", ordip=" + ordip + ", card=" + card
				+ ", viewtype=" + viewtype + ", url=" + url + ", merref="
				+ merref + ", flag=" + flag + ", servicetype=" + servicetype
				+ ", ordtel=" + ordtel + ", producttype=" + producttype
				+ ", idname=" + idname + ", idcountry=" + idcountry
				+ ", idaddress=" + idaddress + ", userref=" + userref
				+ ", billstreet=" + billstreet + ", billcity=" + billcity
				+ ", billstate=" + billstate + ", billpost=" + billpost
				+ ", billcountry=" + billcountry + ", billphone=" + billphone
				+ ", billemail=" + billemail + ", shipstreet=" + shipstreet
				+ ", shipcity=" + shipcity + ", shipstate=" + shipstate
				+ ", shippost=" + shippost + ", shipcountry=" + shipcountry
				+ ", shipphone=" + shipphone + ", shipemail=" + shipemail
				+ ", merdata1=" + merdata1 + ", merdata2=" + merdata2
				+ ", merdata3=" + merdata3 + ", merdata4=" + merdata4
				+ ", merdata5=" + merdata5 + ", traveltype=" + traveltype
				+ ", traveldeparttime=" + traveldeparttime + ", travelroute="
				+ travelroute + ", merdata6=" + merdata6 + ", merdata7="
				+ merdata7 + ", merdata8=" + merdata8 + ", merdata9="
				+ merdata9 + ", merdata10=" + merdata10 + ", merdata11="
				+ merdata11 + ", merdata12=" + merdata12 + ", merdata13="
				+ merdata13 + ", merdata14=" + merdata14 + ", merdata15="
				+ merdata15 + ", merdata16=" + merdata16 + ", merdata17="
				+ merdata17 + ", merdata18=" + merdata18 + ", merdata19="
				+ merdata19 + "]";
	}

}
