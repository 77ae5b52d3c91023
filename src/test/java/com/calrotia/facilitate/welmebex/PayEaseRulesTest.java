/*
 * Checks the rules the PayEase module's jobs depend on: MD5 signing under the static key
 * Constant.md5Key, the parsers on answers fetched through the module's own BaseUI.request, the
 * FKPayUI form's post code and mail checks, and the pickers' letter jumps. Tests that sign set the
 * key first, and restoreKey puts back the value captured in the field, so no test depends on the
 * order tests run in. The post helper fetches raw answer text, and parse feeds that text to a
 * parser under test.
 */
package com.calrotia.facilitate.welmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.welmebex.mp.lib.domain.CardInfo;
import com.welmebex.mp.lib.domain.OrderDetail;
import com.welmebex.mp.lib.domain.PEQuickBankPayMsg;
import com.welmebex.mp.lib.domain.PEWildPayMsg;
import com.welmebex.mp.lib.domain.SendMailMsg;
import com.welmebex.mp.lib.parser.BaseXMLParser;
import com.welmebex.mp.lib.parser.CardInfoParser;
import com.welmebex.mp.lib.parser.OrderDetailParser;
import com.welmebex.mp.lib.parser.PEWildPayMsgParser;
import com.welmebex.mp.lib.parser.QuickBankPayMsgParser;
import com.welmebex.mp.lib.parser.SendMailMsgParser;
import com.welmebex.mp.lib.ui.BaseUI;
import com.welmebex.mp.lib.ui.CountrySideUI;
import com.welmebex.mp.lib.ui.FKPayUI;
import com.welmebex.mp.lib.ui.NationSideUI;
import com.welmebex.mp.lib.utils.Constant;
import com.welmebex.mp.lib.utils.KeyUtils;
import com.welmebex.mp.lib.vo.RequestVO;
import com.welmebex.mp.pay.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;

/** The rules the PayEase jobs rest on: signatures, the parsers on gateway answers, post codes, the pickers' letter jumps. */
public class PayEaseRulesTest extends EaseSteps {
    /**
     * JUnit builds a new instance for each test, so this holds the key as it was before the test
     * changed it.
     */
    private final String key = Constant.md5Key;

    /**
     * Constant.md5Key is static. Without restoring it, later tests in the same JVM would sign and
     * check with whatever key the last test left.
     */
    @After
    public void restoreKey() {
        Constant.md5Key = key;
    }

    /** The gateway answer to a form POST through the module's own request code, as text. */
    static String post(String path, String... kv) throws Exception {
        // Runs the request through BaseUI.request rather than a plain connection, so the module's
        // own sending code is what the tests cover.
        RequestVO vo = new RequestVO();
        vo.requestUrl = Constant.ip + path;
        vo.requestDataMap = new HashMap<>();
        // Takes the arguments as name, value pairs. An odd count throws at kv[i + 1], and a
        // repeated name keeps its last value in the HashMap.
        for (int i = 0; i < kv.length; i += 2) vo.requestDataMap.put(kv[i], kv[i + 1]);
        vo.xmlParser = new BaseXMLParser<String>() {
            @Override
            public String parseXML(InputStream is, String charSet) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // stream as one token.
                return new Scanner(is, charSet).useDelimiter("\\A").next();
            }
        };
        return (String) BaseUI.request(vo);
    }

    static <T> T parse(BaseXMLParser<T> p, String xml) throws Exception {
        // Encodes and declares UTF-8 together, so the parser decodes the Chinese texts exactly as
        // they were written.
        return p.parseXML(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
    }

    static InputStream in(String xml) throws Exception {
        return new ByteArrayInputStream(xml.getBytes("UTF-8"));
    }

    @Test
    public void keyUtilsSignsAndChecks() {
        Constant.md5Key = "Jefe";
        // Under the key "Jefe" this message must give the fixed hex below. The check must accept
        // the sign in upper case and reject a changed message, a null sign or a different key.
        String sign = KeyUtils.getMD5Str("what do ya want for nothing?");
        assertEquals("750c783e6ab0b503eaa86e310a5db738", sign);
        assertTrue(KeyUtils.getMd5ReStr("what do ya want for nothing?", sign.toUpperCase()));
        assertFalse(KeyUtils.getMd5ReStr("what do ya want for nothing!", sign));
        assertFalse(KeyUtils.getMd5ReStr("what do ya want for nothing?", null));
        Constant.md5Key = "test";
        assertFalse(KeyUtils.getMd5ReStr("what do ya want for nothing?", sign));
        String oid = KeyUtils.createOrderID("10219");
        // Expects today's yyyyMMdd date, then the merchant id, then six digits.
        assertTrue(oid, oid.matches(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-10219-\\d{6}"));
    }

    @Test
    public void parsersReadTheGatewayAnswers() throws Exception {
        Constant.md5Key = "test";
        // The created id gets "-P" appended, and ymd takes its first eight characters, which are
        // the yyyyMMdd date.
        String oid = KeyUtils.createOrderID("10219") + "-P", ymd = oid.substring(0, 8);
        // The v_md5info sign covers moneytype, ymd, amount, oid, mid and cardno, joined in that
        // order.
        String[] order = {"v_mid", "10219", "v_oid", oid, "v_amount", "2.5", "v_ymd", ymd, "v_moneytype", "0", "v_cardno", CARD,
                "v_md5info", KeyUtils.getMD5Str("0" + ymd + "2.5" + oid + "10219" + CARD)};
        OrderDetail d = parse(new OrderDetailParser(), post(Constant.urlCreateOrder, order));
        assertEquals("0", d.getStatus());
        assertEquals("0", d.getPstatus());
        assertEquals("2.5", d.getAmount());
        assertTrue(d.isFlag());
        // Swaps only the last element, the v_md5info sign, for a sign of other text, so the
        // gateway answers status 1 with 签名错误.
        order[order.length - 1] = KeyUtils.getMD5Str("tampered");
        d = parse(new OrderDetailParser(), post(Constant.urlCreateOrder, order));
        assertEquals("1", d.getStatus());
        assertEquals("签名错误", d.getStatusdesc());

        // Uses the static parser entry, which reads from a stream, instead of an instance's
        // parseXML.
        d = OrderDetailParser.parser(in(post(Constant.urlOrderDetail, "v_mid", "10219", "v_oid", oid)), "UTF-8");
        assertEquals(oid, d.getOid());
        assertEquals("测试商户", d.getMername());
        assertTrue(d.isFlag());

        CardInfo c = parse(new CardInfoParser(), post(Constant.urlCardInfo, "v_mid", "10219", "v_oid", oid, "v_cardno", CARD));
        assertEquals("中国工商银行", c.getIssuer());
        assertTrue(c.isFlag());

        PEQuickBankPayMsg q = QuickBankPayMsgParser.parseXML(post(Constant.urlQuickPaySms, "v_mid", "10219", "v_oid", oid), "UTF-8");
        assertEquals("0", q.getStatus());
        assertEquals("验证码已发送", q.getSendstatusdesc());

        assertEquals("0", OrderDetailParser.parseFsmessage(in(post(Constant.urlFsMessage, "v_mid", "10219")), "UTF-8").getStatus());

        // The email comes last and is empty here, so the gateway answers 账单地址不完整. The email is
        // then filled in to get a paid answer.
        String[] bill = {"v_mid", "10219", "v_oid", oid, "v_billstreet", "1 Main St", "v_billcity", "Ottawa", "v_billstate", "ON",
                "v_billpost", "K1A 0B1", "v_billcountry", "CA", "v_billphone", "6135550100", "v_billemail", ""};
        PEWildPayMsg w = parse(new PEWildPayMsgParser(), post(Constant.urlWildPay, bill));
        assertEquals("1", w.getStatus());
        assertEquals("账单地址不完整", w.getStatusdesc());
        bill[bill.length - 1] = "buyer@example.com";
        // Keeps the answer text so the same text can be parsed again under another key at the end
        // of the test.
        String answer = post(Constant.urlWildPay, bill);
        w = parse(new PEWildPayMsgParser(), answer);
        assertEquals("1", w.getPstatus());
        assertEquals("支付成功", w.getPstring());
        assertTrue(w.isFlag());

        // urlSendMailTest is a full address, and post prepends Constant.ip, so the prefix is cut
        // off first. The v_mac sign covers mid, oid, cardno and mail in that order.
        SendMailMsg m = parse(new SendMailMsgParser(), post(Constant.urlSendMailTest.substring(Constant.ip.length()), "v_mid", "10219",
                "v_oid", oid, "v_cardno", CARD, "v_mail", "a@example.com", "v_mac", KeyUtils.getMD5Str("10219" + oid + CARD + "a@example.com")));
        assertEquals("0", m.getSendstatus());
        assertTrue(m.isFlag());

        Constant.md5Key = "other";
        // The same paid answer, parsed under a different key, must give false for isFlag.
        assertFalse(parse(new PEWildPayMsgParser(), answer).isFlag());
    }

    /** FKPayUI as PayEasePay starts it, for an order the gateway does not hold: an accepted form reaches the gateway. */
    private FKPayUI form() {
        HashMap<String, String> map = new HashMap<>();
        map.put("v_mid", "10219");
        // The gateway does not hold this order id. A form that passes the local checks therefore
        // comes back with the 订单不存在 toast.
        map.put("v_oid", "20200101-10219-000000-none");
        FKPayUI ui = Robolectric.buildActivity(FKPayUI.class, new Intent().putExtra("map", map)).setup().get();
        // Waits until the country field has been filled before the form is used.
        waitFor(() -> text(ui, COUNTRY).length() > 0);
        return ui;
    }

    /**
     * If accepted, waits for the gateway's toast. Otherwise the toast must be the form's own
     * message, and the inputs are named in the assertion message.
     */
    private static void post(FKPayUI ui, String post, String mail, boolean accepted) {
        submit(ui, post, mail);
        if (accepted) waitForToast("订单不存在");
        else assertEquals(post + " " + mail, "please input the right message", toast());
    }

    @Test
    public void postCodeAndMailRules() {
        Constant.md5Key = "test";
        FKPayUI ui = form();
        pick(ui, STATE, 'T', "Texas");
        // For the United States: 6270 and 62701-123 fail, a Canadian code fails, and 62701 or
        // 62701-1234 pass. The mail must end in a domain of at least two letters.
        post(ui, "6270", "a@example.com", false);
        post(ui, "62701-123", "a@example.com", false);
        post(ui, "K1A 0B1", "a@example.com", false);
        post(ui, "62701-1234", "a@example.com", true);
        post(ui, "62701", "a@example.com", true);
        post(ui, "62701", "a@example", false);
        post(ui, "62701", "a@example.c", false);
        pick(ui, COUNTRY, 'C', "Canada");
        pick(ui, STATE, 'O', "Ontario");
        // For Canada, only the upper case letter, digit, letter, space, digit, letter, digit form
        // passes.
        post(ui, "K1A0B1", "a@example.com", false);
        post(ui, "k1a 0b1", "a@example.com", false);
        post(ui, "K1A 0B1", "a@example.com", true);
        pick(ui, COUNTRY, 'F', "France");
        type(ui, R.id.fk_province, "Paris");
        // For France, with a typed province, codes with a dash or eleven letters fail, and F75001
        // passes.
        post(ui, "75001-1234", "a@example.com", false);
        post(ui, "ABCDEFGHIJK", "a@example.com", false);
        post(ui, "F75001", "a@example.com", true);
    }

    @Test
    public void pickersJumpToTheLetter() {
        FKPayUI ui = form();
        click(ui, COUNTRY);
        Intent i = shadowOf(ui).getNextStartedActivity();
        assertEquals(CountrySideUI.class.getName(), i.getComponent().getClassName());
        Activity c = Robolectric.buildActivity(CountrySideUI.class, i).setup().get();
        assertEquals("United States of America Postal Service Abbreviations", ((TextView) c.findViewById(R.id.post_title)).getText());
        // 'X' still shows Gabon, the row reached before it, and '!' gives an empty text.
        assertEquals("Gabon", jump(c, 'G'));
        assertEquals("Gabon", jump(c, 'X'));
        assertEquals("Cabo Verde", jump(c, 'C'));
        assertEquals("", jump(c, '!'));

        click(ui, STATE);
        i = shadowOf(ui).getNextStartedActivity();
        assertEquals(NationSideUI.class.getName(), i.getComponent().getClassName());
        Activity n = Robolectric.buildActivity(NationSideUI.class, i).setup().get();
        assertEquals("United States of America Postal Service Abbreviations", ((TextView) n.findViewById(R.id.post_title)).getText());
        assertEquals("California", jump(n, 'C'));
        assertEquals("California", jump(n, 'B'));
        assertEquals("Nebraska", jump(n, 'N'));
        assertEquals("Alabama", jump(n, 'A'));
        // Only the two picker screens read above were started, so nothing else was left queued.
        assertNull(shadowOf(ui).getNextStartedActivity());
    }
}
