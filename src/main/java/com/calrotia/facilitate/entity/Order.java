/*
 * Serializable record of one card or wallet transaction: terminal and merchant numbers, order
 * identifiers and status codes, card track and PIN data, payee details, QR and payment-mode codes,
 * and a File. Apart from toString, every method is a plain getter or setter with no checks.
 * toString assembles a brace-wrapped key:"value" text from a subset of the fields and reads the
 * File through JsonUtils.FileToString.
 */
package com.calrotia.facilitate.entity;

import com.calrotia.facilitate.util.JsonUtils;

import java.io.File;
import java.io.Serializable;

public class Order implements Serializable {

	/**
	 * Fixed so that serialized Order objects stay readable after compatible edits to the class;
	 * changing it makes Java deserialization of earlier instances throw InvalidClassException.
	 */
	private static final long serialVersionUID = 3698723226524286977L;

	private String uid;
	private String catNo;// 终端号
	private String merchantNo;// 商户号
	private String typeNo;// 类型编号
	private String orderId;// 交易订单号
	/**
	 * Codes are strings, so compare them with "0".equals(orderStatus) rather than ==.
	 */
	private String orderStatus;// 交易状态 0：交易成功，1：交易失败，4：交易被撤销
	private String orderStatusMsg;// 交易状态描述
	private String compStatus;// 平台对账标识 0：无需对账 1：待对账，2：已对账
	private String compStatusMsg;// 平台对账描述
	private String sn;
	/**
	 * Separate from the signFile string field. toString writes this File, converted by
	 * JsonUtils.FileToString, under the signFile key; the signFile field itself is never printed.
	 */
	private File file;
	private String alipayUrl;//支付宝，微信二维码
	private String id;// 订单Id
	private String payModeCode;// `电子钱包支付方式编码：支付宝：AL，微信：WX'
	private String payTerrace;// '支付平台标识：JY'
	private String authcode;// '用户入住，获得的授权码'
	private String payNetType;// '支付网络类型：互联网：IN 内网：EN'
	private String keyBaroder;

	private String payeeName;// 入账方姓名
	private String payeeMobileNo;// 入账方手机号
	private String amount;// 交易金额
	private String signFile;
	private String merchantName;
	private String pushCardType;
	private String url;//广告链接

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getSignFile() {
		return signFile;
	}

	public void setSignFile(String signFile) {
		this.signFile = signFile;
	}

	private String track55;// 55域
	private String panSeqNo;// 卡序列号 cardsn

	private String cardNumber;// 卡号（对内对外）
	private String tradingHours;// 交易时间（对内对外）
	private String typeName;// 交易类型名称

	/**
	 * Separate from cardNumber above; the two setters do not update each other, so code must fill
	 * whichever field its reader uses.
	 */
	private String cardNo;
	/**
	 * Stored and returned by its accessors, but toString always writes an empty track1 value
	 * whatever this field holds.
	 */
	private String track1;
	private String track2;
	/**
	 * toString replaces a null track3 with an empty string; other null fields print as the text
	 * null.
	 */
	private String track3;
	private String pin;
	private String serviceCode;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public String getTrack1() {
		return track1;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack3() {
		return track3;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCatNo() {
		return catNo;
	}

	public void setCatNo(String catNo) {
		this.catNo = catNo;
	}

	public String getTypeNo() {
		return typeNo;
	}

	public void setTypeNo(String typeNo) {
		this.typeNo = typeNo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderStatusMsg() {
		return orderStatusMsg;
	}

	public void setOrderStatusMsg(String orderStatusMsg) {
		this.orderStatusMsg = orderStatusMsg;
	}

	public String getCompStatus() {
		return compStatus;
	}

	public void setCompStatus(String compStatus) {
		this.compStatus = compStatus;
	}

	public String getCompStatusMsg() {
		return compStatusMsg;
	}

	public void setCompStatusMsg(String compStatusMsg) {
		this.compStatusMsg = compStatusMsg;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public String getPayeeMobileNo() {
		return payeeMobileNo;
	}

	public void setPayeeMobileNo(String payeeMobileNo) {
		this.payeeMobileNo = payeeMobileNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTrack55() {
		return track55;
	}

	public void setTrack55(String track55) {
		this.track55 = track55;
	}

	public String getPanSeqNo() {
		return panSeqNo;
	}

	public void setPanSeqNo(String panSeqNo) {
		this.panSeqNo = panSeqNo;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getTradingHours() {
		return tradingHours;
	}

	public void setTradingHours(String tradingHours) {
		this.tradingHours = tradingHours;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Writes ten keys in a fixed order: uid, orderId, sn, signFile, track1, track2, track3, pin,
	 * track55, panSeqNo. Amount, status, payee and wallet fields never appear in the result.
	 */
	@Override
	public String toString() {
		// Example: uid "u1", orderId "A9", sn null, a file that FileToString turns into "S",
		// track2 "T2", track3 null, pin "P", track55 "E" and panSeqNo "01" give {uid:"u1",
		// orderId:"A9", sn:"null", signFile:"S", track1:"", track2:"T2", track3:"", pin:"P",
		// track55:"E", panSeqNo:"01"}. Keys are unquoted and values are inserted without escaping.
		return "{" + "uid:\"" + uid + "\", orderId:\"" + orderId + "\", sn:\""
				+ sn + "\", signFile:\"" + JsonUtils.FileToString(file)
				+ "\", track1:\"\", track2:\"" + track2 + "\", track3:\""
				+ (track3 != null ? track3 : "")
				+ "\", pin:\"" + pin + "\", track55:\"" + track55
						+ "\", panSeqNo:\"" + panSeqNo + "\"" + "}";
	}

	public String getPushCardType() {
		return pushCardType;
	}

	public void setPushCardType(String pushCardType) {
		this.pushCardType = pushCardType;
	}

	public String getAlipayUrl() {
		return alipayUrl;
	}

	public void setAlipayUrl(String alipayUrl) {
		this.alipayUrl = alipayUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPayModeCode() {
		return payModeCode;
	}

	public void setPayModeCode(String payModeCode) {
		this.payModeCode = payModeCode;
	}

	public String getPayTerrace() {
		return payTerrace;
	}

	public void setPayTerrace(String payTerrace) {
		this.payTerrace = payTerrace;
	}

	public String getAuthcode() {
		return authcode;
	}

	public void setAuthcode(String authcode) {
		this.authcode = authcode;
	}

	public String getPayNetType() {
		return payNetType;
	}

	public void setPayNetType(String payNetType) {
		this.payNetType = payNetType;
	}

	public String getKeyBaroder() {
		return keyBaroder;
	}

	public void setKeyBaroder(String keyBaroder) {
		this.keyBaroder = keyBaroder;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
