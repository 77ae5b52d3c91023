package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.util.NetUtil;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡卡转账的刷卡页面: the amount from the previous step becomes the order that the swipe screen
 * reads, created on the server as CreditCardPayActivity creates its order.
 */
public class PayByCardToCardPosActivity extends PayByCreditCardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Order order = new Order();
		order.setAmount(getIntent().getStringExtra("money"));
		order.setPushCardType("0");
		getIntent().putExtra("order", order);
		super.onCreate(savedInstanceState);
		createOrder(this, order);
	}

	/** ORDER_CREATE for the order's amount; its id goes on the order and on the screen. */
	static void createOrder(final Activity activity, final Order order) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("catNo", "02");
		map.put("amount", order.getAmount());
		NetUtil.request(activity, map, Constants.ORDER_CREATE, new NetUtil.RequestListener() {
			@Override
			public void onSuccess(String result) {
				try {
					order.setOrderId(new JSONObject(result).getString("orderId"));
					((TextView) activity.findViewById(R.id.pay_by_credit_card_exchange_text)).setText(order.getOrderId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(VolleyError error) {
			}
		});
	}
}
