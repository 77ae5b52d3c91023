/*
 * Shows the amount and phone number passed in by PayByPhoneNumberActivity. On OK it forwards only
 * the amount to PayByPhoneNumberConfirmActivity, under the same "jiaoyijine" key. onCreate sets
 * the layout, findView() then binds the views and fills them from the launching intent's extras,
 * and initTitleView() sets the title on the bar that findView() assigned.
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 手机号付款订单确认页面
 */
public class PayByPhoneNumberOrderActivity extends Activity {
	private Button	mButtonOk;
	private TitleBarView		mTitleBarView;
	private ImageView mImageViewBack;
	private  TextView mTextViewMoney;
	private  TextView mTextViewPhoneNumber;
	private Context		mContext;
	/**
	 * Handles the back image and the OK button by id. There is no default branch, so any other id
	 * is ignored, and the OK branch leaves this activity open beneath the next screen.
	 */
	OnClickListener		listener	= new OnClickListener() {

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.title_iv_left_back:
					finish();
					break;
				case R.id.phone_pay_order_btn_ok:
					Intent intent = new Intent();
					intent.setClass(mContext, PayByPhoneNumberConfirmActivity.class);
					// The amount is read again from the launching intent rather than from
					// mTextViewMoney, so the value passed on is the one received.
					intent.putExtra("jiaoyijine", getIntent().getExtras().getCharSequence("jiaoyijine"));
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_type_by_phonenum_order);
		mContext = this;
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
	

	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setTitleText(R.string.pay_by_phone_order);
	}

	private void findView() {
		mButtonOk = (Button) findViewById(R.id.phone_pay_order_btn_ok);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mImageViewBack = (ImageView) mTitleBarView.findViewById(R.id.title_iv_left_back);
		mTextViewMoney=(TextView)findViewById(R.id.pay_type_by_phonenumber_order_money_text);
		mTextViewPhoneNumber=(TextView)findViewById(R.id.pay_type_by_phonenumber_order_phonenum_text);
		// The launching intent must carry extras, as PayByPhoneNumberActivity supplies, because
		// getExtras() is dereferenced directly.
		mTextViewMoney.setText(getIntent().getExtras().getCharSequence("jiaoyijine"));
		mTextViewPhoneNumber.setText(getIntent().getExtras().getCharSequence("phoneNumber"));
		mButtonOk.setOnClickListener(listener);
		mImageViewBack.setOnClickListener(listener);
	}
}
