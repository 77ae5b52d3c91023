/*
 * Quick-pay screen that collects a bank card number and an amount, hands an order to the
 * PayEasePay library, and reports the order and its outcome to the app's server. onTouch sets
 * state, and state decides which of the two fields setText writes into. commit checks the input,
 * builds the order number, posts it with pushOrderNo and starts the library order. The library
 * later reports back through the callBack handler. That handler posts the outcome with
 * pushOrderStatus using the orderNo that commit stored, so commit must run before any result
 * arrives.
 */
package com.calrotia.facilitate.ui.tbl.tblf1;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welmebex.mp.lib.pay.PayEasePay;
import com.welmebex.mp.lib.utils.Constant;
import com.welmebex.mp.lib.utils.KeyUtils;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BasePayActivity;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_base_pay)
public class QuickPayActivity extends BasePayActivity implements View.OnTouchListener {
    /**易生支付密钥*/
    private String md5Key,desKey;
    /**易生支付api*/
    private PayEasePay easePay;
    /**机构id*/
    private String v_mid;
    /**订单号*/
    private String orderNo;
    /**自定义域*/
    private String meardata5, meardata8;
    /**
     * Order parameters passed unchanged to createOrder; initData fixes their values.
     */
    private String itemquaity,itemprice,md5OrRsa;
    private boolean isCanChange=false;

    /**
     * Selects the field setText writes to: 20 is the card field, 8 the amount field, and -1
     * applies only until initData runs.
     */
    private int state = -1;
    private EditText bankEt, moneyEt;

    @Override
    protected void initView() {
        findViewById(R.id.bank_num).setVisibility(View.VISIBLE);
        bankEt = (EditText) findViewById(R.id.bank_et);
        moneyEt = (EditText) findViewById(R.id.amount);
        //获得焦点时不弹出系统软键盘
        try {
            // setShowSoftInputOnFocus is looked up by reflection so the system keyboard stays
            // hidden when a field gets focus; if the lookup or call throws, the trace is printed
            // and both fields keep the default keyboard behaviour.
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus"
                    , boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(bankEt, false);
            setShowSoftInputOnFocus.invoke(moneyEt, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These listeners only switch state; see onTouch.
        bankEt.setOnTouchListener(this);
        moneyEt.setOnTouchListener(this);
    }

    @Override
    protected void initData() {
        // Input goes to the card field until the user touches the amount field.
        state = 20;
        v_mid = "10219";
        meardata5 = "买不了吃亏买不了上当";
        meardata8 = "编码";
        itemquaity = "1";
        itemprice = "";
        isCanChange = false;
        md5OrRsa = "1";
        md5Key = "test";
        desKey = "testtest";
    }

    @Override
    protected void initTitleBar(TitleBarView view) {
        view.findViewById(R.id.support_bank).setVisibility(View.VISIBLE);
        view.setTitleText(R.string.service);
        view.findViewById(R.id.support_bank).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.support_bank) {
            Intent intent = new Intent(this, BankActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void setText(String string) {
        // Any other state value, such as -1, leaves both fields unchanged; the cursor is moved to
        // the end after each replace so further input appends.
        switch (state) {
            case 8:
                String money = formatMoney(string);
                moneyEt.setText(money);
                moneyEt.setSelection(money.length());
                break;
            case 20:
                String bank = formatBank(string);
                bankEt.setText(bank);
                bankEt.setSelection(bank.length());
                break;
        }
    }

    @Override
    protected void commit() {
        // An empty money string counts as 0, so an empty amount fails the first check; money
        // "12.5" gives amount 12.5, passed on as "12.5".
        double amount = Double.parseDouble(money.equals("") ? "0" : money);
        if (amount == 0) {
            ToastUtil.showShort(mContext, "请输入付款金额");
        } else if (bank.length() < 13) {
            ToastUtil.showShort(mContext, "请输入正确银行卡号");
        } else {
            easePay = new PayEasePay(this, callBack, md5Key, desKey);
            // The order number is the library ID for v_mid, a dash, then the device ID from
            // TelephonyManager.
            orderNo = KeyUtils.createOrderID(v_mid) + "-" + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // The server receives the order number before the library order starts.
            pushOrderNo(orderNo, bank, "" + amount);
            easePay.createOrder(v_mid, orderNo, "" + amount, "", meardata5, meardata8, itemquaity, itemprice, bank, isCanChange, md5OrRsa);
        }
    }

    /**向服务器提交易生支付订单号*/
    private void pushOrderNo(String orderNo, String cardNo, String amount) {
        Map<String,String> map = new HashMap<>();
        map.put("userId", Setting.getUid());
        map.put("orderNo", orderNo);
        map.put("payAccount", cardNo);
        // The amount is sent in cents, computed from the money field: "12.5" gives
        // Math.round(1250.0) = 1250, and rounding absorbs double error such as 0.29 * 100 =
        // 28.999999999999996.
        map.put("amount", "" + Math.round(Double.parseDouble(money) * 100));
        map.put("typeNo", "04");
        // Both listeners ignore the response, so a failed report is neither retried nor shown.
        NetUtil.request(this, map, Constants.EASEPAY_FIRST, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {}

            @Override
            public void onFailed(VolleyError error) {}
        });
    }

    /**向服务器提交支付结果状态*/
    private void pushOrderStatus(int status) {
        Map<String,String> map = new HashMap<>();
        map.put("userId", Setting.getUid());
        map.put("orderNo", orderNo);
        map.put("status", "" + status);
        NetUtil.request(this, map, Constants.EASEPAY_SECOND, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {}

            @Override
            public void onFailed(VolleyError error) {}
        });
    }

    /**
     * Receives library results; the status codes sent are 1 for success, 2 for failure and 3 for
     * cancel, while a submitted notice only shows a toast and any unlisted code shows an empty
     * toast.
     */
    private Handler callBack = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgs = "";
            switch(msg.what){
                case Constant.PAY_FAILED:
                    msgs = "支付失败！";
                    pushOrderStatus(2);
                    break;
                case Constant.PAY_SUCCESS:
                    msgs = "支付完成！";
                    pushOrderStatus(1);
                    break;
                case Constant.PAY_CANCLE:
                    msgs = "用户取消支付！";
                    pushOrderStatus(3);
                    break;
                case Constant.PAY_SUBMITED:
                    msgs = "订单已提交！";
                    break;
            }
            Toast.makeText(QuickPayActivity.this, msgs, Toast.LENGTH_SHORT).show();}};

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the EditText still handle the touch itself, so focus and cursor
        // placement work as usual.
        switch (v.getId()) {
            case R.id.bank_et:
                state = 20;
                break;
            case R.id.amount:
                state = 8;
                break;
        }
        return false;
    }
}
