// Stand-in for the PayEase gateway of com.welmebex.mp.lib.utils.Constant (form POSTs, XML answers
// signed with HMAC-MD5 under the merchant's md5 key, lowercase hex, as KeyUtils checks them).
// A card is approved when it is one of the seed's test cards with enough balance.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static backend.BackendServer.dbl;
import static backend.BackendServer.find;
import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.n;
import static backend.BackendServer.s;

/**
 * Answers the payment gateway's form requests from an in-memory orders map keyed by v_oid, so
 * orders last only as long as this process, whereas the real gateway is a remote service. A create
 * call stores an order with pstatus 0, and its v_md5info is checked only when one is sent. The SMS
 * send call puts a code from srv.smsCode on the order, and a pay call checks that code (or, for
 * i18n_pay_direct.jsp, the billing fields). The pay call then sets pstatus 1 only when the card is
 * in srv.testCards with a balance of at least the amount in fen; otherwise it sets 3.
 */
class Gateway {

    private final BackendServer srv;
    final Map<String, Map<String, Object>> orders = new HashMap<>();

    Gateway(BackendServer srv) {
        this.srv = srv;
    }

    boolean handles(String path) {
        return path.startsWith("/customer/") || path.startsWith("/merchant/") || path.startsWith("/prs/");
    }

    /** True when the gateway order oid has been paid. */
    boolean paid(String oid) {
        return "1".equals(s(orders.get(oid), "pstatus"));
    }

    String run(String path, BackendServer.Req r) {
        String mid = r.p("v_mid"), oid = r.p("v_oid");
        Map<String, Object> mer = find(list(srv.seed.get("gatewayMerchants")), "mid", mid);
        if (mer == null) return xml("response", "", "status", "1", "statusdesc", "商户不存在");
        String key = s(mer, "md5Key");
        Map<String, Object> o = orders.get(oid);
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "pay_mobile_payment_direct.jsp":
            case "user_payment.checkit":
            case "ecstore_pay_direct.jsp": {
                if (oid.isEmpty() || dbl(r.p("v_amount")) <= 0) return order(key, null, "1", "订单信息不完整");
                String mac = r.p("v_md5info");
                if (!mac.isEmpty() && !mac.equalsIgnoreCase(sign(key, r.p("v_moneytype") + r.p("v_ymd") + r.p("v_amount") + oid + mid + r.p("v_cardno"))))
                    return order(key, null, "1", "签名错误");
                if (o != null && "1".equals(s(o, "pstatus"))) return order(key, o, "1", "订单已支付");
                o = map("mid", mid, "mername", s(mer, "name"), "oid", oid, "amount", r.p("v_amount"),
                        "moneytype", r.p("v_moneytype").isEmpty() ? "0" : r.p("v_moneytype"), "cardno", r.p("v_cardno"),
                        "orderdate", new SimpleDateFormat("yyyyMMdd").format(new Date()), "pstatus", "0", "pstring", "待支付",
                        "merdata", r.p("v_merdata5"), "rcvname", r.p("v_rcvname"));
                orders.put(oid, o);
                return order(key, o, "0", "下单成功");
            }
            case "order_ack_oid_list.jsp":
                return o == null ? order(key, null, "1", "订单不存在") : order(key, o, "0", "查询成功");
            case "pay_mobile_payment_card_query.jsp": {
                String no = r.p("v_cardno");
                Map<String, Object> b = srv.bank(no);
                String st = b == null ? "1" : "0", enctype = "0", service = "1";
                return xml("cardmessage", key, "status", st, "statusdesc", b == null ? "不支持该卡" : "查询成功", "mid", mid, "oid", oid,
                        "cardno", no, "enctype", enctype, "cardtype", s(b, "credit"), "issuer", s(b, "name"), "servicetype", service,
                        "servicedata", "", "pmode", "", "openmode", "1", "phone", r.p("v_phone"),
                        "sign", sign(key, st + mid + oid + no + enctype + service));
            }
            case "pay_mobile_payment_quickpay_pay_send.jsp":
            case "pay_mobile_payment_quickpay_sign_send.jsp":
            case "pay_mobile_payment_upmp_send.jsp": {
                String phone = r.any("v_phone", "v_mobile", "v_tel");
                if (o == null) return xml("response", "", "status", "1", "statusdesc", "订单不存在", "sendstatusdesc", "");
                String code = srv.smsCode(oid);
                if (!phone.isEmpty()) srv.sms.put(phone, srv.sms.get(oid));
                o.put("smsCode", code);
                return xml("response", "", "status", "0", "statusdesc", "短信已发送", "sendstatusdesc",
                        phone.isEmpty() ? "验证码已发送" : "验证码已发送至" + BackendServer.mask(phone));
            }
            case "pay_mobile_payment_quickpay_pay.jsp":
            case "pay_mobile_payment_upmp_pay.jsp":
            case "pay_mobile_payment_upopW_pay.jsp":
            case "i18n_pay_direct.jsp": {
                if (o == null) return order(key, null, "1", "订单不存在");
                if (name.equals("i18n_pay_direct.jsp")) {
                    for (String k : new String[]{"v_billstreet", "v_billcity", "v_billstate", "v_billpost", "v_billcountry", "v_billphone", "v_billemail"}) {
                        if (r.p(k).isEmpty()) return order(key, o, "1", "账单地址不完整");
                        o.put(k.substring(2), r.p(k));
                    }
                } else if (!s(o, "smsCode").equals(r.any("v_smscode", "v_vcode", "v_verifycode", "v_code"))) {
                    return order(key, o, "1", "验证码错误");
                }
                if ("1".equals(s(o, "pstatus"))) return order(key, o, "1", "订单已支付");
                String no = r.any("v_cardno").isEmpty() ? s(o, "cardno") : r.p("v_cardno");
                Map<String, Object> card = srv.testCards.get(no);
                long fen = Math.round(dbl(s(o, "amount")) * 100);
                o.put("cardno", no);
                if (card == null || n(card, "balance") < fen) {
                    o.put("pstatus", "3");
                    o.put("pstring", card == null ? "支付失败：卡片无效" : "支付失败：余额不足");
                } else {
                    BackendServer.add(card, "balance", -fen);
                    o.put("pstatus", "1");
                    o.put("pstring", "支付成功");
                    o.put("paydate", BackendServer.now());
                }
                return order(key, o, "0", s(o, "pstring"));
            }
            case "pay_mobile_payment_quickpay_pay_mailsend.jsp": {
                String no = r.p("v_cardno"), mail = r.p("v_mail");
                String st = "0", send = "0", desc = "邮件已发送";
                if (!r.p("v_mac").equalsIgnoreCase(sign(key, mid + oid + no + mail))) {
                    st = "1";
                    desc = "签名错误";
                } else if (o == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
                    send = "1";
                    desc = o == null ? "订单不存在" : "邮箱地址不正确";
                } else {
                    o.put("mail", mail);
                }
                return xml("mailmessage", key, "status", st, "statusdesc", desc, "mid", mid, "oid", oid, "cardno", no, "sendstatus", send,
                        "sign", sign(key, st + mid + oid + no + send));
            }
            case "mer_fraudservice_list.jsp":
                return xml("fsmessage", key, "status", "0", "statusdesc", "成功", "mid", mid, "fraudservice", "0", "datamodel", "",
                        "preauthservice", "0", "cbpservice", "0", "sign", sign(key, "0" + mid), "clientkey", "", "upmpbank", "", "serviceoption", "");
            case "pay_mobile_payment_quickpay_sign.jsp":
            case "pay_mobile_payment_quickpay_reverify.jsp":
            case "pay_mobile_payment_quickpay_pay_bankverify.jsp":
                if (o != null && !s(o, "smsCode").equals(r.any("v_smscode", "v_vcode", "v_verifycode", "v_code")))
                    return xml("response", "", "status", "1", "statusdesc", "验证码错误", "sendstatusdesc", "");
                return xml("response", "", "status", "0", "statusdesc", "开通成功", "sendstatusdesc", "");
            default:
                return xml("response", "", "status", "1", "statusdesc", "暂不支持该服务");
        }
    }

    private String order(String key, Map<String, Object> o, String status, String desc) {
        if (o == null) o = new LinkedHashMap<>();
        return xml("ordermessage", key, "status", status, "statusdesc", desc, "mid", s(o, "mid"), "oid", s(o, "oid"),
                "orderdate", s(o, "orderdate"), "mername", s(o, "mername"), "pmode", "快捷支付", "pstatus", s(o, "pstatus"),
                "pstring", s(o, "pstring"), "amount", s(o, "amount"), "moneytype", s(o, "moneytype"), "merdata", s(o, "merdata"),
                "rcvname", s(o, "rcvname"), "cardno", BackendServer.mask(s(o, "cardno")), "paydate", s(o, "paydate"),
                "sign", sign(key, s(o, "oid") + s(o, "pstatus") + s(o, "amount") + s(o, "moneytype")));
    }

    private static String xml(String root, String key, String... kv) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(root).append('>');
        for (int i = 0; i + 1 < kv.length; i += 2)
            sb.append('<').append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append('>');
        return sb.append("</").append(root).append('>').toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String sign(String key, String src) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
            return BackendServer.hex(mac.doFinal(src.getBytes("UTF-8"))).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
