/*
 * Collects a handwritten signature for an order and then submits the payment. onCreate takes the
 * Order from the intent extras, prepares a loading dialog and attaches a HandWritingView to the
 * signature frame. Reset clears the drawing. Confirm saves the drawing as a PNG, attaches the file
 * to the order and posts it together with the card data using xUtils HttpUtils. The code in the
 * response's meta section picks the next screen: TradingOk with status "1", "0" or "2", the login
 * screen, or an error dialog that leads to status "0". The order and dialog fields are shared by
 * all of these paths.
 */
package com.calrotia.facilitate.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.pay.TradingOk;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.FileUtil;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.HandWritingView;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class HandWriteSignatureActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "HandWriteSignatureActivity";
	private Context mContext;
	private TitleBarView mTitleBarView;

	private FrameLayout mHandWriteSignature;
	private HandWritingView mHandWritingView;

	private Button mButtonReset;
	private Button mButtonConfirm;
	private LinearLayout mhandSingerLayout;
	/**
	 * Holds the PNG last written by bmpToPng; the same File is also handed to the order as its
	 * sign file.
	 */
	private File qianMingfile;

	/**
	 * Assigned only when the "order" extra is present. It supplies the request parameters and the
	 * orderId and amount passed on to TradingOk.
	 */
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handwrite_signature);

		mContext = this;
		if (getIntent().getExtras().get("order") != null) {
			order = (Order) getIntent().getExtras().get("order");
			System.out.println(order.getAmount());
		}
		// Builds the dialog but does not show it; orderPay shows it later.
		showLoadingDialog();
		findView();
		initTitleView();
		initHandingWriteSignature();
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

		mTitleBarView = (TitleBarView) findViewById(R.id.handwrite_signature_title_bar);
		mHandWriteSignature = (FrameLayout) findViewById(R.id.handwrite_signature_layout);
		mButtonReset = (Button) findViewById(R.id.handwrite_signature_btn_reset);
		mButtonConfirm = (Button) findViewById(R.id.handwrite_signature_btn_confirm);
		mhandSingerLayout = (LinearLayout) findViewById(R.id.handwrite_signature_btn);

		mButtonReset.setOnClickListener(this);
		mButtonConfirm.setOnClickListener(this);

	}

	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("手写签字");
	}

	/**
	 * The view draws into mHandWriteSignature and later supplies the bitmap used on confirm.
	 */
	private void initHandingWriteSignature() {
		mHandWritingView = new HandWritingView(this);
		mHandWritingView.setPaintView(mHandWriteSignature);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.handwrite_signature_btn_reset:
			mHandWritingView.clearView();

			break;
		case R.id.handwrite_signature_btn_confirm:
			// Saves the current drawing to disk before anything is sent, so the request carries a
			// file and not the bitmap itself.
			Bitmap bitmap = mHandWritingView.getBitmap();
			try {
				qianMingfile = this.bmpToPng(bitmap);
				order.setFile(qianMingfile);
			} catch (IOException e) {

				e.printStackTrace();
				// No signature file: the order is not sent, and the buttons stay for another try.
				ToastUtil.showShort(mContext, "签名保存失败，请重试");
				return;
			}
			// Replaces the dialog field with a fresh dialog, which orderPay then shows. Hiding the
			// button row stops reset and confirm from being pressed while the request is pending.
			showLoadingDialog();
			mhandSingerLayout.setVisibility(View.GONE);
			orderPay();
			break;
		default:
			break;

		}

	}

	private Dialog dialog;
	/**
	 * Holds the meta "msg" of the last response; ErrorMsgDialog displays it for code 9020.
	 */
	private CharSequence errormsg;

	private void showLoadingDialog() {
		dialog = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.loding_dialog, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Sends the order as a POST with version and auth-token headers and the signature file as a
	 * body part. The callback hands the outcome to openTranding or openTradingQuery.
	 */
	private void orderPay() {
		dialog.show();
		RequestParams params = new RequestParams();
		params.addHeader("MPOS-VER", AppUtil.getAppVersion(mContext));
		params.addHeader("MPOS-AUTH-TOKEN", Setting.getAuthToken());
		params.addBodyParameter("uid", order.getUid());
		params.addBodyParameter("sn", order.getSn());
		params.addBodyParameter("orderId", order.getOrderId());
		params.addBodyParameter("signFile", order.getFile());// 签名文件
		// track1 is always sent empty. track3, serialNo and icData fall back to an empty string
		// when null, while track2 and pin are passed unchanged.
		params.addBodyParameter("track1", "");
		params.addBodyParameter("track2", order.getTrack2());
		params.addBodyParameter("track3", order.getTrack3() != null ? order.getTrack3() : "");
		params.addBodyParameter("pin", order.getPin());
		params.addBodyParameter("serialNo", order.getPanSeqNo() != null ? order.getPanSeqNo() : "");
		params.addBodyParameter("icData", order.getTrack55() != null ? order.getTrack55() : "");
		LogUtil.d(TAG, "orderid:" + order.getOrderId());
		LogUtil.d(TAG, "serialNo:" + order.getPanSeqNo());
		String url = Constants.ORDER_PAY;
		LogUtil.d(TAG, "支付请求地址：  " + url);
		LogUtil.d(TAG, "url:" + url);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.d(TAG, "responseValue:  " + responseInfo.result);

				String responStr = responseInfo.result;

				// Only meta's code and msg steer the flow; data is parsed and passed along, but
				// openTranding never reads it.
				Map<String, Object> meta = GsonUtil.getMeta(responStr);
				Integer code = (Integer) meta.get("code");
				errormsg = meta.get("msg").toString();
				Map<String, Object> data = GsonUtil.getData(responStr);

				openTranding(data, code);

			}

			// A transport failure leaves the payment result unknown, so it goes to the status "2"
			// screen instead of failure.
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(TAG, error.getExceptionCode() + ":" + msg);

				dialog.dismiss();
				openTradingQuery();

			}
		});
	}
	/**
	 * Opens TradingOk with status "2", the outcome used when the result is unknown, and closes
	 * this screen.
	 */
	private void openTradingQuery() {
		Intent intent = new Intent(mContext, TradingOk.class);
		intent.putExtra("orderId", order.getOrderId());
		intent.putExtra("money", order.getAmount());
		intent.putExtra("status", "2");
		startActivity(intent);
		finish();
		
	
	
	}

	/**
	 * Dismisses the loading dialog and maps the server code to a next step. For example, 200 gives
	 * TradingOk status "1", 1000000 gives status "2", and any unlisted code such as 500 gives
	 * status "0".
	 */
	private void openTranding(Map<String, Object> data, Integer code) {
		dialog.dismiss();
		if (code == 200) { // 交易成功

			Intent intent = new Intent(mContext, TradingOk.class);
			intent.putExtra("orderId", order.getOrderId());
			intent.putExtra("money", order.getAmount());
			intent.putExtra("status", "1");
			startActivity(intent);
			finish();

		} else if (code == 9020) {
			// Code 9020 stays on this screen and shows errormsg. Both dialog buttons then call
			// openTranding(null, 0), which reaches the last branch and opens status "0".
			ErrorMsgDialog();
		} else if (code == 1000000) {

			openTradingQuery();

		}

		else if (code == 401) {
			// A 401 means the auth token was refused: the user is sent to LoginActivity and this
			// screen finishes.
			Intent loginIntent = new Intent(mContext, LoginActivity.class);
			ToastUtil.showShort(mContext, "认证已过期，请重新登录");
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(loginIntent);
			finish();

		} else { // 交易失败
			Intent intent = new Intent(mContext, TradingOk.class);
			intent.putExtra("orderId", order.getOrderId());
			intent.putExtra("money", order.getAmount());
			intent.putExtra("status", "0");
			startActivity(intent);
			finish();

		}
	}

	/**
	 * Writes to the fixed name qianzi.png under the directory FileUtil resolves, so each confirm
	 * overwrites the previous signature. Android ignores the quality value 80 for PNG, which is
	 * lossless.
	 */
	public File bmpToPng(Bitmap bitmap) throws IOException {
		String path = FileUtil.getDirectoryAbsolutePath("tebianli/img");
		File f = new File(path + "/qianzi.png");
		// The boolean result is ignored; if the file already exists, the FileOutputStream below
		// truncates it anyway.
		f.createNewFile();

		FileOutputStream fout = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, fout);
		fout.flush();
		fout.close();
		return f;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring repeat count 0 makes a held back key act only once. The event is consumed and
		// the screen leaves through the status "0" result without sending the payment.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			jumpTradingOkActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same outcome as the failure branch of openTranding: TradingOk with status "0", then finish.
	 */
	public void jumpTradingOkActivity() {
		Intent intent = new Intent(mContext, TradingOk.class);
		intent.putExtra("orderId", order.getOrderId());
		intent.putExtra("money", order.getAmount());
		intent.putExtra("status", "0");
		startActivity(intent);
		finish();

	}

	/**
	 * Reuses the pay_dialog layout by showing its error section and hiding the collection-account
	 * section.
	 */
	private void ErrorMsgDialog() {
		final Dialog dialogmsg = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog, null);
		LinearLayout llayout = (LinearLayout) view.findViewById(R.id.error_msg);
		llayout.setVisibility(View.VISIBLE);
		LinearLayout collenction = (LinearLayout) view.findViewById(R.id.collection_account_layout);
		collenction.setVisibility(View.GONE);
		TextView tv_title = (TextView) view.findViewById(R.id.pay_dialog_tv_title);
		tv_title.setText("错误信息");
		TextView textViewAccount = (TextView) view.findViewById(R.id.text_error_msg);
		textViewAccount.setText(errormsg);
		Button buttonConfirm = (Button) view.findViewById(R.id.pay_dialog_btn_confirm);
		Button buttonCancel = (Button) view.findViewById(R.id.pay_dialog_btn_cancel);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing code 0 routes through openTranding's failure branch, which also finishes
				// this activity.
				openTranding(null, 0);// 接收失败的状态码
				dialogmsg.dismiss();
			}

		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openTranding(null, 0);
				dialogmsg.dismiss();
			}

		});
		dialogmsg.setContentView(view);
		dialogmsg.setCanceledOnTouchOutside(false);
		dialogmsg.show();

	}

}
