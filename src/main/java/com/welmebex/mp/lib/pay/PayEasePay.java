/*
 * Starts a payment for the merchant app. createOrder builds the signed form, keeps it in
 * Constant.orderInfo, and posts it to the gateway on a worker thread. onOrder then runs on the
 * main thread and either reports at once or opens FKPayUI. Outcomes go back through the static
 * callback Handler via report, which the result screen and the page-close watcher also call. The
 * static reported flag lets at most one outcome through per createOrder, and payUI tracks the open
 * pay page so report can close it.
 */
package com.welmebex.mp.lib.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welmebex.mp.lib.domain.OrderDetail;
import com.welmebex.mp.lib.domain.OrderInfo;
import com.welmebex.mp.lib.parser.OrderDetailParser;
import com.welmebex.mp.lib.ui.BaseUI;
import com.welmebex.mp.lib.ui.FKPayUI;
import com.welmebex.mp.lib.utils.Constant;
import com.welmebex.mp.lib.utils.KeyUtils;
import com.welmebex.mp.lib.utils.Logger;
import com.welmebex.mp.lib.vo.RequestVO;
import com.welmebex.mp.pay.R;

import java.util.HashMap;

/**
 * 支付入口：向网关下单，再打开支付页面；结果以 Constant.PAY_* 发给商户的 Handler（每单一次）。
 */
public class PayEasePay {

	/**
	 * Static so report can reach it from other screens without an instance; each new PayEasePay
	 * replaces it.
	 */
	private static Handler callback;
	/**
	 * Starts true so nothing is sent before the first createOrder; createOrder clears it, and the
	 * first report sets it again.
	 */
	private static boolean reported = true;
	/**
	 * The live FKPayUI, set by the lifecycle watcher when it is created and cleared when it
	 * finishes; null while no pay page is open.
	 */
	private static Activity payUI;

	private Context context;

	public PayEasePay(Context context, Handler callback, String md5Key, String desKey) {
		this.context = context;
		PayEasePay.callback = callback;
		// The keys go into Constant statics, so every later signing call in the process, including
		// KeyUtils.getMD5Str, uses them.
		Constant.md5Key = md5Key;
		Constant.desKey = desKey;
	}

	/**
	 * @param rcvname 收货人，可为空
	 * @param cardNo 卡号，空串时由用户输入
	 * @param canChange 用户可否修改卡号
	 * @param md5OrRsa 签名方式，"1" 为 MD5
	 */
	public void createOrder(String mid, String oid, String amount, String rcvname, String merdata5,
			String merdata8, String itemQuantity, String itemPrice, String cardNo, boolean canChange,
			String md5OrRsa) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("v_mid", mid);
		map.put("v_oid", oid);
		map.put("v_amount", amount);
		// oid must contain '-': v_ymd is the text before the first one, such as the 8-digit date
		// part of an id from KeyUtils.createOrderID. With no dash, indexOf returns -1 and
		// substring throws.
		map.put("v_ymd", oid.substring(0, oid.indexOf("-")));
		map.put("v_moneytype", "0");
		map.put("v_rcvname", rcvname);
		map.put("v_merdata5", merdata5);
		map.put("v_merdata8", merdata8);
		map.put("v_itemquantity", itemQuantity);
		map.put("v_itemprice", itemPrice);
		map.put("v_cardno", cardNo);
		map.put("v_signtype", md5OrRsa);
		// The gateway rebuilds this string to check it, so the order moneytype, ymd, amount, oid,
		// mid, cardNo must stay as it is.
		map.put("v_md5info", KeyUtils.getMD5Str(map.get("v_moneytype") + map.get("v_ymd") + amount
				+ oid + mid + cardNo));
		Constant.orderInfo = new OrderInfo(map, canChange);
		// Clearing detail hides the previous order's answer until this one returns; clearing
		// reported opens this order's single report.
		Constant.detail = null;
		reported = false;

		// Bound to the main looper so onOrder runs on the UI thread, where Toast and startActivity
		// are used.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				RequestVO vo = new RequestVO();
				vo.context = context;
				vo.requestDataMap = map;
				vo.requestUrl = Constant.ip.concat(Constant.urlCreateOrder);
				vo.xmlParser = new OrderDetailParser();
				OrderDetail detail = null;
				try {
					// Any failure, whether network, HTTP status or parsing, leaves detail null,
					// which onOrder treats as a server error.
					detail = (OrderDetail) BaseUI.request(vo);
				} catch (Exception e) {
					Logger.i("PayEasePay", "create order failed: " + e);
				}
				final OrderDetail result = detail;
				main.post(new Runnable() {
					@Override
					public void run() {
						onOrder(result, map);
					}
				});
			}
		}.start();
	}

	/**
	 * Checks the answer in this order: missing, bad signature, non-zero status, already paid
	 * (pstatus 1), otherwise open the pay page. Each of the first three shows a toast and reports
	 * PAY_FAILED.
	 */
	private void onOrder(OrderDetail detail, HashMap<String, String> map) {
		Constant.detail = detail;
		if (detail == null) {
			Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
			report(Constant.PAY_FAILED);
		} else if (!detail.isFlag()) {
			Toast.makeText(context, R.string.data_verify_error, Toast.LENGTH_SHORT).show();
			report(Constant.PAY_FAILED);
		} else if (!"0".equals(detail.getStatus())) {
			Toast.makeText(context, detail.getStatusdesc(), Toast.LENGTH_SHORT).show();
			report(Constant.PAY_FAILED);
		} else if ("1".equals(detail.getPstatus())) {
			report(Constant.PAY_SUCCESS);
		} else {
			// Registered before startActivity so the watcher is in place when FKPayUI is created.
			watchPayUI();
			Intent intent = new Intent(context, FKPayUI.class);
			intent.putExtra("map", map);
			// A non-Activity context, such as an Application, needs FLAG_ACTIVITY_NEW_TASK to
			// start an Activity.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * 支付页面被关闭而没有结果时，视为用户取消
	 */
	private void watchPayUI() {
		final Application app = (Application) context.getApplicationContext();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if (activity instanceof FKPayUI) {
					payUI = activity;
				}
			}

			public void onActivityDestroyed(Activity activity) {
				// isFinishing is false when the page is destroyed only to be recreated, as on
				// rotation, so that is not taken as a cancel; onActivityCreated then catches the
				// new page.
				if (activity == payUI && activity.isFinishing()) {
					payUI = null;
					app.unregisterActivityLifecycleCallbacks(this);
					// If an outcome was already sent, for example PEPayResultUI reported success
					// and report then finished this page, reported is true and this cancel is
					// dropped.
					report(Constant.PAY_CANCLE);
				}
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * 把本单结果发给商户，并关闭支付页面
	 */
	public static void report(int what) {
		// Only the first call after createOrder sends; later calls still close the pay page.
		if (!reported && callback != null) {
			reported = true;
			callback.sendEmptyMessage(what);
		}
		if (payUI != null) {
			payUI.finish();
		}
	}
}
