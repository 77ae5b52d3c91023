/*
 * Drives a Bluetooth card terminal through one payment or balance-query session. A scan started by
 * initDevice feeds DialogHandler, and the user's device choice triggers connDevice. The
 * DeviceDelegate callbacks then read the terminal SN and use the local tbl table to decide whether
 * a new work key must be fetched over HTTP and loaded before the card read starts. The read result
 * opens the signature screen, posts a balance query, or ends the session. Exit paths go through
 * the single-use Disconnect task, whose successful disconnect callback unregisters the Bluetooth
 * receiver and finishes the activity. Subclasses supply showResult, order, handler and activating,
 * and showResult must be set before these methods run.
 */
package com.calrotia.facilitate.service.ty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.FacilitateApplication;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.HandWriteSignatureActivity;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.pay.TradingOk;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.whty.bluetooth.manage.util.BlueToothUtil;
import com.whty.tymposapi.DeviceApi;
import com.whty.tymposapi.IDeviceDelegate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({ "unused","rawtypes", "deprecation", "unchecked" })
public class TYBaseActivity extends Activity {
	protected Activity current;// 当前类
	private SQLiteDatabase mysql; // 数据库
	private RequestQueue requestQueue;
	private DeviceDelegate delegate;
	protected DeviceApi deviceApi; // 设备驱动API
	private BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter(); // 蓝牙适配器
	protected boolean isInited = false; // 是否初始化
	private BroadcastReceiver receiver; // 广播监听
	// Set true only after a successful connect callback; cleared by a successful disconnect or a
	// Device_Disconnected message.
	protected boolean deviceConnected = false; // 设备是否连接
	private DeviceDialogUtil devicedialog; // 设备选择的对话框
	private DialogHandler dialogHandler; // 消息回调
	private String mDeviceAddress; // 连接设备的地址
	private String mDeviceName;// 连接设备名称
	// Loaded from tbl when the cached row matches today, otherwise taken from the server reply;
	// split into three 40-character keys in updateWorkingKey.
	private String workKey;// 工作密钥
	private String sn; // 此终端的设备id
	private BluetoothDevice currentDevice; // 当前设备
	// Optional subclass hook: when non-null it receives an empty message each time a connection
	// succeeds.
	protected Handler handler;
	protected TextView showResult; // 信息显示框
	protected Order order; // 交易订单
	// Holds an unused task at every call site, because each Disconnect replaces this field in
	// onPreExecute before it runs.
	protected Disconnect disconnect;
	// Shown in the balance dialog; overwritten from the server reply before that dialog opens.
	private String cardbalance = "¥0.00";
	private File databaseFile = new File("/sdcard/tebianli/tbl.db");
	// When true, a successful connection only records the SN and skips the work-key and card-read
	// steps.
	protected boolean activating = false;
	// Written by searchDatabase and read by insertOrUpdate, so the lookup must run first for
	// insertOrUpdate to choose update or insert correctly.
	private boolean snExists = false; // 此sn是否在数据库存在
	// Set at the start of every card-read callback and cleared only on the cancel code, so back
	// navigation after a read goes to the result screen.
	protected boolean pushCard = false;// pushCard是否交易刷卡

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		mysql = FacilitateApplication.getInstanceMySql();
		// One Volley queue per activity instance serves the work-key, activation and balance
		// requests.
		requestQueue = Volley.newRequestQueue(this);
		delegate = new DeviceDelegate();
		deviceApi = new DeviceApi(current);
		deviceApi.setDelegate(delegate);
		dialogHandler = new DialogHandler();
		devicedialog = new DeviceDialogUtil(dialogHandler);
		receiver = new BlueToothDeviceReceiver(dialogHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY);
		// The receiver reports scan and link events through dialogHandler; it is unregistered only
		// in the successful disconnect callback.
		current.registerReceiver(receiver, filter);
		disconnect = new Disconnect(deviceApi);
	}

	public void onBackPressed() {
		if (pushCard) {
			Intent intent = new Intent(current, TradingOk.class);
			intent.putExtra("orderId", order.getOrderId());
			intent.putExtra("money", order.getAmount());
			intent.putExtra("status", "0");
			startActivity(intent);
			disconnect.execute();
		} else {
			// A connected device is disconnected first, and the disconnect callback then finishes
			// the activity, so finish is called directly only when nothing is connected.
			if (deviceConnected) {
				disconnect.execute();
			} else {
				finish();
			}
		}
	}

	/**
	 * 初始化设备
	 */
	protected void initDevice() {
		// Driver initialisation runs once per activity; a failure leaves isInited false so the
		// next call retries.
		if (!isInited) {
			if (deviceApi.initDevice("BlueToothDevice")) {
				showResult.setText("初始化成功,正在搜索请等待");
				isInited = true;
			} else {
				showResult.setText("初始化失败");
			}
		}
		if (!deviceConnected) {// 若未连接设备，可进行扫描
			// Clearing the address lets the next Device_Found message open the device list again.
			mDeviceAddress = null;
			// Cancelling first restarts any scan already in progress.
			btAdapter.cancelDiscovery();
			btAdapter.startDiscovery();
			if (BlueToothUtil.mDialog != null) {
				BlueToothUtil.mDialog = null;
			}
			// Dropping the old dialog and found-device list keeps results from earlier scans out
			// of the new list.
			BlueToothDeviceReceiver.items.clear();
		} else {
			Toast.makeText(current, "当前有设备连接，请先断开连接再扫描", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 连接设备
	 */
	protected void connDevice() {
		// The status text doubles as a busy flag: while it shows the connecting message, repeated
		// requests only toast.
		if (showResult.getText().toString().equals("正在连接中...请等候！")) {
			Toast.makeText(current, "正在连接中，无需重复连接!", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (deviceConnected) {
				Toast.makeText(current, "当前已有设备连接:" + mDeviceName,
						Toast.LENGTH_SHORT).show();
			} else {
				showResult.setText("正在连接中...请等候！");
				btAdapter.cancelDiscovery();
				if ((mDeviceAddress == null) || (mDeviceAddress.length() <= 0)) {
					showResult.setText("请先扫描选择设备后再连接");
					return;
				} else {
					// The connect call runs off the main thread; its result arrives through
					// DeviceDelegate.onConnectedDevice.
					new Thread() { // 连接设备
						public void run() {
							Looper.prepare();
							deviceApi.connectDevice(mDeviceAddress);
						}
					}.start();
				}
			}
		}
	}

	/**
	 * 数据库查询
	 */
	private boolean searchDatabase() {
		boolean isUpdateWk = false;
		// Matches both the terminal SN and the logged-in user, so a key cached for another user
		// forces a refresh.
		Cursor cur = mysql.rawQuery("SELECT * FROM tbl WHERE sn = ? and phone = ?",
				new String[] { String.valueOf(sn), String.valueOf(Setting.getLoginUser()) });
		Log.d("sn", sn);
		if (cur != null) {
			// Only the first matching row is read.
			snExists = cur.moveToNext();
			if (snExists) {
				// Column index 1 holds the value insertOrUpdate wrote from AppUtil.getNowData(); a
				// mismatch marks the key stale, while a match loads the key from column index 2
				// and returns false.
				if (!cur.getString(1).equals(AppUtil.getNowData())) { // 存在不同日期，则更新
					isUpdateWk = true;
				} else {
					workKey = cur.getString(2);
					Log.d("workKey", "loaded from database");
				}
			} else {
				isUpdateWk = true;
			}
		} else {
			isUpdateWk = true;
		}
		cur.close();
		// True means the caller must fetch a new key; false means workKey is already set for
		// readCard.
		return isUpdateWk;
	}
	
	/**
	 * 更新工作密钥
	 */
	protected void updateWorkingKey() {
		// Posts uid and sn with the version and auth-token headers; the code in the reply's meta
		// picks the outcome.
		String url = Constants.UPDATE_WK;
		Map<String, String> mapHeaders = new HashMap<String, String>();
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(this));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		System.out.println("print uid:  " + Setting.getUid());
		map.put("sn", sn);
		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Map<String, Object> meta = GsonUtil.getMeta(response
								.toString());
						Integer code = (Integer) meta.get("code");
						if (code == 200) {
							Map<String, Object> data = GsonUtil.getData(response
									.toString());
							workKey = (String) data.get("wk");
							// 存储到数据库
							insertOrUpdate();
							new Thread() {
								public void run() {
									// The key must hold at least 120 characters: characters 0–39
									// become pik, 40–79 mak and 80–119 tdk; a shorter string makes
									// substring throw on this worker thread.
									String tdk = workKey.substring(80, 120);
									String pik = workKey.substring(0, 40);
									String mak = workKey.substring(40, 80);
									// The terminal reports the load through onUpdateWorkingKey,
									// which then starts the card read.
									deviceApi.updateWorkingKey(tdk, pik, mak);
								};
							}.start();
						} else {
							// An expired session opens the login screen and tears down the device
							// link, which finishes this activity once the disconnect succeeds.
							if (code == 401) {
								Intent loginIntent = new Intent(current,
										LoginActivity.class);
								loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
								startActivity(loginIntent);
								disconnect.execute();
							} else {
								ToastUtil.showShort(current, "获取工作密钥失败:"
										+ meta.get("msg").toString());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showShort(current, "激活失败");
					}
				}, map, mapHeaders);
		requestQueue.add(request);
	}

	/**
	 *  存储到数据库
	 */
	private void insertOrUpdate() {
		Log.d("insert", "insery");
		ContentValues cv = new ContentValues();
		// The update matches on sn alone and rewrites time, key and phone; otherwise a new row is
		// inserted with the same fields plus sn.
		if (snExists) {
			cv.put("time", AppUtil.getNowData());
			cv.put("wk", workKey);
			cv.put("istmk", "0");
			cv.put("phone", Setting.getLoginUser());
			mysql.update("tbl", cv, "sn = ?", new String[] { String.valueOf(sn) });
		} else {
			cv.put("sn", sn);
			cv.put("time", AppUtil.getNowData());
			cv.put("wk", workKey);
			cv.put("istmk", "0");
			cv.put("phone", Setting.getLoginUser());
			mysql.insert("tbl", null, cv);
		}
	}

	/**
	 * 调用设备刷卡
	 */
	protected void readCard() {
		new Thread() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				// Twelve-digit local timestamp: two digits each for year, month, day, hour, minute
				// and second.
				SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
				String terminalTime = format.format(new Date());
				// Converts the decimal amount to minor units: "12.34" gives 12.34 × 100 = 1234.0,
				// which rounds to 1234 and is sent as "1234".
				String amount = String.valueOf(Math.round(Double.parseDouble(order.getAmount()) * 100));
				// Only the transaction-type byte differs between the balance query and a sale; the
				// other two byte arguments are the same.
				if ("1".equals(order.getPushCardType())) {// 查询余额
					deviceApi.readCard(amount, terminalTime, (byte) 0x31,
							(byte) 100, (byte) 6);
				} else {
					deviceApi.readCard(amount, terminalTime, (byte) 0x00,
							(byte) 100, (byte) 6);
				}
			};
		}.start();
	}

	/**
	 * 终端激活
	 */
	public void activeDevice() {
		// Sends the same uid, sn and headers as the work-key request and relies on sn having been
		// read by an earlier successful connection.
		String url = Constants.ACTIVE;
		Map<String, String> mapHeaders = new HashMap<String, String>();
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(this));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		map.put("sn", sn);
		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Map<String, Object> meta = GsonUtil.getMeta(response
								.toString());
						Integer code = (Integer) meta.get("code");
						if (code == 200) {
							ToastUtil.showShort(current, "设备激活成功，请返回首页刷卡");
						} else {
							if (code == 401) {
								Intent loginIntent = new Intent(current,
										LoginActivity.class);
								ToastUtil.showShort(current, "认证已过期，请重新登录");
								loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
								startActivity(loginIntent);
								disconnect.execute();
							} else {
								ToastUtil.showShort(current, meta.get("msg").toString());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showShort(current, "激活失败");
					}
				}, map, mapHeaders);
		requestQueue.add(request);
	}

	/**
	 * 错误信息对话框
	 */
	private void showErrorMsgDialog(String errormsg) {
		// Both buttons end the session the same way, by running the current Disconnect task and
		// closing the dialog; tapping outside cannot dismiss it.
		final Dialog dialogmsg = new Dialog(current, R.style.dialog);
		View view = LayoutInflater.from(current).inflate(
				R.layout.pay_dialog, null);
		LinearLayout llayout = (LinearLayout) view
				.findViewById(R.id.error_msg);
		llayout.setVisibility(View.VISIBLE);
		LinearLayout llayoutacc = (LinearLayout) view
				.findViewById(R.id.collection_account_layout);
		llayoutacc.setVisibility(View.GONE);
		TextView tv = (TextView) view.findViewById(R.id.pay_dialog_tv_title);
		tv.setText("错误信息");
		TextView textViewAccount = (TextView) view.findViewById(R.id.text_error_msg);
		textViewAccount.setText(errormsg);

		Button buttonConfirm = (Button) view.findViewById(R.id.pay_dialog_btn_confirm);
		Button buttonCancel = (Button) view.findViewById(R.id.pay_dialog_btn_cancel);

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disconnect.execute();
				dialogmsg.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disconnect.execute();
				dialogmsg.dismiss();
			}
		});
		dialogmsg.setContentView(view);
		dialogmsg.setCanceledOnTouchOutside(false);
		dialogmsg.show();
	}

	// Receives the terminal driver's callbacks; text changes are posted with runOnUiThread so they
	// run on the main thread whichever thread delivers the callback.
	class DeviceDelegate implements IDeviceDelegate {
		@Override
		public void onConnectedDevice(boolean isSuccess) {
			if (isSuccess) { // 连接成功
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResult.setText("设备连接成功");
					}
				});
				// The SN is read right after connecting and feeds the table lookup, every server
				// request and the order.
				sn = deviceApi.getDeviceSN();
				if (!activating) {
					// With today's key cached, the card read starts at once; otherwise the key is
					// fetched first and the read follows its load callback.
					if (searchDatabase()) {
						updateWorkingKey();
						Log.d("updateWorkingKey", "updateWorkingKey");
					} else {
						readCard();
						Log.d("readcard", "readcard");
					}
				}
				if (handler != null) {
					handler.obtainMessage().sendToTarget();
				}
				// The flag is set only after the key or read step has been started.
				deviceConnected = true;
			} else { // 连接失败
				runOnUiThread(new Runnable() {
					public void run() {
						showResult.setText("设备连接失败");
					}
				});
			}
		}

		@Override
		public void onDisconnectedDevice(boolean isSuccess) {
			if (isSuccess) {
				deviceConnected = false;
				runOnUiThread(new Runnable() {
					public void run() {
						LogUtil.d("ceshi", "注销");
						showResult.setText("设备已断开");
						// This unregistration pairs with the registration in onCreate and happens
						// only when the disconnect reports success, just before the activity
						// closes.
						current.unregisterReceiver(receiver);
						finish();
					}
				});
			}
		}

		@Override
		public void onUpdateWorkingKey(boolean[] isSuccess) {
			Log.d("upsate", isSuccess + "");
			// Any non-null result array starts the card read; the individual flags are not
			// checked.
			if (isSuccess != null) {
				readCard();
			}
		}

		@Override
		public void onReadCard(HashMap data) {
			Log.d("errorCode", String.valueOf(data.get("errorCode")));
			// Any result marks a card as presented; only the cancel code below clears the flag.
			pushCard = true;
			// Each handled branch ends with disconnectDevice, which leads through
			// onDisconnectedDevice to finishing the activity; a result matching no code and
			// carrying no pin leaves the link open.
			if (data.get("errorCode").equals("8005")) {// 取消刷卡
				pushCard = false;
				deviceApi.disconnectDevice();
			} else if(data.get("errorCode").equals("0013")){//交易成功显示
				Intent intent = new Intent(current, TradingOk.class);
				intent.putExtra("orderId", order.getOrderId());
				intent.putExtra("money", order.getAmount());
				intent.putExtra("status", "0");
				startActivity(intent);
				deviceApi.disconnectDevice();
			}else if(data.get("errorCode").equals("6f00")){
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(current, "请确认电子现金中是否还有余额", Toast.LENGTH_SHORT).show();
					}
				});
				deviceApi.disconnectDevice();
			}else if(data.get("pin") != null) {
				order.setSn(sn);
				order.setTrack1(""); // 1磁道
				order.setTrack2((String) data.get("encTrack2Ex")); // 2磁道
				order.setTrack3(data.get("encTrack3Ex") == null ? null
						: (String) data.get("encTrack3Ex")); // 3磁道
				order.setPin((String) data.get("pin"));
				order.setPanSeqNo(data.get("cardSeqNum") == null ? null
						: (String) data.get("cardSeqNum"));
				order.setTrack55(data.get("icData") == null ? null : (String) data
						.get("icData"));
				// Push-card type "1" takes the balance-query path; any other type opens the
				// signature screen with the filled order.
				if (order.getPushCardType().equals("1")) {
					queryBalance();
				} else {
					LogUtil.d("data", "card read completed");
					Intent intent = new Intent(current, HandWriteSignatureActivity.class);
					intent.putExtra("order", order);
					startActivity(intent);
				}
				deviceApi.disconnectDevice();
			} 
		}

		/**
		 * Posts the card data captured in onReadCard; track 1 is always empty, and missing track
		 * 3, sequence number and IC data are sent as empty strings.
		 */
		public void queryBalance() {
			String url = Constants.CARDBALANCE_QUERY;
			Map<String, String> mapHeaders = new HashMap<String, String>();
			mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(current));
			mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", Setting.getUid());
			map.put("sn", sn);
			map.put("track1", "");
			map.put("track2", order.getTrack2());
			map.put("track3",order.getTrack3() != null ? order.getTrack3() : ""); 
			map.put("pin", order.getPin());
			map.put("serialNo",order.getPanSeqNo() != null ? order.getPanSeqNo() : ""); 
			map.put("icData",order.getTrack55() != null ? order.getTrack55() : "");
			Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Map<String, Object> meta = GsonUtil.getMeta(response
									.toString());
							Integer code = (Integer) meta.get("code");
							// 200 stores and shows the balance; 9020 shows the server message in
							// the error dialog; 401 sends the user to login; other codes only
							// toast the message.
							if (code == 200) {
								Map<String, Object> data = GsonUtil.getData(response
										.toString());
								cardbalance = data.get("cardbalance").toString();
								showBalanceDialog();

							} else if (code == 9020) {
								showErrorMsgDialog(meta.get("msg").toString());
							} else if (code == 401) {
								Intent loginIntent = new Intent(current,
										LoginActivity.class);
								ToastUtil.showShort(current, "认证已过期，请重新登录");
								loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
								startActivity(loginIntent);
								disconnect.execute();
							} else {
								ToastUtil.showShort(current, meta.get("msg").toString());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showShort(current, "服务器异常");
						}
					}, map, mapHeaders);
			requestQueue.add(request);
		}

		/**
		 * Uses the same layout as the error dialog with the balance section shown instead; either
		 * button disconnects the device.
		 */
		private void showBalanceDialog() {
			final Dialog dialog = new Dialog(current, R.style.dialog);
			View view = LayoutInflater.from(current).inflate(
					R.layout.pay_dialog, null);
			LinearLayout llayout = (LinearLayout) view
					.findViewById(R.id.layout_yue);
			llayout.setVisibility(View.VISIBLE);
			LinearLayout llayoutacc = (LinearLayout) view
					.findViewById(R.id.collection_account_layout);
			llayoutacc.setVisibility(View.GONE);
			TextView tv = (TextView) view.findViewById(R.id.pay_dialog_tv_title);
			tv.setText("查询结果");
			TextView textViewAccount = (TextView) view.findViewById(R.id.txt_yue);
			textViewAccount.setText(cardbalance);

			Button buttonConfirm = (Button) view.findViewById(R.id.pay_dialog_btn_confirm);
			Button buttonCancel = (Button) view.findViewById(R.id.pay_dialog_btn_cancel);

			buttonConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					disconnect.execute();
					dialog.dismiss();
				}
			});
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					disconnect.execute();
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		public void onGetMacWithMKIndex(byte[] data) {

		}
	}

	// Turns scan and link events from the receiver and device dialog into UI actions;
	// super.dispatchMessage runs first, then the switch on msg.what.
	@SuppressLint("HandlerLeak")
	class DialogHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case SharedMSG.Device_Ensured: // 已选择设备
				// Choosing a device stores its name and address and connects immediately.
				currentDevice = (BluetoothDevice) msg.obj;
				mDeviceName = currentDevice.getName();
				mDeviceAddress = currentDevice.getAddress();
				showResult.setText("已选择设备" + mDeviceName);
				connDevice();
				break;
			case SharedMSG.Device_Found: // 显示设备列表
				// The list opens only while no device has been chosen, so found events after a
				// choice are ignored.
				if ((mDeviceAddress == null) || (mDeviceAddress.length() <= 0)) {
					devicedialog.listDevice(current);
				}
				break;
			case SharedMSG.No_Device: // 查看设备信息
				Toast.makeText(current, "当前无设备连接，请重新扫描设备连接",
						Toast.LENGTH_SHORT).show();
				break;
			case SharedMSG.Device_Disconnected: // 设备断开
				deviceConnected = false;
				showResult.setText("设备断开连接");
				break;
			case SharedMSG.No_Device_Selected: // 未选择设备
				Toast.makeText(current, "未选择设备", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Tears down the terminal link in two steps: the driver's cancel runs in the background, then
	// disconnect runs on a new thread.
	public class Disconnect extends AsyncTask<String, Integer, String> {
		private DeviceApi deviceApi;

		public Disconnect(DeviceApi deviceApi) {
			this.deviceApi = deviceApi;
		}

		@Override
		protected void onPreExecute() {
			disconnect = new Disconnect(deviceApi); // 任务只能执行一次，下次断开用新任务
		}

		/**
		 * The cancel call runs off the main thread; the null result only signals completion to
		 * onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			deviceApi.cancel();
			LogUtil.d("ceshi", "cancel");
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the main thread, so the disconnect call gets its own thread; a
			// successful disconnect is then reported to onDisconnectedDevice.
			new Thread(new Runnable() {
				public void run() {
					deviceApi.disconnectDevice();
				}
			}).start();
			LogUtil.d("ceshi", "disconnectDevice");
		}
	}
}
