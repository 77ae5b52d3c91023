/*
 * Runs a card payment for an Order through a card-reader device and then hands the filled-in order
 * to TransactionDetails. onCreate reads the order from the launching intent, converts its amount
 * to cents, builds the views, creates MessageHandler on the current looper and opens a Bluetooth
 * reader. The reader reports progress by posting Messages to that handler. Each message code
 * either copies a value into the order (serial number, card number, PIN block, track data,
 * sequence number), asks the server for a work key, starts the card read for the amount, or closes
 * the reader and opens the details screen. The handler has to exist before any reader is built,
 * because each reader receives it in its constructor.
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.service.jhlpos.BlueCommangerCallback;
import com.calrotia.facilitate.service.pos.PayCard;
import com.calrotia.facilitate.service.pos.impl.JhlAudioPosCard;
import com.calrotia.facilitate.service.pos.impl.JhlBluetoothPosCard;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.adapter.PayTypeAdapter;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the current reader in pc and the order being filled, which the reader's messages update
 * one field at a time.
 */
public class JhlBPayActivity extends Activity {
	private Context mContext;
	private static final String DEBUG_TAG = "PayByCreditCardActivity";
	private TitleBarView mTitleBarView;
	private ImageView mImageViewBack;
	private TextView mTextViewOrderID;
	private TextView mTextViewPrice;
	private TextView mTextViewDeviceMsg;
	private Button mButtonCreditCard;
	private PayTypeAdapter mPayTypeAdapter;

	private EditText dlEditTextPass;

	private RequestQueue requestQueue;
	private Map<String, String> mapHeaders;
	private Map<String, String> map;
	private String mMoney;
	private int amountInCents;
	private String enteredPin;

	private Order order;
	private String track1;
	private String track2;
	private String track3;

	private String track55;

	private String panseqno;

	private String strPan = "";

	private String sn;

	private String pinblock;

	private String url = "";
	
	private BlueCommangerCallback blueCommangerCallback;
	
	private PayCard pc;
	private Handler mMainMessageHandler;
	private List<String> mListPayType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is shown, for as long as the payment takes.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.pay_by_credit_card);
		mContext = this;
		// findView reads order right after this block, so the launching intent is expected to
		// carry an "order" extra.
		if (getIntent().getExtras().get("order") != null) {
			order = (Order) getIntent().getExtras().get("order");
			
			// The amount string is turned into whole cents: "12.34" gives 1234.
			amountInCents = (int) Math.round(Double.parseDouble(order.getAmount()) * 100);
			// Holds the same cents value as a string: Math.round gives a long, so "12.34" becomes
			// "1234" with no decimal point. Case 10025 passes this string to pc.posCard.
			mMoney = Math.round(Double.parseDouble(order.getAmount()) * 100)+"";
			LogUtil.d(DEBUG_TAG, "nMonery--------------------->   " + amountInCents);
		}
		findView();
		initTitleView();
		initNetPara();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * The headers carry the app version and auth token and go with every request from getWorkey.
	 * The body map is reused, and getWorkey clears it before each request.
	 */
	private void initNetPara() {
		requestQueue = Volley.newRequestQueue(mContext);
		mapHeaders = new HashMap<String, String>();
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
		map = new HashMap<String, String>();
	}
	/**
	 * Builds an audio reader from the application context, the message handler and the activity
	 * context, replaces pc with it and opens it.
	 */
	private void payJhla(){
		pc = new JhlAudioPosCard(getApplicationContext(),mMainMessageHandler,mContext);
		pc.openDevice(null);
	}
	/**
	 * Each call builds a new Bluetooth reader and replaces pc. It runs from findView on start,
	 * from the card button and from initDevice.
	 */
	private void payJhlb(){
		
		pc = new JhlBluetoothPosCard(mContext,mMainMessageHandler);
		
		pc.openDevice(null);
	}
	private void findView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mImageViewBack = (ImageView) mTitleBarView
				.findViewById(R.id.title_iv_left_back);
		mTextViewOrderID = (TextView) findViewById(R.id.pay_by_credit_card_exchange_text);
		mTextViewOrderID.setText(order.getOrderId());
		mTextViewPrice = (TextView) findViewById(R.id.pay_by_credit_card_moeny_text);
		mTextViewPrice.setText(FormatMoney.fromatMoney(Double.parseDouble(order.getAmount())));
		mImageViewBack.setOnClickListener(listener);
		mTextViewDeviceMsg = (TextView) findViewById(R.id.pay_by_credit_card_message_text);
		mButtonCreditCard = (Button) findViewById(R.id.please_credit_card);
		mButtonCreditCard.setOnClickListener(listener);
		// This must come before payJhlb on the next line, because the reader is handed
		// mMainMessageHandler when it is constructed. During onCreate the current looper is the
		// main looper, so handleMessage runs on the UI thread and can update views.
		mMainMessageHandler = new MessageHandler(Looper.myLooper());
		payJhlb();
	}

	/**
	 * Back closes the Bluetooth reader and finishes the activity. The card button opens a fresh
	 * reader, so a failed read can be retried.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_iv_left_back:
				((JhlBluetoothPosCard)pc).closeDevice();
				JhlBPayActivity.this.finish();
				break;
			case R.id.please_credit_card:
				payJhlb();
				break;
			default:
				break;
			}
		}

	};

	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,
				View.GONE, View.GONE);
		mTitleBarView.setTitleText(R.string.pay_by_credit_card);
	}

	
	/**
	 * Shows the card number and asks for the card PIN.
	 */
	private void showPasswordDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog,
				null);

		LinearLayout llayout = (LinearLayout) view
				.findViewById(R.id.pay_dialog_card_number);
		llayout.setVisibility(View.VISIBLE);
		TextView textViewCardNumber = (TextView) llayout
				.findViewById(R.id.bank_card_number);
		textViewCardNumber.setText(strPan);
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
				order.setSn(sn);
				if (enteredPin.equals("") || enteredPin == null) {
					System.out.println("-----------\u65e0\u5bc6\u7801\u5237\u5361------------");
					LogUtil.d(DEBUG_TAG, "\u65e0\u5bc6\u7801\u5237\u5361");
					LogUtil.d(DEBUG_TAG, "ppinnnnnnnnnnnnnnnnn::  ****");
					System.out.println("ppinnnnnnnnnnnnnnnnn::  ****");
					
					pc.Pin(enteredPin);
				} else {
					System.out.println("-----------\u6b63\u5e38\u5237\u5361------------");
					LogUtil.d(DEBUG_TAG, "\u6b63\u5e38\u5237\u5361");
					LogUtil.d(DEBUG_TAG, "ppinnnnnnnnnnnnnnnnn::  ****");
					System.out.println("ppinnnnnnnnnnnnnnnnn::  ****");
					pc.Pin(enteredPin);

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
		// Only the confirm and cancel buttons close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Lists four reader types. Tapping an item closes the dialog and passes its list position to
	 * initDevice.
	 */
	private void ShowPayDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pay_type_dialog_layout, null);
		ListView paytypelist = (ListView) view
				.findViewById(R.id.pay_type_dialog_listview);
		Button btnBack = (Button) view.findViewById(R.id.pay_type_btn_back);
		mListPayType = new ArrayList<String>();
		mListPayType.add(getString(R.string.jhla));
		mListPayType.add(getString(R.string.jhlb));
		mListPayType.add(getString(R.string.xdla));
		mListPayType.add(getString(R.string.xdlb));
		paytypelist.setVisibility(View.VISIBLE);
		mPayTypeAdapter = new PayTypeAdapter(mContext, mListPayType);
		paytypelist.setAdapter(mPayTypeAdapter);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		paytypelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				dialog.dismiss();
				initDevice(position);
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}
	/**
	 * Position 0 opens the audio reader and position 1 the Bluetooth reader. Positions 2 and 3
	 * fall to the default branch, which opens nothing.
	 */
	private void initDevice(int position){
		switch (position) {
		case 0:
			payJhla();
			break;
		case 1:
			payJhlb();
			break;

		default:
			break;
		}
	}
	/**
	 * POSTs the user id and the current sn to Constants.UPDATE_WK with the shared headers. The
	 * serial number arrives in a message with code 10002; if none has arrived yet, sn is still
	 * null when it is sent.
	 */
	private void getWorkey() {
		url = Constants.UPDATE_WK;
		map.clear();
		map.put("uid", Setting.getUid());
		map.put("sn", sn);
		System.out.println(map);
		NormalPostRequest request = new NormalPostRequest(Request.Method.POST, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println(response.toString());
						LogUtil.d(DEBUG_TAG, response.toString());
						Map<String, Object> meta = GsonUtil.getMeta(response
								.toString());
						Integer code = (Integer) meta.get("code");
						// meta's "code" is cast to Integer and unboxed here. With 200, the "wk"
						// string from the response data is written into the reader. With 401, the
						// user is sent to LoginActivity and this activity finishes. Any other code
						// only shows a toast.
						if (code == 200) {
							LogUtil.d(DEBUG_TAG, "\u5de5\u4f5c\u79d8\u94a5msg\uff1a" + meta.get("msg"));
							Map<String, Object> data = GsonUtil
									.getData(response.toString());
							String wk = (String) data.get("wk");
							pc.writeWorkKey(wk);
						} else if (code == 401) {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							ToastUtil.showShort(mContext, "\u8ba4\u8bc1\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
							intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							startActivity(intent);
							finish();
						} else {
							ToastUtil.showShort(mContext, "\u83b7\u53d6\u5de5\u4f5c\u5bc6\u94a5\u5931\u8d25");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(DEBUG_TAG, "error: " + error.getMessage());
						ToastUtil.showShort(mContext, "\u670d\u52a1\u5668\u5f02\u5e38");
					}
				}, map, mapHeaders);
		requestQueue.add(request);
	}
	@Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data){
            // Passes every result, unchanged, to the current reader. pc is assigned during
            // onCreate through findView.
            pc.onActivityResult(requestCode, resultCode, data);
    }
	
	class MessageHandler extends Handler {
		private long mLogCount = 0;

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Each message first shows its obj text in the device message view. Every message
			// therefore needs a non-null obj, or toString throws before the switch runs.
			mTextViewDeviceMsg.setText(msg.obj.toString());
			System.out.println("msgggggggggggggggg:   " + msg.what);
			switch (msg.what) {
			// device serial number
			case 10002:
				sn = msg.obj.toString();
				order.setSn(sn);
				LogUtil.d(DEBUG_TAG, "order:sn:" + sn);
				break;
			// device asks for a new work key
			case 10003:
				getWorkey();
				break;
			// card number
			case 10004:
				strPan = msg.obj.toString();
				order.setCardNumber(strPan);
				LogUtil.d(DEBUG_TAG, "\u5361\u53f7order:strPan:****");
				break;
			// Stores the text in pinblock and as the order's PIN. The log prints a mask instead of
			// the value.
			case 10049:
				pinblock = msg.obj.toString();
				order.setPin(pinblock);
				LogUtil.d(DEBUG_TAG, "order:pin:****");
				break;
			// Codes 10032, 10033 and 10034 store track 1, 2 and 3 into both the field and the
			// order, and log only a mask.
			case 10032:
				track1 = msg.obj.toString();
				order.setTrack1(track1);
				LogUtil.d(DEBUG_TAG, "order:track1:****");
				break;
			case 10033:
				track2 = msg.obj.toString();
				order.setTrack2(track2);
				LogUtil.d(DEBUG_TAG, "order:track2:****");
				break;
			case 10034:
				track3 = msg.obj.toString();
				order.setTrack3(track3);
				LogUtil.d(DEBUG_TAG, "order:track3:****");
				break;
			// Stores the text as track55 on the order, again logged masked.
			case 10050:
				track55 = msg.obj.toString();
				order.setTrack55(track55);
				LogUtil.d(DEBUG_TAG, "order:track55:****");
				break;
			// Stores the text as the order's PAN sequence number.
			case 10051:
				panseqno = msg.obj.toString();
				order.setPanSeqNo(panseqno);
				LogUtil.d(DEBUG_TAG, "order:panseqno:****");
				break;
			// device ready: start reading the card for the order amount
			case 10025:
				System.out.println("\u5237\u5361\u91d1\u989d              \uff1a" + mMoney);
				// Passes the cents string, so a 12.34 order reaches the reader as "1234".
				pc.posCard(mMoney);
				break;
			// card read finished: show the transaction details
			case 10052:
				((JhlBluetoothPosCard)pc).closeDevice();
				Intent intent = new Intent(mContext, TransactionDetails.class);
				LogUtil.d(DEBUG_TAG, order.getOrderId() + "order------------");
				// The whole order, filled in by the earlier messages, travels as an intent extra.
				// This activity is not finished here, so it stays on the back stack.
				intent.putExtra("order", order);
				startActivity(intent);
				break;
			// prompt message from the device
			case 11000:
				// The device's text is shown as a toast, in addition to the message view set
				// above.
				ToastUtil.showShort(mContext, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	}

}
