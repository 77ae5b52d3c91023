/*
 * Checks the device list and the rules behind the card jobs: terminals with their states, the
 * daily caching of the work key in tbl, keypad amount entry and its mapping to fen, the track, PIN
 * and field 55 data handed on from swipe and chip reads, and TradingOk's result codes. The
 * work-key and card tests read the server's view through terminals and orders, and the result test
 * marks an order paid on the stub server between two result screens.
 */
package com.calrotia.facilitate.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calrotia.facilitate.FacilitateApplication;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.more.AllDeviceActivity;
import com.calrotia.facilitate.ui.pay.BBposPayActivity;
import com.calrotia.facilitate.ui.pay.HX3000APayActivity;
import com.calrotia.facilitate.ui.pay.TradingOk;
import com.calrotia.facilitate.ui.tbl.tblf1.CreditCardCollectionsActivity;

import org.junit.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** Job 4 (全部设备), and the rules the card jobs rest on. */
public class PayRulesTest extends ReaderJobs {

    @Test
    public void listsTheTerminalsWithTheirStates() {
        activate("0000000001");
        activate("BB00000002");
        AllDeviceActivity all = start(AllDeviceActivity.class);
        // The list fills asynchronously, so the row count is awaited before any row text is read.
        waitFor(() -> ((ListView) all.findViewById(R.id.list_devices)).getCount() == 2);
        waitFor(() -> screen(all).contains("BB00000002"));
        assertTrue(screen(all), screen(all).contains("已激活") && screen(all).contains("0000000001"));
    }

    /** The work key the server gave a reader: its PIN key as the server keeps it. */
    private static String pik(String sn) {
        // Walks data.terminals of the stub account reply and returns the pik of the entry whose sn
        // matches; an empty string means no such terminal or no key yet.
        for (JsonElement t : JsonParser.parseString(terminals()).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("terminals"))
            if (t.getAsJsonObject().get("sn").getAsString().equals(sn) && t.getAsJsonObject().has("pik"))
                return t.getAsJsonObject().get("pik").getAsString();
        return "";
    }

    private static void queryHx() {
        // Runs an HX balance query through to its shown figure, then finishes the screen so each
        // call starts from a fresh screen.
        HX3000APayActivity hx = balance(2, HX3000APayActivity.class);
        enterPin("123456");
        balanceShown();
        hx.finish();
    }

    /** UPDATE_WK once a day a reader: today's row in tbl is used, a row of another day is refreshed. */
    @Test
    public void cachesTheWorkKeyForTheDay() {
        activate("0000000001");
        queryHx();
        String first = pik("0000000001");
        assertFalse(first.isEmpty());
        queryHx();
        // A second query on the same day reuses the cached row, so the server's key stays the
        // same.
        assertEquals(first, pik("0000000001"));
        // Moving the row's day into the past makes the next query refresh the key, so the server
        // now holds a different one.
        FacilitateApplication.getInstanceMySql().execSQL("UPDATE tbl SET time = '2000-01-01'");
        queryHx();
        assertNotEquals(first, pik("0000000001"));
    }

    /** The keypad amount: yuan with two decimals at most; zero refused and the keypad still free; the order carries the yuan, the server fen. */
    @Test
    public void takesTheAmountInYuanAndCents() {
        CreditCardCollectionsActivity c = start(CreditCardCollectionsActivity.class);
        // Committing with no amount keyed is refused with a toast asking for the amount.
        click(c, R.id.bt13);
        assertEquals("请输入付款金额", toast());
        // With bt10 to bt9 as the digits 0 to 9 and bt11 as the point, the leading point, the
        // third decimal 9 and the second point are all dropped, which leaves 1.05.
        for (int id : new int[]{R.id.bt11, R.id.bt1, R.id.bt11, R.id.bt10, R.id.bt5, R.id.bt9, R.id.bt11})
            click(c, id);
        assertEquals("1.05", ((android.widget.TextView) c.findViewById(R.id.amount)).getText().toString());
        activate("0000000001");
        HX3000APayActivity hx = collect("1.05", 2, HX3000APayActivity.class);
        Order o = (Order) hx.getIntent().getSerializableExtra("order");
        assertEquals("1.05", o.getAmount());
        assertFalse(o.getOrderId().isEmpty());
        assertTrue(orders(), orders().contains("\"amount\":\"105\""));
        dialogShowing(R.id.bank_card_password); // its own queue's work-key answer must not land in the next test
    }

    /** The card data the readers hand on: clear track 2 with its separator, PIN block, field 55, PAN sequence. */
    @Test
    public void mapsTracksAndPinOfSwipeAndChip() {
        activate("0000000001");
        HX3000APayActivity hx = collect("1", 2, HX3000APayActivity.class);
        enterPin("123456");
        Order swipe = ticketOrder(hx);
        // Track 2 starts with the card number 6222020200112233445 followed by the separator D, and
        // that number matches getCardNumber below.
        assertTrue(swipe.getTrack2(), swipe.getTrack2().startsWith("6222020200112233445D4912"));
        assertEquals("6222020200112233445", swipe.getCardNumber());
        // The PIN block must be 16 uppercase hex digits, eight bytes, so the typed 123456 itself
        // could not pass.
        assertTrue(swipe.getPin().matches("[0-9A-F]{16}"));
        assertEquals("0000000001", swipe.getSn());

        activate("8160000000000001");
        System.setProperty("card.ic55", "9F2608A1B2C3D4E5F607089F270180");
        try {
            // Device 0 with the ic55 property set gives a chip read on BBposPayActivity.
            BBposPayActivity pos = collect("1", 0, BBposPayActivity.class);
            click(pos, R.id.please_credit_card);
            enterPin("123456");
            Order chip = ticketOrder(pos);
            assertTrue(chip.getTrack2(), chip.getTrack2().startsWith("6222020200112233445D4912"));
            // The injected field 55 data must reach the order intact.
            assertTrue(chip.getTrack55(), chip.getTrack55().contains("9F2608A1B2C3D4E5F60708"));
            assertEquals("01", chip.getPanSeqNo());
            assertTrue(chip.getPin().matches("[0-9A-F]{16}"));
        } finally {
            System.clearProperty("card.ic55");
        }
    }

    /**
     * Returns the order of whatever screen the reader starts next, without running that screen.
     */
    private static Order ticketOrder(android.app.Activity reader) {
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(reader).getNextStartedActivity()) != null);
        return (Order) i[0].getSerializableExtra("order");
    }

    /** TradingOk: "1" success, "0" failure, "2" polls ORDER_DETAIL until paid, else failure after three checks. */
    @Test
    public void showsTheResultByItsCode() {
        // Codes 1 and 0 decide the screen at once, so any order id will do.
        assertTrue(success(result("1", "x")));
        assertFalse(success(result("0", "x")));
        activate("0000000001");
        HX3000APayActivity hx = collect("2", 2, HX3000APayActivity.class);
        String orderId = ((Order) hx.getIntent().getSerializableExtra("order")).getOrderId();
        TradingOk pending = result("2", orderId);
        // An unpaid order polled under code 2 ends on the failure layout.
        waitFor(() -> pending.findViewById(R.id.layout_fail).isShown());
        assertFalse(success(pending));
        stub("markPaid?orderId=" + orderId);
        TradingOk paid = result("2", orderId);
        // Advancing the clock three seconds lets the polling run; the wait then ends when the
        // latest dialog has closed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(success(paid));
    }

    private static TradingOk result(String status, String orderId) {
        return start(TradingOk.class, new Intent().putExtra("status", status).putExtra("orderId", orderId).putExtra("money", "2"));
    }
}
