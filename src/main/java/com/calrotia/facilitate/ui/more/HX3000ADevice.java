/*
 * Activates a card-reader device and loads its master key. HxAPos talks to the device and reports
 * back through MessageHandler, and message 10002 stores the device serial number in sn. The
 * activate button posts uid and sn with version and token headers; a 200 reply saves tmk and its
 * check value in Setting and swaps the activate button for the set-main-key button, which writes
 * that saved tmk to the device through HxAPos. Until message 10002 arrives, sn is null and is put
 * into the request as null.
 */
package com.calrotia.facilitate.ui.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.service.hx.HxAPos;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HX3000ADevice extends Activity {
	private static String TAG = "HX3000ADevice";
	
	private TitleBarView mTitleBarView;
	private ImageView mImageViewBack;
	private Button mButtonActivateDevice;
	private Button mButtonSetMainKey;
	/**
	 * Serial number reported by the device; assigned only in handleMessage case 10002.
	 */
	private String sn;
	private TextView mTextViewMsg;
	private TextView mTextViewSn;
	private Context mContext;

	private EditText dlEditTextPass;
	private Handler mHandler;
	private RequestQueue requestQueue;
	private Map<String, String> map;
	private Map<String, String> mapHeaders;
	private HxAPos hxaPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbpos_audio_device);
		mContext = this;
		findView();
		initTitleView();
		initNetPara();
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
		mTitleBarView = (TitleBarView) findViewById(R.id.bbpos_audio_device_title_bar);
		mImageViewBack = (ImageView) mTitleBarView.findViewById(R.id.title_iv_left_back);
		mButtonActivateDevice = (Button) findViewById(R.id.open_bbpos_device);
		mButtonSetMainKey = (Button) findViewById(R.id.aichuang_setmainkey);
		mTextViewSn = (TextView) findViewById(R.id.bbpos_device_sn);
		mTextViewMsg = (TextView) findViewById(R.id.bbpos_device_msg);
		// The handler is bound to the looper of the thread running onCreate, the main thread, so
		// handleMessage may update views; HxAPos receives it to post its results.
		mHandler = new MessageHandler(Looper.myLooper());
		// hxaPos is created here, inside onCreate, so it exists before onStart calls
		// hxaPos.onStart.
		hxaPos = new HxAPos(mHandler,mContext);
		mImageViewBack.setOnClickListener(listener);
		mButtonActivateDevice.setOnClickListener(listener);
		mButtonSetMainKey.setOnClickListener(listener);
	}

	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,
				View.GONE, View.GONE);
		mTitleBarView.setTitleText(R.string.active);
	}
	
	private void initNetPara() {
		requestQueue = Volley.newRequestQueue(mContext);
		mapHeaders = new HashMap<String, String>();
		// Version and auth token are read once, when the activity is created.
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
		map = new HashMap<String, String>();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_iv_left_back:
					finish();
					break;
				case R.id.open_bbpos_device:
					activate();
					break;
				case R.id.aichuang_setmainkey:
					setMainKey();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Asks the device for its serial number; the answer comes back as message 10002. The null
	 * check guards the call.
	 */
	public void openDevice() {
		if (hxaPos != null) {
			hxaPos.getSn();
		}
	}
	
	/**
	 * Builds its own queue, headers and parameters on each press, so the auth token and sn are
	 * read at the moment of the request.
	 */
	private void activate() {

		RequestQueue requestQueue = Volley.newRequestQueue(mContext);
		String url = Constants.ACTIVE;
		LogUtil.d(TAG, "The url is: "+ url);
		Map<String, String> mapHeaders = new HashMap<String, String>();
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		System.out.println("print uid:  " +Setting.getUid());
		map.put("sn", sn);
		System.out.println("print Sn:  " +sn);

		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST,
				url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.optString("meta"));
				Map<String, Object> meta = GsonUtil.getMeta(response
						.toString());
				// meta's code is cast to Integer and unboxed for the comparisons, so a non-integer
				// code throws a ClassCastException and a missing one throws a
				// NullPointerException.
				Integer code = (Integer) meta.get("code");
				if (code == 200) {

					Map<String, Object> data = GsonUtil
							.getData(response.toString());
					// Saved here so that setMainKey can later read the same key back from Setting
					// and write it to the device.
					Setting.setTmk((String) data.get("tmk"));
					Setting.setTmkCheckValue((String) data.get("tmkCheckValue"));
					LogUtil.d(TAG,"tmk received");
					ToastUtil.showShort(mContext, "设备激活成功");
					changeUiBtn();
				} else if (code == 401) {
					Intent intent = new Intent(mContext,
							LoginActivity.class);
					ToastUtil.showShort(mContext, "认证已过期，请重新登录");
					// On 401 the login screen is brought forward and this activity is closed, so
					// the user has to start activation again after signing in.
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
					finish();
				} else {
					// Any other code shows the server's msg text as a toast.
					ToastUtil.showShort(mContext, meta.get("msg")
							.toString());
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


	/**
	 * After a successful activation only the set-main-key button remains visible.
	 */
	private void changeUiBtn() {
		mButtonActivateDevice.setVisibility(View.GONE);
		mButtonSetMainKey.setVisibility(View.VISIBLE);
	}

	/**
	 * Writes the tmk stored by the last successful activation; if none has been stored,
	 * Setting.getTmk() decides what gets sent.
	 */
	private void setMainKey() {
		hxaPos.writeTmk(Setting.getTmk());
	}

	/**
	 * Forwards the activity's start to HxAPos so the device link follows the activity lifecycle.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		hxaPos.onStart();
	}

	/**
	 * Runs on the main looper and turns device events from HxAPos into screen updates or new
	 * device requests.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			LogUtil.e(TAG, "UI:" + msg.what);
			switch (msg.what) {

				// 识别到设备，显示其序列号
				case 10002:
					// The serial is shown in both text views and kept in sn for the next activate
					// request.
					sn = (String) msg.obj;
					mTextViewMsg.setText(sn);
					mTextViewSn.setText(sn);
					break;
				// 重新读取设备序列号
				case 10012:
					// The device asked for the serial to be read again, so openDevice repeats the
					// getSn request.
					openDevice();
					break;
				// 更新主密钥的结果
				case 10022:
				// Both outcomes of writing the main key show the device's message text.
				case 10023:
					mTextViewMsg.setText(msg.obj.toString());
					break;
				default:
					break;
			}
		}
	}
}
