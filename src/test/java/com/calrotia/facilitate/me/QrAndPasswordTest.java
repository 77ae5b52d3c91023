/*
 * Covers the two QR code screens and password changes, checking each result on the backend through
 * the stub endpoints. The pay code test switches settlement from the default T1 to T0 and shows a
 * code. It then marks that code paid on the backend, using the tempId taken from the shared link,
 * and waits for the screen to see the payment and close. The promotion code test shares and saves
 * the image, then blocks the save folder to see the failure. The password tests change the login
 * password with an SMS code, and change the pay password for a promoter and an agency account,
 * comparing stored pay passwords as a double MD5.
 */
package com.calrotia.facilitate.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.ForgetPassword;
import com.calrotia.facilitate.ui.MainActivity;
import com.calrotia.facilitate.ui.me.MyQrCode;
import com.calrotia.facilitate.ui.me.PasswordManagement;
import com.calrotia.facilitate.ui.me.PayPassword;
import com.calrotia.facilitate.ui.me.SmoothCheckBox;
import com.calrotia.facilitate.util.Setting;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/** Job 4 (QR codes) and job 5 (password management). */
public class QrAndPasswordTest extends MeTest {

    /**
     * Hashes twice, each time to 32 lowercase hex digits; %032x puts back leading zeros that
     * BigInteger drops, so a digest starting with zero bytes still gives 32 characters for the
     * second round.
     */
    private static String md5md5(String s) throws Exception {
        for (int i = 0; i < 2; i++)
            s = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        return s;
    }

    private static Bitmap code(MyQrCode qr) {
        return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr)).getDrawable()).getBitmap();
    }

    @Test
    public void payCodeForT0IsPolledUntilPaid() {
        MainActivity main = login(P1);
        click(main, R.id.title_iv_right_fkm);
        MyQrCode qr = next(main, MyQrCode.class);
        assertTrue(screen(qr).contains("一码多付"));
        SmoothCheckBox t0 = qr.findViewById(R.id.t0Btn), t1 = qr.findViewById(R.id.t1Btn);
        assertTrue(t1.isChecked() && !t0.isChecked());
        click(qr, R.id.t0Btn);
        assertTrue(t0.isChecked() && !t1.isChecked());
        Bitmap promo = code(qr);
        click(qr, R.id.nextButton);
        // Compares by identity: the screen replaces the promotion bitmap with a new one once the
        // pay code is fetched.
        waitFor(() -> code(qr) != promo);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.share).getVisibility());
        assertTrue(screen(qr).contains("商户：张三便利店"));
        click(qr, R.id.share);
        assertTrue(lastShare().targetUrl.contains("tempId="));
        assertNotNull(code(qr));

        // The greedy pattern removes everything up to the last tempId=, so this assumes tempId is
        // the link's final parameter.
        String tempId = lastShare().targetUrl.replaceAll(".*tempId=", "");
        // The screen's polling picks up this payment on the backend, then shows the done toast and
        // closes.
        stub("markPaid", "tempId", tempId, "amount", "1000");
        waitForToast("支付完成");
        assertTrue(qr.isFinishing());
        boolean t0Order = false;
        for (JsonElement o : stub("orders", "mobileNo", P1).getAsJsonArray())
            t0Order |= o.getAsJsonObject().get("settlementType").getAsString().equals("T0");
        assertTrue(t0Order);
    }

    @Test
    public void promotionCodeIsSharedAndSaved() throws Exception {
        MainActivity main = login(P1);
        click(main, R.id.badge2);
        click(main, R.id.upgrade_record);
        MyQrCode qr = next(main, MyQrCode.class);
        assertTrue(screen(qr).contains("我的二维码"));
        assertTrue(screen(qr).contains("我是张三便利店,邀请你一起使用"));
        assertEquals(View.GONE, qr.findViewById(R.id.firstPage).getVisibility());
        click(qr, R.id.share);
        assertEquals(Setting.getPromoteUrl(), lastShare().targetUrl);
        assertTrue(lastShare().targetUrl.contains("code=A10001"));

        qr.onContextItemSelected(new RoboMenuItem(0));
        assertEquals("保存成功", toast());
        File dir = new File(Environment.getExternalStorageDirectory(), "tebianli");
        // The saved image is looked for in a tebianli folder on external storage, falling back to
        // one under the app's files directory.
        File used = dir.isDirectory() ? dir : new File(qr.getFilesDir(), "tebianli");
        File[] saved = used.listFiles();
        assertTrue(saved != null && saved.length == 1 && saved[0].length() > 0);

        // the folder cannot be had (a file holds its name): the save fails and says so
        assertTrue(saved[0].delete() && used.delete() && used.createNewFile());
        qr.onContextItemSelected(new RoboMenuItem(0));
        assertEquals("保存失败", toast());
    }

    @Test
    public void loginPasswordIsChangedFromPasswordManagement() {
        MainActivity main = login(P1);
        click(main, R.id.badge2);
        click(main, R.id.password_management1);
        PasswordManagement menu = next(main, PasswordManagement.class);
        click(menu, R.id.password_manage_login_password);
        ForgetPassword change = next(menu, ForgetPassword.class);
        type(change, R.id.forget_count, P1);
        click(change, R.id.forget_btn_verification_code);
        // The code exists on the backend only once the request is handled, so sms is polled rather
        // than read at once.
        waitFor(() -> smsSent(P1));
        type(change, R.id.forget_password_verification_code, sms(P1));
        type(change, R.id.new_password, "xyz789");
        click(change, R.id.activity_forget_password_btn);
        waitForToast("修改成功，请重新登录");
        assertEquals("xyz789", account(P1).get("password").getAsString());
    }

    private static boolean smsSent(String phone) {
        try {
            sms(phone);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static void changePayPassword(PayPassword pay, String phone, String old, String nu) {
        click(pay, R.id.activity_change_pay_password_btn_verification_code);
        // A ( in the button text means the resend countdown has started, so the code request went
        // out before sms reads the code.
        waitFor(() -> ((TextView) pay.findViewById(R.id.activity_change_pay_password_btn_verification_code)).getText().toString().contains("("));
        type(pay, R.id.activity_change_pay_password_old_password, old);
        type(pay, R.id.activity_change_pay_password_new_password, nu);
        type(pay, R.id.activity_change_pay_password_verification_code, sms(phone));
        click(pay, R.id.activity_change_pay_password_btn);
    }

    @Test
    public void payPasswordIsChangedByPromoterAndAgency() throws Exception {
        MainActivity main = login(P1);
        click(main, R.id.badge2);
        click(main, R.id.password_management1);
        PasswordManagement menu = next(main, PasswordManagement.class);
        click(menu, R.id.password_manage_pay_password);
        PayPassword pay = next(menu, PayPassword.class);
        click(pay, R.id.activity_change_pay_password_btn);
        // Confirming with empty fields is refused with the prompt for the old password.
        assertEquals("请输入原来密码", toast());
        changePayPassword(pay, P1, "123456", "654321");
        waitForToast("更改支付密码成功");
        assertEquals(md5md5("654321"), account(P1).get("payMd5").getAsString());

        MainActivity agency = login(A1);
        click(agency, R.id.badge2);
        click(agency, R.id.password_management2);
        menu = next(agency, PasswordManagement.class);
        click(menu, R.id.password_manage_pay_password);
        PayPassword apay = next(menu, PayPassword.class);
        changePayPassword(apay, A1, "000000", "888888");
        waitForToast("原支付密码不正确");
        // A wrong old password keeps the screen open, so the retry below opens a fresh one from
        // the same menu.
        assertFalse(apay.isFinishing());
        click(menu, R.id.password_manage_pay_password);
        // The retry uses the agency's real old password.
        changePayPassword(next(menu, PayPassword.class), A1, "123456", "888888");
        waitForToast("更改支付密码成功");
        assertEquals(md5md5("888888"), account(A1).get("payMd5").getAsString());
        // The hash of the old password no longer matches.
        assertFalse(md5md5("123456").equals(account(A1).get("payMd5").getAsString()));
    }
}
