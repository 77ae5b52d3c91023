/*
 * Shows the card payment screen for an Order passed in the launching intent, with its id and
 * formatted amount, and drives a card-reader flow whose state lives in TYBaseActivity. onCreate
 * sets the inherited current, order and handler fields before findView() binds the views, so the
 * button that calls the inherited initDevice() and the back handling can rely on them. A
 * pushCardType of "1" hides the order info block and changes the title. The back button's result
 * depends on the inherited pushCard and deviceConnected flags.
 */
package com.calrotia.facilitate.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.service.ty.TYBaseActivity;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 信用卡支付交易进度页面
 */
public class TYActivity extends TYBaseActivity {
	private TextView mTextViewOrderID;
	private TextView mTextViewPrice;
	private Button mButton;
	private ImageView 					mImageViewMsg;
	private TitleBarView mTitleBarView;
	private ImageView mImageViewBack;
	private LinearLayout mLinearLayoutOrderInfo;

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.title_iv_left_back:
					// When pushCard is set, TradingOk opens with status "0", which shows its fail
					// layout, and the disconnect task then runs. This activity is not finished in
					// that branch.
					if(pushCard){
						Intent intent = new Intent(current, TradingOk.class);
						intent.putExtra("orderId", order.getOrderId());
						intent.putExtra("money", order.getAmount());
						intent.putExtra("status","0");
						TYActivity.this.startActivity(intent);
						disconnect.execute();
					}else{
						// With a connected device, back runs only the disconnect task and does not
						// call finish() here; with no device it finishes at once.
						if(deviceConnected){
							disconnect.execute();
						}else{
							finish();
						}
					}
					break;
				case R.id.please_credit_card:
					initDevice();
					break;
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_by_credit_card);
		current = this;
		// The "order" extra must be present and be an Order, because findView() and
		// initTitleView() read it straight away.
		order = (Order) getIntent().getExtras().get("order");
		// Assigned before findView(). It ignores the message content and only swaps the hint
		// image, using mImageViewMsg, which findView() sets before this thread can handle any
		// queued message.
		handler= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				mImageViewMsg.setVisibility(View.VISIBLE);
				mImageViewMsg.setImageResource(R.mipmap.please_pushcard);
			}
		};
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
		mLinearLayoutOrderInfo = (LinearLayout) findViewById(R.id.pay_by_credit_card_order_title);
		// INVISIBLE keeps the block's space in the layout, so the rest of the screen does not
		// shift. The null check guards the equals call, and initTitleView() tests the same
		// condition with "1".equals(...).
		if(order.getPushCardType()!=null && order.getPushCardType().equals("1")){
			mLinearLayoutOrderInfo.setVisibility(View.INVISIBLE);
		}
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mImageViewBack = (ImageView) mTitleBarView.findViewById(R.id.title_iv_left_back);
		mTextViewOrderID = (TextView) findViewById(R.id.pay_by_credit_card_exchange_text);
		mTextViewOrderID.setText(order.getOrderId());
		mTextViewPrice = (TextView) findViewById(R.id.pay_by_credit_card_moeny_text);
		// The amount string is parsed to a double before formatting, so it must be numeric; for
		// example "12.50" becomes 12.5 and is then passed to FormatMoney.
		mTextViewPrice.setText(FormatMoney.fromatMoney(Double.parseDouble(order.getAmount())));
		// showResult is not declared in this class, so it is inherited; here it is bound to the
		// message text view.
		showResult=(TextView)findViewById(R.id.pay_by_credit_card_message_text);
		mButton = (Button) findViewById(R.id.please_credit_card);
	    mImageViewMsg= (ImageView) findViewById(R.id.img_msg); 
		
		mImageViewBack.setOnClickListener(listener);
		mButton.setOnClickListener(listener);
		// Sets the first hint image before any device work; the handler later replaces it with the
		// push-card image.
		mImageViewMsg.setVisibility(View.VISIBLE);
		mImageViewMsg.setImageResource(R.mipmap.please_device);

	}

	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
		if("1".equals(order.getPushCardType())){
			mTitleBarView.setTitleText("余额查询");
		}else{
			mTitleBarView.setTitleText(R.string.pay_by_credit_card);
		}
	}


}
