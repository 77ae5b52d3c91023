/*
 * Runs a Bluetooth card-terminal session from one screen. The create button builds an AiChuangPosB
 * and opens a search dialog, and picking a listed device connects to it. The device then reports
 * back through MessageHandler with numbered messages. The serial number from message 10002 is kept
 * in Sn and sent by getMainKey in a POST to the activation endpoint, and the decrypted tmk from
 * the reply is held in mainKey. The key button writes only once both acPosB and mainKey are set,
 * so the steps run in order: create and connect, activate, then write; a 10022 message then flags
 * the serial's row in table tbl.
 */
package com.calrotia.facilitate.ui.more;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.protect.bean.KEK;
import com.protect.util.TMKProtectTool;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.FacilitateApplication;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.service.aichuang.AiChuangPosB;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AiChuangBlueDeviceActivity extends Activity {
	private static final String TAG = "AiChuangBlueDeviceActivity";
	/**
	 * Null until the create button runs openAiChuangBlueDevice; the key button, back and stop
	 * paths check for null before using it.
	 */
	private AiChuangPosB acPosB;
	private Context mContext;
	private ArrayList<String> mDevices;
	/**
	 * Handed to AiChuangPosB when it is built and shown by the search dialog's list; the search
	 * button clears it before each new search.
	 */
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	private String Version = null;
	/**
	 * Set from message 10002; until then it is null, and getMainKey and insertOrUpdateTmk use
	 * whatever value it holds.
	 */
	private String Sn = null;
	private SQLiteDatabase mysql;
	private Handler handler;
	// ui
	private TitleBarView mTitleBarView;// 标题
	private ImageView mImageViewBack;// 返回
	private TextView mTextViewInfo;
	private Button mButtonCreateDevice;
	private Button mButtonDeleteDevice;
	private Button mButtonClear;
	private Button mButtonSpeding;
	private TextView mTextMsg;// Msg
	private Button mButtonSetMainKey;
	private TextView mButtonGoToMain;// 回首页
	private TextView mSNTextView;
	private TextView mVersionTextView;
	private TextView mTextViewVer;
	private TextView mTextViewSn;
	/**
	 * Holds the key after TMKProtectTool.decryptTMK and stays null until an activation reply with
	 * code 200, so pressing the key button before that does nothing.
	 */
	private String mainKey;// 主密钥

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_device);
		mContext = this;
		mDevices = new ArrayList<String>();
		// Looper.myLooper() in onCreate is the main looper, so messages handled here update views
		// on the UI thread.
		handler = new MessageHandler(Looper.myLooper());
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.device_name);

		findView();

		initTitleBar();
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
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,
				View.GONE, View.GONE);
		mTitleBarView.setTitleText("蓝牙设备");
	}

	/**
	 * 打开蓝牙设备
	 */
	private void openAiChuangBlueDevice() {
		// The handler and adapter passed here are what the numbered cases in MessageHandler and
		// the search list work from.
		acPosB = new AiChuangPosB(handler, mContext, mNewDevicesArrayAdapter);
		showSearchDialog();
	}

	private void findView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.bluetooth_device_title_bar);
		mImageViewBack = (ImageView) findViewById(R.id.title_iv_left_back);
		mButtonCreateDevice = (Button) findViewById(R.id.create_device);
		mButtonDeleteDevice = (Button) findViewById(R.id.delete_device);
		mButtonGoToMain = (Button) findViewById(R.id.gotoMain);
		mButtonSetMainKey = (Button) findViewById(R.id.pay_card);
		mButtonSpeding = (Button) findViewById(R.id.spending);
		mSNTextView = (TextView) findViewById(R.id.bluetooch_sn_number);
		mTextMsg = (TextView) findViewById(R.id.buletooch_msg);
		mTextMsg.setText("Msg:");
		mVersionTextView = (TextView) findViewById(R.id.buletooch_version_number);
		mTextViewInfo = (TextView) findViewById(R.id.buletooch_version_number);

		mButtonCreateDevice.setOnClickListener(listener);
		mButtonSpeding.setOnClickListener(listener);
		mButtonSetMainKey.setOnClickListener(listener);
		mImageViewBack.setOnClickListener(listener);
		mButtonGoToMain.setOnClickListener(listener);
	}

	/**
	 * 搜索蓝牙设备对话框
	 */
	private void showSearchDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.pay_type_dialog_layout, null);
		TextView titleText = (TextView) mView
				.findViewById(R.id.pay_type_dialog_title);
		titleText.setText("搜索设备");
		ListView deviceList = (ListView) mView
				.findViewById(R.id.pay_type_dialog_listview);
		Button btnBack = (Button) mView.findViewById(R.id.pay_type_btn_back);
		btnBack.setText("搜索");
		final ArrayList<String> deviceNames = new ArrayList<String>();

		if (mDevices != null) {
			for (int i = 0; i < mDevices.size(); i++) {
				deviceNames.add(mDevices.get(i));
			}
		}

		deviceList.setVisibility(View.VISIBLE);

		deviceList.setAdapter(mNewDevicesArrayAdapter);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing first means the list shows only names added since the latest search
				// press.
				mNewDevicesArrayAdapter.clear();
				acPosB.searchDevice();
			}
		});

		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's text is used as the device name, so the cast relies on the rows of the
				// device_name layout being TextViews.
				acPosB.connectDevice(((TextView) view).getText().toString());
				LogUtil.e(TAG, "deviceName:"
						+ ((TextView) view).getText().toString());
				// The connecting status goes through handler case 10068, which writes it to the
				// info view.
				handler.sendMessage(handler.obtainMessage(10068,
								"正在连接设备…"));
				dialog.dismiss();
			}
		});

		dialog.setContentView(mView);
		// Touching outside does not close the dialog; picking a device dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Records that the terminal with the current Sn has a main key. A matching row in tbl gets
	 * istmk set to 1; otherwise a row is inserted with empty time and wk. Any exception is caught
	 * and only logged, so the message that triggered this still shows its text.
	 */
	private void insertOrUpdateTmk() {
		try {
			mysql = FacilitateApplication.getInstanceMySql();
			Cursor cur = mysql.rawQuery("SELECT * FROM tbl" + " WHERE sn = ?",
					new String[] { String.valueOf(Sn) });
			ContentValues cv = new ContentValues();
			if (null != cur) {
				// On a fresh cursor, moveToNext is true only when at least one row has this
				// serial, and the update then sets istmk on every such row.
				if (cur.moveToNext()) {
					cv.put("istmk", "1");
					LogUtil.e(TAG, "更改数据操作失败！");
					mysql.update("tbl", cv, "sn = ?",
							new String[] { String.valueOf(Sn) });
				} else {
					cv.put("sn", Sn);
					cv.put("time", "");
					cv.put("wk", "");
					cv.put("istmk", "1");
					LogUtil.e(TAG, "1插入数据操作失败！");
					mysql.insert("tbl", null, cv);
				}
			} else {
				cv.put("sn", Sn);
				cv.put("time", "");
				cv.put("wk", "");
				cv.put("istmk", "1");
				LogUtil.e(TAG, "2插入数据操作失败！");
				mysql.insert("tbl", null, cv);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "操作失败！");
		}
	}

	/**
	 * 请求网络下载主密钥
	 */
	private void getMainKey() {

		Toast.makeText(mContext, "正在激活设备...", Toast.LENGTH_LONG).show();
		// A new request queue is built on each activation press.
		RequestQueue requestQueue = Volley.newRequestQueue(mContext);
		String url = Constants.ACTIVE;
		LogUtil.d(TAG, "获取主密钥（激活）url: " + url);

		Map<String, String> mapHeaders = new HashMap<String, String>();
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
		// The headers carry the app version and the stored auth token; a 401 reply sends the user
		// back to login.
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		System.out.println("print uid:  " + Setting.getUid());
		map.put("sn", Sn);
		// A fresh KEK is generated for each request; its encKek and sign travel with uid and sn,
		// and the tmk in the reply is later opened by TMKProtectTool.decryptTMK.
		KEK kek = TMKProtectTool.generaterKEK();
		map.put("encKek", kek.getKek());
		map.put("sign", kek.getSign());

		LogUtil.e(TAG, AppUtil.getAppVersion(mContext));
		LogUtil.e(TAG, Setting.getUid());
		LogUtil.e(TAG, Sn);

		System.out.println("print Sn:  " + Sn);
		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST,
				url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.optString("meta"));
						Map<String, Object> meta = GsonUtil.getMeta(response
								.toString());
						// The code picks the branch: 200 decrypts the key, 401 goes to login, and
						// any other value shows the server's msg.
						Integer code = (Integer) meta.get("code");
						if (code == 200) {
							Map<String, Object> data = GsonUtil.getData(response
									.toString());
							// Prefixing an empty string turns the tmk value into text before it is
							// decrypted.
							mainKey = "" + data.get("tmk");
							mainKey = TMKProtectTool.decryptTMK(mainKey);
							// 将返回的tmk进行解密
							ToastUtil.showShort(mContext, "设备激活成功，请设置主密钥");
						} else if (code == 401) {
							Intent loginIntent = new Intent(mContext,
									LoginActivity.class);
							ToastUtil.showShort(mContext, "认证已过期，请重新登录");
							loginIntent
									.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							startActivity(loginIntent);
							// Finishing here removes this screen, so the login screen is what
							// remains in front.
							finish();
						} else {
							ToastUtil.showShort(mContext, meta.get("msg")
									.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, "error: " + error.getMessage());
						ToastUtil.showShort(mContext, "激活失败");
					}

				}, map, mapHeaders);
		requestQueue.add(request);
	}

	/*
	 * 按钮监听处理事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The expected press order is create_device, then spending once the serial is known,
			// then pay_card once mainKey is set.
			switch (v.getId()) {
			case R.id.pay_card:
				// 写主密钥
				if (acPosB != null && mainKey != null) {
					acPosB.writeMainKey(mainKey);
				}
				break;
			case R.id.create_device:
				// 打开设备
				openAiChuangBlueDevice();
				break;
			case R.id.spending:
				// 激活设备，获取主密钥
				getMainKey();
				break;
			case R.id.gotoMain:
				// 回首页
				(AiChuangBlueDeviceActivity.this).finish();
				break;
			case R.id.title_iv_left_back:
				// 表面有后退处，失败的时候关闭设备
				(AiChuangBlueDeviceActivity.this).finish();
				// Calling finish only schedules the teardown, so acPosB is still usable here and
				// the device is closed right after.
				if (acPosB != null) {
					acPosB.closeDevice();

				}
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// The device is closed whenever the screen stops, including when another activity covers
		// it.
		if (acPosB != null) {
			acPosB.closeDevice();
		}
	}

	// 监听后退键，关闭设备
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			// 表面有后退处，失败的时候关闭设备
			if (acPosB != null) {
				acPosB.closeDevice();
			}
			break;
		}
		// Returning the superclass result keeps the default back behaviour, so the screen still
		// closes after the device is closed.
		return super.onKeyDown(keycode, event);
	}

	// handler 用来经接受将获去设备信息
	class MessageHandler extends Handler {
		@SuppressWarnings("unused")
		private long mLogCount = 0L;

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			System.out.println("msgggggggggggggggg:   " + msg.what);
			switch (msg.what) {
			case 1111:
				LogUtil.e(TAG, "11111111");
				break;
			// 获得sn
			case 10002:
				// The serial is stored as text, and a null obj becomes the string "null".
				Sn = "" + msg.obj;
				mSNTextView.setText(Sn);
				break;
			// 获得Version
			case 10003:
				Version = "" + msg.obj;
				mVersionTextView.setText(Version);
				mTextViewInfo.setText("");
				ToastUtil.showShort(mContext, "创建成功，请点击激活设备");
				break;
			// 写主密钥
			case 10022:
				mTextViewInfo.setText(msg.obj.toString());
				// After a 10022 message, the result text is shown and the serial is flagged in
				// tbl.
				insertOrUpdateTmk();
				break;
			case 10023:
				mTextViewInfo.setText(msg.obj.toString());
				break;
			case 10063:
				mTextViewInfo.setText(msg.obj.toString());
				break;
			case 10065:
				mTextViewInfo.setText(msg.obj.toString());
				// A 10065 message leads straight to a KSN request on the device.
				acPosB.getKsn();
				break;
			// 正在连接设备
			case 10068:
				mTextViewInfo.setText(msg.obj.toString());
				break;
			// 搜索到蓝牙设备
			case 10077:
				// Replaces the field with the adapter carried in the message, so later search
				// presses clear that adapter.
				mNewDevicesArrayAdapter = (ArrayAdapter<String>) msg.obj;
				break;
			}
		}
	}
}
