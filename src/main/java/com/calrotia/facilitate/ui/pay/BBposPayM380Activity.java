/*
 * Shows the order for a card payment, or for a balance query, using a Bluetooth reader flow
 * inherited from BaseActivity. onCreate sets the inherited windowType and currentActivity and
 * loads the order from the intent. findView and initTitleView then fill the inherited message,
 * image and progress views. When pushCardType is "1", the order panel is hidden and the title says
 * balance query. Tapping the button calls the inherited searchDevice.
 */
package com.calrotia.facilitate.ui.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.service.bbposblue.BaseActivity;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.view.CustomProgressBar;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

public class BBposPayM380Activity extends BaseActivity {
	private TitleBarView mTitleBarView;
	private ImageView mImageViewBack;
	private Button mButton;
	private TextView mTextViewOrderID, mTextViewPrice;
	private LinearLayout mLinearLayoutOrderInfo;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_by_credit_card);

		// Inherited fields are set before findView, so the base class sees this window type and
		// activity.
		windowType = 1;
		mContext = this;
		currentActivity = this;

		// Stored in the inherited order field; findView dereferences it at once, so the "order"
		// extra is required.
		if (this.getIntent().getExtras().get("order") != null) {
			this.order = (Order) this.getIntent().getExtras().get("order");
		}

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
		mLinearLayoutOrderInfo = (LinearLayout) this
				.findViewById(R.id.pay_by_credit_card_order_title);
		// The null check comes first, so orders without a pushCardType keep the panel visible.
		if (order.getPushCardType() != null
				&& order.getPushCardType().equals("1")) {
			// INVISIBLE hides the panel but keeps its layout space, so the views below it stay in
			// place.
			mLinearLayoutOrderInfo.setVisibility(View.INVISIBLE);
		}

		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		mImageViewBack = (ImageView) mTitleBarView
				.findViewById(R.id.title_iv_left_back);

		mTextViewOrderID = (TextView) findViewById(R.id.pay_by_credit_card_exchange_text);
		mTextViewOrderID.setText(order.getOrderId());
		mTextViewPrice = (TextView) findViewById(R.id.pay_by_credit_card_moeny_text);
		mTextViewPrice.setText(FormatMoney.fromatMoney(Double.valueOf(Double
				.parseDouble(order.getAmount()))));
		// mTextViewInfo, mImageViewMsg and mCustomProgressBar are inherited fields filled here for
		// the base class to update.
		mTextViewInfo = (TextView) findViewById(R.id.pay_by_credit_card_message_text);

		mButton = (Button) this.findViewById(R.id.please_credit_card);

		mImageViewMsg = (ImageView) this.findViewById(R.id.img_msg);
		mCustomProgressBar = (CustomProgressBar) this
				.findViewById(R.id.progress_being_connected);

		mImageViewBack.setOnClickListener(listener);
		mButton.setOnClickListener(listener);
	}

	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,
				View.GONE, View.GONE);
		// Calling equals on the literal handles a null pushCardType, which falls through to the
		// payment title.
		if ("1".equals(order.getPushCardType())) {
			mTitleBarView.setTitleText("余额查询");
		} else {
			mTitleBarView.setTitleText(R.string.pay_by_credit_card);
		}

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.title_iv_left_back:
				finish();
				break;
			case R.id.please_credit_card:

				// Starts the inherited device search each time the button is tapped.
				searchDevice();
				break;
			default:

				break;
			}
		}
	};


}
