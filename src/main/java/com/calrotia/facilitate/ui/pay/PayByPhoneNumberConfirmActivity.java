package com.calrotia.facilitate.ui.pay;

import android.os.Bundle;

import com.calrotia.facilitate.entity.Order;

/**
 * 手机号付款的刷卡页面: the amount ("jiaoyijine") becomes the order that the swipe screen
 * reads, created on the server as CreditCardPayActivity creates its order.
 */
public class PayByPhoneNumberConfirmActivity extends PayByCreditCardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Order order = new Order();
		order.setAmount(getIntent().getCharSequenceExtra("jiaoyijine").toString());
		order.setPushCardType("0");
		getIntent().putExtra("order", order);
		super.onCreate(savedInstanceState);
		PayByCardToCardPosActivity.createOrder(this, order);
	}
}
