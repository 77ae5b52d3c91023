package com.calrotia.facilitate.ui.pay;

import android.os.Bundle;

import com.calrotia.facilitate.entity.Order;

/**
 * 卡卡转账的刷卡页面: the amount from the previous step becomes the order that the swipe screen
 * reads.
 */
public class PayByCardToCardPosActivity extends PayByCreditCardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Order order = new Order();
		order.setAmount(getIntent().getStringExtra("money"));
		order.setPushCardType("0");
		getIntent().putExtra("order", order);
		super.onCreate(savedInstanceState);
	}
}
