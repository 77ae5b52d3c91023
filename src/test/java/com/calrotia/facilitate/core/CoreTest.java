/*
 * Shared steps for the core tests: before each test the backend on port 18080 is started and
 * reset. The stub helpers read server data back over HTTP, and the activity helpers drive the
 * splash, the login form and dialogs. fillLogin only clicks, so callers wait for what follows;
 * login builds on it through next.
 */
package com.calrotia.facilitate.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.calrotia.facilitate.AppTest;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Steps of the core tests: the seed state, the app's configuration, a login through LoginActivity. */
public abstract class CoreTest extends AppTest {

    @Before
    public void seed() {
        // Runs before every test, so each one starts from the server's reset state and not from
        // what an earlier test left behind.
        backend.BackendServer.start(18080).reset();
    }

    /** A stand-in control (/stub/...): its data as JSON text. */
    static String stub(String query) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(com.calrotia.facilitate.Constants.BASE + "/stub/" + query).openConnection();
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes next() return the whole body in one piece; only the text
                // of the "data" member is handed back.
                return new JSONObject(s.useDelimiter("\\A").next()).get("data").toString();
            }
        } catch (Exception e) {
            // Any I/O or JSON failure becomes unchecked, so the calling test fails at that point
            // instead of declaring exceptions.
            throw new RuntimeException(e);
        }
    }

    static JSONObject account(String phone) {
        try {
            return new JSONObject(stub("account?mobileNo=" + phone));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The splash fetches the app configuration (panel, phone, images) and moves on. */
    static void configure() {
        WelcomeActivity w = start(WelcomeActivity.class);
        // Returns once the splash has started its next screen, which the tests take as the
        // configuration having loaded.
        waitFor(() -> shadowOf(w).getNextStartedActivity() != null);
    }

    static LoginActivity fillLogin(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_number, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.activity_login_btn_login);
        return login;
    }

    static <T extends Activity> T login(String phone, Class<T> then) {
        // Every login uses the same password, so the phone number alone picks the seeded account.
        return next(fillLogin(phone, "abc123"), then);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** What the latest dialog shows. */
    static String shown() {
        StringBuilder b = new StringBuilder();
        texts(dialog().getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(android.view.View v, StringBuilder b) {
        // Depth-first walk: each TextView, including buttons since they extend TextView, adds its
        // text and " | ", so a title and one button read "Title | OK | ".
        if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append(" | ");
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    static void press(Dialog d, int which) {
        ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        // Idling the main looper lets the work posted by the click run before the test checks its
        // effects.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;
}
