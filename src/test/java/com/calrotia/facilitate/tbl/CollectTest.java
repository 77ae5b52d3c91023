/*
 * Exercises the collection screens, each test starting from a fresh login of one account. The
 * customer scans a QR code of either kind, with success, closing and poll timeout covered; the
 * merchant scans the customer's code from a camera photo; a card number opens a web payment page;
 * the card-swipe entry hands its order to a device screen; and quick pay opens its payment form.
 * Amounts are typed on the shared keypad through keys. lastOrder then reads the newest order from
 * the server to check its amount in fen, pay type and settlement type. The markPaid endpoint sets
 * an order's state, and the screens' own polling must pick that up.
 */
package com.calrotia.facilitate.tbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.CaptureActivity;
import com.calrotia.facilitate.ui.pay.HX3000APayActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.BankActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.CreditCardCollectionsActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.JDPayActivit;
import com.calrotia.facilitate.ui.tbl.tblf1.JDPayWebActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.PayByAlipayActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.PayLodingAndIsOkActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.QrCodeActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.QrCodeActivityByWeChat;
import com.calrotia.facilitate.ui.tbl.tblf1.QuickPayActivity;
import com.calrotia.facilitate.util.Setting;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welmebex.mp.lib.ui.FKPayUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2-5: QR collection both ways, the card-swipe entry and quick pay. */
public class CollectTest extends TblTest {
    private static final String PHONE = "13800000001";

    /**
     * True only when the view exists and is VISIBLE, so a layout that is missing counts as not
     * shown instead of throwing.
     */
    private static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * One pay screen serves both QR kinds; the isApliPay extra set to true selects the first kind,
     * and the tests that leave it out get the other kind.
     */
    private static PayByAlipayActivity payScreen(boolean alipay) {
        Intent i = new Intent();
        if (alipay) i.putExtra("isApliPay", true);
        return start(PayByAlipayActivity.class, i);
    }

    @Test
    public void alipayQrCustomerScansAndPays() throws Exception {
        login(PHONE);
        PayByAlipayActivity pay = payScreen(true);
        click(pay, R.id.bt13);
        assertEquals("请输入付款金额", toast());
        // The keys are 0,0,.,2,9,9: the doubled leading zero collapses and digits past two
        // decimals are dropped, so the display reads 0.29 and the order holds 29 fen.
        keys(pay, "00.299");
        assertEquals("0.29", ((android.widget.TextView) pay.findViewById(R.id.amount)).getText().toString());
        click(pay, R.id.bt13);
        QrCodeActivity qr = next(pay, QrCodeActivity.class);
        JsonObject o = lastOrder(PHONE);
        assertEquals("29", o.get("amount").getAsString());
        // payType 1 with settlement T0 is what this QR kind sends when the settlement switch is
        // left untouched.
        assertEquals("1", o.get("payType").getAsString());
        assertEquals("T0", o.get("settlementType").getAsString());
        assertTrue(screen(qr).contains("¥0.29"));
        assertTrue(screen(qr).contains("张三便利店"));

        post("/stub/markPaid", "orderNo", o.get("orderNo").getAsString());
        Thread.sleep(7000); // a slow network: two ticks' queries are answered before the screen handles one
        PayLodingAndIsOkActivity result = next(qr, PayLodingAndIsOkActivity.class);
        // The result screen must show success, with the amount spaced as "¥ 0.29" unlike the QR
        // screen's "¥0.29".
        assertTrue(shown(result, R.id.alipaywei_payok_layout_success));
        assertTrue(screen(result).contains("¥ 0.29"));
        // Waiting for the remaining requests lets the later poll answer land before the check for
        // a second result.
        waitForRequests();
        assertNull("the later answer opens no second result", shadowOf(qr).getNextStartedActivity());
    }

    @Test
    public void wechatQrClosedOrUnpaidEndsInFailure() throws Exception {
        login(PHONE);
        PayByAlipayActivity pay = payScreen(false);
        // Tapping this type switch before the amount moves the order to settlement T1.
        click(pay, R.id.t1TypeTV);
        keys(pay, "5");
        click(pay, R.id.bt13);
        QrCodeActivityByWeChat qr = next(pay, QrCodeActivityByWeChat.class);
        JsonObject o = lastOrder(PHONE);
        assertEquals("2", o.get("payType").getAsString());
        assertEquals("T1", o.get("settlementType").getAsString());
        // Status 3 is set on the server, and the QR screen must turn it into the failure layout.
        post("/stub/markPaid", "orderNo", o.get("orderNo").getAsString(), "status", "3");
        PayLodingAndIsOkActivity result = next(qr, PayLodingAndIsOkActivity.class);
        assertTrue(shown(result, R.id.alipaywei_payok_layout_fail));

        // still unpaid when the polls run out (tick 21)
        PayByAlipayActivity pay2 = payScreen(false);
        keys(pay2, "6");
        click(pay2, R.id.bt13);
        QrCodeActivityByWeChat qr2 = next(pay2, QrCodeActivityByWeChat.class);
        // Sets the private poll counter to 20 by reflection, so only one more tick is needed
        // before polling stops.
        java.lang.reflect.Field time = QrCodeActivityByWeChat.class.getDeclaredField("time");
        time.setAccessible(true);
        time.setInt(qr2, 20);
        Intent started = null;
        // Polls for up to 15 s; if nothing is started, started stays null and the assertion below
        // fails with a NullPointerException.
        long end = System.currentTimeMillis() + 15000;
        while (started == null && System.currentTimeMillis() < end) {
            waitFor(() -> true);
            started = shadowOf(qr2).getNextStartedActivity();
        }
        // The started screen gets status 0 and the server order stays at 0, so running out of
        // polls neither marks the order paid nor sets it to the closed status used above.
        assertEquals("0", started.getStringExtra("status"));
        assertEquals("0", lastOrder(PHONE).get("status").getAsString());
    }

    @Test
    public void merchantScansTheCustomersCode() throws Exception {
        login(PHONE);
        PayByAlipayActivity pay = payScreen(true);
        keys(pay, "12");
        // sao switches the screen to scanning the customer's code, so bt13 opens the capture
        // screen instead of a QR.
        click(pay, R.id.sao);
        click(pay, R.id.bt13);
        CaptureActivity capture = next(pay, CaptureActivity.class);
        // The capture screen asks for a photo through an image-capture intent started for result.
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // Renders the code as a 240x240 QR and copies it row by row into ARGB pixels at index
        // y*240+x, black where a module is set and white elsewhere.
        BitMatrix m = new QRCodeWriter().encode("286512345678901234", BarcodeFormat.QR_CODE, 240, 240);
        int[] px = new int[240 * 240];
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) px[y * 240 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        Bitmap photo = Bitmap.createBitmap(px, 240, 240, Bitmap.Config.ARGB_8888);
        // The bitmap comes back under the "data" extra, the key the image-capture intent uses for
        // its thumbnail.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // The loading screen is built through a controller so that its lifecycle can be driven
        // later in the test.
        ActivityController<PayLodingAndIsOkActivity> c =
                Robolectric.buildActivity(PayLodingAndIsOkActivity.class, shadowOf(capture).getNextStartedActivity()).setup();
        PayLodingAndIsOkActivity loading = c.get();
        assertEquals("T0", loading.getIntent().getStringExtra("settlementType"));
        // 12 yuan shows as "¥ 12.0" and goes out as 1200 fen, with the scanned code as authcode.
        assertTrue(screen(loading).contains("¥ 12.0"));
        waitFor(() -> lastOrder(PHONE).has("authcode"));
        JsonObject o = lastOrder(PHONE);
        assertEquals("286512345678901234", o.get("authcode").getAsString());
        assertEquals("1200", o.get("amount").getAsString());
        waitForRequests();
        c.pause().stop().restart().start().resume(); // the user leaves the app for a moment while it polls
        // The order is marked paid only after the stop and resume, so the success layout proves
        // that polling survived the trip through the background.
        post("/stub/markPaid", "orderNo", o.get("orderNo").getAsString());
        waitFor(() -> shown(loading, R.id.alipaywei_payok_layout_success));
    }

    @Test
    public void jdPayTakesAYuanAmountAndItsPageOutlivesAStop() {
        login(PHONE);
        JDPayActivit jd = start(JDPayActivit.class);
        keys(jd, "6222020200112233445");
        // A touch-down on the phone field moves keypad focus there; keys types into whichever
        // field has focus, starting with the card number.
        jd.findViewById(R.id.phone_et).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        keys(jd, PHONE);
        jd.findViewById(R.id.amount).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        keys(jd, "1.5");
        click(jd, R.id.bt13);
        // A one-element array lets the lambda hand the started intent back out.
        final Intent[] open = new Intent[1];
        waitFor(() -> (open[0] = shadowOf(jd).getNextStartedActivity()) != null);
        JsonObject o = lastOrder(PHONE);
        // 1.5 yuan goes out as 150 fen.
        assertEquals("150", o.get("amount").getAsString());
        // The web screen is built from the started intent, and the URL it loads must carry the
        // server's order number as orderId.
        ActivityController<JDPayWebActivity> c = Robolectric.buildActivity(JDPayWebActivity.class, open[0]).setup();
        WebView web = (WebView) c.get().findViewById(R.id.jd_pay_web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("orderId=" + o.get("orderNo").getAsString()));
        c.pause().stop().restart().start().resume();
        assertFalse("the payment page lives on after the user comes back", shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void cardSwipeEntryCreatesTheOrderAndOpensTheDevice() {
        login(PHONE);
        CreditCardCollectionsActivity entry = start(CreditCardCollectionsActivity.class);
        android.widget.Spinner types = (android.widget.Spinner) entry.findViewById(R.id.sp1);
        assertEquals("一般消费", types.getSelectedItem());
        android.widget.Spinner devices = (android.widget.Spinner) entry.findViewById(R.id.sp2);
        // Picking the third device row stores device "2" as default; the main looper is idled so
        // the selection listener runs before the check.
        devices.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2", Setting.getDefaultDevice());
        keys(entry, "12.5");
        click(entry, R.id.bt13);
        HX3000APayActivity device = next(entry, HX3000APayActivity.class);
        JsonObject o = lastOrder(PHONE);
        assertEquals("1250", o.get("amount").getAsString());
        // 12.5 yuan goes out as 1250 fen, with typeNo 04 and payType 3.
        assertEquals("04", o.get("typeNo").getAsString());
        assertEquals("3", o.get("payType").getAsString());
        // The device screen gets the same order number, but its amount stays in yuan as "12.5".
        Order sent = (Order) device.getIntent().getSerializableExtra("order");
        assertEquals(o.get("orderNo").getAsString(), sent.getOrderId());
        assertEquals("12.5", sent.getAmount());
        waitForToast("获取工作密钥失败：设备未激活，请先激活设备"); // its own queue's work-key answer must not land in the next test
    }

    @Test
    public void quickPayOpensThePayEaseForm() {
        login(PHONE);
        QuickPayActivity quick = start(QuickPayActivity.class);
        click(quick, R.id.support_bank);
        BankActivity banks = next(quick, BankActivity.class);
        // The bank list fills asynchronously; the wait ends once it holds 15 rows.
        waitFor(() -> ((ListView) banks.findViewById(R.id.lv)).getAdapter().getCount() == 15);

        keys(quick, "6222020200112233445");
        quick.findViewById(R.id.amount).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        keys(quick, "4.35");
        assertEquals("4.35", ((android.widget.TextView) quick.findViewById(R.id.amount)).getText().toString());
        click(quick, R.id.bt13);
        FKPayUI form = next(quick, FKPayUI.class);
        JsonObject o = lastOrder(PHONE);
        // 4.35 yuan becomes 435 fen with payType 4, and the order number must contain the
        // "-10219-" segment.
        assertEquals("435", o.get("amount").getAsString());
        assertEquals("4", o.get("payType").getAsString());
        assertTrue(o.get("orderNo").getAsString().contains("-10219-"));
        assertTrue(form.getIntent().hasExtra("map"));
    }
}
