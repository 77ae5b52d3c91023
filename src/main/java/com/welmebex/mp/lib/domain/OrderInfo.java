/*
 * The merchant's order form fields plus whether the user may change the card number;
 * PayEasePay.createOrder stores one in Constant.orderInfo and keeps the same map object.
 */
package com.welmebex.mp.lib.domain;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 商户下单时传入的订单参数
 */
public class OrderInfo implements Serializable {

	private HashMap<String, String> map;
	private boolean canChange;

	public OrderInfo(HashMap<String, String> map, boolean canChange) {
		this.map = map;
		this.canChange = canChange;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public boolean isCanChange() {
		return canChange;
	}
}
