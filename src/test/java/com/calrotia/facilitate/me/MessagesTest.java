/*
 * Exercises the message center and its lists by type against the backend. Messages are planted
 * through the stub endpoint, then the tests walk from center to list to detail, watching the
 * unread badges clear on the list, the center and the main screen. The list helpers read the
 * ListView's adapter directly; it holds a header row at position 0 and a load-more footer at the
 * end, so rows subtracts both and more inspects the last position. The second test plants 25
 * messages to check pages of 20, a reload from page 1 after the list is left, and the system list.
 */
package com.calrotia.facilitate.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.MainActivity;
import com.calrotia.facilitate.ui.me.AllMessageActivity;
import com.calrotia.facilitate.ui.me.MessageActivity;
import com.calrotia.facilitate.ui.me.MessageDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

/** Job 1: message center, list, detail, read and delete; the paging rule of the lists. */
public class MessagesTest extends MeTest {

    private static ListView list(AllMessageActivity a) {
        return (ListView) a.findViewById(R.id.messages);
    }

    /** Rows shown, without the XListView's header and footer rows. */
    private static int rows(AllMessageActivity a) {
        ListView l = list(a);
        // Example: one message gives an adapter count of 3, which becomes 1 once the header and
        // footer are taken off.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The load-more row as the person taps it, or null when it is hidden. */
    private static TextView more(AllMessageActivity a) {
        ListView l = list(a);
        // The footer sits at the last adapter position; its first child is the tap target and is
        // hidden once no page is left.
        ViewGroup footer = (ViewGroup) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
        TextView t = (TextView) footer.getChildAt(0);
        return t.getVisibility() == View.VISIBLE ? t : null;
    }

    @Test
    public void messageCenterShowsReadsAndDeletes() {
        stub("message", "mobileNo", P1, "type", "custom", "title", "分润到账", "info", "您获得分润10.00元");
        MainActivity main = login(P1);
        click(main, R.id.message);
        MessageActivity center = next(main, MessageActivity.class);
        waitFor(() -> screen(center).contains("您获得分润10.00元"));
        waitFor(() -> ((BGABadgeImageView) center.findViewById(R.id.badge2)).isShowBadge());
        waitFor(() -> ((TextView) center.findViewById(R.id.content1)).length() > 0);

        click(center, R.id.custom);
        AllMessageActivity all = next(center, AllMessageActivity.class);
        waitFor(() -> rows(all) == 1);
        assertTrue(screen(all).contains("分润通知"));
        // Position 1 is the first message, since the header takes position 0.
        View row = list(all).getAdapter().getView(1, null, list(all));
        assertTrue(((BGABadgeImageView) row.findViewById(R.id.badge)).isShowBadge());

        list(all).performItemClick(row, 1, 1);
        MessageDetail detail = next(all, MessageDetail.class);
        assertTrue(screen(detail).contains("分润到账"));
        // Opening the detail marks the message read, so its row in the list loses the badge.
        waitFor(() -> !((BGABadgeImageView) list(all).getAdapter().getView(1, null, list(all))
                .findViewById(R.id.badge)).isShowBadge());

        // back on the center, the unread count is gone and Main's badges follow
        MessageActivity again = start(MessageActivity.class);
        BGABadgeImageView mainBadge = (BGABadgeImageView) main.findViewById(R.id.badge2);
        waitFor(() -> !((BGABadgeImageView) again.findViewById(R.id.badge2)).isShowBadge() && !mainBadge.isShowBadge());

        click(detail, R.id.delete);
        waitForToast("删除成功");
        assertTrue(detail.isFinishing());
        AllMessageActivity empty = start(AllMessageActivity.class, new Intent().putExtra("type", "custom"));
        // After the only message is deleted, a new list shows the blank view instead of rows.
        waitFor(() -> empty.findViewById(R.id.blank).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listsLoadPagesOfTwenty() {
        for (int i = 1; i <= 25; i++)
            stub("message", "mobileNo", P1, "type", "custom", "title", "分润" + i, "info", "第" + i + "条");
        login(P1);
        ActivityController<AllMessageActivity> c =
                Robolectric.buildActivity(AllMessageActivity.class, new Intent().putExtra("type", "custom")).setup();
        AllMessageActivity all = c.get();
        waitFor(() -> rows(all) == 20);
        more(all).performClick();
        // With 25 planted messages, page one shows 20 and one tap adds the last 5; the footer then
        // hides because nothing is left.
        waitFor(() -> rows(all) == 25);
        assertEquals(null, more(all));

        // leaving the list and coming back starts again at page 1, and the rest can still be loaded
        c.pause().stop().restart().resume();
        waitFor(() -> rows(all) == 20);
        more(all).performClick();
        waitFor(() -> rows(all) == 25);

        AllMessageActivity system = start(AllMessageActivity.class, new Intent().putExtra("type", "system"));
        waitFor(() -> rows(system) > 0);
        assertFalse(system.findViewById(R.id.blank).getVisibility() == View.VISIBLE);
        // The system list has rows but offers no further page, so no load-more row shows.
        assertEquals(null, more(system));
    }
}
