package com.calrotia.facilitate.pay;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.facilitate.AppTest;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.FacilitateApplication;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.MainActivity;
import com.calrotia.facilitate.util.Setting;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Steps shared by the pay area's tests: seed state, a promoter logged in, server calls only tests make. */
public abstract class PayBase extends AppTest {
    static final String PHONE = "13800000001";

    @Before
    public void seedAndLogin() {
        backend.BackendServer.start(18080).reset();
        // The work-key cache lives in the application's database, which outlives a test in this JVM.
        FacilitateApplication.getInstanceMySql().execSQL("DELETE FROM tbl");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_number, PHONE);
        type(login, R.id.login_password, "abc123");
        click(login, R.id.activity_login_btn_login);
        // Started Activities are kept for the whole application: take them all up to the main screen.
        waitFor(() -> {
            Intent i = shadowOf(login).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        while (shadowOf(login).getNextStartedActivity() != null) ;
    }

    /** A POST to the app's server as the logged-in promoter (form fields as name, value pairs). */
    static String post(String url, String... kv) {
        try {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("MPOS-AUTH-TOKEN", Setting.getAuthToken());
            try (OutputStream o = c.getOutputStream()) {
                o.write(b.toString().getBytes("UTF-8"));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String stub(String what) {
        return post(Constants.BASE + "/stub/" + what);
    }

    /** Activates a reader for the promoter as the activation screens do (ACTIVE). */
    static void activate(String sn) {
        post(Constants.ACTIVE, "uid", Setting.getUid(), "sn", sn);
    }

    static Dialog dialogShowing(int viewId) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null
                    && d.findViewById(viewId).isShown();
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Types a PIN into the pay dialog and confirms it. */
    static void enterPin(String pin) {
        Dialog d = dialogShowing(R.id.bank_card_password);
        ((TextView) d.findViewById(R.id.bank_card_password)).setText(pin);
        d.findViewById(R.id.pay_dialog_btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickInDialog(int id) {
        dialogShowing(id).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the list in the dialog shown, as a tap on it. */
    static void pickRow(int position) {
        final ListView[] list = new ListView[1];
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            list[0] = d == null || !d.isShowing() ? null : firstList(d.getWindow().getDecorView());
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > position;
        });
        View row = list[0].getAdapter().getView(position, null, list[0]);
        list[0].performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** The phone's Bluetooth search finds a reader. */
    static void bluetoothFinds(Activity a, String mac) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's terminals of the promoter. */
    static String terminals() {
        return stub("account?mobileNo=" + PHONE);
    }

    static String dialogText(Dialog d, int id) {
        TextView t = d.findViewById(id);
        assertNotNull(t);
        return t.getText().toString();
    }
}
