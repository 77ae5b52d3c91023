/*
 * Receives WeChat pay results and routes them. WXAPI handleIntent dispatches each incoming intent
 * to onResp, both on first launch and through onNewIntent. onResp either broadcasts the raw
 * errCode or opens the result screen with a success flag, depending on the static payType, and
 * then the activity finishes.
 */
package com.calrotia.facilitate.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrotia.facilitate.ui.pay.WXPayResultActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat pay callback. With payType "1" (the cloud mall) the result goes back as broadcast
 * "com.calrotia.br" with "resultcode" (the WeChat errCode); otherwise WXPayResultActivity shows it
 * ("errcode" "1" for success).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Static, so it keeps its last value across launches of this activity; only onResp reads it
	 * here.
	 */
	public static String payType = "";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// An intent that WeChat does not recognise closes the activity straight away.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent returns the latest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if ("1".equals(payType)) {
			// The errCode int goes out unchanged, so receivers must interpret it themselves.
			sendBroadcast(new Intent("com.calrotia.br").putExtra("resultcode", resp.errCode));
		} else {
			Intent intent = new Intent(this, WXPayResultActivity.class);
			// Only ERR_OK maps to "1"; a cancel or any other error code gives "0".
			intent.putExtra("errcode", resp.errCode == BaseResp.ErrCode.ERR_OK ? "1" : "0");
			startActivity(intent);
		}
		// Both branches close the activity after handling one response.
		finish();
	}
}
