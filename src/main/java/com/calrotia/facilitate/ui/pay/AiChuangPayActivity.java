/*
 * Runs a card payment through an audio-jack card reader. onCreate reads the order from the intent,
 * shows its id and amount, and creates the reader wrapper with a handler on the current looper. It
 * also starts listening for headset plug broadcasts. The reader reports each step as a Handler
 * message with a numeric code. A serial number triggers a POST for a work key, which goes back to
 * the reader; card number, track lengths, track data, chip data, PAN and random number are
 * gathered into fields and the order. Once track data is complete the user enters a PIN, and the
 * PIN-block message hands the filled order to TransactionDetails.
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.service.aichuang.AiChuangPos;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.CustomProgressBar;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AiChuangPayActivity extends Activity {
	private static final String TAG = "AiChuangPayActivity";
	private TitleBarView mTitleBarView;
	private ImageView mImageViewBack, mImageViewMsg;
	private TextView mTextViewOrderID, mTextViewMsg, mTextViewPrice;
	private CustomProgressBar mCustomProgressBar;
	private Context mContext;
	private Order order;

	/**
	 * Created in findView with mHandler, so every result it reports arrives in
	 * MessageHandler.handleMessage; unregisterServiceReceiver dereferences it, so findView must
	 * run first.
	 */
	private AiChuangPos acPos;
	private Handler mHandler;
	private ServiceReceiver serviceReceiver;
	
	
	private RequestQueue requestQueue;
	private Map<String, String> mapHeaders;
	/**
	 * Shared request body: getWorkey clears it before refilling, so a later request reuses the
	 * same map object.
	 */
	private Map<String, String> map;
	private String url;
	private String workey;

	private String sn;
	private String track1;
	private String track2;
	private String track3;
	private String pinblock;
	private String track55;
	private String cardNum;
	private String password;
	private EditText dlEditTextPass;
	private String enteredPin;
	private String cardType;
	private String cardPan;
	
	private String randNumber="";
	
	boolean thrun=false;
	boolean intest=false;
	boolean inKsntest=false;
	boolean instopthread=false;
	boolean isRunning=false;
	int testtime=1;
	private String trackData;
	/**
	 * Set by messages 10074, 10070 and 10071 and used to cut trackData into three tracks; a length
	 * whose message never came stays 0.
	 */
	private int track1Length;
	private int track2Length;
	private int track3Length;
	private  int test=1;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_by_credit_card_audio);
		mContext = this;
		// getExtras() must be non-null, and findView dereferences order right away, so the "order"
		// extra is required in practice.
		if (this.getIntent().getExtras().get("order") != null) {
			this.order = (Order) this.getIntent().getExtras().get("order");
		}

		// findView builds mHandler and acPos, which the later steps and the back-key teardown rely
		// on.
		findView();
		initTitleView();
		initNetPara();
		registerServiceReceiver();
		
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
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bara);

		mImageViewBack = (ImageView) mTitleBarView
				.findViewById(R.id.title_iv_left_back);

		mTextViewOrderID = (TextView) findViewById(R.id.pay_by_credit_card_exchange_texta);
		mTextViewOrderID.setText(order.getOrderId());
		mTextViewPrice = (TextView) findViewById(R.id.pay_by_credit_card_moeny_texta);
		// The amount string is parsed as a double before formatting; a non-numeric amount throws
		// NumberFormatException here.
		mTextViewPrice.setText(FormatMoney.fromatMoney(Double.valueOf(Double
				.parseDouble(order.getAmount()))));

		mCustomProgressBar = (CustomProgressBar) this
				.findViewById(R.id.progress_being_connected);
		mImageViewMsg = (ImageView) this.findViewById(R.id.img_msg);

		mImageViewBack.setOnClickListener(this.listener);
		
		// Created in onCreate, so messages are handled on the UI thread, where showing the PIN
		// dialog and toasts is allowed.
		mHandler = new MessageHandler(Looper.myLooper());
		acPos = new AiChuangPos(this.mHandler, this.mContext);
	}
	
	
	
	private void initNetPara() {

		requestQueue = Volley.newRequestQueue(mContext);

		mapHeaders = new HashMap<String, String>();
		// Both headers go on every request built with mapHeaders, including the work-key POST.
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());

		map = new HashMap<String, String>();
	}
	
	
	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,
				View.GONE, View.GONE);
		mTitleBarView.setTitleText(R.string.pay_by_credit_card);
	}
	
	/**
	 * Triggered by message 10012; asks the reader for its serial number test, whose result comes
	 * back as 10002.
	 */
	public void openDevice() {
		if (acPos != null) {
			acPos.getKsnTest();
		}
	}
	
	/**
	 * Posts uid and the reader serial number; on meta code 200 the returned "wk" value is stored
	 * and passed to the reader, otherwise a toast reports failure. Network errors only log and
	 * toast.
	 */
	private void getWorkey() {
		url = Constants.UPDATE_WK;
		map.clear();
		map.put("uid", Setting.getUid());
		map.put("sn", sn);

		NormalPostRequest request = new NormalPostRequest(Request.Method.POST, url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						LogUtil.d(TAG, response.toString());
						LogUtil.e(TAG, response.toString());

						Map<String, Object> meta = GsonUtil.getMeta(response
								.toString());

						Integer code = (Integer) meta.get("code");
						if (code == 200) {

							LogUtil.d(TAG, "工作秘钥msg：" + meta.get("msg"));

							Map<String, Object> data = GsonUtil.getData(response
									.toString());

							workey = (String) data.get("wk");
							acPos.setWorkKey(workey);
						} else {
							ToastUtil.showShort(mContext, "获取工作密钥失败");
						}
						
						// Counts work-key responses for the log; it grows by one on every
						// response, success or not.
						LogUtil.e(TAG, "test^^^^^^^+a:"+test++);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, "error: " + error.getMessage());
						ToastUtil.showShort(mContext, "服务器异常");
					}
				}, map, mapHeaders);
		requestQueue.add(request);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Because unregisterServiceReceiver nulls the receiver, pressing back and then destroying
		// unregisters the receiver once, while acPos.delPos runs on each call.
		unregisterServiceReceiver();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			// Tears down the reader and receiver before super handles the back key and finishes
			// the activity.
			unregisterServiceReceiver();
			break;

		}
		return super.onKeyDown(keycode, event);
	}

	public void registerServiceReceiver() {
		// The null check keeps a second call from registering another receiver.
		if (serviceReceiver == null) {
			serviceReceiver = new ServiceReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(serviceReceiver, intentFilter);
		}
	}

	public void unregisterServiceReceiver() {
		acPos.delPos();

		if (serviceReceiver != null) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}
	}

	// 卡号输入密码的dialog
	public void inputPassword() {
		// Shown after track data is complete; the confirm button either asks the reader for a PIN
		// block or skips straight to message 10049.
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.pay_dialog, null);

		TextView textTitle = (TextView) view
				.findViewById(R.id.pay_dialog_tv_title);
		textTitle.setText("请输入密码");

		LinearLayout llayout = (LinearLayout) view
				.findViewById(R.id.pay_dialog_card_number);
		llayout.setVisibility(View.VISIBLE);
		TextView textViewCardNumber = (TextView) llayout
				.findViewById(R.id.bank_card_number);
		textViewCardNumber.setText(cardNum);

		dlEditTextPass = (EditText) llayout
				.findViewById(R.id.bank_card_password);

		Button buttonConfirm = (Button) view
				.findViewById(R.id.pay_dialog_btn_confirm);
		Button buttonCancel = (Button) view
				.findViewById(R.id.pay_dialog_btn_cancel);

		buttonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enteredPin = dlEditTextPass.getText().toString().trim();
				// The serial number is copied into the order in both branches, so the details
				// screen always receives it.
				order.setSn(sn);
				if (!enteredPin.equals("") && enteredPin != null) {
					System.out.println("-----------正常刷卡------------");
					LogUtil.d(TAG, "正常刷卡");
					// Asynchronous: the reader returns the encrypted block later as message 10049,
					// using the PAN and random number saved from 10076 and 10075.
					acPos.pinBlock(enteredPin, cardPan, sn, randNumber);
				} else {
					System.out.println("-----------无密码刷卡------------");
					LogUtil.d(TAG, "无密码刷卡");
					LogUtil.d(TAG, "ppinnnnnnnnnnnnnnnnn::  " + enteredPin);

					System.out.println("ppinnnnnnnnnnnnnnnnn::  " + enteredPin);
					// With no PIN entered, sends 10049 with an empty string, so the order gets an
					// empty pin and the jump still happens.
					mHandler.sendMessage(mHandler.obtainMessage(10049, ""));
				}
				dialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.setContentView(view);
		// Only the two buttons close the dialog; cancel just dismisses it and sends no message, so
		// the payment stops at this step.
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	// 页面跳转
	public void jumpActivity() {
		// The whole order, including tracks, chip data and PIN block, travels as an intent extra,
		// so Order must be Serializable or Parcelable.
		Intent intent = new Intent(mContext, TransactionDetails.class);
		intent.putExtra("order", order);
		startActivity(intent);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.title_iv_left_back:
				finish();
				break;
			default:
				break;
			}
		}
	};


	private class ServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// ACTION_HEADSET_PLUG carries "state" as 1 when plugged and 0 when unplugged.
				int state = intent.getExtras().getInt("state");
				intent.getExtras().getInt("microphone");
				// headset unplugged
				if (state == 0) {
					thrun = false;
					intest = false;
					testtime=0;
				}
			}
		}
	}

	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Codes not listed below fall through to default and are ignored apart from this log
			// line.
			LogUtil.e(TAG, "UI:" + msg.what);
			switch (msg.what) {
			// device serial number
			case 10002:
				LogUtil.e(TAG, "sn*********************111");
				// Serial number arrives first; it immediately starts the work-key request.
				sn=msg.obj.toString();
				getWorkey();
				break;

			// card number
			case 10004:

				cardNum = msg.obj.toString();
				order.setCardNumber(cardNum);

				break;

			case 10012:
				openDevice();
				break;

			// amount requested, in cents
			case 10025:
				acPos.getEncCard(""
						+ Math.round(Double.parseDouble(order.getAmount()) * 100));
				break;

			case 10033:
				// Holds the three tracks concatenated; split later in 10073 using the stored
				// lengths.
				trackData = (String) msg.obj;
				break;

			// PIN block ready
			case 10049:
				pinblock = msg.obj.toString();
				// Arrives either from the reader after pinBlock or from the confirm button with
				// ""; each time it opens the details screen.
				order.setPin(pinblock);
				jumpActivity();
				break;

			case 10050:
				track55 = msg.obj.toString();
				order.setTrack55(track55);
				break;

			case 10051:
				order.setPanSeqNo(msg.obj.toString());
				break;

			case 10069:

				cardType = msg.obj.toString();

				break;

			case 10070:
				track2Length = Integer.parseInt(msg.obj.toString());
				LogUtil.e(TAG, "" + track2Length);
				break;

			case 10071:
				track3Length = Integer.parseInt(msg.obj.toString());
				break;

			// track data complete
			case 10073:

				// Splits by lengths, e.g. lengths 0, 37 and 104 give track1 = "", track2 = chars
				// 0–36, track3 = chars 37–140; the three lengths must not add up to more than
				// trackData's length.
				if (trackData != null
						&& !trackData.equals("")) {
					track1 = trackData.substring(
							0, track1Length);
					track2 = trackData.substring(track1Length,
							track1Length + track2Length);
					
					track3 = trackData.substring(track1Length
							+ track2Length, track1Length
							+ track2Length + track3Length);
					order.setTrack1(track1);
					order.setTrack2(track2);
					order.setTrack3(track3);
				}
				// cardType must have arrived via 10069 before this message. When it is "2" and no
				// chip data came, a toast asks the user to insert the card and the reader is
				// restarted with getEncCard2 for the same amount in cents.
				if (cardType.equals("2")) {
					if (track55 != null && !track55.equals("")) {						
						inputPassword();
					}else{
						ToastUtil.showShort(mContext, "该卡为芯片卡，请插卡");
						acPos.getEncCard2(String
								.valueOf(Math.round(Double.parseDouble(order
										.getAmount()) * 100)));
					}
				} else {

					inputPassword();
				}

				break;

			case 10074:
				track1Length = Integer.parseInt(msg.obj.toString());
				LogUtil.e(TAG, "" + track1Length);
				break;

			// random number used for the PIN block
			case 10075:
				// Passed to acPos.pinBlock; stays "" if this message never arrives.
				randNumber = msg.obj.toString();

				break;

			case 10076:
				// The PAN used for the PIN block, kept separate from cardNum, which is only
				// displayed and stored in the order.
				cardPan = msg.obj.toString();

				break;

			default:
				break;
			}
		}
	}
	}
