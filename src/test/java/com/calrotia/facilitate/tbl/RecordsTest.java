/*
 * Checks the record screens of the finance section against orders and withdrawals seeded straight
 * on the server: transaction history with paging, filters, detail and cancel; withdrawal records;
 * profit-share records; the summary's date rules; upgrade records; the device menu; and the
 * instructions. Each list screen has a pull header at row 0 and a search header at row 1, so
 * records start at row 2. The helpers lay the list out through rows before reading or tapping
 * children, then set filters on the search header's spinners and dates and press its search
 * button. items turns the adapter count into a record count for the waits.
 */
package com.calrotia.facilitate.tbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.QueryOrder;
import com.calrotia.facilitate.ui.more.AllDeviceActivity;
import com.calrotia.facilitate.ui.more.DeviceActivateActivity;
import com.calrotia.facilitate.ui.more.ICDateActivity;
import com.calrotia.facilitate.ui.more.PiciActivity;
import com.calrotia.facilitate.ui.more.PublicKeyActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.FacilityManagementActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.FinanceSummaryActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.InstructionsActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.PresentRecordActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.PresentRecordDetailActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.ShareBenefitActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.ShareBenefitDetailActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.TransactionHistory;
import com.calrotia.facilitate.ui.tbl.tblf2.TransactionHistoryDetailActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.UpgradeRecord;
import com.calrotia.facilitate.util.AmountUtil;
import com.calrotia.facilitate.util.MD5Util;

import org.junit.Test;

/** Jobs 9-13: transaction, withdrawal, profit-share and upgrade records, the summary, device menu, instructions. */
public class RecordsTest extends TblTest {
    private static final String PHONE = "13800000001";

    /** The search header row of a search list (row 1, after the list's own pull header). */
    private static View header(ListView l) {
        // Lays the list out through rows so its children exist before getChildAt reads them.
        rows(l);
        return l.getChildAt(1);
    }

    private static void pick(View header, int spinner, int pos) {
        Spinner sp = (Spinner) header.findViewById(spinner);
        sp.setSelection(pos);
        // The listener is also called directly with the same position, so the screen sees the
        // choice at once.
        sp.getOnItemSelectedListener().onItemSelected(sp, null, pos, pos);
    }

    private static void search(View header, String begin, String end) {
        // A null date leaves that field as it is, so a search can keep the current range.
        if (begin != null) ((TextView) header.findViewById(R.id.begin)).setText(begin);
        if (end != null) ((TextView) header.findViewById(R.id.end)).setText(end);
        header.findViewById(R.id.search).performClick();
    }

    /** Taps a list row as a person does; returns what it started, or null. */
    private static Intent tap(Activity a, ListView l, int pos) {
        rows(l);
        // Lays the list out again so the row view exists, then idles the main looper so any start
        // posted by the click is recorded.
        l.performItemClick(l.getChildAt(pos), pos, pos);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static int items(ListView l) {
        // The adapter counts three rows that are not records, so a list with 15 records reports
        // 18.
        return l.getAdapter().getCount() - 3;
    }

    @Test
    public void transactionHistoryPagingFiltersDetailAndCancel() {
        login(PHONE);
        String t = token(PHONE);
        // One paid 7-fen order comes first, then fifteen unpaid 10-yuan ones, so the paid order is
        // the oldest.
        qrOrder(t, "7", true);
        for (int i = 0; i < 15; i++) qrOrder(t, "1000", false);
        TransactionHistory history = start(TransactionHistory.class);
        ListView list = (ListView) history.findViewById(R.id.list_view);
        // The first page holds 15 records shown as unpaid 10.00. Loading more brings the
        // sixteenth, the paid 0.07, and a further load finds nothing more.
        waitFor(() -> items(list) == 15);
        assertTrue(rows(list).contains("+10.00元 | 待支付"));
        assertTrue(TeamTest.loadMore(list));
        waitFor(() -> items(list) == 16);
        assertTrue(rows(list).contains("+0.07元 | 支付成功"));
        assertFalse(TeamTest.loadMore(list));
        String balance = data(post("/user/info")).getAsJsonObject().get("balance").getAsString();
        // The balance read straight from the server must appear in the list, formatted and
        // followed by 元.
        assertTrue(rows(list), rows(list).contains(AmountUtil.formatAmount(balance) + "元"));

        assertNull("the search header row opens nothing", tap(history, list, 1));
        // A begin date from getDate(-1) is refused with the query-time toast.
        search(header(list), AmountUtil.getDate(-1), null);
        assertEquals("查询时间有误", toast());

        // Row 2 is the first record, here an unpaid 10-yuan order.
        Intent open = tap(history, list, 2);
        TransactionHistoryDetailActivity detail = start(TransactionHistoryDetailActivity.class, open);
        assertTrue(screen(detail).contains("待支付"));
        assertTrue(screen(detail).contains("支付宝"));
        assertTrue(screen(detail).contains("一般消费"));
        click(detail, R.id.cancel);
        waitForToast("修改成功");
        assertTrue(detail.isFinishing());
        // The detail's result is passed back to the history by hand, and the history then shows
        // the row as cancelled.
        shadowOf(history).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(rows(list).contains("+10.00元 | 取消"));

        // an order that reaches the account while its detail is open: the relabelled button withdraws it
        Intent arrived = tap(history, list, 3);
        TransactionHistoryDetailActivity d3 = start(TransactionHistoryDetailActivity.class, arrived);
        // Status 4 on the server moves the order to arrived while its detail is open. The refresh
        // sets a result, after which the cancel button answers with the arrived toast.
        post("/stub/markPaid", "orderNo", ((QueryOrder) arrived.getSerializableExtra("qorder")).getOrderNo(), "status", "4");
        click(d3, R.id.search);
        waitFor(() -> shadowOf(d3).getResultIntent() != null);
        click(d3, R.id.cancel);
        waitFor(() -> toast().contains("已到账"));

        View h = header(list);
        pick(h, R.id.sp1, 1);
        pick(h, R.id.sp2, 2);
        // Type 1 and state 2 with a begin date from getDate(29) leave only the paid 0.07 order.
        search(h, AmountUtil.getDate(29), null);
        waitFor(() -> items(list) == 1);
        assertTrue(rows(list).contains("+0.07元 | 支付成功"));
        Intent paid = tap(history, list, 2);
        TransactionHistoryDetailActivity d2 = start(TransactionHistoryDetailActivity.class, paid);
        // Refreshing the paid order's detail must return status "1" in its result.
        click(d2, R.id.search);
        waitFor(() -> shadowOf(d2).getResultIntent() != null);
        assertEquals("1", shadowOf(d2).getResultIntent().getStringExtra("status"));
    }

    @Test
    public void withdrawalRecordsFilterByStateIncluding71() {
        login(PHONE);
        // Both withdrawals use the account's first bank card, amount 5000 and the transaction
        // password hashed twice with MD5.
        String card = data(post("/bankcard/list")).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++)
            ids[i] = data(post("/deposit/create", "bankCardId", card, "amount", "5000", "deposType", "1", "type", "1",
                    "transPassword", MD5Util.md5s(MD5Util.md5s("123456")))).getAsJsonObject().get("id").getAsString();
        // Only the first withdrawal moves to state 71; the list must still show both, one with the
        // state-71 label and one pending, with the card masked to its last four digits.
        post("/stub/deposit", "id", ids[0], "status", "71");
        PresentRecordActivity records = start(PresentRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.list_view);
        waitFor(() -> items(list) == 2);
        String shown = rows(list);
        assertTrue(shown, shown.contains("模付成功") && shown.contains("申请中") && shown.contains("**** 3445"));

        View h = header(list);
        // Row 7 of the state filter selects state 71 and leaves one record, whose detail shows
        // that label, the balance-withdrawal type and its id.
        pick(h, R.id.sp1, 7);
        search(h, null, null);
        waitFor(() -> items(list) == 1);
        assertTrue(rows(list).contains("模付成功"));
        PresentRecordDetailActivity detail = start(PresentRecordDetailActivity.class, tap(records, list, 2));
        String d = screen(detail);
        assertTrue(d, d.contains("模付成功") && d.contains("余额提现") && d.contains(ids[0]));
    }

    @Test
    public void profitShareRecordsByType() {
        login(PHONE);
        // A paid 100000-fen order from another account must give the logged-in account one
        // consumption profit-share record.
        qrOrder(token("13800000002"), "100000", true);
        ShareBenefitActivity benefits = start(ShareBenefitActivity.class);
        ListView list = (ListView) benefits.findViewById(R.id.list_view);
        waitFor(() -> items(list) == 1);
        assertTrue(rows(list).contains("消费分润"));
        View h = header(list);
        // Type 1 matches nothing and type 2 brings the record back, so each search applies the
        // chosen type.
        pick(h, R.id.sp1, 1);
        search(h, null, null);
        waitFor(() -> items(list) == 0);
        pick(header(list), R.id.sp1, 2);
        search(header(list), null, null);
        waitFor(() -> items(list) == 1);
        ShareBenefitDetailActivity detail = start(ShareBenefitDetailActivity.class, tap(benefits, list, 2));
        assertTrue(screen(detail).contains("李四"));
        assertTrue(screen(detail).contains("13800000002"));
    }

    @Test
    public void financeSummaryDateRulesDailyAndMonthly() {
        login(PHONE);
        qrOrder(token(PHONE), "1000", true);
        FinanceSummaryActivity summary = start(FinanceSummaryActivity.class);
        ListView list = (ListView) summary.findViewById(R.id.list_view);
        waitFor(() -> items(list) == 1);
        String today = AmountUtil.getDate(0);
        assertTrue(rows(list).contains(today + " | 10.00元 | 1笔"));

        // The date rules, in order: a daily range across months, then begin after end, then, in
        // monthly mode, a range across years, each with its own toast.
        search(header(list), "2024-01-15", "2024-02-03");
        assertEquals("日汇总不能跨月", toast());
        search(header(list), "2024-03-01", "2024-02-01");
        assertEquals("查询时间有误", toast());
        ((RadioGroup) header(list).findViewById(R.id.select_time)).check(R.id.rb2);
        search(header(list), "2023-12-01", "2024-01-01");
        assertEquals("月汇总不能跨年", toast());
        // From January 1 of this year to today, the monthly view must show one row for the current
        // month, 10.00 yuan in one order.
        search(header(list), today.substring(0, 4) + "-01-01", today);
        waitFor(() -> rows(list).contains(today.substring(0, 7) + " | 10.00元 | 1笔"));
    }

    @Test
    public void upgradeRecordsDeviceMenuAndInstructions() {
        // Ten new accounts registered with the same invite code must produce the upgrade history's
        // promotion entries at the two levels checked below.
        for (int i = 0; i < 10; i++) register(String.format("137100000%02d", i), "A10001");
        login(PHONE);
        UpgradeRecord up = start(UpgradeRecord.class);
        waitFor(() -> screen(up).contains("推广"));
        assertTrue(screen(up).contains("铜牌会员"));
        assertTrue(screen(up).contains("银牌会员"));

        FacilityManagementActivity menu = start(FacilityManagementActivity.class);
        // The two arrays are parallel: each button id must start the class at the same index.
        int[] ids = {R.id.more_all_device, R.id.device_activate, R.id.pici, R.id.ICDate, R.id.publicKey};
        Class<?>[] to = {AllDeviceActivity.class, DeviceActivateActivity.class, PiciActivity.class, ICDateActivity.class,
                PublicKeyActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(menu, ids[i]);
            assertEquals(to[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(screen(start(InstructionsActivity.class)).contains("分润说明"));
    }

    @Test
    public void noUpgradeRecordShowsBlank() {
        login("13800000002");
        UpgradeRecord up = start(UpgradeRecord.class);
        // An account with no upgrade record must show the blank view with its empty message.
        waitFor(() -> up.findViewById(R.id.blank).getVisibility() == View.VISIBLE);
        assertTrue(screen(up).contains("没有升级记录"));
    }
}
