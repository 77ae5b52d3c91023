/*
 * Shows a read-only receipt for one Order passed in the launching Intent under the "order" extra,
 * and offers a link to capture a handwritten signature for it. onCreate stores the order before
 * findView runs, because findView both binds the views and fills them from that order.
 * initTitleView then configures the shared title bar. The back icon and the signature text share
 * one click listener, which either closes the screen or forwards the same order to
 * HandWriteSignatureActivity. Umeng session tracking is paired in onResume and onPause.
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.HandWriteSignatureActivity;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**订单详情
 */
public class TransactionDetails extends Activity {


    private TitleBarView mTitleBarView;
    private TextView mTextViewName;
    private TextView mTextViewID;
    private TextView mTextViewOrderId;
    private TextView mTextViewCardNum;
    private TextView mTextViewCardI;
    private LinearLayout mLayoutCardI;
    private TextView mTextViewType;
    private TextView mTextViewTime;
    private LinearLayout mLayoutTime;
    private TextView mTextViewMoney;
    private TextView mTextViewOrderStatus;

    private ImageView mImageViewBack;
    private ImageView mImageViewSign;
    private TextView mTextViewSign;
    /**
     * Set only from the Intent in onCreate, and findView reads it without a null check, so the
     * "order" extra must be present when this screen starts.
     */
    private Order order;
    /**
     * Kept so the anonymous click listener can build an Intent from this activity.
     */
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_ticket);

        // The extra is fetched twice, once to test and once to read; when it is absent, order
        // keeps its default null.
        if (getIntent().getExtras().get("order") != null) {
            order = (Order) getIntent().getExtras().get("order");
        }

        // Must follow the order assignment, because findView writes the order's fields into the
        // views.
        findView();
        initTitleView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void findView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mImageViewBack = (ImageView) findViewById(R.id.title_iv_left_back);
        mImageViewBack.setOnClickListener(listener);

        mImageViewSign = (ImageView) findViewById(R.id.tick_sign_img);
        // The signature image, the card-i row and the time row start hidden, and nothing in this
        // class makes them visible again.
        mImageViewSign.setVisibility(View.GONE);


        mTextViewName = (TextView) findViewById(R.id.ticket_business_name);
        mTextViewID = (TextView) findViewById(R.id.ticket_business_id);
        mTextViewOrderId = (TextView) findViewById(R.id.ticket_order_id);
        mTextViewCardNum = (TextView) findViewById(R.id.ticket_card_number);
        mTextViewCardI = (TextView) findViewById(R.id.ticket_card_i);
        mTextViewCardI.setVisibility(View.GONE);
        mLayoutCardI = (LinearLayout) findViewById(R.id.ticket_layout_card_i);
        mLayoutCardI.setVisibility(View.GONE);

        mTextViewType = (TextView) findViewById(R.id.ticket_type);

        mTextViewTime = (TextView) findViewById(R.id.ticket_time);

        mLayoutTime = (LinearLayout) findViewById(R.id.tick_layout_time);
        mLayoutTime.setVisibility(View.GONE);


        mTextViewMoney = (TextView) findViewById(R.id.ticket_money);

        mTextViewOrderStatus = (TextView) findViewById(R.id.ticket_order_status);

        mTextViewSign = (TextView) findViewById(R.id.tick_sign_click);
        // The tap-to-sign text is the visible signature entry point and shares the listener with
        // the back icon.
        mTextViewSign.setVisibility(View.VISIBLE);
        mTextViewSign.setOnClickListener(listener);

        mTextViewName.setText(order.getMerchantName());
        mTextViewID.setText(order.getMerchantNo());
        mTextViewOrderId.setText(order.getOrderId());
        // The card number goes through FormatMoney.fromatCardNum before display, and the amount
        // below goes through fromatMoneyStrng3.
        mTextViewCardNum.setText(FormatMoney.fromatCardNum(order.getCardNumber()));

        LogUtil.e("CardNum:", order.getCardNumber() + "");
        mTextViewType.setText(order.getTypeName());

        // The time text is cleared and its row is hidden above, so no time is shown.
        mTextViewTime.setText("");
        mTextViewMoney.setText(FormatMoney.fromatMoneyStrng3(order.getAmount()));

        LogUtil.e("CardNum:", order.getAmount() + "");
        mTextViewOrderStatus.setText(order.getOrderStatusMsg());
    }

    private void initTitleView() {
        // The five flags set the visibility of the title bar's parts in TitleBarView's own order;
        // only the first and third are visible.
        mTitleBarView.setCommonTitle(View.VISIBLE,
                View.GONE, View.VISIBLE, View.GONE,
                View.GONE);
        mTitleBarView.setTitleText("订单详情");
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id: the back icon closes this screen, and the signature text
            // opens HandWriteSignatureActivity with the same Order under the "order" key, leaving
            // this screen on the back stack.
            switch (v.getId()) {
                case R.id.title_iv_left_back:
                    finish();
                    break;
                case R.id.tick_sign_click:
                    Intent intentPay = new Intent(mContext, HandWriteSignatureActivity.class);
                    intentPay.putExtra("order", order);
                    startActivity(intentPay);
                    break;
                default:
                    break;
            }

        }
    };
}
