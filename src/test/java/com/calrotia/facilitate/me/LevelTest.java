/*
 * Drives the member upgrade from the rates pager to a balance payment, and checks both the level
 * the app stores and the server's account record. payByBalance opens the pay popup and picks the
 * balance way, and confirm then fills the password dialog it returned; the tests call them in that
 * order. The first test pays the 199.0 price for level 2. The second shows that a balance equal to
 * the price and a wrong password are both refused, and that level 3 offers no upgrade.
 */
package com.calrotia.facilitate.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.MainActivity;
import com.calrotia.facilitate.ui.me.ToUpgradeActivity;
import com.calrotia.facilitate.ui.me.UpdateActivity;
import com.calrotia.facilitate.util.Setting;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 6 (rate and level pages, upgrade by balance) and the upgrade balance rule. */
public class LevelTest extends MeTest {

    /** Picks the balance way in the pay popup; returns the password dialog it opens, or null. */
    private static Dialog payByBalance(ToUpgradeActivity up) {
        // Clearing the recorded dialogs first means a null result says this tap opened no dialog,
        // which the refused-balance case relies on.
        ShadowDialog.reset();
        click(up, R.id.rl2);
        PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.psp_ll3).performClick();
        // Choosing a way must close the popup before any dialog appears.
        assertFalse(pop.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog d, String password) {
        ((EditText) d.findViewById(R.id.et_dialog_balancecash_password)).setText(password);
        d.findViewById(R.id.pay_dialog_balancecash_confirm).performClick();
    }

    @Test
    public void upgradesOneLevelWithTheBalance() {
        MainActivity main = login(P1);
        click(main, R.id.badge2);
        // The Me tab loads the balance, and the pay step reads it from Setting, so the test waits
        // for it before opening the upgrade.
        waitFor(() -> !Setting.getMoney().isEmpty());
        click(main, R.id.upgrade);
        UpdateActivity rates = next(main, UpdateActivity.class);
        waitFor(() -> ((ViewPager) rates.findViewById(R.id.vp)).getAdapter() != null);
        assertEquals("快快升级，升级之后费率更低哦", ((TextView) rates.findViewById(R.id.info)).getText().toString());
        assertEquals("铜牌会员", ((TextView) rates.findViewById(R.id.level)).getText().toString());
        // Three pages, one per level; iv3 selects the third so its upgrade condition shows on
        // screen.
        assertEquals(3, ((ViewPager) rates.findViewById(R.id.vp)).getAdapter().getCount());
        click(rates, R.id.iv3);
        assertTrue(screen(rates).contains("升级条件：直推10人或直接付款199.0元"));

        click(rates, R.id.upgrade);
        ToUpgradeActivity up = next(rates, ToUpgradeActivity.class);
        assertTrue(screen(up).contains("升级到银牌会员(199.0元)"));
        Dialog d = payByBalance(up);
        assertTrue(((TextView) d.findViewById(R.id.tv_dialog_balancecash_money)).getText().toString().contains("199.0"));
        confirm(d, "123456");
        waitForToast("恭喜您已经升级到银牌会员");
        assertTrue(up.isFinishing());
        assertEquals("2", Setting.getLvl());
        assertEquals("2", account(P1).get("lvl").getAsString());
        // The balance counts hundredths: the 199.0 price is the 19900 used as an extra in the next
        // test, and 480100 is what the account keeps after that is taken off.
        assertEquals("480100", account(P1).get("balance").getAsString());
    }

    @Test
    public void upgradeNeedsMoreBalanceThanThePriceAndTheRightPassword() {
        login(P1);
        Intent i = new Intent().putExtra("level", "1").putExtra("balance", "19900");
        ToUpgradeActivity up = start(ToUpgradeActivity.class, i);
        // A balance exactly equal to the 19900 price is still refused, so no dialog opens and only
        // the low-balance toast shows.
        Setting.setMoney("19900.0");
        assertNull(payByBalance(up));
        assertEquals("账户余额不足", toast());

        Setting.setMoney("520000.0");
        confirm(payByBalance(up), "000000");
        waitForToast("支付密码错误");
        // A wrong password keeps the screen open and leaves the server level at 1.
        assertFalse(up.isFinishing());
        assertEquals("1", account(P1).get("lvl").getAsString());

        // the top level offers no upgrade
        Setting.setLvl("3");
        UpdateActivity top = start(UpdateActivity.class);
        assertEquals(View.GONE, top.findViewById(R.id.shimmerContent).getVisibility());
        assertFalse(top.findViewById(R.id.upgrade).isShown());
    }
}
