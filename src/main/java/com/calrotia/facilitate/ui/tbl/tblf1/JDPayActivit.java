/*
 * Collects a bank card number, a phone number and an amount, then creates the order on the server
 * and hands it to JDPayWebActivity. The three fields share input delivered through
 * BasePayActivity's setText: onTouch records the field touched last in state, and setText routes
 * formatted text to that field. commit reads the bank, phone and money values kept by the base
 * class, checks them, fills the Order and posts to Constants.JD_CREATE. The returned OrderNo is
 * stored before the web screen opens, and then this screen finishes.
 */
package com.calrotia.facilitate.ui.tbl.tblf1;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.base.BasePayActivity;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**京东支付
 */
@Annotations(contentViewId = R.layout.activity_base_pay)
public class JDPayActivit extends BasePayActivity implements View.OnTouchListener {

    private EditText phoneEt;
    private EditText bankEt;
    private EditText moneyEt;
    /**
     * Selects the target field for setText: 20 is the bank card, 11 the phone and 8 the amount.
     * The initial -1 matches no case, so input is dropped until initData sets 20.
     */
    private int state = -1;
    private Order order;

    @Override
    protected void initView() {
        findViewById(R.id.bank_num).setVisibility(View.VISIBLE);
        findViewById(R.id.phone_num).setVisibility(View.VISIBLE);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        bankEt = (EditText) findViewById(R.id.bank_et);
        moneyEt = (EditText) findViewById(R.id.amount);
        phoneEt.setOnTouchListener(this);
        bankEt.setOnTouchListener(this);
        moneyEt.setOnTouchListener(this);
    }

    @Override
    protected void initData() {
        order = new Order();
        // Makes the bank card field the default target before any touch.
        state = 20;
    }

    @Override
    protected void initTitleBar(TitleBarView view) {
        view.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        view.setTitleText(R.string.jd_pay);
    }

    @Override
    protected void setText(String text) {
        // Each case formats the text, writes it to its field and moves the cursor to the end of
        // the new text.
        switch (state) {
            case 20:
                String bank = formatBank(text);
                bankEt.setText(bank);
                bankEt.setSelection(bank.length());
                break;
            case 11:
                String phone = formatPhone(text);
                phoneEt.setText(phone);
                phoneEt.setSelection(phone.length());
                break;
            case 8:
                String money = formatMoney(text);
                moneyEt.setText(money);
                moneyEt.setSelection(money.length());
                break;
            default:
                break;
        }
    }

    @Override
    protected void commit() {
        // An empty amount is written back to money as "0", so it fails the zero check below.
        if (money.equals("")) {
            money = "0";
        }
        double amount = Double.parseDouble(money);
        if (amount == 0) {
            ToastUtil.showShort(mContext, "请输入付款金额");
        } else if (bank.length() < 13) {
            ToastUtil.showShort(mContext, "请输入正确银行卡号");
        } else if (phone.length() != 11) {
            ToastUtil.showShort(mContext, "请输入正确手机号");
        } else {
            order.setUid(Setting.getUid());
            order.setAmount(money);
            order.setTypeNo("04");
            order.setCardNumber(bank);
            // The phone number travels on the Order in its authcode field; the request below sends
            // only userId, amount, typeNo and payAccount.
            order.setAuthcode(phone);
            mDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put("userId", Setting.getUid());
            params.put("amount", order.getAmount());
            params.put("typeNo", order.getTypeNo());
            params.put("payAccount", order.getCardNumber());
            NetUtil.request(this, params, Constants.JD_CREATE,
                    new NetUtil.RequestListener() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                // This reply names the id OrderNo, unlike the orderId key read
                                // after ORDER_CREATE.
                                order.setOrderId(obj.getString("OrderNo"));
                                startJdPayActivity();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailed(VolleyError error) {
                            mDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * finish() removes this form, so going back from the web screen does not return here.
     */
    private void startJdPayActivity() {
        Intent intent = new Intent(mContext, JDPayWebActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.bank_et:
                state = 20;
                break;
            case R.id.phone_et:
                state = 11;
                break;
            case R.id.amount:
                state = 8;
                break;
            default:
                break;
        }
        // Returning false leaves the touch unconsumed, so the field still gains focus and handles
        // the event normally.
        return false;
    }
}
