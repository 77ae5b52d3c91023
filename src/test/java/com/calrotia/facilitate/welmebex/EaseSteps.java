/*
 * Holds the steps that the PayEase tests compose: logging in, keying a quick payment, opening the
 * billing-address form, driving its country and province pickers, and submitting. The backend is
 * reset before each test, and stub() reads its recorded state over HTTP. This lets tests compare
 * what the app's server and the gateway hold for one order. A run goes login(), quickPay(), form()
 * on the returned screen, pick() as needed, then submit(). form() must follow quickPay() because
 * it consumes the intent that screen started.
 */
package com.calrotia.facilitate.welmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.facilitate.AppTest;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.QuickPayActivity;
import com.calrotia.facilitate.util.Setting;
import com.welmebex.mp.lib.domain.Nation;
import com.welmebex.mp.lib.domain.Province;
import com.welmebex.mp.lib.ui.CountrySideUI;
import com.welmebex.mp.lib.ui.FKPayUI;
import com.welmebex.mp.lib.ui.NationSideUI;
import com.welmebex.mp.lib.utils.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Steps of the PayEase module's screens shared by its tests: log in, quick pay, the address form and its pickers. */
abstract class EaseSteps extends AppTest {
    /**
     * The card number the successful payments use; the failed-payment test keys another one.
     */
    static final String CARD = "6222021234567890123";
    /**
     * View ids of the form's country and province fields; pick() chooses the picker class by
     * comparing against COUNTRY.
     */
    static final int COUNTRY = com.welmebex.mp.pay.R.id.fk_country_tv, STATE = com.welmebex.mp.pay.R.id.fk_province_tv;
    /**
     * Static counter behind quickPay()'s device IDs. It is shared by every test in the JVM and is
     * never reset.
     */
    private static int device;

    @Before
    public void seed() {
        // Starts the backend on port 18080 and resets its data, so each test begins from the same
        // accounts and orders.
        backend.BackendServer.start(18080).reset();
    }

    /** GET /stub/<query> of the backend stand-in, its data. */
    static Object stub(String query) {
        // Reads the whole response as one string, since the \A delimiter matches only at the start
        // of input, and returns its data field. Any I/O or JSON error becomes an unchecked
        // exception that fails the test.
        try (InputStream in = new URL(Constant.IP + "/stub/" + query).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).get("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The gateway's order oid, as the stand-in holds it. */
    static JSONObject gateway(String oid) {
        return (JSONObject) stub("gateway?oid=" + oid);
    }

    /** The app's order (EASEPAY_FIRST) with this number, as the server holds it. */
    static String appOrder(String orderNo, String field) {
        // Searches only the orders of the account that login() uses. A null result means the
        // server does not hold that order yet, which form() waits on.
        JSONArray a = (JSONArray) stub("orders?mobileNo=13800000001");
        for (int i = 0; i < a.length(); i++)
            if (orderNo.equals(a.optJSONObject(i).optString("orderNo"))) return a.optJSONObject(i).optString(field);
        return null;
    }

    /** The order number PayEasePay handed to the address form. */
    static String oid(Activity form) {
        // The form's intent carries a serialized HashMap, and v_oid is the order number inside it.
        return (String) ((java.util.HashMap<?, ?>) form.getIntent().getSerializableExtra("map")).get("v_oid");
    }

    static void login() {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.login_number, "13800000001");
        type(a, R.id.login_password, "abc123");
        click(a, R.id.activity_login_btn_login);
        // Login completes asynchronously, and a non-empty uid marks success. started() then waits
        // until the login screen launches its next screen.
        waitFor(() -> !Setting.getUid().isEmpty());
        started(a);
    }

    /** Keys the card number and the amount on QuickPayActivity's keypad and commits. */
    static QuickPayActivity quickPay(String card, String amount) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Each call gets a new device ID from the counter: T1, then T2, and so on.
        shadowOf(tm).setDeviceId("T" + ++device);
        QuickPayActivity q = start(QuickPayActivity.class);
        keys(q, card);
        long t = SystemClock.uptimeMillis();
        // A touch-down on the amount field moves keypad input from the card number to the amount.
        // bt13 then commits both.
        q.findViewById(R.id.amount).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        keys(q, amount);
        click(q, R.id.bt13);
        return q;
    }

    static void keys(Activity a, String s) {
        // ids[d] is the button for digit d, with bt10 standing for 0, and '.' maps to bt11. For
        // example, "12.5" presses bt1, bt2, bt11, bt5. Only digits and '.' are accepted; any other
        // character indexes outside the array.
        int[] ids = {R.id.bt10, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9};
        for (char c : s.toCharArray()) click(a, c == '.' ? R.id.bt11 : ids[c - '0']);
    }

    static Intent started(Activity from) {
        // A one-slot array lets the lambda keep the intent it polled, since a lambda cannot assign
        // a local variable.
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        return i[0];
    }

    /** The address form that PayEasePay opens from {@code from}, once its nation list is loaded and the app's server holds the order. */
    static ActivityController<FKPayUI> form(Activity from) {
        Intent i = started(from);
        assertEquals(FKPayUI.class.getName(), i.getComponent().getClassName());
        // setup() takes the form through create, start and resume. The waits then hold until the
        // nation list has filled the country field and the app's server reports a status for this
        // order.
        ActivityController<FKPayUI> c = Robolectric.buildActivity(FKPayUI.class, i).setup();
        waitFor(() -> text(c.get(), COUNTRY).length() > 0);
        waitFor(() -> appOrder(oid(c.get()), "status") != null);
        return c;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Touches the picker's SideBar on {@code letter}; returns the list row now at the top. */
    static String jump(Activity picker, char letter) {
        View bar = picker.findViewById(com.welmebex.mp.pay.R.id.sideBar);
        ListView list = picker.findViewById(com.welmebex.mp.pay.R.id.side_list);
        assertTrue(bar.getHeight() > 0);
        // The bar is split into 27 equal slots, '!' and then A to Z, and y is the centre of the
        // letter's slot. For 'C' at index 3 on a 540-pixel bar, y = 3.5 × 540 / 27 = 70.
        float y = ("!ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) * bar.getHeight() / 27f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        // Idling the main looper lets queued main-thread work finish before the top row is read.
        shadowOf(Looper.getMainLooper()).idle();
        return name(list.getItemAtPosition(list.getFirstVisiblePosition()));
    }

    static String name(Object row) {
        // Any row that is neither a Nation nor a Province yields an empty string, so it never
        // matches a name.
        return row instanceof Nation ? ((Nation) row).getCountry() : row instanceof Province ? ((Province) row).getProvince() : "";
    }

    /** Opens the picker behind {@code field}, jumps to {@code letter}, taps the row {@code name}, hands the result back and destroys the picker. */
    static Activity pick(FKPayUI ui, int field, char letter, String name) {
        click(ui, field);
        // The picker is started for a result. The plain started-activity queue is popped as well,
        // so a later started() or next() on the form does not return the picker.
        ShadowActivity.IntentForResult req = shadowOf(ui).getNextStartedActivityForResult();
        shadowOf(ui).getNextStartedActivity();
        Class<? extends Activity> cls = field == COUNTRY ? CountrySideUI.class : NationSideUI.class;
        assertEquals(cls.getName(), req.intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, req.intent).setup();
        Activity p = c.get();
        jump(p, letter);
        ListView list = p.findViewById(com.welmebex.mp.pay.R.id.side_list);
        int row = list.getFirstVisiblePosition();
        while (!name(list.getItemAtPosition(row)).equals(name)) row++;
        list.performItemClick(null, row, row);
        assertTrue(p.isFinishing());
        // Delivers the picker's result code and intent back to the form, as the finished picker
        // would.
        shadowOf(ui).receiveResult(req.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // The picker is torn down fully; the pickers test relies on this when it checks that no
        // overlay is left in the window manager.
        c.pause().stop().destroy();
        return p;
    }

    /** Fills the address fields other than country and province, then submits. */
    static void submit(FKPayUI ui, String post, String mail) {
        type(ui, com.welmebex.mp.pay.R.id.fk_city, "Springfield");
        type(ui, com.welmebex.mp.pay.R.id.fk_street, "1 Main St");
        type(ui, com.welmebex.mp.pay.R.id.fk_post, post);
        type(ui, com.welmebex.mp.pay.R.id.pfk_tel, "2175550100");
        type(ui, com.welmebex.mp.pay.R.id.fk_email, mail);
        // Resetting toasts makes toast() afterwards show only this submission's message.
        ShadowToast.reset();
        click(ui, com.welmebex.mp.pay.R.id.peBtnSubmit);
    }
}
