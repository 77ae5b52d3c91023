/*
 * Shows a QR code for the order with the shop name and amount, and polls the order's status every
 * three seconds while the screen is started. onStart creates a Timer whose QueryTask calls
 * orderDetail. A status other than "0" opens PayLodingAndIsOkActivity with "status" "1" for
 * success or "0" otherwise, and this screen finishes. After 21 ticks polling gives up and opens
 * the result screen with "0". onStop cancels the timer, but the tick count carries over to the
 * next start.
 */
package com.calrotia.facilitate.ui.tbl.tblf1;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ShareUtil;
import com.calrotia.facilitate.util.ZBarUtils;
import com.calrotia.facilitate.view.TitleBarView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@Annotations(contentViewId = R.layout.activity_qrcode, title = "扫我付款")
public class QrCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mImageQrCode;
    private TextView mTvName;
    private TextView mTvMoney;
    private TextView mTvAmount;
    private Button mButton;
    private Order order;
    /**
     * Replaced by a new Timer on each onStart and cancelled in onStop.
     */
    Timer timer;
    private String url;
    /**
     * Never reset, so ticks counted before an onStop count toward the 21-tick limit after the next
     * onStart.
     */
    int time = 0;

    @Override
    protected void initView() {
        order = (Order) getIntent().getExtras().get("order");
        // Kept as the link that onClick shares.
        url = order.getUrl();
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mImageQrCode = (ImageView) findViewById(R.id.qrcode_img);
        // The bitmap is built by ZBarUtils from the order's pay mode code, not from url.
        mImageQrCode.setImageBitmap(ZBarUtils.createImage(this, order.getPayModeCode()));
        mButton = (Button) findViewById(R.id.qrcode_btn_fx);
        mTvName = (TextView) findViewById(R.id.qrcode_tv_name);
        mTvMoney = (TextView) findViewById(R.id.qrcode_tv_money);
        mTvAmount = (TextView) findViewById(R.id.qrcode_tv_amount);
        // An empty merchant name falls back to the real name followed by a fixed suffix.
        mTvName.setText(Setting.getMerchantName().equals("") ? Setting.getRealName() + "的小店" : Setting.getMerchantName());
        // One formatted string fills both amount views.
        String amountStr = FormatMoney.fromatMoneyStrng2(order.getAmount());
        mTvMoney.setText(amountStr);
        mTvAmount.setText(amountStr);
        mButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling restarts each time the screen is started, matched by the cancel in onStop.
        orderStatusQuery();
    }

    private void orderStatusQuery() {
        timer = new Timer();
        timer.schedule(new QueryTask(), 3000, 3000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcode_btn_fx:
                ShareUtil.share(QrCodeActivity.this, Setting.getPromoteTitle(), Setting.getPromoteContent(), url, Setting.getPromotePicture());
                break;
            default:
                break;
        }
    }

    private void orderDetail() {
        time++;
        // Tick 21 opens the result screen as a failure without querying again. Counting from the
        // first onStart, that is 63 s of started time.
        if (time == 21) {
            timer.cancel();
            Intent intent = new Intent(QrCodeActivity.this.mContext, PayLodingAndIsOkActivity.class);
            intent.putExtra("order", order);
            // The result screen reads "status" only when the order's pay terrace is "2", where "0"
            // shows failure.
            intent.putExtra("status", "0");
            startActivity(intent);
            finish();
        } else {
            Map<String, String> param = new HashMap<>();
            param.put("orderNo", order.getOrderId());
            param.put("uid", Setting.getUid());
            NetUtil.request(QrCodeActivity.this, param, Constants.ALIPAY_QUERYSTATUS, new NetUtil.RequestListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        String status = jo.getString("status");
                        startActivityTradingMsg(status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Request failures are ignored, so polling simply continues.
                @Override
                public void onFailed(VolleyError error) {

                }
            });

        }
    }

    /**
     * "0" keeps polling. "1" is passed on as success, and any other value as "0". The timer is
     * cancelled first so no later tick opens a second result screen, and an answer that arrives
     * after the screen has finished opens none.
     */
    private void startActivityTradingMsg(String status) {
        if (!status.equals("0") && !isFinishing()) {
            timer.cancel();
            LogUtil.e("orderAmount", order.getAmount());
            Intent intent = new Intent(QrCodeActivity.this.mContext, PayLodingAndIsOkActivity.class);
            intent.putExtra("order", order);
            if (status.equals("1")) {
                intent.putExtra("status", "1");
            } else {
                intent.putExtra("status", "0");
            }
            startActivity(intent);
            finish();
        }
    }

    class QueryTask extends TimerTask {
        @Override
        public void run() {
            orderDetail();
            LogUtil.e(TAG, "查询中……");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null)
            timer.cancel();
    }


    /**
     * Sends a status to EASEPAY_SECOND, and on success opens the result screen with "0" and
     * finishes. On failure nothing happens.
     */
    private void pushOrderStatus(int status, String orderNo) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", Setting.getUid());
        param.put("orderNo", orderNo);
        param.put("status", status + "");
        NetUtil.request(this, param, Constants.EASEPAY_SECOND, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Intent intent = new Intent(QrCodeActivity.this.mContext, PayLodingAndIsOkActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("status", "0");
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(VolleyError error) {

            }
        });
    }
}
