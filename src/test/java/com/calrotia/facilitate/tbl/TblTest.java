package com.calrotia.facilitate.tbl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calrotia.facilitate.AppTest;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.MainActivity;
import com.calrotia.facilitate.ui.WelcomeActivity;
import com.calrotia.facilitate.util.DESUtil;
import com.calrotia.facilitate.util.Setting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Steps shared by the finance tests: the seed state, the start and login, and the stub controls. */
public abstract class TblTest extends AppTest {
    static final String BASE = com.calrotia.facilitate.Constants.BASE;

    @Before
    public void seed() {
        backend.BackendServer.start(18080).reset();
    }

    /** Runs the start (enter-item config) and logs in through LoginActivity as the app does. */
    static void login(String phone) {
        Activity welcome = start(WelcomeActivity.class);
        waitFor(() -> !Setting.getWallet().isEmpty() && shadowOf(welcome).getNextStartedActivity() != null);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_number, phone);
        type(login, R.id.login_password, "abc123");
        click(login, R.id.activity_login_btn_login);
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        waitFor(() -> !Resource.getLvl1().isEmpty());
    }

    /** A request only runs and tests make (/stub/...), or any form POST; returns the answer's text. */
    static String post(String path, String... kv) {
        return postAs(Setting.getAuthToken(), path, kv);
    }

    /** The same with another account's token. */
    static String postAs(String token, String path, String... kv) {
        try {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("MPOS-AUTH-TOKEN", token);
            try (OutputStream o = c.getOutputStream()) {
                o.write(b.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A multipart POST with the login's token: text fields, then each named part as a small image. */
    static String postFiles(String path, String[] files, String... kv) {
        try {
            String bd = "tblboundary";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i < kv.length; i += 2)
                body.write(("--" + bd + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            for (String f : files)
                body.write(("--" + bd + "\r\nContent-Disposition: form-data; name=\"" + f + "\"; filename=\"" + f
                        + ".png\"\r\nContent-Type: image/png\r\n\r\npng\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(("--" + bd + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + bd);
            c.setRequestProperty("MPOS-AUTH-TOKEN", Setting.getAuthToken());
            try (OutputStream o = c.getOutputStream()) {
                body.writeTo(o);
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JsonElement data(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().get("data");
    }

    /** The newest order the server holds for an account. */
    static JsonObject lastOrder(String phone) {
        JsonArray a = data(post("/stub/orders", "mobileNo", phone)).getAsJsonArray();
        return a.get(a.size() - 1).getAsJsonObject();
    }

    /** Presses keypad keys (activity_base_pay) as a person does: digits, '.' = bt11. */
    static void keys(Activity a, String keys) {
        int[] digit = {R.id.bt10, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9};
        for (char c : keys.toCharArray()) click(a, c == '.' ? R.id.bt11 : digit[c - '0']);
    }

    /** An auth token of an account, from the server's login as the app sends it. */
    static String token(String phone) {
        return data(post("/user/login", "mobileNo", phone, "password", DESUtil.encode("abc123", phone + ".KEY_SUFFIX_PLACEHOLDER")))
                .getAsJsonObject().get("authToken").getAsString();
    }

    /** An Alipay QR order of {@code fen} for the token's account, paid at once when {@code paid}. */
    static String qrOrder(String token, String fen, boolean paid) {
        String no = data(postAs(token, "/alipay/prepay", "amount", fen, "typeNo", "04", "payWay", "beSwept",
                "settlementType", "T0", "payType", "1")).getAsJsonObject().get("orderNo").getAsString();
        if (paid) post("/stub/markPaid", "orderNo", no);
        return no;
    }

    /** Registers a promoter invited by {@code invite} through the server's own registration. */
    static void register(String phone, String invite) {
        post("/user/register/vcode", "mobileNo", phone);
        String sms = post("/stub/sms", "mobileNo", phone).replaceAll(".*\"data\":\"(\\d+)\".*", "$1");
        post("/user/register", "mobileNo", phone, "vcode", sms, "inviteCode", invite,
                "password", DESUtil.encode("abc123", phone + ".YOUR_KEY_SALT"));
    }

    /** The texts of every row a list shows, laid out as the list is. */
    static String rows(ListView l) {
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 20000);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++) b.append(texts(l.getChildAt(i))).append('\n');
        return b.toString();
    }

    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + " | ";
        if (!(v instanceof android.view.ViewGroup)) return "";
        StringBuilder b = new StringBuilder();
        android.view.ViewGroup g = (android.view.ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        return b.toString();
    }
}
