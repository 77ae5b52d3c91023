/*
 * Walks the launch path once and prints each screen's visible text. WelcomeActivity must start
 * FirstShowActivity, and the intro button is clicked until the intro starts some Activity.
 * LoginActivity, started directly, must then show 登录.
 */
package com.calrotia.facilitate;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calrotia.facilitate.ui.FirstShowActivity;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.WelcomeActivity;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** The start: the app from its launcher, through the manifest and FacilitateApplication, to the login screen. */
public class AppStartTest extends AppTest {

    /**
     * Prints the class name and the visible texts, only as a record in the test output.
     */
    private static void show(Activity a) {
        System.out.println("[" + a.getClass().getSimpleName() + "] " + screen(a));
    }

    @Test
    public void startsFromTheLauncherToLogin() {
        Activity welcome = start(WelcomeActivity.class);
        show(welcome);
        FirstShowActivity intro = next(welcome, FirstShowActivity.class);
        show(intro);
        // The started intent is only awaited, not checked; LoginActivity is started afresh below.
        while (shadowOf(intro).getNextStartedActivity() == null) {
            click(intro, R.id.first_show_btn);
        }
        LoginActivity login = start(LoginActivity.class);
        show(login);
        assertTrue(screen(login).contains("登录"));
    }
}
