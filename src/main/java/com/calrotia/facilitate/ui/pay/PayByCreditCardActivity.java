/*
 * Runs a card payment for one Order passed in the intent. It shows the order id and amount, opens
 * the audio card reader straight away, and lets the user switch readers from a list dialog. Reader
 * events arrive as Messages on MessageHandler, which runs on the looper of the thread that called
 * onCreate. Each message copies a value onto the shared order, updates the status text or starts
 * the next reader step. When the swipe ends, the filled order goes to TransactionDetails. A Volley
 * request sends the reader's serial number and writes the returned work key back to the reader.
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
 * @ClassName: PayByCreditCardActivity
 * @Description: 刷卡页面
 */
public class PayByCreditCardActivity extends Activity {

	private static final String DEBUG_TAG = "PayByCreditCardActivity";

	/** 返回按钮 **/
	private ImageView mImageViewBack;
	/** 标题栏View **/
	private TitleBarView mTitleBarView;
	/** 订单ID **/
	private TextView mTextViewOrderID;
	/** 价格 **/
	private TextView mTextViewPrice;
	/** 刷卡提示 **/
	private TextView mTextViewDeviceMsg;
	/** 刷卡button **/
	private Button mButtonCreditCard;
	/** 上下文 **/
	private Context mContext;
	
	/** 卡号 **/
	private String strPan = "";

	/**
	 * Form parameters for the shared request queue, reused between requests; getWorkey clears it
	 * before filling it.
	 */
	private Map<String, String> map;
	/**
	 * Built once in initNetPara, so the auth token is the one stored when this activity was
	 * created.
	 */
	private Map<String, String> mapHeaders;
	private RequestQueue requestQueue;
	private String url = "";
	/**
	 * The single Order from the intent; handler cases fill in its card fields and pass it on to
	 * the details screen.
	 */
	private Order order;
	/**
	 * Reader serial number from message 10002; getWorkey sends it, and the password confirm copies
	 * it onto the order.
	 */
	private String sn;
	private String track1;
	private String track2;
	private String track3;
	/**
	 * Field-55 data from message 10050; the 10052 case reads it to tell a chip card from a plain
	 * swipe.
	 */
	private String track55;
	private String pinblock;
	private String panseqno;
	/**
	 * Set only when the password dialog is confirmed; case 10049 reads it to decide whether the
	 * order keeps the PIN block.
	 */
	private String enteredPin;
	private EditText dlEditTextPass;

	/**
	 * The reader currently in use. It is replaced each time payJhla or payJhlb runs, and the
	 * handler, getWorkey and onActivityResult all call whichever one is current.
	 */
	private PayCard pc;

	/**
	 * Order amount in cents as a string, the form posCard receives.
	 */
	private String mMoney;

	private int amountInCents;

	/**
	 * Card type from message 10069, read later by the 10052 case.
	 */
	private String cardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the user waits at the reader.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.pay_by_credit_card);
		mContext = PayByCreditCardActivity.this;
		if (getIntent().getExtras().get("order") != null) {
			order = (Order) getIntent().getExtras().get("order");
			// Amount is kept in cents, e.g. "12.50" becomes 1250.
			amountInCents = (int) Math.round(Double.parseDouble(order.getAmount()) * 100);
			// Math.round absorbs floating-point error, e.g. "0.1" gives 0.1*100 =
			// 10.000000000000002, which rounds to 10 and becomes "10".
			mMoney = Math.round(Double.parseDouble(order.getAmount()) * 100) + "";
			LogUtil.d(DEBUG_TAG, "nMonery--------------------->   " + amountInCents);
		}
		// findView must run first: it reads order and creates the handler that payJhla passes to
		// the reader. initNetPara runs last, so requestQueue and map are created after the reader
		// is opened.
		findView();
		initTitleView();
		initNetPara();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化网络请求参数
	 */
	private void initNetPara() {
		// One queue per activity instance; getWorkey adds its requests here.
		requestQueue = Volley.newRequestQueue(mContext);
		mapHeaders = new HashMap<String, String>();
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
		map = new HashMap<String, String>();
	}

	/**
	 * 
	 * @Title: payJhla
	 * @Description: 连接音频刷卡设备
	 * @return void
	 */
	private void payJhla() {
		// The audio reader gets the application context, the handler and the activity context. Its
		// results come back only through mMainMessageHandler.
		pc = new JhlAudioPosCard(getApplicationContext(), mMainMessageHandler,
				mContext);
		pc.openDevice(null);

	}

	/**
	 * 
	 * @Title: payJhlb
	 * @Description: 连接蓝牙刷卡设备
	 * @return void
	 */
	private void payJhlb() {
		// The Bluetooth reader takes the activity context and the same handler. Assigning pc here
		// means later messages and key writes go to this reader.
		pc = new JhlBluetoothPosCard(mContext, mMainMessageHandler);
		pc.openDevice(null);

	}

	/**
	 * 
	 * @Title: findView 
	 * @Description: 初始化View 
	 * @return void 
	 */
	private void findView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mImageViewBack = (ImageView) mTitleBarView
				.findViewById(R.id.title_iv_left_back);
		mTextViewOrderID = (TextView) findViewById(R.id.pay_by_credit_card_exchange_text);
		// Needs order to be non-null, so the intent must carry an "order" extra.
		mTextViewOrderID.setText(order.getOrderId());
		mTextViewPrice = (TextView) findViewById(R.id.pay_by_credit_card_moeny_text);
		// The screen shows the formatted decimal amount, while the reader gets the cents string in
		// mMoney.
		mTextViewPrice.setText(FormatMoney.fromatMoney(Double
				.valueOf(order.getAmount())));
		mImageViewBack.setOnClickListener(listener);
		mTextViewDeviceMsg = (TextView) findViewById(R.id.pay_by_credit_card_message_text);

		mButtonCreditCard = (Button) findViewById(R.id.please_credit_card);
		mButtonCreditCard.setOnClickListener(listener);
		// 处理刷卡设备回传到主线程的消息
		mMainMessageHandler = new MessageHandler(Looper.myLooper());

		// Runs only after the handler exists, so the reader is never given a null handler. The
		// audio reader is opened by default before the user picks anything.
		payJhla();
	}

	/**
	 * 
	 * @Title: initTitleView
	 * @Description: 初始化头部
	 * @return void
	 */
	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,
				View.GONE, View.GONE);
		mTitleBarView.setTitleText(R.string.pay_by_credit_card);
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// 返回
			case R.id.title_iv_left_back:
				PayByCreditCardActivity.this.finish();
				break;
			// 选择刷卡设备
			case R.id.please_credit_card:
				ShowPayDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dispatches reader events by msg.what. The cases either store msg.obj on the order, show it
	 * in mTextViewDeviceMsg, or start the next step of the payment.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		private long mLogCount = 0;

		@Override
		public void handleMessage(Message msg) {
			System.out.println("msgggggggggggggggg:   " + msg.what);
			// Several cases start the next step: 10003 requests the work key, 10025 starts the
			// swipe with mMoney, 10004 opens the PIN dialog, and 10013 reopens the audio reader.
			switch (msg.what) {
			// 卡片序列号
			case 10051:
				panseqno = msg.obj.toString();
				order.setPanSeqNo(panseqno);
				LogUtil.d(DEBUG_TAG, "order:panseqno:" + panseqno);
				break;
			// 刷卡完成，跳转交易详情
			case 10052:
				// The intent is built before the chip check but is only started on the paths that
				// do not restart the swipe.
				Intent intent = new Intent(mContext, TransactionDetails.class);
				intent.putExtra("order", order);
				// Card type "1" with no field-55 data from 10050 means a chip card was swiped, so
				// the swipe restarts with the same amount instead of opening the details screen.
				// 10069 must arrive before 10052, or cardType is still null here.
				if (cardType.equals("1")) {
					if (track55 == null || track55.equals("")) {
						ToastUtil.showShort(mContext, "该卡为芯片卡，请插卡");
						// Restarts the swipe on the same reader with the same amount. track55
						// stays empty until a 10050 message fills it.
						pc.posCard(mMoney);
						break;
					}else{
						startActivity(intent);
					}
				}else{
					startActivity(intent);					
				}
				break;
			// 设备提示信息
			case 10005:
				mTextViewDeviceMsg.setText(msg.obj.toString());
				break;
			// 密码
			case 10049:
				// enteredPin is set only by the password dialog's confirm button, so 10049 is expected
				// after it. An empty password stores an empty PIN on the order even though the
				// device sent a block.
				if (enteredPin.equals("") || enteredPin == null) {
					// pinblock is stored in both branches; only the value copied onto the order
					// differs.
					pinblock = msg.obj.toString();
					order.setPin("");
					LogUtil.d(DEBUG_TAG, "order:pin:  ******");
				} else {
					pinblock = msg.obj.toString();
					order.setPin(pinblock);
					LogUtil.d(DEBUG_TAG, "order:pin:  ******");
				}
				break;
			// 银行卡55域
			case 10050:
				track55 = msg.obj.toString();
				order.setTrack55(track55);
				LogUtil.d(DEBUG_TAG, "order:track55:  ******");
				break;
			// 银行卡磁迹2
			case 10033:
				track2 = msg.obj.toString();
				order.setTrack2(track2);
				LogUtil.d(DEBUG_TAG, "order:track2:  ******");
				break;
			// 银行卡卡号
			case 10004:
				// Kept in strPan so the password dialog can show the card number.
				strPan = msg.obj.toString();
				mTextViewDeviceMsg.setText("刷卡成功");
				order.setCardNumber(strPan);
				LogUtil.d(DEBUG_TAG, "卡号order:strPan:  ******");
				// Each card-number message opens a new password dialog.
				showPasswordDialog();
				break;
			// 显示信息并重新连接音频设备
			case 10013:
				mTextViewDeviceMsg.setText(msg.obj.toString());
				// Creates a new audio reader object, which replaces pc for later calls.
				payJhla();
				break;
			case 10012:
				mTextViewDeviceMsg.setText(msg.obj.toString());
				break;
			case 10018:
				mTextViewDeviceMsg.setText(msg.obj.toString());
				break;
			// 按订单金额发起刷卡
			case 10025:
				System.out.println("刷卡金额              ：" + mMoney);
				pc.posCard(mMoney);
				break;
			case 10026:
				mTextViewDeviceMsg.setText(msg.obj.toString());
				break;
			case 10029:
				mTextViewDeviceMsg.setText(msg.obj.toString());
				break;
			case 10030:
				mTextViewDeviceMsg.setText(msg.obj.toString());
				break;
			// 获取磁迹1
			case 10032:
				track1 = msg.obj.toString();
				order.setTrack1(track1);
				LogUtil.d(DEBUG_TAG, "order:track1:  ******");
				break;
			// 获取磁迹3
			case 10034:
				track3 = msg.obj.toString();
				order.setTrack3(track3);
				LogUtil.d(DEBUG_TAG, "order:track3:  ******");
				break;
			// 获取序列号，用作请求工作秘钥时的参数
			case 10002:
				sn = msg.obj.toString();
				order.setSn(sn);
				LogUtil.d(DEBUG_TAG, "order:sn:" + sn);
				break;
			// 请求工作密钥
			case 10003:
				// The request sends the sn from 10002, so 10002 has to arrive before 10003 or the
				// request carries a null sn.
				getWorkey();
				break;
			// 卡类型
			case 10069:
				cardType = msg.obj.toString();
				LogUtil.d(DEBUG_TAG, "order:cardtype:" + cardType);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * @Title: showPasswordDialog
	 * @Description: 显示密码dialog
	 * @return void
	 */
	private void showPasswordDialog() {

		// 创建dialog
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		// Inflated with no parent; the dialog gets this view as its content below.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pay_dialog, null);

		TextView dlTextViewTitle = (TextView) view
				.findViewById(R.id.pay_dialog_tv_title);
		dlTextViewTitle.setText("请输入密码");
		LinearLayout llayout = (LinearLayout) view
				.findViewById(R.id.pay_dialog_card_number);
		llayout.setVisibility(View.VISIBLE);

		TextView dlTextViewCardnumber = (TextView) llayout
				.findViewById(R.id.bank_card_number);
		dlTextViewCardnumber.setText(strPan);

		// Kept in a field so the confirm listener can read the entered text.
		dlEditTextPass = (EditText) llayout.findViewById(R.id.bank_card_password);

		Button dlButtonPayConfirm = (Button) view
				.findViewById(R.id.pay_dialog_btn_confirm);
		Button dlButtonCancel = (Button) view
				.findViewById(R.id.pay_dialog_btn_cancel);

		dlButtonPayConfirm.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Trimming turns " 1234 " into "1234"; input of only spaces becomes "" and is
				// treated as no PIN in case 10049.
				enteredPin = dlEditTextPass.getText().toString().trim();

				order.setSn(sn);

				// Both branches send enteredPin to the device, even when empty. Whether the PIN counts
				// is decided later in the 10049 case.
				if (!enteredPin.equals("") && enteredPin != null) 
				{
					System.out.println("-----------正常刷卡------------");
					LogUtil.d(DEBUG_TAG, "正常刷卡");
					LogUtil.d(DEBUG_TAG, "ppinnnnnnnnnnnnnnnnn::  ******");
					System.out.println("ppinnnnnnnnnnnnnnnnn::  ******");
					// Hands the PIN to the reader; its PIN block then comes back as message 10049.
					pc.Pin(enteredPin);
				} else 
				{
					System.out.println("-----------无密码刷卡------------");
					LogUtil.d(DEBUG_TAG, "无密码刷卡");
					LogUtil.d(DEBUG_TAG, "ppinnnnnnnnnnnnnnnnn::  ******");
					System.out.println("ppinnnnnnnnnnnnnnnnn::  ******");
					pc.Pin(enteredPin);
				}
				dialog.dismiss();
			}
		});

		dlButtonCancel.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Cancel only closes the dialog: pc.Pin is not called and enteredPin keeps its old
				// value.
				dialog.dismiss();

			}
		});

		dialog.setContentView(view);
		// Touching outside does not close the dialog, so it only closes through its buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 
	 * @Title: ShowPayDialog
	 * @Description: 显示支付类型dialog
	 * @return void
	 */
	private void ShowPayDialog() 
	{
		// 创建dialog
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pay_type_dialog_layout, null);

		ListView paytypelist = (ListView) view
				.findViewById(R.id.pay_type_dialog_listview);
		Button btnBack = (Button) view.findViewById(R.id.pay_type_btn_back);
		// The list is rebuilt each time the dialog opens. Entry order sets the positions that
		// initDevice receives, 0 to 3.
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

		paytypelist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						dialog.dismiss();
						// The dialog closes before the chosen reader is opened.
						initDevice(position);

					}
				});

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private List<String> mListPayType;
	private PayTypeAdapter mPayTypeAdapter;

	/**
	 * Assigned in findView before any reader is created.
	 */
	private Handler mMainMessageHandler;

	/**
	 * 
	 * @Title: initDevice
	 * @Description: 连接选择的设备
	 * @param position 由列表选择位置
	 * @return void
	 */
    private void initDevice(int position) {
    	// Only positions 0 and 1 open a reader. Any other position leaves pc and its connection
    	// unchanged.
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
	 * 
	 * @Title: getWorkey
	 * @Description: 获取工作秘钥
	 * @return void
	 */
	private void getWorkey() {
		url = Constants.UPDATE_WK;
		// map is shared, so clearing it keeps earlier parameters out of this request.
		map.clear();
		map.put("uid", Setting.getUid());
		map.put("sn", sn);
		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST,
				url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobject) {
						LogUtil.d(DEBUG_TAG, jsonobject.toString());
						String jsonstring = jsonobject.toString();
						Map<String, Object> resultmeta = GsonUtil
								.getMeta(jsonstring);
						// The Integer is unboxed for the comparisons below; 200 writes the key,
						// 401 sends the user to login, and any other code shows a failure toast.
						Integer code = (Integer) resultmeta.get("code");
						if (code == 200) 
						{
							Object msg = resultmeta.get("msg");
							LogUtil.d(DEBUG_TAG, "工作秘钥msg：" + msg);
							Map<String, Object> resultdata = GsonUtil.getData(jsonstring);
							String workey = (String) resultdata.get("wk");
							// The key string from data.wk goes to whichever reader pc holds when
							// the response arrives.
							pc.writeWorkKey(workey);
						} else if (code == 401) {
							Intent loginIntent = new Intent(mContext,LoginActivity.class);
							ToastUtil.showShort(mContext, "认证已过期，请重新登录");
							// Login is brought to the front and this screen is finished, which
							// abandons the current payment.
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							startActivity(loginIntent);
							finish();
						} 
						else 
						{
							ToastUtil.showShort(mContext,"获取工作密钥失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						LogUtil.e(DEBUG_TAG, "error: " + volleyError.getMessage());
						ToastUtil.showShort(mContext, "服务器异常");
					}
				}, map, mapHeaders);
		// Volley sends the request on its own threads and delivers both listeners on the main
		// thread.
		requestQueue.add(request);
	}
	
    // 交给刷卡设备处理回调结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to pc; onCreate has already created one through
        // findView, so pc is set by then.
        pc.onActivityResult(requestCode, resultCode, data);
    }
}
