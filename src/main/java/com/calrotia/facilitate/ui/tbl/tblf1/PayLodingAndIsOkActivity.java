/*
 * Runs one payment attempt and shows its result, all in this activity. When the order's pay
 * terrace is "2", the outcome arrives in the intent and the result layout is shown at once. When
 * it is "1", the loading layout is filled and createPayment posts the order. It stores the
 * returned order number on the order and starts a Timer that calls orderDetail every three
 * seconds. Polling ends with a final server status, a null-error failure or the 21st tick, and
 * each of these reaches showResult. The Timer, time and mDialog are shared between these steps,
 * and onDestroy cancels any timer still running.
 */
package com.calrotia.facilitate.ui.tbl.tblf1;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.MainActivity;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.view.TitleBarView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a payment in progress and then its result on this one activity. showResult swaps the
 * content view for the result layout, so the loading views are gone after that.
 */
public class PayLodingAndIsOkActivity extends BaseActivity {
    private TextView mTextViewMoney;
    private TextView mTextViewType;
    private TextView mTextViewAlipay;
    private TextView mTextViewWeixinpay;
    /**
     * Created only by orderStatusQuery, so it stays null on the pay terrace "2" path and when
     * createPayment fails.
     */
    Timer timer;
    private Order order;
    private String settlementType;
    /**
     * Placeholder until findView or showResult writes the real amount.
     */
    private String amountMsg = "¥ 0.00";
    private static final String TAG = "PayLodingAndIsOkActivity";

    private LinearLayout mLinearLayoutSuccess;
    private LinearLayout mLinearLayoutFail;
    private Button mButtonOk;
    private String orderNo;

    /**
     * Counts poll ticks. orderDetail gives up on the 21st, so at most 20 status queries are sent.
     */
    int time = 0;

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        // "order" is required. "settlementType" is only sent in createPayment, on the pay terrace
        // "1" path.
        order = (Order) getIntent().getExtras().get("order");
        settlementType = (String) getIntent().getExtras().get("settlementType");
        // A "status" extra of "1" shows success, and any other value, including the "0" the QR
        // screens send, shows failure.
        if (order.getPayTerrace().equals("2")) {
            if (getIntent().getExtras().get("status").equals("1")) {
                showResult(1);
            } else {
                showResult(0);
            }
        } else if (order.getPayTerrace().equals("1")) {
            // The layout must be set before initTitleView and findView look up views in it.
            setContentView(R.layout.activity_pay_loding);
            initTitleView();
            findView();
        }
    }

    private void findView() {
        mTextViewMoney = (TextView) findViewById(R.id.pay_loding_amount);
        mTextViewType = (TextView) findViewById(R.id.pay_loding_type);
        mTextViewAlipay = (TextView) findViewById(R.id.pay_loding_alipay);
        mTextViewWeixinpay = (TextView) findViewById(R.id.pay_loding_weixinpay);
        // Pay net type "1" selects the second set of views, title, create-order URL and query
        // type, and any other value keeps the defaults.
        if (order.getPayNetType().equals("1")) {
            mTextViewAlipay.setVisibility(View.GONE);
            mTextViewWeixinpay.setVisibility(View.VISIBLE);
        }
        // The amount is in hundredths and printed as a raw double: "1250" becomes 12.5 and shows
        // as "¥ 12.5", while "100" shows as "¥ 1.0".
        amountMsg = "¥ " + Double.parseDouble(order.getAmount()) / 100;
        mTextViewMoney.setText(amountMsg);
        mTextViewType.setText(order.getTypeName());
        // Runs after the views are filled, so the amount is on screen while the request is in
        // flight.
        createPayment();
        if (order.getPayNetType().equals("1")) {
            mTitleBarView.setTitleText(getString(R.string.weixin_pay));
        } else {
            mTitleBarView.setTitleText(getString(R.string.ali_pay));
        }
    }

    /**
     * Sends userId, order number and status to EASEPAY_SECOND and ignores both the reply and any
     * error.
     */
    private void pushOrderStatus(int status, String orderNo) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", Setting.getUid());
        param.put("orderNo", orderNo);
        param.put("status", status + "");
        NetUtil.request(PayLodingAndIsOkActivity.this, param, Constants.EASEPAY_SECOND, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailed(VolleyError error) {

            }
        });
    }

    /**
     * Posts the order with the "sweep" pay way. On success the dialog stays up while polling runs.
     * A reply without "orderNo" ends at the failure screen.
     */
    void createPayment() {
        mDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", Setting.getUid());
        params.put("amount", order.getAmount());
        params.put("typeNo", order.getTypeNo());
        params.put("authcode", order.getAuthcode());
        params.put("payWay", "sweep");
        params.put("settlementType", settlementType);
        String url = Constants.ALIPAY_PREPAY;
        if (order.getPayNetType().equals("1")) {
            url = Constants.TENPAY_CREATEORDER;
            params.put("payType", "2");
        }
        NetUtil.request(this, params, url, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // orderDetail sends this number back through order.getOrderId(), so it must be
                    // set before polling starts.
                    orderNo = jo.getString("orderNo");
                    order.setOrderId(orderNo);// 订单id
                    orderStatusQuery();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDialog.dismiss();
                    showResult(0);
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                mDialog.dismiss();
                // A null error shows plain failure. A non-null error shows result 2, which adds
                // the network message to the failure layout.
                if (error == null)
                    showResult(0);
                else
                    showResult(2);
            }
        });
    }

    private void orderStatusQuery() {
        timer = new Timer();
        // The first query runs 3 s after the order is created, then every 3 s, on the Timer's own
        // thread.
        timer.schedule(new QueryTask(), 3000, 3000);
    }

    private void orderDetail() {
        time++;
        // Tick 21 arrives 63 s after polling starts (21 × 3000 ms) and ends it as a failure
        // without another query.
        if (time == 21) {
            Log.e("time", "" + time);
            timer.cancel();
            mDialog.dismiss();
            // showResult changes views, so it is posted to the UI thread rather than run on the
            // Timer thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResult(0);
                }
            });
        } else {
            Map<String, String> param = new HashMap<>();
            // Set from the createPayment reply before the timer started.
            param.put("orderNo", order.getOrderId());
            if (order.getPayNetType().equals("1"))
                param.put("type", "1");
            param.put("uid", Setting.getUid());
            NetUtil.request(PayLodingAndIsOkActivity.this, param, Constants.ALIPAY_QUERYSTATUS, new NetUtil.RequestListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        String status = jo.getString("status");
                        // "1" is success and "2" or "3" is failure. Any other status, or a reply
                        // that fails to parse, leaves the timer running for the next tick.
                        if (status.equals("1")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResult(1);
                                }
                            });
                            timer.cancel();
                            mDialog.dismiss();
                        } else if (status.equals("2") || status.equals("3")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResult(0);
                                }
                            });
                            timer.cancel();
                            mDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(VolleyError error) {
                    // Only a null error ends polling. A non-null error is ignored, and the next
                    // tick queries again.
                    if (error == null) {
                        timer.cancel();
                        mDialog.dismiss();
                        showResult(0);
                    }
                }
            });
        }
    }

    /**
     * 定时器
     */
    class QueryTask extends TimerTask {
        @Override
        public void run() {
            orderDetail();
            LogUtil.e(TAG, "查询中……");
        }
    }

    private void initTitleView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.receiving_info);
    }

    /**
     * Replaces the whole content view and looks up the result views afresh. Status 1 keeps the
     * layout's own success section, and any other value shows the fail section instead. Status 2
     * also writes the network message into the order id text.
     */
    private void showResult(int status) {
        setContentView(R.layout.activity_alipayweixin_payok);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        // Overwritten by the pay-net-type title set at the end of this method.
        mTitleBarView.setTitleText(R.string.pay_by_phone_message);
        mTextViewMoney = (TextView) findViewById(R.id.alipaywei_payok_money);
        amountMsg = "¥ " + Double.parseDouble(order.getAmount()) / 100;
        mTextViewMoney.setText(amountMsg);
        mLinearLayoutSuccess = (LinearLayout) findViewById(R.id.alipaywei_payok_layout_success);
        mLinearLayoutFail = (LinearLayout) findViewById(R.id.alipaywei_payok_layout_fail);
        mButtonOk = (Button) findViewById(R.id.alipaywei_payok_btn_backindex);
        TextView msg = (TextView) findViewById(R.id.alipaywei_payok_orderid);
        if (status != 1) {
            mLinearLayoutFail.setVisibility(View.VISIBLE);
            mLinearLayoutSuccess.setVisibility(View.GONE);
        }
        if (status == 2) {
            msg.setText("网络异常,交易状态请以交易记录为最终结果");
        }
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity
                // in the task, so this result screen is removed too.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        if (order.getPayNetType().equals("1")) {
            mTitleBarView.setTitleText(getString(R.string.weixin_pay));
        } else {
            mTitleBarView.setTitleText(getString(R.string.ali_pay));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so no query or result screen follows once the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
