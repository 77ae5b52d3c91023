/*
 * The second step of the card-to-card transfer shows a confirm screen titled 刷卡支付. On OK, it
 * forwards only the money extra from the first step to PayByCardToCardPosActivity. The back arrow
 * finishes this activity, which returns to the first step, since that step did not finish itself.
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 卡卡转账第二步activity
 */
public class PayByCardToCardPayToActivity extends Activity {
	private Context mContext = null;

	private Button mButtonOk = null;
	private TextView mTextViewName = null;
	private TextView mTextViewMoney = null;
	private EditText mEditTextMessage = null;
	private TitleBarView mTitleBarView = null;
	private ImageView mImageViewBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findView, because findViewById only searches the inflated
		// content view.
		setContentView(R.layout.pay_type_cardtocard_two);
		mContext = this;
		findView();
		initTitleView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause so the analytics library can track
		// visits to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * findViewById
	 */
	private void findView() {
		mButtonOk = (Button) findViewById(R.id.cardtocard_two_btn_ok);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mImageViewBack = (ImageView) mTitleBarView
				.findViewById(R.id.title_iv_left_back);
		mTextViewName = (TextView) findViewById(R.id.pay_type_cardtocard_two_name_text);
		mTextViewMoney = (TextView) findViewById(R.id.pay_type_cardtocard_two_money_text);
		mEditTextMessage = (EditText) findViewById(R.id.pay_type_cardtocard_two_message_edit);
		// Both clickable views share one listener, which tells them apart by view id.
		mButtonOk.setOnClickListener(listener);
		mImageViewBack.setOnClickListener(listener);
	}

	/**
	 * 初始化title
	 */
	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,
				View.GONE, View.GONE);
		mTitleBarView.setTitleText("刷卡支付");
	}
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_iv_left_back:
				finish();
				break;
			case R.id.cardtocard_two_btn_ok:
				Intent intent = new Intent(mContext, PayByCardToCardPosActivity.class);
				// The first step stores money as a String, which getCharSequence returns because
				// String is a CharSequence. The launching intent must carry that extra, since
				// getExtras or the missing value would be null and the call would throw. The other
				// extras from the first step are not forwarded.
				intent.putExtra("money", getIntent().getExtras().getCharSequence("money").toString());
				// This screen stays on the back stack, so leaving the POS step returns here.
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
