/*
 * Runs a card-reader screen for one order taken from the launching intent, either to take a
 * payment or, when pushCardType is "1", to query a card balance. Pressing the card button creates
 * an AiChuangPosB bound to this activity's handler and opens a dialog of found devices. Choosing a
 * device connects it, and from then on the reader's messages drive the flow through
 * MessageHandler. When the device sn arrives, the local tbl row decides whether a working key must
 * first be fetched from the server and written to the device, and only then is the reader told to
 * accept a card. Card data collects into the order, and when reading ends the order either goes to
 * the transaction details screen or is posted for a balance query.
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.calrotia.facilitate.FacilitateApplication;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.service.aichuang.AiChuangPosB;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.MySQLiteOpenHelper;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.CustomProgressBar;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds one order, one reader helper and the sn of the connected device for the life of the
 * screen; all UI updates arrive through handler on the creating thread.
 */
public class AiChuangBPayActivity extends Activity {
	private static final String TAG = "AiChuangBPayActivity";
	private Button mButton;
	private TextView mTextViewMsg;
	private TextView mTextViewOrderID;
	private TextView mTextViewPrice;
	private TitleBarView mTitleBarView;
	private LinearLayout mLinearLayoutOrderInfo;
	private Context mContext;
	private ImageView mImageViewMsg;
	private CustomProgressBar mCustomProgressBar;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	private Order order;
	private AiChuangPosB acPosB;
	private String url;
	private RequestQueue requestQueue;
	private Handler handler;
	/**
	 * Amount in hundredths as a string, set in onCreate and passed to the reader with each
	 * pushCard call.
	 */
	private String money;
	/**
	 * Body parameters shared by getWorkey and queryBalance. getWorkey clears the map first, and
	 * queryBalance overwrites each key it sends.
	 */
	private Map<String, String> map;
	private Map<String, String> mapHeaders;
	/**
	 * Key returned by the server, written to the device, then saved for the day by insertOrUpdate.
	 */
	private String workey;
	/**
	 * Set when the device reports its serial number; it keys the tbl lookup and both server
	 * requests.
	 */
	private String sn;
	private ImageView mImageViewBack;
	private EditText dlEditTextPass;
	/**
	 * Text shown in the balance dialog; a successful balance response replaces this default.
	 */
	private String cardbalance = "¥0.00";
	private File dbFile = new File("/sdcard/tebianli/tbl.db");
	/**
	 * Written by searchDatabase and read by insertOrUpdate, so it reflects the most recent lookup.
	 */
	private boolean snIsExist = false;
	private MySQLiteOpenHelper myOpenHelper;
	private SQLiteDatabase mysql;
	/**
	 * Becomes true once track 2 is read; after that, Back on a payment goes to TradingOk instead
	 * of simply closing.
	 */
	private boolean isPushCard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_by_credit_card);
		mContext = this;
		// The shared database from the application; searchDatabase and insertOrUpdate both use
		// this handle.
		mysql = FacilitateApplication.getInstanceMySql();
		if (getIntent().getExtras().get("order") != null) {
			order = (Order) getIntent().getExtras().get("order");
			// The amount string is converted to an integer string in hundredths for the reader,
			// e.g. "12.50" gives "1250".
			money = Math.round(Double.parseDouble(order.getAmount()) * 100) + "";
		}
		// The order matters: findView creates handler and the device adapter, and initTitleView
		// needs the title bar that findView looks up.
		findView();
		initTitleView();
		initNetPara();
	}

	/**
	 * Starts the Umeng analytics page session; onPause closes it.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Returns true when a new working key must be fetched for the connected device. That happens
	 * when there is no row for this sn and the logged-in phone, when the row's flag column is "1",
	 * or when its stored date is not today. It also sets snIsExist, which insertOrUpdate later
	 * reads. Any exception is logged, and whatever result was set so far is returned.
	 */
	private boolean searchDatabase() {
		boolean isUpdateWk = false;
		Cursor cur;
		try {
			cur = mysql
					.rawQuery(
							"SELECT * FROM tbl WHERE sn = ? and phone = ?",
							new String[] { String.valueOf(sn),
									String.valueOf(Setting.getLoginUser()) });
			if (cur != null) {
				LogUtil.e(TAG, "查找到数据");
				// The assignment is deliberate: it records whether a row exists, so insertOrUpdate
				// can choose update or insert.
				if (snIsExist = cur.moveToNext()) {
					if (cur.getString(3).equals("1")) {
						isUpdateWk = true;
						LogUtil.e(TAG, "库，主密钥更新了！");
					} else {
						// Example: a row saved yesterday with flag "0" fails this date check, so
						// the key is fetched again. A row saved today leaves the result false, and
						// the card is requested directly.
						if (!cur.getString(1).equals(AppUtil.getNowData())) {
							LogUtil.e(TAG, "库，第二天到了！");
							isUpdateWk = true;
						}
					}
				} else {
					isUpdateWk = true;
				}
			} else {
				isUpdateWk = true;
			}
			cur.close();
		} catch (Exception e) {
			LogUtil.e(TAG, "操作失败！");
		}
		return isUpdateWk;
	}

	private void findView() {
		mLinearLayoutOrderInfo = (LinearLayout) findViewById(R.id.pay_by_credit_card_order_title);
		// Type "1" is a balance query. The order panel is hidden with INVISIBLE, which keeps its
		// space in the layout.
		if (order.getPushCardType() != null
				&& order.getPushCardType().equals("1")) {
			mLinearLayoutOrderInfo.setVisibility(View.INVISIBLE);
		}
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		mImageViewBack = (ImageView) mTitleBarView
				.findViewById(R.id.title_iv_left_back);
		mTextViewOrderID = (TextView) findViewById(R.id.pay_by_credit_card_exchange_text);
		mTextViewOrderID.setText(order.getOrderId());
		mTextViewPrice = (TextView) findViewById(R.id.pay_by_credit_card_moeny_text);
		// The amount string is parsed to a double and formatted for display, for example "12.5"
		// passes 12.5 to FormatMoney.
		mTextViewPrice.setText(FormatMoney.fromatMoney(Double
				.valueOf(Double.parseDouble(order.getAmount()))));
		mTextViewMsg = (TextView) findViewById(R.id.pay_by_credit_card_message_text);
		mButton = (Button) findViewById(R.id.please_credit_card);
		mCustomProgressBar = (CustomProgressBar) findViewById(R.id.progress_being_connected);
		mImageViewMsg = (ImageView) findViewById(R.id.img_msg);

		mImageViewBack.setOnClickListener(listener);
		mButton.setOnClickListener(listener);
		// Bound to the current thread's looper, which is the main thread because this runs from
		// onCreate, so handleMessage can update views.
		handler = new MessageHandler(Looper.myLooper());
		// The same adapter is given to AiChuangPosB and shown by the device dialog. The row click
		// casts each row view to TextView, so device_name must inflate a TextView.
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.device_name);
		mCustomProgressBar.setVisibility(View.GONE);
		mImageViewMsg.setVisibility(View.VISIBLE);
		mImageViewMsg.setImageResource(R.mipmap.please_device);
	}

	private void initNetPara() {
		requestQueue = Volley.newRequestQueue(mContext);
		mapHeaders = new HashMap<String, String>();
		// These headers go with both requests. The token is read once here, so a token that
		// changes later is not sent.
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
		map = new HashMap<String, String>();
	}

	private void openAiChuangBlueDevice() {
		// Each press builds a new reader helper that posts its events to handler and fills the
		// device adapter.
		acPosB = new AiChuangPosB(handler, mContext, mNewDevicesArrayAdapter);
		showDeviceDialog();
	}

	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,
				View.GONE, View.GONE);
		// Any value other than "1" is treated as a payment and gets the pay title.
		if (order.getPushCardType().equals("1")) {
			mTitleBarView.setTitleText("余额查询");
		} else {
			mTitleBarView.setTitleText(R.string.pay_by_credit_card);
		}
	}

	/**
	 * Stores the working key with today's date and istmk "0", so searchDatabase skips the fetch for
	 * the rest of the day. It relies on snIsExist from the searchDatabase call made for the same
	 * sn.
	 */
	private void insertOrUpdate() {
		ContentValues cv;
		try {
			cv = new ContentValues();
			// The update matches on sn alone and sets phone to the current user. The insert path
			// creates the row that searchDatabase will find next time.
			if (snIsExist) {
				cv.put("time", AppUtil.getNowData());
				cv.put("wk", workey);
				cv.put("istmk", "0");
				cv.put("phone", Setting.getLoginUser());
				mysql.update("tbl", cv, "sn = ?", new String[] { String.valueOf(sn) });
			} else {
				cv.put("sn", sn);
				cv.put("time", AppUtil.getNowData());
				cv.put("wk", workey);
				cv.put("istmk", "0");
				cv.put("phone", Setting.getLoginUser());
				mysql.insert("tbl", null, cv);

			}
		} catch (Exception e) {
			LogUtil.e(TAG, "操作失败！");
		}
	}

	/**
	 * Hands the order, now carrying the card tracks, PIN and sn, to the details screen and closes
	 * this one.
	 */
	public void jumpActivity() {
		Intent intent = new Intent(mContext, TransactionDetails.class);
		intent.putExtra("order", order);
		startActivity(intent);
		finish();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back icon closes the screen; the card button starts device search.
			switch (v.getId()) {
			case R.id.title_iv_left_back:
				finish();
				break;
			case R.id.please_credit_card:
				openAiChuangBlueDevice();
				break;
			}
		}
	};

	private void showDeviceDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pay_type_dialog_layout, null);
		TextView textTitle = (TextView) view
				.findViewById(R.id.pay_type_dialog_title);
		textTitle.setText("搜索设备");
		ListView paytypelist = (ListView) view
				.findViewById(R.id.pay_type_dialog_listview);
		Button btnBack = (Button) view.findViewById(R.id.pay_type_btn_back);
		// The dialog's bottom button is relabelled to search. Each press asks the reader to scan
		// again, and the results show up through the adapter.
		btnBack.setText("搜索");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		paytypelist.setVisibility(View.VISIBLE);
		paytypelist.setAdapter(mNewDevicesArrayAdapter);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acPosB.searchDevice();
			}
		});
		paytypelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row's text is the device name passed to connectDevice.
				acPosB.connectDevice(((TextView) view).getText().toString());
				LogUtil.e(TAG, "deviceName:"
						+ ((TextView) view).getText().toString());
				// The connecting status is posted through handler, so case 10068 sets the text in
				// the same way the reader's own messages do.
				handler.sendMessage(handler.obtainMessage(10068, "正在连接设备…"));
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// Touching outside does not close the dialog; picking a device dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	// Handles the status and card-data messages posted by AiChuangPosB
	class MessageHandler extends Handler {
		private long mLogCount = 0;

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Prints each incoming message code to standard output.
			System.out.println("msgggggggggggggggg:   " + msg.what);
			switch (msg.what) {
			case 10033:// track 2 read
				isPushCard = true;
				order.setTrack2(msg.obj.toString());
				break;
			case 10034:// track 3 read
				order.setTrack3(msg.obj.toString());
				break;
			case 10050:// IC card data
				order.setTrack55(msg.obj.toString());
				break;
			case 10051:// card sequence number
				order.setPanSeqNo(msg.obj.toString());
				break;
			case 10078:
				mCustomProgressBar.setVisibility(View.GONE);
				mImageViewMsg.setVisibility(View.VISIBLE);
				mTextViewMsg.setText(msg.obj.toString());
				mImageViewMsg.setImageResource(R.mipmap.ic_card_insert);
				break;
			case 10002:// device serial number received
				sn = msg.obj + "";
				order.setSn(sn);
				// Both branches end in pushCard: directly here, or in case 10025 once the key from
				// getWorkey has been written.
				if (searchDatabase()) {
					mTextViewMsg.setText("正在更新工作秘钥");
					getWorkey();
				} else {
					LogUtil.e(TAG, "直接刷卡");
					mTextViewMsg.setText("请刷/插卡");
					acPosB.pushCard(money, order.getPushCardType());
					mCustomProgressBar.setVisibility(View.GONE);
					mImageViewMsg.setVisibility(View.VISIBLE);
					mImageViewMsg.setImageResource(R.mipmap.please_pushcard);
				}
				break;
			case 10026:
				mTextViewMsg.setText(msg.obj.toString());
				break;
			case 10025:// working key written to the device
				LogUtil.e(TAG, "工作秘钥更新");
				mTextViewMsg.setText(msg.obj.toString());
				// The key is stored before the card is requested, so the next connection of this
				// sn on the same day skips the fetch.
				insertOrUpdate();
				mTextViewMsg.setText("请刷/插卡");
				acPosB.pushCard(money, order.getPushCardType());
				mCustomProgressBar.setVisibility(View.GONE);
				mImageViewMsg.setVisibility(View.VISIBLE);
				mImageViewMsg.setImageResource(R.mipmap.please_pushcard);
				LogUtil.e(TAG, "工作秘钥更新完成刷卡");
				break;
			case 10049:// encrypted PIN
				mTextViewMsg.setText("正在加密…");
				order.setPin(msg.obj.toString());
				break;
			case 10045:
				mTextViewMsg.setText(msg.obj.toString());
				break;
			case 10052:// card reading finished
				mTextViewMsg.setText(msg.obj.toString());
				// Card reading is complete at this point. A balance query sends the collected data
				// to the server, and a payment moves on to the details screen.
				if (order.getPushCardType().equals("1")) {
					queryBalance();
				} else {
					jumpActivity();
				}
				break;
			case 10063:
				mTextViewMsg.setText(msg.obj.toString());
				break;
			case 10065:// device connected, request its serial number
				mTextViewMsg.setText(msg.obj.toString());
				// The reader answers this request with message 10002, which carries the serial
				// number.
				acPosB.getKsn();
				break;
			case 10077:// updated device list
				// Only the field is replaced. A device dialog that is already open keeps the
				// adapter it was given, and the next AiChuangPosB receives this one.
				mNewDevicesArrayAdapter = (ArrayAdapter<String>) msg.obj;
				break;
			case 10068:// connecting
				mTextViewMsg.setText(msg.obj.toString());
				break;
			}
		}
	}

	/**
	 * Posts uid and sn, and on code 200 writes data.wk to the device, which confirms with message
	 * 10025. On any other code or a network error, a toast is shown and no card is requested.
	 */
	private void getWorkey() {
		url = Constants.UPDATE_WK;
		map.clear();
		map.put("uid", Setting.getUid());
		map.put("sn", sn);
		Request<JSONObject> request = new NormalPostRequest(
				Request.Method.POST, url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Map<String, Object> meta = GsonUtil
								.getMeta(jsonObject.toString());
						Integer code = (Integer) meta.get("code");
						if (code == 200) {
							LogUtil.d(TAG, "工作秘钥msg：" + meta.get("msg"));
							Map<String, Object> data = GsonUtil
									.getData(jsonObject.toString());
							workey = (String) data.get("wk");
							acPosB.writeWorkey(workey);
						} else {
							ToastUtil.showShort(mContext, "获取工作密钥失败："
									+ meta.get("msg").toString());
						}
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
	protected void onStop() {
		super.onStop();
		// Closes the reader connection whenever the screen stops, including when another activity
		// is started over it.
		if (acPosB != null) {
			acPosB.closeDevice();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A balance query just closes. A payment closes if no card was read, and otherwise
			// reports through TradingOk with status "0". The reader is closed in every case.
			if (order.getPushCardType().equals("1")) {
				finish();
			} else {
				if (isPushCard) {
					jumpTradingOkActivity();
				} else {
					finish();
				}
			}
			if (acPosB != null) {
				acPosB.closeDevice();
			}
			break;
		}
		// The key event is still passed to the superclass after the handling above.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends only the order id, the amount and status "0", then closes this screen.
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
	 * Posts the card data for a balance check. track1 is always empty, and a null track 3,
	 * sequence number or IC data is sent as an empty string. Code 200 shows the balance, 9020
	 * shows an error dialog, 401 returns to login, and any other code shows the server's message
	 * as a toast.
	 */
	public void queryBalance() {
		url = Constants.CARDBALANCE_QUERY;
		map.put("uid", Setting.getUid());
		map.put("sn", sn);
		map.put("track1", "");
		map.put("track2", order.getTrack2());
		map.put("track3", order.getTrack3() == null?"":order.getTrack3());
		map.put("pin", order.getPin());
		map.put("serialNo", order.getPanSeqNo()==null?"":order.getPanSeqNo());
		map.put("icData", order.getTrack55()==null?"":order.getTrack55());
		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						LogUtil.d(TAG, jsonObject.toString());
						Map<String, Object> meta = GsonUtil.getMeta(jsonObject.toString());
						Integer code = (Integer) meta.get("code");
						if (code == 200) {
							LogUtil.d(TAG, "查询余额msg：" + meta.get("msg"));
							Map<String, Object> data = GsonUtil.getData(jsonObject.toString());
							// data.cardbalance is shown exactly as the server sends it.
							cardbalance = data.get("cardbalance").toString();
							showBalanceDialog();
						} else if (code == 9020) {
							ErrorMsgDialog(meta.get("msg").toString());
						} else if (code == 401) {
							Intent i = new Intent(mContext, LoginActivity.class);
							ToastUtil.showShort(mContext, "认证已过期，请重新登录");
							// BROUGHT_TO_FRONT reuses a login activity already on the stack, and
							// this screen then closes.
							i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							startActivity(i);
							finish();
						} else {
							ToastUtil.showShort(mContext, meta.get("msg").toString());
						}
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

	private void showBalanceDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog,null);
		LinearLayout llayout = (LinearLayout) view.findViewById(R.id.layout_yue);
		llayout.setVisibility(View.VISIBLE);
		LinearLayout accountLayout = (LinearLayout) view.findViewById(R.id.collection_account_layout);
		accountLayout.setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.pay_dialog_tv_title);
		title.setText("查询结果");
		TextView textViewAccount = (TextView) view.findViewById(R.id.txt_yue);
		textViewAccount.setText(cardbalance);
		Button buttonConfirm = (Button) view.findViewById(R.id.pay_dialog_btn_confirm);
		Button buttonCancel = (Button) view.findViewById(R.id.pay_dialog_btn_cancel);
		// Confirm closes the dialog and the screen. Cancel closes only the dialog, leaving the
		// screen open with its reader already closed.
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The reader is closed as soon as the result is ready, before the dialog appears.
		if (acPosB != null) {
			acPosB.closeDevice();
		}
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shows the server's message. Both buttons close the dialog and the screen, so after this
	 * error the card must be read again from a new screen.
	 */
	private void ErrorMsgDialog(String errormsg) {
		final Dialog dialogmsg = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog,
				null);
		LinearLayout llayout = (LinearLayout) view.findViewById(R.id.error_msg);
		llayout.setVisibility(View.VISIBLE);
		LinearLayout accountLayout = (LinearLayout) view
				.findViewById(R.id.collection_account_layout);
		accountLayout.setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.pay_dialog_tv_title);
		title.setText("错误信息");
		TextView textViewAccount = (TextView) view
				.findViewById(R.id.text_error_msg);
		textViewAccount.setText(errormsg);
		Button buttonConfirm = (Button) view.findViewById(R.id.pay_dialog_btn_confirm);
		Button buttonCancel = (Button) view.findViewById(R.id.pay_dialog_btn_cancel);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialogmsg.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialogmsg.dismiss();
			}
		});
		dialogmsg.setContentView(view);
		dialogmsg.setCanceledOnTouchOutside(false);
		dialogmsg.show();
	}
}
