/*
 * Drives the app's core screens end to end under Robolectric against the local backend that
 * AppTest starts. Each test calls configure() first, then walks real Activities with start, next,
 * click and type, turning the main looper until network answers arrive. Several tests also read
 * the backend's side through account(...) and stub(...) to check what was stored. Local helpers
 * find a fragment inside MainActivity, tap a grid tile, create an order through NetUtil and draw a
 * signature. Media answers the media-store calls for the file-chooser test.
 */
package com.calrotia.facilitate.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.entity.Picture;
import com.calrotia.facilitate.ui.AdvertisementActivity;
import com.calrotia.facilitate.ui.ForgetPassword;
import com.calrotia.facilitate.ui.HandWriteSignatureActivity;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.MainActivity;
import com.calrotia.facilitate.ui.PaymentPasswordActivity;
import com.calrotia.facilitate.ui.RegisterActivity;
import com.calrotia.facilitate.ui.fragment.AgentFinanceFragment;
import com.calrotia.facilitate.ui.fragment.FacilitatePayFragment;
import com.calrotia.facilitate.ui.fragment.PersonalFinanceFragment;
import com.calrotia.facilitate.ui.me.PasswordManagement;
import com.calrotia.facilitate.ui.pay.TradingOk;
import com.calrotia.facilitate.ui.tbl.tblf1.QuickPayActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.InstructionsActivity;
import com.calrotia.facilitate.util.ImageUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** One test a job of the core: registration, login, passwords, Main and its tabs, web pages, signature, location. */
public class CoreJobsTest extends CoreTest {

    /**
     * Looks at MainActivity's top-level fragments and, for each, one level of child fragments,
     * returning the first instance of cls. A fragment nested deeper is not found and fails the
     * test.
     */
    private static <T extends Fragment> T fragment(Activity a, Class<T> cls) {
        for (Fragment f : ((MainActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (cls.isInstance(c)) return cls.cast(c);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static void tapCell(Activity a, Fragment f, int position) {
        // The grid is measured and laid out at 1080x1920 before the click. The adapter's view for
        // position is then built and passed to performItemClick with position as both the position
        // and the row id, which is what the grid's item-click listener receives.
        GridView g = f.getView().findViewById(R.id.gridview);
        g.measure(1080, 1920);
        g.layout(0, 0, 1080, 1920);
        g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
    }

    @Test
    public void registersAPromoterWhoThenLogsInAndSetsAPayPassword() throws Exception {
        configure();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.activity_login_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.register_phone, "13700000009");
        click(reg, R.id.register_btn_code);
        // Waits until some visible text contains '(' before reading the SMS code back, so the code
        // has been issued before it is typed.
        waitFor(() -> screen(reg).contains("("));
        // The text stub returns for this account's sms query is typed as the verification code.
        type(reg, R.id.register_code, stub("sms?mobileNo=13700000009"));
        type(reg, R.id.register_password, "pass123");
        type(reg, R.id.register_invite, "A99999");
        click(reg, R.id.register_btn);
        // An unknown invite code is refused with a toast, and the screen stays open for a retry.
        waitForToast("邀请码不存在");
        type(reg, R.id.register_invite, "A10001"); // the retry keeps the SMS code
        click(reg, R.id.register_btn);
        login = next(reg, LoginActivity.class);
        assertEquals("注册成功，请登录", toast());
        // The new account's parent is the invite code without its letter: A10001 gives 10001.
        assertEquals("10001", account("13700000009").getString("parent"));

        // A first login of an account with no payment password leads to PaymentPasswordActivity
        // instead of Main.
        PaymentPasswordActivity pay = next(fillLogin("13700000009", "pass123"), PaymentPasswordActivity.class);
        type(pay, R.id.pay_password_edit1, "654321");
        type(pay, R.id.pay_password_edit2, "654321");
        click(pay, R.id.pay_password_btn);
        next(pay, MainActivity.class);
        assertEquals("设置支付密码成功", toast());
        // A non-empty payMd5 on the backend account shows the password was stored, not merely
        // accepted.
        assertFalse(account("13700000009").getString("payMd5").isEmpty());
    }

    @Test
    public void logsInAsPromoterAndAsAgency() {
        configure();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_number, "13800000001");
        type(login, R.id.login_password, "abc123");
        // Ticking remember is what makes the next LoginActivity start filled in, as checked below.
        click(login, R.id.activity_login_remember);
        click(login, R.id.activity_login_btn_login);
        MainActivity main = next(login, MainActivity.class);
        // A successful login finishes the login screen, so Back from Main does not return to it.
        assertTrue(login.isFinishing());
        assertEquals("10001", Setting.getUid());
        assertEquals("张三", Setting.getRealName());
        // remember me: the next login screen is filled in
        LoginActivity back = start(LoginActivity.class);
        assertEquals("13800000001", ((TextView) back.findViewById(R.id.login_number)).getText().toString());
        assertEquals("abc123", ((TextView) back.findViewById(R.id.login_password)).getText().toString());
        // Waits until Resource holds its level-one list, which arrives after login, before logging
        // in again.
        waitFor(() -> !Resource.getLvl1().isEmpty());

        LoginActivity again = fillLogin("13900000001", "abc123");
        main = next(again, MainActivity.class);
        // The second login replaces the session: Setting now holds the agency's id and name
        // instead of the promoter's.
        assertEquals("20001", Setting.getAgencyId());
        assertEquals("华东代理", Setting.getRealName());
        // the agency home: a fixed grid whose last tile opens the profit-share notes
        AgentFinanceFragment agent = fragment(main, AgentFinanceFragment.class);
        tapCell(main, agent, 6);
        next(main, InstructionsActivity.class);
    }

    @Test
    public void resetsAForgottenPasswordAndReachesChangeFromMe() {
        configure();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.activity_login_forgotten_password);
        ForgetPassword fp = next(login, ForgetPassword.class);
        // Opened from login, ForgetPassword is titled 忘记密码; the same class opened from
        // PasswordManagement below shows 修改登陆密码.
        assertTrue(screen(fp).contains("忘记密码"));
        type(fp, R.id.forget_count, "13800000002");
        click(fp, R.id.forget_btn_verification_code);
        waitFor(() -> screen(fp).contains("("));
        type(fp, R.id.forget_password_verification_code, stub("sms?mobileNo=13800000002"));
        type(fp, R.id.new_password, "newpass9");
        click(fp, R.id.activity_forget_password_btn);
        next(fp, LoginActivity.class);
        // After the reset the app returns to login with this toast, and the new password must then
        // work.
        assertEquals("修改成功，请重新登录", toast());
        MainActivity main = next(fillLogin("13800000002", "newpass9"), MainActivity.class);

        // The dialog Main shows after login is closed before any tab is tapped.
        dialog().dismiss();
        click(main, R.id.badge2);
        click(main, R.id.password_management1);
        PasswordManagement pm = next(main, PasswordManagement.class);
        click(pm, R.id.password_manage_login_password);
        ForgetPassword change = next(pm, ForgetPassword.class);
        assertTrue(screen(change).contains("修改登陆密码"));
    }

    @Test
    public void mainShowsTabsBadgesAndTheRealNameGate() {
        // A message for this account is queued before configure, so badge2 carries an unread mark
        // once Main opens.
        stub("message?mobileNo=13800000003&type=custom&title=t&info=i");
        configure();
        // This account has no payment password yet, so login lands on PaymentPasswordActivity.
        PaymentPasswordActivity pay = login("13800000003", PaymentPasswordActivity.class);
        waitForRequests(); // the unread counts of the login's follow-up requests
        type(pay, R.id.pay_password_edit1, "123456");
        type(pay, R.id.pay_password_edit2, "123456");
        click(pay, R.id.pay_password_btn);
        MainActivity main = next(pay, MainActivity.class);
        assertTrue(((BGABadgeImageView) main.findViewById(R.id.badge2)).isShowBadge());
        // Two dialogs come in turn: the fraud warning, then the real-name prompt. Confirming the
        // second opens AdvertisementActivity titled 实名认证.
        assertTrue(shown().contains("请警惕各类诈骗"));
        press(dialog(), OK);
        assertTrue(shown().contains("还没有实名认证"));
        press(dialog(), OK);
        AdvertisementActivity ad = next(main, AdvertisementActivity.class);
        assertEquals("实名认证", ad.getIntent().getStringExtra("title"));

        // badge2 shows the 我的 page and badge3 the page with 退出.
        click(main, R.id.badge2);
        assertTrue(screen(main).contains("我的"));
        click(main, R.id.badge3);
        assertTrue(screen(main).contains("退出"));
        // The first Back only toasts and keeps Main open; a second Back finishes it.
        main.onBackPressed();
        assertEquals("再按一次返回键退出程序", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsAdsAndThePanelTabsWhoseTilesOpenTheirScreens() {
        configure();
        MainActivity main = login("13800000001", MainActivity.class);
        dialog().dismiss();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The home shows exactly two panel tabs, in this order.
        assertEquals(2, tabs.getTabCount());
        assertEquals("收银台", tabs.getTabAt(0).getText());
        assertEquals("结算吧", tabs.getTabAt(1).getText());
        // Tile 3 of the cashier panel opens QuickPayActivity.
        tapCell(main, fragment(main, PersonalFinanceFragment.class), 3);
        next(main, QuickPayActivity.class);

        ViewPager vp = main.findViewById(R.id.vp);
        // The advert pager gets its adapter only after the advert list arrives.
        waitFor(() -> vp.getAdapter() != null);
        // Laying out the pager creates its first page view, which is then clicked.
        vp.measure(1080, 400);
        vp.layout(0, 0, 1080, 400);
        View page = vp.getChildAt(0);
        page.performClick();
        AdvertisementActivity ad = next(main, AdvertisementActivity.class);
        Picture p = (Picture) ad.getIntent().getSerializableExtra("ad");
        assertTrue(screen(ad).contains(p.getAdname()));
        WebView web = ad.findViewById(R.id.advertisement_url);
        // The advert screen shows the picture's name and loads its click-through URL into the
        // WebView.
        assertEquals(p.getImageckurl(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void meShowsTheProfileAndMoreLogsOut() throws Exception {
        configure();
        MainActivity main = login("13800000001", MainActivity.class);
        dialog().dismiss();
        click(main, R.id.badge2);
        // The profile text loads after the 我的 tab is opened, so the test waits for it.
        waitFor(() -> screen(main).contains("张三便利店"));
        assertTrue(screen(main).contains("13800000001"));
        // Kept so the end of the test can show a token existed before logout.
        String token = Setting.getAuthToken();
        click(main, R.id.badge3);
        assertTrue(screen(main).contains("400-800-1234"));
        // One tap on share opens exactly one share action, aimed at the promote URL from Setting.
        int shared = com.umeng.socialize.ShareAction.OPENED.size();
        click(main, R.id.more_text_fx);
        assertEquals(shared + 1, com.umeng.socialize.ShareAction.OPENED.size());
        assertEquals(Setting.getPromoteUrl(), com.umeng.socialize.ShareAction.OPENED.get(shared).targetUrl);
        click(main, R.id.exit_btn);
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logout clears the stored uid and id to empty strings.
        assertEquals("", Setting.getUid());
        assertEquals("", Setting.getId());
        // the server forgot the session: a request with the old token is refused
        final int[] code = {0};
        Map<String, String> m = new HashMap<>();
        // Any Volley failure is recorded as 401 here, so the assertion checks only that the
        // request was refused, not the exact status.
        NetUtil.request(start(LoginActivity.class), m, com.calrotia.facilitate.Constants.FKM, new NetUtil.RequestListener() {
            public void onSuccess(String r) { code[0] = 200; }
            public void onFailed(com.android.volley.VolleyError e) { code[0] = 401; }
        });
        waitFor(() -> code[0] != 0);
        assertEquals(401, code[0]);
        assertFalse(token.isEmpty());
    }

    @Test
    public void realNamePageSendsTheHeadersAndUploadsACameraPhoto() throws Exception {
        configure();
        login("13800000001", MainActivity.class);
        Intent i = new Intent().putExtra("title", "实名认证");
        AdvertisementActivity ad = start(AdvertisementActivity.class, i);
        WebView web = ad.findViewById(R.id.advertisement_url);
        // The real-name page is loaded with the uid in the query and the session token in the
        // MPOS-AUTH-TOKEN header.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/certification/home?uid=10001"));
        assertEquals(Setting.getAuthToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("MPOS-AUTH-TOKEN"));

        // the device's media store, which takes a camera file as it is
        org.robolectric.Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        final Uri[][] got = {null};
        // Opening the page's file chooser starts the camera for a result; the chosen Uris arrive
        // in got[0].
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] v) { got[0] = v; }
        }, null);
        Intent camera = shadowOf(ad).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 64x64 PNG is written where the app expects the camera's picture, so the result names
        // an existing file.
        File shot = new File(ImageUtil.retrievePath(ad, camera, null));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with an empty intent makes the app use its camera file; exactly one Uri,
        // naming a real file, comes back.
        shadowOf(ad).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(1, got[0].length);
        assertTrue(new File(got[0][0].getPath()).isFile());

        // the answer names a picture that no app can give: the page's file input gets an empty answer
        got[0] = null;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] v) { got[0] = v; }
        }, null);
        Intent gone = new Intent().setData(Uri.parse("content://gone/images/1"));
        shadowOf(ad).receiveResult(shadowOf(ad).getNextStartedActivityForResult().intent, Activity.RESULT_OK, gone);
        assertEquals(0, got[0].length);
    }

    /**
     * Serves the media store's authority in the test. call keeps its arg as the path and returns a
     * fixed image Uri in EXTRA_STREAM; query returns that path, so a lookup of the stored image
     * resolves to the camera file. The other operations do nothing.
     */
    public static class Media extends android.content.ContentProvider {
        public boolean onCreate() { return true; }
        private String path;

        /**
         * Stores arg for the next query; path is null until call has run.
         */
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            path = arg;
            android.os.Bundle b = new android.os.Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return b;
        }

        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // MatrixCursor.addRow needs one value per column, so query works only with a
            // one-column projection.
            android.database.MatrixCursor c = new android.database.MatrixCursor(p);
            c.addRow(new Object[]{path});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Creates a 12.00 order on the backend through ORDER_CREATE and waits for its orderId.
     * onFailed is empty, so a refused order ends in waitFor's 30 s timeout. The Order is then
     * built locally with the logged-in uid, a fixed serial and PIN, and the given track2.
     */
    private static Order order(MainActivity main, String track2) throws Exception {
        final String[] id = {null};
        Map<String, String> m = new HashMap<>();
        m.put("catNo", "01");
        m.put("typeNo", "01");
        m.put("amount", "12.00");
        NetUtil.request(main, m, com.calrotia.facilitate.Constants.ORDER_CREATE, new NetUtil.RequestListener() {
            public void onSuccess(String r) {
                try { id[0] = new JSONObject(r).getString("orderId"); } catch (Exception e) { throw new RuntimeException(e); }
            }
            public void onFailed(com.android.volley.VolleyError e) { }
        });
        waitFor(() -> id[0] != null);
        Order o = new Order();
        o.setOrderId(id[0]);
        o.setUid(Setting.getUid());
        o.setAmount("12.00");
        o.setSn("8160000000000001");
        o.setTrack2(track2);
        o.setPin("0123456789ABCDEF");
        return o;
    }

    /**
     * Starts the signature screen for the order and draws one stroke, DOWN, MOVE, UP 10 ms apart,
     * on the pad, the layout's first child. Confirming must hide the signature button while the
     * payment is sent.
     */
    private static HandWriteSignatureActivity sign(Order o) {
        HandWriteSignatureActivity s = start(HandWriteSignatureActivity.class, new Intent().putExtra("order", o));
        View pad = ((ViewGroup) s.findViewById(R.id.handwrite_signature_layout)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 60, 0));
        click(s, R.id.handwrite_signature_btn_confirm);
        assertEquals(View.GONE, s.findViewById(R.id.handwrite_signature_btn).getVisibility());
        return s;
    }

    @Test
    public void signatureSendsTheOrderPaymentAndShowsTheResult() throws Exception {
        configure();
        MainActivity main = login("13800000001", MainActivity.class);
        Order o = order(main, "6222020200112233445=49122201234567890");
        HandWriteSignatureActivity s = sign(o);
        TradingOk ok = next(s, TradingOk.class);
        // The known card pays: TradingOk gets status 1 and the same orderId, and the first stored
        // order is paid with a signature file.
        assertEquals("1", ok.getIntent().getStringExtra("status"));
        assertEquals(o.getOrderId(), ok.getIntent().getStringExtra("orderId"));
        JSONArray orders = new JSONArray(stub("orders?mobileNo=13800000001"));
        JSONObject paid = orders.getJSONObject(0);
        assertEquals("1", paid.getString("status"));
        assertTrue(paid.has("signFile"));

        // a card the networks do not know: the server's message, then the failure
        Order bad = order(main, "6200000000000000000=49122201234567890");
        HandWriteSignatureActivity s2 = sign(bad);
        // The backend's error text is shown in the error dialog; its confirm button leads to
        // TradingOk with status 0.
        waitFor(() -> shown().contains("卡片无效"));
        assertTrue(shown().contains("错误信息"));
        View confirm = dialog().findViewById(R.id.pay_dialog_btn_confirm);
        confirm.performClick();
        assertEquals("0", next(s2, TradingOk.class).getIntent().getStringExtra("status"));

        // the signature cannot be written (a folder holds its name): nothing is sent, the pad stays
        File png = new File(android.os.Environment.getExternalStorageDirectory(), "tebianli/img/qianzi.png");
        // Any old file is removed and a directory is made at the PNG's path, so writing the
        // signature there fails.
        assertTrue((!png.exists() || png.delete()) && png.mkdirs());
        Order third = order(main, "6222020200112233445=49122201234567890");
        // Confirmed without drawing, since the save fails in any case.
        HandWriteSignatureActivity s3 = start(HandWriteSignatureActivity.class, new Intent().putExtra("order", third));
        click(s3, R.id.handwrite_signature_btn_confirm);
        assertEquals("签名保存失败，请重试", toast());
        assertEquals(View.VISIBLE, s3.findViewById(R.id.handwrite_signature_btn).getVisibility());
        // Lets any request settle before checking that no Activity was started.
        waitForRequests();
        assertEquals(null, shadowOf(s3).getNextStartedActivity());
        JSONArray all = new JSONArray(stub("orders?mobileNo=13800000001"));
        // The third order, the last stored, remains unpaid.
        assertEquals("0", all.getJSONObject(all.length() - 1).getString("status"));
        // Removes the directory so later runs can write the signature again.
        assertTrue(png.delete());
    }

    @Test
    public void postsTheLocationAfterLogin() throws Exception {
        // Only the latitude is set here; the longitude 116.404 checked below is not set by this
        // test.
        System.setProperty("baidu.latitude", "31.23");
        try {
            configure();
            login("13800000002", MainActivity.class); // the fix comes at once, before the login's answer
            waitFor(() -> account("13800000002").optString("lat").equals("31.23"));
            assertEquals("116.404", account("13800000002").getString("lng"));
        } finally {
            // Cleared in finally so the property does not reach other tests, even when an
            // assertion fails.
            System.clearProperty("baidu.latitude");
        }
    }
}
