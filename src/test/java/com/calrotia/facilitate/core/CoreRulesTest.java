package com.calrotia.facilitate.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.FirstShowActivity;
import com.calrotia.facilitate.ui.ForgetPassword;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.MainActivity;
import com.calrotia.facilitate.ui.PaymentPasswordActivity;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the core jobs rest on: NetUtil's answer codes, the login role branches, the password rule, GsonUtil's numbers. */
public class CoreRulesTest extends CoreTest {

    /** Sends one request through NetUtil from the given screen; returns what reached the listener. */
    private static Object[] send(android.app.Activity from, String url, Map<String, String> params) {
        final Object[] got = {null, null};
        NetUtil.request(from, params, url, new NetUtil.RequestListener() {
            public void onSuccess(String result) { got[0] = "ok"; got[1] = result; }
            public void onFailed(VolleyError error) { got[0] = "failed"; got[1] = error; }
        });
        waitFor(() -> got[0] != null);
        return got;
    }

    @Test
    public void netUtilHandsOnDataAndReportsEachFailure() {
        FirstShowActivity a = start(FirstShowActivity.class);
        // 200: the data as text; uid and oemid are added to the form
        Map<String, String> p = new HashMap<>();
        Object[] got = send(a, Constants.EnterItem, p);
        assertEquals("ok", got[0]);
        assertTrue(((String) got[1]).contains("pannel"));
        assertEquals("YOUR_OEM_ID", p.get("oemid"));
        assertFalse(p.containsKey("uid"));

        // another code: its msg as a toast, failure with no error
        Map<String, String> bad = new HashMap<>();
        bad.put("mobileNo", "13800000001");
        bad.put("password", "x");
        got = send(a, Constants.LOGIN, bad);
        assertEquals("failed", got[0]);
        assertNull(got[1]);
        assertEquals("用户名或密码错误", toast());

        // transport error: "请求失败：" and the VolleyError
        got = send(a, "http://127.0.0.1:1/none", new HashMap<String, String>());
        assertEquals("failed", got[0]);
        assertNotNull(got[1]);
        assertTrue(toast().startsWith("请求失败："));

        // 401 请重新登录 from a screen other than login: back to login, the caller finishes
        Setting.setRole("promter");
        Setting.setUid("10001");
        Setting.setAuthToken("stale");
        Map<String, String> q = new HashMap<>();
        q.put("uid", "other");
        got = send(a, Constants.USER_INFO, q);
        assertEquals("10001", q.get("uid"));
        assertEquals("failed", got[0]);
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // the same answer on the login screen itself stays there
        LoginActivity login = start(LoginActivity.class);
        shadowOf(login).getNextStartedActivity();
        send(login, Constants.USER_INFO, new HashMap<String, String>());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginBranchesOnRoleAndPayPassword() {
        configure();
        // a wrong form never reaches the server
        LoginActivity login = fillLogin("1380000000", "abc123");
        assertEquals("请输入正确手机号", toast());
        login = fillLogin("13800000001", "");
        assertEquals("请输入密码", toast());
        // wrong password: the server's message, no role stored
        login = fillLogin("13800000001", "wrong1");
        waitForToast("用户名或密码错误");
        assertEquals("", Setting.getRole());

        // promoter with a pay password → Main; without → the pay-password screen, login kept
        next(fillLogin("13800000001", "abc123"), MainActivity.class);
        assertEquals("TuiGuangRen", Setting.getAliasType());
        // the log names the login's fields but shows neither the password form nor the session token
        String sent = com.calrotia.facilitate.util.DESUtil.encode("abc123", "13800000001.KEY_SUFFIX_PLACEHOLDER");
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(Constants.LOGIN))
            assertFalse(l.msg, l.msg.contains(sent) || l.msg.contains(Setting.getAuthToken()));
        login = fillLogin("13800000003", "abc123");
        next(login, PaymentPasswordActivity.class);
        assertFalse(login.isFinishing());
        assertEquals("0", Setting.getSettleTransPassword());
        // agency → Main, the agency id sent as uid afterwards
        login = fillLogin("13900000002", "abc123");
        next(login, MainActivity.class);
        assertEquals("DaiLiShang", Setting.getAliasType());
        assertEquals("20002", Setting.getId());
        assertEquals("2", Setting.getLvl());
    }

    @Test
    public void passwordRuleRefusesShortLongAndChineseOnes() {
        Intent i = new Intent().putExtra("Type", 0);
        ForgetPassword fp = start(ForgetPassword.class, i);
        type(fp, R.id.forget_count, "13800000001");
        type(fp, R.id.forget_password_verification_code, "123456");
        for (String bad : new String[]{"12345", "1234567890123456", "密码abc123"}) {
            type(fp, R.id.new_password, bad);
            click(fp, R.id.activity_forget_password_btn);
            assertEquals(bad, "请输入6-15密码(非中文)", toast());
        }
        // a wrong SMS code is refused by the server with the rule met
        type(fp, R.id.new_password, "abc#12");
        click(fp, R.id.activity_forget_password_btn);
        waitFor(() -> !"请输入6-15密码(非中文)".equals(toast()));
        assertNull(shadowOf(fp).getNextStartedActivity());

        PaymentPasswordActivity pay = start(PaymentPasswordActivity.class);
        String[][] cases = {{"", "", "set_pay_password"}, {"12345", "12345", "input_pay_password_error"},
                {"123456", "", "input_confirm_pay_password"}, {"123456", "123457", "the_two_passwords_do_not_match"}};
        for (String[] c : cases) {
            type(pay, R.id.pay_password_edit1, c[0]);
            type(pay, R.id.pay_password_edit2, c[1]);
            click(pay, R.id.pay_password_btn);
            int id = pay.getResources().getIdentifier(c[2], "string", pay.getPackageName());
            assertEquals(c[2], pay.getString(id), toast());
        }
    }

    @Test
    public void gsonUtilGivesWholeNumbersAsInteger() {
        String json = "{\"meta\":{\"code\":200,\"msg\":\"成功\"},\"data\":{\"n\":7,\"big\":30000000000,\"d\":1.5,\"s\":\"8\",\"z\":null,"
                + "\"o\":{\"k\":1},\"l\":[1,2]}}";
        Map<String, Object> meta = GsonUtil.getMeta(json);
        assertEquals(Integer.valueOf(200), (Integer) meta.get("code"));
        assertEquals("成功", meta.get("msg"));
        Map<String, Object> d = GsonUtil.getData(json);
        assertEquals(7, d.get("n"));
        assertEquals(30000000000L, d.get("big"));
        assertEquals(1.5, d.get("d"));
        assertEquals("8", d.get("s"));
        assertNull(d.get("z"));
        assertTrue(d.containsKey("z"));
        assertEquals(1, ((Map<?, ?>) d.get("o")).get("k"));
        List<Object> l = new ArrayList<>();
        l.add(1);
        l.add(2);
        assertEquals(l, d.get("l"));
        ArrayList<Map<String, Object>> arr = GsonUtil.getDataArray("{\"data\":[{\"id\":3},{\"id\":4}]}");
        assertEquals(4, arr.get(1).get("id"));
        assertEquals(7200, GsonUtil.getWxParam("{\"access_token\":\"t\",\"expires_in\":7200}").get("expires_in"));
    }
}
