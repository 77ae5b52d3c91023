/*
 * Drives each certification path end to end against the local backend. A seeded account logs in,
 * the levels screen opens the form for one level, and the form is filled and submitted. The record
 * is then read back from the server to check the new realnameStatus and stored fields. The last
 * test skips the server and writes realnameStatus straight into Setting, to check which rows each
 * status lets through. The helpers here only open screens and read views.
 */
package com.calrotia.facilitate.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.MainActivity;
import com.calrotia.facilitate.ui.PaymentPasswordActivity;
import com.calrotia.facilitate.ui.me.MeRealNameActivity;
import com.calrotia.facilitate.ui.me.ModifyMeRealNameActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.MyBankCardActivity;
import com.calrotia.facilitate.util.Setting;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2 (levels screen, V1, V2, V3), job 3 (bind a bank card) and the certification step by status. */
public class CertificationTest extends MeTest {

    /** The levels screen as its Intent starts it, then the row of the given level. */
    private static ModifyMeRealNameActivity certify(int row) {
        MeRealNameActivity levels = start(MeRealNameActivity.class);
        // The rows R.id.lla, llb and llc open the V1, V2 and V3 forms, as the screen checks in the
        // tests below show.
        click(levels, row);
        return next(levels, ModifyMeRealNameActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(ImageView slot) {
        // A slot counts as filled when its scale type is FIT_XY, the state the tests wait for
        // after a photo is placed in it or loaded from the server.
        return slot.getScaleType() == ImageView.ScaleType.FIT_XY;
    }

    @Test
    public void v1SendsNameIdAndCardWithTheBankLookedUp() {
        // This account has no pay password, so login stops at the pay-password screen; entering
        // 123456 twice leads on to Main.
        PaymentPasswordActivity pay = (PaymentPasswordActivity) loginTo(P3, PaymentPasswordActivity.class);
        type(pay, R.id.pay_password_edit1, "123456");
        type(pay, R.id.pay_password_edit2, "123456");
        click(pay, R.id.pay_password_btn);
        next(pay, MainActivity.class);
        // Waits until the certification data is in Setting, which the levels screen reads when it
        // opens.
        waitFor(() -> !Setting.getCertfication().isEmpty());

        ModifyMeRealNameActivity v1 = certify(R.id.lla);
        assertTrue(screen(v1).contains("V1认证"));
        type(v1, R.id.real_name, "王五");
        type(v1, R.id.real_name_id_number, "11010119950505123X");
        type(v1, R.id.bank_number, "6222021234567890123");
        type(v1, R.id.bank_phone_number, P3);
        // Moving focus to the bank-name field is what the test relies on to start the bank lookup
        // from the card number; it waits for the name before submitting.
        v1.findViewById(R.id.bank_name).requestFocus();
        waitFor(() -> text(v1, R.id.bank_name).equals("中国工商银行"));
        click(v1, R.id.real_name_btn_ok);
        waitForToast("审核提交成功");
        JsonObject a = account(P3);
        // After a V1 submission the server holds status 2 along with the entered name.
        assertEquals("2", a.get("realnameStatus").getAsString());
        assertEquals("王五", a.get("realname").getAsString());
    }

    @Test
    public void v2UploadsFourPhotosAndResubmitsThemFromTheServer() {
        MainActivity main = login(P2);
        waitFor(() -> !Setting.getCertfication().isEmpty());
        ModifyMeRealNameActivity v2 = certify(R.id.llb);
        assertTrue(screen(v2).contains("V2认证"));
        click(v2, R.id.real_name_btn_ok);
        // With no photos added, the form refuses locally and nothing is sent.
        assertEquals("请完整添加证件照", toast());
        for (int slot : new int[]{R.id.add_idcard, R.id.add_idcardtails, R.id.add_idcardbyhand, R.id.add_byhand}) photo(v2, slot);
        click(v2, R.id.real_name_btn_ok);
        waitForToast("审核提交成功");
        JsonObject a = account(P2);
        // A V2 submission leaves status 5; ida is kept so it can be compared after the
        // resubmission.
        assertEquals("5", a.get("realnameStatus").getAsString());
        String ida = a.get("ida").getAsString();

        // rejected: the Me tab refreshes the status, the levels screen tells why, the photos come back from the server
        stub("review", "mobileNo", P2, "pass", "0", "msg", "照片模糊");
        // Tapping this badge on Main refetches the account, which is how the rejection's status 6
        // reaches Setting.
        click(main, R.id.badge2);
        waitFor(() -> Setting.getRealnameStatus().equals("6"));
        MeRealNameActivity levels = start(MeRealNameActivity.class);
        assertTrue(screen(levels).contains("V2审核驳回，原因：照片模糊"));
        click(levels, R.id.llb);
        ModifyMeRealNameActivity again = next(levels, ModifyMeRealNameActivity.class);
        // After a rejection, reopening V2 prefills the name and reloads all four photos from the
        // server before the form is resubmitted.
        waitFor(() -> text(again, R.id.real_name).equals("李四"));
        ImageView[] slots = {again.findViewById(R.id.add_idcard), again.findViewById(R.id.add_idcardtails),
                again.findViewById(R.id.add_idcardbyhand), again.findViewById(R.id.add_byhand)};
        waitFor(() -> shown(slots[0]) && shown(slots[1]) && shown(slots[2]) && shown(slots[3]));
        // Clears the earlier success toast, so the waitForToast below can only match the new
        // submission.
        ShadowToast.reset();
        click(again, R.id.real_name_btn_ok);
        waitForToast("审核提交成功");
        a = account(P2);
        assertEquals("5", a.get("realnameStatus").getAsString());
        // A different ida shows that the photos were uploaded again rather than the old reference
        // being sent back.
        assertFalse(ida.equals(a.get("ida").getAsString()));
    }

    @Test
    public void v3SendsTheCreditCardAndItsPhotos() {
        login(P1);
        waitFor(() -> !Setting.getCertfication().isEmpty());
        ModifyMeRealNameActivity v3 = certify(R.id.llc);
        assertTrue(screen(v3).contains("V3认证"));
        assertTrue(screen(v3).contains("信用卡开户姓名"));
        type(v3, R.id.real_name, "张三");
        type(v3, R.id.bank_number, "6225881234567890");
        photo(v3, R.id.add_idcard);
        click(v3, R.id.real_name_btn_ok);
        // One of the two V3 photo slots is not enough; add_idcard and add_byhand must both be
        // filled.
        assertEquals("请完整添加证件照", toast());
        photo(v3, R.id.add_byhand);
        click(v3, R.id.real_name_btn_ok);
        waitForToast("审核提交成功");
        JsonObject a = account(P1);
        // Status 8, with the credit card number stored as v3No.
        assertEquals("8", a.get("realnameStatus").getAsString());
        assertEquals("6225881234567890", a.get("v3No").getAsString());
    }

    @Test
    public void bindsABankCardFromMyBankCards() {
        login(P1);
        MyBankCardActivity cards = start(MyBankCardActivity.class);
        click(cards, R.id.add);
        ModifyMeRealNameActivity bind = next(cards, ModifyMeRealNameActivity.class);
        assertTrue(screen(bind).contains("绑定银行卡"));
        assertEquals("张三", text(bind, R.id.real_name));
        // Binding a card reuses the certified name, which is prefilled and locked.
        assertFalse(bind.findViewById(R.id.real_name).isEnabled());
        type(bind, R.id.bank_number, "6222021234567890123");
        bind.findViewById(R.id.bank_name).requestFocus();
        waitFor(() -> text(bind, R.id.bank_name).equals("中国工商银行"));
        photo(bind, R.id.add_idcard);
        click(bind, R.id.real_name_btn_ok);
        // The bank card form needs both the add_idcard and add_idcardtails slots filled.
        assertEquals("请完整添加银行卡证件照", toast());
        photo(bind, R.id.add_idcardtails);
        click(bind, R.id.real_name_btn_ok);
        waitForToast("添加银行卡成功");
        boolean found = false;
        // Passes only if some stored card has this number and also carries a carda field.
        for (JsonElement c : account(P1).getAsJsonArray("cards"))
            found |= c.getAsJsonObject().get("accountNo").getAsString().equals("6222021234567890123")
                    && c.getAsJsonObject().has("carda");
        assertTrue(found);
    }

    @Test
    public void eachStatusOpensOnlyItsNextStep() {
        login(P1);
        waitFor(() -> !Setting.getCertfication().isEmpty());

        // Statuses are written straight into Setting; each levels screen started after that reads
        // them.
        Setting.setRealnameStatus("1");
        MeRealNameActivity levels = start(MeRealNameActivity.class);
        assertTrue(screen(levels).contains("每日20000元消费额"));
        assertEquals(View.GONE, levels.findViewById(R.id.status).getVisibility());
        click(levels, R.id.llb);
        // Status 1: the V2 row is refused until V1 is done.
        assertEquals("您尚未完成V1认证，请前往V1认证", toast());

        Setting.setRealnameStatus("3");
        Setting.setRealnameStatusMsg("V1审核驳回");
        Setting.setMessage("姓名不符");
        ModifyMeRealNameActivity v1 = certify(R.id.lla);
        assertTrue(screen(v1).contains("V1认证"));
        assertEquals("张三", text(v1, R.id.real_name));
        levels = start(MeRealNameActivity.class);
        // Rejected V1 (status 3): the levels screen joins the stored status message and the stored
        // reason.
        assertTrue(screen(levels).contains("V1审核驳回，原因：姓名不符"));

        Setting.setRealnameStatus("7");
        levels = start(MeRealNameActivity.class);
        assertEquals("V2", text(levels, R.id.level));
        click(levels, R.id.lla);
        // Status 7 counts as V2 done: the V1 and V2 rows both give the same toast, and only the V3
        // row opens.
        assertEquals("您已完成V2认证，请前往V3认证", toast());
        click(levels, R.id.llb);
        assertEquals("您已完成V2认证，请前往V3认证", toast());
        assertTrue(screen(certify(R.id.llc)).contains("V3认证"));

        Setting.setRealnameStatus("10");
        levels = start(MeRealNameActivity.class);
        click(levels, R.id.llc);
        assertEquals("您已完成所有认证", toast());
        // Status 10: every row is closed and no screen is started.
        assertEquals(null, org.robolectric.Shadows.shadowOf(levels).getNextStartedActivity());
    }
}
