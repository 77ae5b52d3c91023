/*
 * Drives the team screen and its member-list screen for a promoter account and an agency account,
 * checking the figures shown, the share link and the list paging. Each test logs in, starts
 * MyTeamActivity, waits for its figures to load, and then clicks through to a MyMerchantActivity
 * obtained with next(). Adapter counts are always compared as member rows plus 2, because the
 * list's adapter carries two items beyond the rows.
 */
package com.calrotia.facilitate.tbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.tbl.tblf1.MyMerchantActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.MyTeamActivity;
import com.calrotia.facilitate.util.Setting;
import com.umeng.socialize.ShareAction;

import org.junit.Test;

/** Job 1: my team, its statistics, the member lists and their paging. */
public class TeamTest extends TblTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the list's "more" footer (what a pull-up does); false when load-more is off. */
    static boolean loadMore(ListView l) {
        rows(l);
        // The footer is the first child of the list's last child view, so it has to be laid out at
        // the bottom; when it is hidden, no further page is requested.
        View footer = ((android.view.ViewGroup) l.getChildAt(l.getChildCount() - 1)).getChildAt(0);
        if (footer.getVisibility() != View.VISIBLE) return false;
        footer.performClick();
        return true;
    }

    @Test
    public void promoterTeamStatisticsListsAndPaging() {
        // Registers 31 numbers under the referral code A10001. With the two members the account
        // already has, this gives 33 in total: 32 at the tong level and 1 at the yin level.
        for (int i = 0; i < 31; i++) register(String.format("137000000%02d", i), "A10001");
        login("13800000001");
        MyTeamActivity team = start(MyTeamActivity.class);
        // The figures arrive asynchronously, so the test waits on the total before it reads the
        // others.
        waitFor(() -> text(team, R.id.all_people).equals("33人"));
        assertEquals("33人", text(team, R.id.my_partner));
        assertEquals("32人", text(team, R.id.tong_tv));
        assertEquals("1人", text(team, R.id.yin_tv));
        assertEquals("0.00元", text(team, R.id.all_income));
        // A promoter sees no agent section; the agency test below checks the opposite.
        assertEquals(View.GONE, team.findViewById(R.id.agent).getVisibility());
        click(team, R.id.extend);
        // ShareAction.OPENED records each share that is opened, and the newest entry must carry
        // the promotion URL.
        waitFor(() -> !ShareAction.OPENED.isEmpty());
        assertEquals(Setting.getPromoteUrl(), ShareAction.OPENED.get(ShareAction.OPENED.size() - 1).targetUrl);

        click(team, R.id.list);
        MyMerchantActivity members = next(team, MyMerchantActivity.class);
        ListView list = (ListView) members.findViewById(R.id.list);
        // The first page holds 15 of the 33 members.
        waitFor(() -> list.getAdapter().getCount() == 15 + 2);
        assertTrue(rows(list).contains("李四 | 13800000002 | 银牌会员"));
        assertTrue("a full page leaves load-more on", loadMore(list));
        waitFor(() -> list.getAdapter().getCount() == 30 + 2);
        assertTrue("each load ends, so the next one runs", loadMore(list));
        // The third page returns only 3 rows, 33 in all. That is less than a page of 15.
        waitFor(() -> list.getAdapter().getCount() == 33 + 2);
        assertFalse("a short page turns load-more off", loadMore(list));

        // Filtering by level reloads from the first page. There is one yin member, and the 32 tong
        // members fill a full page of 15.
        click(members, R.id.yin);
        waitFor(() -> list.getAdapter().getCount() == 1 + 2);
        assertTrue(rows(list).contains("李四"));
        click(members, R.id.tong);
        waitFor(() -> list.getAdapter().getCount() == 15 + 2);
        assertTrue("a full page of another level turns load-more back on", loadMore(list));
    }

    @Test
    public void agencyTeamAndItsLists() {
        // An agency account shows the agent section, with one agency and three promoters under it.
        login("13900000001");
        MyTeamActivity team = start(MyTeamActivity.class);
        waitFor(() -> text(team, R.id.my_agent).equals("1人"));
        assertEquals(View.VISIBLE, team.findViewById(R.id.agent).getVisibility());
        assertEquals("直属推广人：", text(team, R.id.tv_a));
        assertEquals("3人", text(team, R.id.my_partner));

        click(team, R.id.agent_list);
        MyMerchantActivity agencies = next(team, MyMerchantActivity.class);
        ListView list = (ListView) agencies.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1 + 2);
        assertEquals("推广人数量", text(agencies, R.id.amount));
        // The agency list shows its own count header and hides the level filter group.
        assertEquals(View.GONE, agencies.findViewById(R.id.rg).getVisibility());
        assertTrue(rows(list).contains("杭州代理 | 13900000002"));

        click(team, R.id.list);
        MyMerchantActivity promoters = next(team, MyMerchantActivity.class);
        ListView list2 = (ListView) promoters.findViewById(R.id.list);
        waitFor(() -> list2.getAdapter().getCount() == 3 + 2);
        assertTrue(rows(list2).contains("张三 | 13800000001"));
    }
}
