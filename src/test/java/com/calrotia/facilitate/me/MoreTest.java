/*
 * Drives the More tab and the device parameter screens after a launch through the welcome screen,
 * which fetches the customer phone shown by the feedback, about, guide and call rows. The feedback
 * test checks that picked photos fill the image slots in order and that blank text is refused
 * before anything reaches the backend. The second test walks the about, guide, share, call,
 * update-check and device screens. It sets system properties so the update check finds a newer
 * version, and sets values in Setting for the device screens to show.
 */
package com.calrotia.facilitate.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.ui.MainActivity;
import com.calrotia.facilitate.ui.WelcomeActivity;
import com.calrotia.facilitate.ui.more.AboutUsActivity;
import com.calrotia.facilitate.ui.more.FeedBackActivity;
import com.calrotia.facilitate.ui.more.GuideActivity;
import com.calrotia.facilitate.ui.more.ICDateActivity;
import com.calrotia.facilitate.ui.more.PiciActivity;
import com.calrotia.facilitate.ui.more.PublicKeyActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.FacilityManagementActivity;
import com.calrotia.facilitate.util.Setting;
import com.pgyersdk.update.UpdateManagerListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 7 (feedback) and job 8 (about, guide, update check, share, customer phone, device parameter screens). */
public class MoreTest extends MeTest {

    /** The app from its launcher (which fetches the customer phone), then the More tab. */
    private static MainActivity moreTab() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // The welcome screen moves on only after its startup work, so waiting for its next
        // activity ensures the phone number is loaded.
        waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null);
        assertTrue(!Resource.getPhone().isEmpty());
        MainActivity main = login(P1);
        click(main, R.id.badge3);
        return main;
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> cls) {
        click(from, row);
        return next(from, cls);
    }

    @Test
    public void feedbackNeedsTextAndShowsPickedPictures() {
        MainActivity main = moreTab();
        FeedBackActivity fb = open(main, R.id.more_text_feedback, FeedBackActivity.class);
        assertTrue(screen(fb).contains("客服电话：400-800-1234"));
        photo(fb, R.id.feed_pic4);
        // Both taps go to the fourth slot, yet the pictures land in the first and second slots and
        // the third stays empty.
        photo(fb, R.id.feed_pic4);
        assertNotNull(((ImageView) fb.findViewById(R.id.feed_pic1)).getDrawable());
        assertNotNull(((ImageView) fb.findViewById(R.id.feed_pic2)).getDrawable());
        assertNull(((ImageView) fb.findViewById(R.id.feed_pic3)).getDrawable());

        type(fb, R.id.activity_feedback_edit, "   ");
        click(fb, R.id.activity_feedback_btn_ok);
        // Spaces alone count as no text; the empty feedback list on the backend confirms that
        // nothing was sent.
        assertEquals("请先输入您的反馈意见", toast());
        assertEquals(0, stub("feedback").getAsJsonArray().size());
        type(fb, R.id.activity_feedback_edit, "扫码到账有点慢");
        click(fb, R.id.activity_feedback_btn_ok);
        waitForToast("已经收到您的反馈哦");
        // A successful send clears the input.
        assertEquals("", ((TextView) fb.findViewById(R.id.activity_feedback_edit)).getText().toString());
        assertEquals("扫码到账有点慢", stub("feedback").getAsJsonArray().get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void moreTabRowsAndDeviceParameterScreens() {
        MainActivity main = moreTab();
        assertTrue(screen(open(main, R.id.more_text_about_us, AboutUsActivity.class)).contains("客服电话：400-800-1234"));
        assertTrue(screen(open(main, R.id.more_text_guide, GuideActivity.class)).contains("400-800-1234"));
        click(main, R.id.more_text_fx);
        assertEquals(Setting.getPromoteUrl(), lastShare().targetUrl);
        click(main, R.id.more_linearlayout_custom_service);
        Intent call = shadowOf(main).getNextStartedActivity();
        // The customer row dials at once with ACTION_CALL to the fetched number, rather than
        // opening a dialer screen.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());

        click(main, R.id.more_text_check_for_update);
        // With no version properties set, the check finds nothing new.
        waitForToast("未检测到新版本");
        // These properties make the check report a newer version and its download URL; they are
        // cleared in finally so later tests see no update.
        System.setProperty("pgyer.version", "99.0");
        System.setProperty("pgyer.url", "http://127.0.0.1/app-99.apk");
        try {
            ShadowDialog.reset();
            click(main, R.id.more_text_check_for_update);
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("发现新版本"));
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Confirming the dialog passes the URL to the recorded downloads.
            waitFor(() -> UpdateManagerListener.DOWNLOADS.contains("http://127.0.0.1/app-99.apk"));
        } finally {
            System.clearProperty("pgyer.version");
            System.clearProperty("pgyer.url");
        }

        // The device screens read these values from Setting, so they are set before the screens
        // are opened.
        Setting.setTerminalNo("T0000123");
        Setting.setMerchantNo("M8800001");
        Setting.setTmkCheckValue("A1B2C3");
        click(main, R.id.badge2);
        FacilityManagementActivity dm = open(main, R.id.facility_management, FacilityManagementActivity.class);
        assertTrue(screen(open(dm, R.id.pici, PiciActivity.class)).contains("商户号：M8800001"));
        assertTrue(screen(open(dm, R.id.ICDate, ICDateActivity.class)).contains("终端号：T0000123"));
        assertTrue(screen(open(dm, R.id.publicKey, PublicKeyActivity.class)).contains("TMK校验值：A1B2C3"));
    }
}
