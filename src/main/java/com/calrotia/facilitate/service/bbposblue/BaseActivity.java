/*
 * Runs a BBPOS card reader through EmvSwipeController as a base screen; subclasses supply its
 * views, order and windowType. Connecting starts the audio reader, or runs a Bluetooth search and
 * lets the user pick a device, and ends in onReturnKsn, which stores the serial number. On the pay
 * screen it then checks the local tbl row for a current work key, fetches and loads one if needed,
 * and starts card detection. A swiped card goes to PIN entry and then cardDone; a chip card runs
 * the reader's EMV flow, whose online-process TLV fills the order before cardDone. Server calls
 * share post, and both key loads share one terminal-setting callback, told apart by
 * writingMainKey.
 */
package com.calrotia.facilitate.service.bbposblue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardMode;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardResult;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.FacilitateApplication;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.service.ty.BlueToothDeviceReceiver;
import com.calrotia.facilitate.service.ty.DeviceDialogUtil;
import com.calrotia.facilitate.service.ty.SharedMSG;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.pay.TransactionDetails;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.CustomProgressBar;
import com.calrotia.facilitate.volley.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * BBPOS 刷卡器基类: the audio reader (audio=true) or the Bluetooth M368/M380/M188. windowType 0 is
 * the device screen (serial number, activation, main key), 1 the pay screen, which runs work key,
 * card, PIN and then TransactionDetails (pushCardType "0") or the balance query ("1").
 */
public class BaseActivity extends Activity implements EmvSwipeController.EmvSwipeControllerListener {
	private static final String TAG = "bbposblue.BaseActivity";
	/**
	 * Set by the subclass; only 1 makes onReturnKsn go on to the work key and card steps.
	 */
	protected int windowType;
	protected Activity currentActivity;
	protected Order order;
	protected TextView mTextViewInfo;
	protected ImageView mImageViewMsg;
	protected CustomProgressBar mCustomProgressBar;
	/**
	 * Serial number from the last onReturnKsn, null until a reader answers, which activeDevice
	 * checks; it keys the tbl rows and every server request.
	 */
	protected String Sn;
	/** true: the BBPOS audio reader, false: a Bluetooth reader picked from a search. */
	protected boolean audio = false;

	/**
	 * Shared reader controller; all device results come back through the listener callbacks below.
	 */
	private EmvSwipeController controller;
	private SQLiteDatabase mysql;
	private RequestQueue requestQueue;
	private BlueToothDeviceReceiver receiver;
	private DeviceDialogUtil deviceDialog;
	private Handler deviceHandler;
	/**
	 * The last fetched work key, kept so the tbl row written after a successful load can store it.
	 */
	private String workKey;
	/**
	 * Set just before a main key load so the shared terminal-setting callback knows which load
	 * finished; cleared when that result arrives.
	 */
	private boolean writingMainKey;
	/**
	 * True once a chip card is detected; it picks the insert picture and keeps
	 * onReturnEncryptPinResult from finishing a chip transaction early.
	 */
	private boolean emv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInstance registers this activity as the listener, so every controller call in a
		// subclass depends on onCreate having run.
		controller = EmvSwipeController.getInstance(this, this);
		mysql = FacilitateApplication.getInstanceMySql();
		requestQueue = Volley.newRequestQueue(this);
		// Receives the Bluetooth search messages from the receiver and the device dialog on the
		// thread that created it, here the main thread.
		deviceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SharedMSG.Device_Found:
					deviceDialog.listDevice(currentActivity);
					break;
				case SharedMSG.Device_Ensured:
					// Discovery is stopped before connecting; the picked BluetoothDevice arrives
					// as msg.obj.
					BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
					showInfo("正在连接设备...");
					controller.connectBT(((BluetoothDevice) msg.obj).getAddress());
					break;
				case SharedMSG.No_Device_Selected:
					showInfo("未选择设备");
					break;
				}
			}
		};
		// The dialog reports the user's choice back through the same handler.
		deviceDialog = new DeviceDialogUtil(deviceHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver exists only after a Bluetooth search, so audio screens have nothing to
		// unregister.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Releases the link that matches the mode used to connect.
		if (audio) {
			controller.stopAudio();
		} else {
			controller.disconnectBT();
		}
	}

	/**
	 * 连接设备: starts the audio reader, or searches Bluetooth devices and lets the user pick one.
	 * The serial number is then read into Sn.
	 */
	protected void searchDevice() {
		showWaiting(true);
		if (audio) {
			showInfo("正在连接设备...");
			controller.startAudio();
			return;
		}
		// Registered once per activity; later searches reuse it.
		if (receiver == null) {
			receiver = new BlueToothDeviceReceiver(deviceHandler);
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			registerReceiver(receiver, filter);
		}
		// Clears the shared found-device list so each search starts empty.
		BlueToothDeviceReceiver.items.clear();
		showInfo("正在搜索设备...");
		BluetoothAdapter.getDefaultAdapter().startDiscovery();
	}

	/**
	 * 激活设备: ACTIVE {uid, sn}; the main key it answers is kept for writeMainKey.
	 */
	protected void activeDevice(String sn) {
		// Sn stays null until onReturnKsn has run, so activation needs a connected reader first.
		if (sn == null) {
			ToastUtil.showShort(this, "请先连接设备");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		map.put("sn", sn);
		post(Constants.ACTIVE, map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Map<String, Object> data = GsonUtil.getData(response.toString());
				// The returned main key is held in Setting until the user writes it with
				// writeMainKey.
				Setting.setTmk(data.get("tmk") + "");
				ToastUtil.showShort(currentActivity, "设备激活成功，请设置主密钥");
			}
		});
	}

	/**
	 * 写入主密钥. A new main key makes the next payment fetch a new work key (istmk "1").
	 */
	protected void writeMainKey(String tmk) {
		// Set before the call because the result arrives through the same callback as a work key
		// load.
		writingMainKey = true;
		controller.updateMasterKey(tmk);
	}

	private void showInfo(String text) {
		if (mTextViewInfo != null) {
			mTextViewInfo.setText(text);
		}
	}

	/** true shows the progress bar, false the "swipe" picture. */
	private void showWaiting(boolean waiting) {
		if (mCustomProgressBar != null) {
			mCustomProgressBar.setVisibility(waiting ? View.VISIBLE : View.GONE);
		}
		if (mImageViewMsg != null) {
			mImageViewMsg.setVisibility(waiting ? View.GONE : View.VISIBLE);
			mImageViewMsg.setImageResource(emv ? R.mipmap.ic_card_insert : R.mipmap.please_pushcard);
		}
	}

	/** POST with the app headers; 200 goes to the listener, 9020 to the error dialog. */
	private void post(String url, Map<String, String> map, final Response.Listener<JSONObject> ok) {
		Map<String, String> mapHeaders = new HashMap<String, String>();
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(this));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
		requestQueue.add(new NormalPostRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				// The server status lives in the meta block of the JSON body, apart from the HTTP
				// status; the caller's listener only sees replies whose meta code is 200.
				Map<String, Object> meta = GsonUtil.getMeta(response.toString());
				Integer code = (Integer) meta.get("code");
				if (code == 200) {
					ok.onResponse(response);
				} else if (code == 9020) {
					showDialog("错误信息", R.id.error_msg, R.id.text_error_msg, meta.get("msg").toString());
				} else if (code == 401) {
					Intent loginIntent = new Intent(currentActivity, LoginActivity.class);
					ToastUtil.showShort(currentActivity, "认证已过期，请重新登录");
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(loginIntent);
					finish();
				} else {
					ToastUtil.showShort(currentActivity, meta.get("msg").toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, "error: " + error.getMessage());
				ToastUtil.showShort(currentActivity, "服务器异常");
			}
		}, map, mapHeaders));
	}

	/** The pay_dialog with one section shown; either button closes the screen. */
	private void showDialog(String title, int sectionId, int textId, String text) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.pay_dialog, null);
		// The shared pay_dialog layout has several hidden sections; the caller's section is shown
		// and the collection account block is always hidden.
		view.findViewById(sectionId).setVisibility(View.VISIBLE);
		view.findViewById(R.id.collection_account_layout).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.pay_dialog_tv_title)).setText(title);
		((TextView) view.findViewById(textId)).setText(text);
		// Both buttons dismiss and finish the activity, so a result or error dialog ends the
		// screen.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		};
		view.findViewById(R.id.pay_dialog_btn_confirm).setOnClickListener(close);
		view.findViewById(R.id.pay_dialog_btn_cancel).setOnClickListener(close);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** The PIN dialog: the PIN typed on the phone is encrypted by the reader. */
	private void showPinDialog(final String pan) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.pay_dialog, null);
		((TextView) view.findViewById(R.id.pay_dialog_tv_title)).setText("请输入密码");
		view.findViewById(R.id.pay_dialog_card_number).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.bank_card_number)).setText(pan);
		final EditText password = (EditText) view.findViewById(R.id.bank_card_password);
		((Button) view.findViewById(R.id.pay_dialog_btn_confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The phone-typed PIN and the PAN go to the reader, which answers in
				// onReturnEncryptPinResult.
				controller.encryptPin(password.getText().toString().trim(), pan);
			}
		});
		((Button) view.findViewById(R.id.pay_dialog_btn_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancelling stops card detection; the order keeps whatever card data was already
				// read.
				controller.cancelCheckCard();
				showInfo("交易已取消");
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** The PIN on the reader's keypad (keyBaroder "1", M188) or on the phone. */
	private void requestPin(String pan) {
		// Only keyBaroder "1" uses the reader's keypad; any other value, null included, uses the
		// phone dialog.
		if ("1".equals(order.getKeyBaroder())) {
			showInfo("请在设备上输入密码");
			controller.startPinEntry(pan);
		} else {
			showPinDialog(pan);
		}
	}

	/** A work key is fetched when tbl has no row of today for this reader and user, or a new main key came. */
	private boolean needWorkKey() {
		// Reads the row for this serial number and logged-in user; only the first row found is
		// checked.
		Cursor cur = mysql.rawQuery("SELECT time, istmk FROM tbl WHERE sn = ? and phone = ?",
				new String[] { Sn, String.valueOf(Setting.getLoginUser()) });
		// Example: a row whose time equals today's AppUtil.getNowData() with istmk "0" gives
		// false; no row, istmk "1" or an older date gives true.
		boolean need = !cur.moveToNext() || "1".equals(cur.getString(1))
				|| !AppUtil.getNowData().equals(cur.getString(0));
		cur.close();
		return need;
	}

	private void getWorkKey() {
		showInfo("正在获取工作密钥...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		map.put("sn", Sn);
		post(Constants.UPDATE_WK, map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// wk must hold at least 120 characters or substring throws; it is cut into three
				// 40-character slices passed in the order 0-40, 80-120, 40-80.
				workKey = (String) GsonUtil.getData(response.toString()).get("wk");
				controller.updateWorkingKey(workKey.substring(0, 40), workKey.substring(80, 120),
						workKey.substring(40, 80));
			}
		});
	}

	private void checkCard() {
		// Resets emv so the swipe picture shows until a chip card is seen.
		emv = false;
		showWaiting(false);
		showInfo("请刷卡或插卡");
		controller.checkCard(CheckCardMode.SWIPE_OR_INSERT);
	}

	/** The card is read: on to the ticket, or the balance query. */
	private void cardDone() {
		// pushCardType "1" is a balance query; any other value, null included, opens
		// TransactionDetails with the filled order.
		if ("1".equals(order.getPushCardType())) {
			queryBalance();
		} else {
			Intent intent = new Intent(this, TransactionDetails.class);
			intent.putExtra("order", order);
			startActivity(intent);
		}
	}

	private void queryBalance() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		map.put("sn", Sn);
		// track1 is always sent empty; a missing track3, PAN sequence or field 55 is sent as an
		// empty string.
		map.put("track1", "");
		map.put("track2", order.getTrack2());
		map.put("track3", order.getTrack3() != null ? order.getTrack3() : "");
		map.put("pin", order.getPin());
		map.put("serialNo", order.getPanSeqNo() != null ? order.getPanSeqNo() : "");
		map.put("icData", order.getTrack55() != null ? order.getTrack55() : "");
		post(Constants.CARDBALANCE_QUERY, map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Map<String, Object> data = GsonUtil.getData(response.toString());
				showDialog("查询结果", R.id.layout_yue, R.id.txt_yue, data.get("cardbalance").toString());
			}
		});
	}

	/** Flat BER-TLV list of a hex string (one- or two-byte tags, short or 81/82 lengths). */
	static List<TLV> parseTlv(String hex) {
		List<TLV> list = new ArrayList<TLV>();
		int i = 0;
		// Reads two hex characters per byte and stops once fewer than four characters remain, too
		// few for a tag and a length.
		while (i + 4 <= hex.length()) {
			TLV tlv = new TLV();
			// A first tag byte with its low five bits all set makes a two-byte tag: in
			// 9F0206000000000100, 9F gives tag 9F02, length 06, and the value is the next 12
			// characters.
			int tagLen = (Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
			tlv.tag = hex.substring(i, i + tagLen);
			// isNested is only recorded; a constructed value is kept whole and not parsed further.
			tlv.isNested = (Integer.parseInt(hex.substring(i, i + 2), 16) & 0x20) != 0;
			i += tagLen;
			int len = Integer.parseInt(hex.substring(i, i + 2), 16);
			i += 2;
			// A length byte above 0x80 gives the count of following length bytes: 81C8 reads one
			// more byte, so the length is 0xC8, 200 bytes.
			if (len > 0x80) {
				int n = (len - 0x80) * 2;
				len = Integer.parseInt(hex.substring(i, i + n), 16);
				i += n;
			}
			tlv.length = Integer.toString(len);
			// A value shorter than its stated length is cut at the end of the string instead of
			// throwing.
			tlv.value = hex.substring(i, Math.min(hex.length(), i + len * 2));
			i += len * 2;
			list.add(tlv);
		}
		return list;
	}

	/**
	 * Both audio plug-in and Bluetooth connection lead here; the serial number read leads on to
	 * onReturnKsn.
	 */
	private void connected() {
		showInfo("设备连接成功,正在读取设备信息...");
		controller.getKsn();
	}

	@Override
	public void onDevicePlugged() {
		connected();
	}

	@Override
	public void onDeviceHere(boolean isConnected) {
		if (isConnected) {
			connected();
		} else {
			showInfo("设备已断开");
		}
	}

	@Override
	public void onDeviceUnplugged() {
		showInfo("设备已拔出");
	}

	@Override
	public void onNoDeviceDetected() {
		showWaiting(false);
		showInfo("未检测到设备");
	}

	@Override
	public void onReturnKsn(Hashtable<String, String> ksnMap) {
		// On the device screen the flow stops here; the pay screen continues.
		Sn = ksnMap.get("serialNumber");
		showInfo("设备序列号:" + Sn);
		if (windowType == 1) {
			// The order carries the serial number on to TransactionDetails or the balance query.
			order.setSn(Sn);
			if (needWorkKey()) {
				getWorkKey();
			} else {
				checkCard();
			}
		}
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(EmvSwipeController.TerminalSettingStatus status) {
		boolean ok = status == EmvSwipeController.TerminalSettingStatus.SUCCESS;
		if (writingMainKey) {
			writingMainKey = false;
			if (ok) {
				// Marks every row of this reader with istmk '1', whatever its user, so needWorkKey
				// asks each user for a new work key.
				mysql.execSQL("UPDATE tbl SET istmk = '1' WHERE sn = ?", new Object[] { Sn });
			}
			ToastUtil.showShort(this, ok ? "主密钥设置成功" : "主密钥设置失败");
		} else if (ok) {
			ContentValues cv = new ContentValues();
			cv.put("sn", Sn);
			cv.put("time", AppUtil.getNowData());
			cv.put("wk", workKey);
			cv.put("istmk", "0");
			cv.put("phone", Setting.getLoginUser());
			// Records today's date and istmk '0' so later payments today skip the work key fetch.
			mysql.replace("tbl", null, cv);
			checkCard();
		} else {
			showInfo("工作密钥更新失败");
		}
	}

	@Override
	public void onWaitingForCard(CheckCardMode checkCardMode) {
		showInfo("请刷卡或插卡");
	}

	@Override
	public void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
		// A swipe fills PAN and tracks; the PAN sequence and field 55 are cleared so values from
		// an earlier chip read on the same order don't carry over.
		if (checkCardResult == CheckCardResult.MCR) {
			order.setCardNumber(decodeData.get("PAN"));
			order.setTrack2(decodeData.get("track2"));
			order.setTrack3(decodeData.get("track3"));
			order.setPanSeqNo("");
			order.setTrack55("");
			showInfo("刷卡成功");
			requestPin(decodeData.get("PAN"));
		} else if (checkCardResult == CheckCardResult.ICC) {
			emv = true;
			showWaiting(false);
			showInfo("检测到IC卡,请勿拔卡");
			controller.startEmv();
		} else {
			// Any other result restarts detection, with no limit on retries.
			showInfo("刷卡失败,请重新刷卡/插卡");
			controller.checkCard(CheckCardMode.SWIPE_OR_INSERT);
		}
	}

	@Override
	public void onRequestSetAmount() {
		// A balance query runs as INQUIRY and a payment as GOODS, with the order's amount and the
		// fixed "0" and "156" arguments.
		controller.setAmount(order.getAmount(), "0", "156", "1".equals(order.getPushCardType())
				? EmvSwipeController.TransactionType.INQUIRY : EmvSwipeController.TransactionType.GOODS);
	}

	@Override
	public void onRequestPinEntry() {
		// In the chip flow no PAN is passed, so the phone dialog shows an empty card number.
		requestPin("");
	}

	@Override
	public void onReturnEncryptPinResult(Hashtable<String, String> pinResult) {
		order.setPin(pinResult.get("epb"));
		// For chip cards the EMV flow goes on and cardDone comes from onRequestOnlineProcess
		// instead.
		if (!emv) {
			cardDone();
		}
	}

	/** The chip card's data: PAN, track 2 equivalent, PAN sequence, PIN block; the rest is field 55. */
	@Override
	public void onRequestOnlineProcess(String tlv) {
		StringBuilder icData = new StringBuilder();
		for (TLV t : parseTlv(tlv)) {
			String tag = t.tag.toUpperCase();
			if (tag.equals("5A")) {
				// Every F is removed, which drops the padding of the PAN and track 2 data: a value
				// of 1234F becomes 1234.
				order.setCardNumber(t.value.replace("F", ""));
			} else if (tag.equals("57")) {
				order.setTrack2(t.value.replace("F", ""));
			} else if (tag.equals("5F34")) {
				order.setPanSeqNo(t.value);
			} else if (tag.equals("99")) {
				order.setPin(t.value);
			} else if (!tag.equals("5F24") && !tag.equals("C0")) {
				// Each tag is written as tag, length and value, with the length recomputed from
				// the value: a value of 12 hex characters gets 06.
				icData.append(t.tag).append(String.format("%02X", t.value.length() / 2)).append(t.value);
			}
		}
		// Chip cards have no track 3, so it is cleared.
		order.setTrack3("");
		order.setTrack55(icData.toString());
		cardDone();
	}

	@Override
	public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {
		// Only the ENTER_PIN prompt is shown; other display texts are ignored.
		if (displayText == EmvSwipeController.DisplayText.ENTER_PIN) {
			showInfo("请在设备上输入密码");
		}
	}

	@Override
	public void onError(EmvSwipeController.Error errorState) {
		// Hides the progress bar so the screen doesn't stay in a waiting state after a device
		// error.
		showWaiting(false);
		showInfo("设备错误:" + errorState);
	}

	@Override
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult,
			Hashtable<String, String> decodeData) {
		// The transaction result is only logged.
		LogUtil.d(TAG, "transaction result: " + transactionResult);
	}

	/**
	 * These callbacks have empty bodies, so events the flow above does not use are dropped.
	 */
	@Override public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult) {}
	@Override public void onBatchDataDetected() {}
	@Override public void onOnlineProcessDataDetected() {}
	@Override public void onRequestTerminalTime() {}
	@Override public void onRequestFinalConfirm() {}
	@Override public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus) {}
	@Override public void onReturnApduResult(boolean isSuccess, String apduResp, int apduRespLength) {}
	@Override public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apduResult) {}
	@Override public void onReturnPowerOffIccResult(boolean isSuccess) {}
	@Override public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {}
	@Override public void onReturnPowerOffNfcResult(boolean isSuccess) {}
	@Override public void onReturnPowerOnNfcResult(boolean isSuccess, String atr, int atrLength) {}
	@Override public void onRequestSelectApplication(ArrayList<String> appList) {}
	@Override public void onReturnUpdateCAPKResult(boolean isSuccess) {}
	@Override public void onReturnCAPKLocation(String info) {}
	@Override public void onReturnEmvCardDataResult(boolean isSuccess, String cardData) {}
	@Override public void onReturnEmvCardBalance(boolean isSuccess, String balance) {}
	@Override public void onReturnEmvCardNumber(String cardNumber) {}
	@Override public void onReturnEmvTransactionLog(String[] transactionLog) {}
	@Override public void onReturnEmvLoadLog(String[] loadLog) {}
	@Override public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult result, String message) {}
	@Override public void onReturnNfcDataResult(EmvSwipeController.NfcDataExchangeStatus status, String apdu, int length) {}
	@Override public void onReturnCancelCheckCardResult(boolean isSuccess) {}
	@Override public void onReturnReadTerminalSettingResult(EmvSwipeController.TerminalSettingStatus status, String tlv) {}
	@Override public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {}
	@Override public void onAutoConfigProgressUpdate(double percentage) {}
	@Override public void onAutoConfigCompleted(boolean isDefaultSettings, String message) {}
	@Override public void onAutoConfigError(EmvSwipeController.AutoConfigError error) {}
	@Override public void onReturnReversalData(String tlv) {}
	@Override public void onRequestClearDisplay() {}
	@Override public void onReversalDataDetected() {}
	@Override public void onReturnViposExchangeApduResult(String apduResult) {}
	@Override public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> results) {}
	@Override public void onReturnEmvReportList(Hashtable<String, String> hash) {}
	@Override public void onReturnEmvReport(String emvReport) {}
	@Override public void onReturnEncryptDataResult(String ksn, String encryptedData) {}
	@Override public void onReturnCAPKList(List<CAPK> capkList) {}
	@Override public void onReturnCAPKDetail(CAPK capk) {}
	@Override public void onRequestCheckServerConnectivity() {}
	@Override public void onRequestVerifyID(String data) {}
	@Override public void onRequestAdviceProcess(String data) {}
	@Override public void onRequestReferProcess(String data) {}
	@Override public void onPowerDown() {}
	@Override public void onReturnBatchData(String tlv) {}
	@Override public void onReturnTransactionLog(String tlv) {}
}
