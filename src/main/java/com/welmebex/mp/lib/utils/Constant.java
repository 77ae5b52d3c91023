/*
 * Holds settings and shared state for the whole process in static fields: result codes, the server
 * base address, request paths, and mutable slots such as md5Key, FLAG, the current OrderDetail,
 * OrderInfo and Fsmessage, and the IVR values. Any class can read or overwrite these fields, so
 * the value a screen sees depends on which code last set it.
 */
package com.welmebex.mp.lib.utils;

import com.welmebex.mp.lib.domain.Fsmessage;
import com.welmebex.mp.lib.domain.MessageBean;
import com.welmebex.mp.lib.domain.OrderDetail;
import com.welmebex.mp.lib.domain.OrderInfo;

public class Constant {
	public static String md5Key;
	public static String FLAG;
	/**
	 * Network outcomes sit at 200 to 202 and payment states at 1, 2, 4 and 5, so a caller can tell
	 * the two groups apart by value alone.
	 */
	public static final int NET_FAILED = 201;// 网络连接失败
	public static final int SUCCESS = 200;
	public static final int TOKEN_ERROR = 0;
	public static final int TOKEN_IVR_CHECK_Q000 = 800;
	public static final int NET_ERROR = 202;
	public static final int PAY_FAILED = 1;
	public static final int PAY_SUCCESS = 2;
	public static final int PAY_SUBMITED = 5;
	public static final int PAY_CANCLE = 4;
	public static OrderDetail detail = null;
	public static Fsmessage fsMes = null;
	public static String md5Info =null; 
	public static boolean isFengKong = true;
	public static OrderInfo orderInfo = null;

	/**
	 * Read once from the system property "facilitate.server" when the class loads, with a local
	 * fallback. ip and urlSendMailTest copy IP during the same class initialization, so assigning
	 * IP later changes neither of them. Both must stay declared after IP for the copy to see its
	 * value.
	 */
	public static String IP = System.getProperty("facilitate.server", "http://127.0.0.1:18080");
	
	public static String ipOrder = "https://api.paygate.example";

	// IP地址
	public static String ip = IP;

	// 分期
	public static String periodizationMoney = "/customer/gb/spdbCreditInstallment.jsp";

	// 订单提交
	public static String urlCreateOrder = "/customer/gb/pay_mobile_payment_direct.jsp";
	
	/**
	 * onlineurlCreateOrder and oflineurlCreateOrder are further order-submit paths beside
	 * urlCreateOrder; like the other relative paths here, they carry no host.
	 */
	public static String onlineurlCreateOrder = "/prs/user_payment.checkit";

	public static String oflineurlCreateOrder = "/customer/ecstore/ecstore_pay_direct.jsp";

	// 订单查询
	public static String urlOrderDetail = "/merchant/order/order_ack_oid_list.jsp";

	// 查询信用卡信息
	public static String urlCardInfo = "/customer/gb/pay_mobile_payment_card_query.jsp";

	// 快捷支付支付信息
	public static String urlQuickPaySms = "/customer/gb/pay_mobile_payment_quickpay_pay_send.jsp";

	// 快捷支付
	public static String urlQuickPay = "/customer/gb/pay_mobile_payment_quickpay_pay.jsp";

	// 快捷开通获取验证码
	public static String urlQuickKCSms = "/customer/gb/pay_mobile_payment_quickpay_sign_send.jsp";
	
	// 快捷开通短银验证
	public static String urlBankCSms = "/customer/gb/pay_mobile_payment_quickpay_pay_bankverify.jsp";

	// 快捷开通
	public static String urlQuickKCSign = "/customer/gb/pay_mobile_payment_quickpay_sign.jsp";

	 public static String desKey = "";

	// 银联查询卡
	public static String urlUpmpPayQuery = "/customer/gb/pay_mobile_payment_upmp_infoquery.jsp";
	
	
	//银联直接到账短信验证码
	public static String urlUpmpVerifySms = "/customer/gb/pay_mobile_payment_upmp_send.jsp";

	// 银联签名支付
	public static String urlUpmpSignPay = "/customer/gb/pay_mobile_payment_upmp_pay.jsp";

	// 海外支付
	public static String urlWildPay = "/customer/i18n/i18n_pay_direct.jsp";

	// 银联开通
	public static String urlUpopSign = "/customer/gb/pay_mobile_payment_upop_open.jsp";

	// 银联支付
	public static String urlUpopPay = "/customer/gb/pay_mobile_payment_upopW_pay.jsp";
	// 银联支付
	public static String urlUpmpTn = "/customer/gb/pay_mobile_payment_upmp_ordersend.jsp";
	// 银联支付
	public static String urlUpmpTnTest = "http://203.0.113.10:8080/sim/gettn";
	
	//去绑卡
	public static String urlQuickBankSign = "/customer/gb/pay_mobile_payment_quickpay_reverify.jsp";
	
	// 峰控风险获取
	public static String urlFsMessage = "/merchant/ack/mer_fraudservice_list.jsp";
	
	
	/**
	 * Holds the same path as urlFsMessage.
	 */
	public static String testurlFsMessage = "/merchant/ack/mer_fraudservice_list.jsp";
	
	//加密类型 1是des其他值只是base64
	public static String infoEncType = "1";
		
	//开通快捷协议
	public static String urlKCIntro = "http://www.portal.example/views.do?nid=ff8080814612f27401466f1915aa0c6f&fiddd=4028808f1be96edf011be96f7b2d0001&&index_=1&rows=1";
	
	//发送邮件
	public static String urlSendMailTest = IP + "/customer/gb/pay_mobile_payment_quickpay_pay_mailsend.jsp";
	
	//以下为ivr数据
	public static String  v_mid = null;
	/**
	 * The IVR values stay null until some caller stores them, so anything reading them must handle
	 * null.
	 */
	public static String  v_void = null;
	public static String  v_amont = null;
	public static MessageBean msgBean = null;
}
