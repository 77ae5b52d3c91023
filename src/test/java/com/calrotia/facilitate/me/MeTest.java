/*
 * Sets up the shared ground for the Me and More tests. Before each test it resets the local
 * backend on port 18080, empties the record of opened shares and registers an empty media store.
 * Tests log in through the real login screen, then read and change server state through the /stub/
 * endpoints, whose JSON must answer with meta code 200. photo answers the camera or gallery
 * request that a tapped picture slot starts, writing a real PNG so the screen has a bitmap to
 * decode.
 */
package com.calrotia.facilitate.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.calrotia.facilitate.AppTest;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

/** Steps shared by the Me/More tests: the seed state, a login through LoginActivity, stub controls, photos. */
public abstract class MeTest extends AppTest {
    /**
     * Phone numbers of the accounts the backend holds after a reset; loginTo uses the same
     * password for each of them.
     */
    static final String P1 = "13800000001", P2 = "13800000002", P3 = "13800000003", A1 = "13900000001";
    private static int photos;

    @Before
    public void seed() {
        backend.BackendServer.start(18080).reset();
        // Cleared so that lastShare sees only the shares this test opened; on an empty list
        // lastShare throws.
        ShareAction.OPENED.clear();
        // the device's media store, which takes a camera file as it is
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /**
     * Every call returns an empty answer, so the app's media store calls succeed without storing
     * anything.
     */
    public static class Media extends android.content.ContentProvider {
        public boolean onCreate() { return true; }
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) { return new android.os.Bundle(); }
        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** Logs in as LoginActivity does and returns the screen it opens next. */
    static Activity loginTo(String phone, Class<? extends Activity> nextScreen) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_number, phone);
        type(login, R.id.login_password, "abc123");
        click(login, R.id.activity_login_btn_login);
        return next(login, nextScreen);
    }

    static MainActivity login(String phone) {
        return (MainActivity) loginTo(phone, MainActivity.class);
    }

    /** A stand-in control (/stub/...): returns its data. */
    static JsonElement stub(String what, String... kv) {
        try {
            StringBuilder q = new StringBuilder();
            // kv holds key and value pairs, so ("mobileNo", P1) becomes ?mobileNo=P1 and later
            // pairs join with &. Only the values are URL-encoded, and an odd count throws on the
            // missing value.
            for (int i = 0; i < kv.length; i += 2)
                q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            try (InputStream in = new URL(com.calrotia.facilitate.Constants.BASE + "/stub/" + what + q).openStream()) {
                JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
                // A code other than 200 fails with the whole reply as the message; smsSent catches
                // this AssertionError to poll until a code exists.
                assertEquals(o.toString(), 200, o.getAsJsonObject("meta").get("code").getAsInt());
                return o.get("data");
            }
        } catch (java.io.IOException e) {
            // Wrapped so that callers and lambdas need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static JsonObject account(String phone) {
        return stub("account", "mobileNo", phone).getAsJsonObject();
    }

    static String sms(String phone) {
        return stub("sms", "mobileNo", phone).getAsString();
    }

    static ShareAction lastShare() {
        return ShareAction.OPENED.get(ShareAction.OPENED.size() - 1);
    }

    /**
     * Taps a picture slot and answers the camera (EXTRA_OUTPUT) or gallery (data Uri) it opens with a PNG
     * written here.
     */
    static void photo(Activity a, int slot) {
        click(a, slot);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera names its output file and a gallery request does not, so for the gallery a
        // fresh cache file is made (pick1.png, pick2.png and so on) and its Uri is returned as the
        // result data.
        Uri file = out != null ? out : Uri.fromFile(new File(a.getCacheDir(), "pick" + (++photos) + ".png"));
        try {
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            // The fill colour adds the counter, which grows only on gallery picks, so successive
            // gallery pictures differ in their pixels.
            for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, 0x2060A0 + photos);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(img, "png", b);
            File f = new File(file.getPath());
            f.getParentFile().mkdirs();
            java.nio.file.Files.write(f.toPath(), b.toByteArray());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        // A camera result carries no data intent, since the app reads back the file it named
        // itself.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, out != null ? null : new Intent().setData(file));
    }
}
