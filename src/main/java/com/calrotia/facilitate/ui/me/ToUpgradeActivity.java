/*
 * Lets the user pay to reach the next level. initData reads the current level and a price in cents
 * from the intent. Tapping rl2 opens the SelectPay popup, which checks the stored balance and then
 * opens the password dialog. Confirming that dialog stores the password and calls createOrder,
 * which on success with type balance saves the raised level and closes the screen. The level,
 * amount and password fields are shared by these steps, so initData must have run before any of
 * them.
 */
package com.calrotia.facilitate.ui.me;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.MD5Util;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ShareUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Annotations(title = "我要升级", contentViewId = R.layout.activity_toupgrade)
public class ToUpgradeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout shareLayout;
    private RelativeLayout payLayout;

    /**
     * Holds the response's data object as text after a successful createOrder call.
     */
    String jsonStr;
    SelectPay chooseWindow;
    /**
     * Height in pixels of the popup's blank view, written once after its first layout; it stays 0
     * until then, so no touch can dismiss the popup before the view is measured.
     */
    int blankHeight;

    /**
     * The password is set by the dialog's confirm button just before createOrder reads it; amount
     * is the price in cents exactly as the caller passed it.
     */
    String  password, amount;//支付密码,升级金额

    /**
     * The user's current level, 1 to 3 as passed in; used as an index into the zero-based levels
     * array it picks the name of the next level up.
     */
    private int level;
    private String[] levels = {
            Resource.getLvl1(),
            Resource.getLvl2(),
            Resource.getLvl3()
    };
    @Override
    protected void initData() {
        // The extra is a string: "1" gives level 1, so levels[1], the second level's name, is
        // shown as the target.
        level = Integer.parseInt(getIntent().getStringExtra("level"));
        amount = getIntent().getStringExtra("balance");
        TextView tv = (TextView) findViewById(R.id.upgrade);
        // Amount is in cents, so "5000" is shown as 50.0元.
        tv.setText("升级到" + levels[level]+"("+Double.parseDouble(amount) / 100+"元)");
    }

    @Override
    protected void initView() {
        // Built once here, so the popup and its measured blank height are reused each time rl2 is
        // tapped.
        this.chooseWindow = new SelectPay(this.mContext);

        this.shareLayout = ((RelativeLayout) findViewById(R.id.rl1));
        this.payLayout = ((RelativeLayout) findViewById(R.id.rl2));
        shareLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);


    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl1:
                //分享推广
                ShareUtil.share(this, Setting.getPromoteTitle(), Setting.getPromoteContent(), Setting.getPromoteUrl(), Setting.getPromotePicture());
                break;
            case R.id.rl2:
                //选择支付方式
                chooseWindow.showAtLocation((View) findViewById(R.id.toupgrade_layout), Gravity.FILL, 0, 0);
                break;
        }

    }

    /**
     * Shows a dialog with the price and a password field; only the confirm button continues,
     * passing type through unchanged to createOrder.
     */
    public void inputPassword(final String type) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_balancecash_password, null);
        // The balance-cash dialog layout is reused: ll1 is hidden and tv1 relabelled so it reads
        // as a payment.
        view.findViewById(R.id.ll1).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv1)).setText("支付金额");
        final TextView money = (TextView) view.findViewById(R.id.tv_dialog_balancecash_money);
        money.setText("¥" + (Double.parseDouble(amount) / 100) + "元");
        final EditText editText = (EditText) view.findViewById(R.id.et_dialog_balancecash_password);
        Button cancelButton = (Button) view.findViewById(R.id.pay_dialog_balancecash_cancel);
        Button confirmButton = (Button) view.findViewById(R.id.pay_dialog_balancecash_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field before the dialog closes, because createOrder reads the
                // password from there.
                password = editText.getText().toString().trim();
                dialog.dismiss();
                createOrder(type);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // With outside touches ignored, only the two buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Posts uid, the amount in cents, the payment type and the hashed password to USER_UPGRADE.
     */
    private void createOrder(final String type) {
        Map<String, String> map = new HashMap<>();

        map.put("uid", Setting.getUid());
        map.put("amount", amount);
        map.put("type", type);
        // The password goes through MD5Util.md5s twice, the inner result hashed again, so the
        // typed text itself is not sent.
        map.put("password", MD5Util.md5s(MD5Util.md5s(password)));
        NetUtil.request(this, map, Constants.USER_UPGRADE, new NetUtil.RequestListener() {
            @Override
            public void onFailed(VolleyError e) {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    jsonStr = json.getJSONObject("data").toString();
                } catch (JSONException ex) {
                    // A parse error is only logged; the level update below still runs.
                    ex.printStackTrace();
                }
                // Only the balance type is completed here: toast with the new level name, stored
                // level raised by one (level 1 is saved as "2"), then the screen closes.
                if (type.equals("balance")) {
                    Toast.makeText(mContext, "恭喜您已经升级到" + levels[level], Toast.LENGTH_SHORT).show();
                    Setting.setLvl(""+(level+1));
                    finish();
                }
            }
        });
    }

    /**
     * Popup with three payment rows and a cancel row, shown over the whole screen.
     */
    class SelectPay extends PopupWindow implements View.OnClickListener {
        LinearLayout cancelLayout;
        LinearLayout balancePayLayout;
        LinearLayout secondPayLayout;
        LinearLayout firstPayLayout;

        public SelectPay(Context context) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popupwindow_select_pay, null);

            this.firstPayLayout = ((LinearLayout) view.findViewById(R.id.psp_ll1));
            this.secondPayLayout = ((LinearLayout) view.findViewById(R.id.psp_ll2));
            this.balancePayLayout = ((LinearLayout) view.findViewById(R.id.psp_ll3));
            this.cancelLayout = ((LinearLayout) view.findViewById(R.id.psp_ll4));
            this.firstPayLayout.setOnClickListener(this);
            this.secondPayLayout.setOnClickListener(this);
            this.balancePayLayout.setOnClickListener(this);
            this.cancelLayout.setOnClickListener(this);
            final View blank = view.findViewById(R.id.blank);
            setContentView(view);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setFocusable(true);
            // The blank view's height is unknown until layout, so it is read in the first
            // global-layout callback; the listener removes itself, so the value is set only once.
            ViewTreeObserver vto = blank.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    blank.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    blankHeight = blank.getHeight();
                }
            });
            // Touches above blankHeight close the popup and are consumed; any lower touch is not
            // consumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    float y = event.getY();
                    boolean touch = false;
                    if (y < blankHeight) {
                        dismiss();
                        touch = true;
                    }
                    return touch;
                }
            });
        }
        public void onClick(View v) {
            if (v.getId() == R.id.psp_ll4)
                dismiss();
            else {
                // The balance must be strictly greater than the amount: with both at 5000 the
                // insufficient-balance toast appears. When the balance is enough, only the psp_ll3
                // row leads on, to the password dialog with type balance.
                if (Double.parseDouble(Setting.getMoney()) > Double.parseDouble(amount)) {
                    if (v.getId() == R.id.psp_ll3) {
                        dismiss();
                        inputPassword("balance");
                    }
                } else {
                    dismiss();
                    Toast.makeText(mContext, "账户余额不足", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}
