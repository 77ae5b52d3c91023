/*
 * Drives an audio-jack card reader and the server steps that provision it. A background
 * CheckDeviceThread polls for the reader, opens it and asks for its serial number and version.
 * Replies come back through the AudioCommangerCallback methods, which turn each reply into a text
 * line and post it to MessageHandler; the handler writes the line into the log box on the main
 * thread. Buttons start server requests (activation, work key) and device commands (terminal id,
 * MAC, card swipe). Both server requests send Sn, which is filled only once the device's
 * serial-number reply has been decoded.
 */
package com.calrotia.facilitate.ui.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.androidos.robert.comm.api.CommunicationManagerBase;
import com.androidos.robert.comm.api.DeviceInfo;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.service.jhlpos.AudioCommangerCallback;
import com.calrotia.facilitate.service.jhlpos.AudioCommmanager;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements the reader callbacks itself, so every reply handler below shares this activity's
 * fields and its message handler.
 */
public class AudioDeviceActivity extends Activity implements AudioCommangerCallback {

	private static final String DEBUG_TAG = "AudioDeviceActivity";

	private List<Byte> commandArray = new ArrayList<>();

	/**
	 * Set by CheckDeviceThread after a successful open and cleared on unplug, so a fresh polling
	 * thread will try to open again.
	 */
	private boolean bOpenDevice = false;
	private Button mButtonOpenDevice;
	Button SetTerid;
	private Button mButtonGetMAC;
	private Button mButtonSetTerID;
	Button WriteMainKey;
	Button WriteWKey;
	Button GetMAc;
	private Button mButtonPayCard;
	
	Button Send;
	Button Cancel;

	private String track1;
	private String track2;
	private String track3;
	private String strPan = "";// for save credit number and display in input
								// box
	private String workKey;
	/**
	 * Device serial number as text, taken from bytes 3..18 of a GETSNVERSION reply or from a 10002
	 * message; sent as "sn" by active and updateWorkKey.
	 */
	private String Sn;

	private DeviceInfo mDeviceInfo = null;
	private CommunicationManagerBase mManager = null;
	private AudioCommmanager audioCommmanager = null;

	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;

	private static final int Language = 0;
	/**
	 * Compared with the ntype argument of onResult to report the work-key write.
	 */
	private static final int WORKEY = 56;

	/**
	 * Packet type codes: onReceive matches them against data[0] and onResult matches them against
	 * ntype.
	 */
	private static final int IC_GETSTATUS = 0x13;
	private static final int IC_OPEN = 0x14;
	private static final int ProofIcParm = 0x23;
	private static final int IC_CLOSE = 0x15;
	private static final int IC_WRITEAPDU = 0x16;
	private static final int GETCARDDATA = 0x20;

	private static final int BRUSHDATA = 0x12;
	private static final int GETMAC = 0x37;
	private static final int SETPUBKEYPARM = 0x32;
	private static final int SETAIDPAMR = 0x33;
	private static final int SETTERNO = 0x42;
	private static final int MAINKEY = 0x34;
	private static final int GETSNVERSION = 0x40;
	private static final int Battery = 0x45;
	private static final int CLEARPUBKEY = 0x39;
	private static final int CLEARAID = 0x3a;
	private static final int GETTERNO = 0x41;
	private static final int GETENCARDDATA = 0x46;

	private static final int nencrymodem = 0;

	private Context mContext;
	private ImageView mImageViewBack;

	private TextView mTextViewSN;
	private TextView mTextViewVersion;
	private EditText m_editRecvData;

	/**
	 * Bound to the looper of the thread that ran findView, so callbacks from any thread can post
	 * log lines that get applied on that thread.
	 */
	private Handler mMainMessageHandler;

	private TitleBarView mTitleBarView;

    /**
     * Looks up each pair of hex digits in the digit table and builds one byte per pair, then
     * decodes the bytes with the platform default charset. For example, "4142" becomes bytes 0x41
     * and 0x42, which decode to "AB". With an odd length the last digit is ignored, and a non-hex
     * character gives indexOf -1, which yields a wrong byte rather than an exception.
     */
    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toUpperCase().toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

	/**
	 * Byte.decode parses each single hex digit (0..15); the first is shifted into the high nibble
	 * and ORed with the second. For example, "A" and "5" give 0xA0 | 0x05 = 0xA5. A non-hex digit
	 * throws NumberFormatException.
	 */
	private static byte uniteBytes(String src0, String src1) {
		byte b0 = Byte.decode("0x" + src0).byteValue();
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode("0x" + src1).byteValue();
		byte ret = (byte) (b0 | b1);
		return ret;
	}
	
	/**
	 * Produces length/2 bytes, two digits per byte, and drops a trailing odd digit. For example,
	 * "12345678" gives the four bytes 0x12 0x34 0x56 0x78.
	 */
	public static byte[] hexStr2Bytes(String src) {
		int l = src.length() / 2;
		byte[] ret = new byte[l];
		for (int i = 0; i < l; i++) {
			ret[i] = uniteBytes(src.substring(i * 2, i * 2 + 1), src.substring(i * 2 + 1, i * 2 + 2));
		}
		return ret;
	}
	
	 @Override
     public void onResume() {
       super.onResume();
       // Pairs with the onPause call so the analytics library sees this screen's visible period.
       MobclickAgent.onResume(this);
     }
     
     @Override
     public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
     }
     


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is shown, so the display stays lit during device
		// exchanges.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_audio_device);
		// Kept for the request callbacks and toasts, whose anonymous classes need the activity as
		// a Context.
		mContext = this;
		findView();
		initTitleView();
	}

	/**
	 * Wires every button to the shared click listener, shows the reader library version, then
	 * creates the handler and starts device polling.
	 */
	private void findView() {
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		
		mImageViewBack = (ImageView) findViewById(R.id.title_iv_left_back);
		mImageViewBack.setOnClickListener(listener);
		
		mButtonPayCard = (Button) findViewById(R.id.pay_card);
		mButtonGetMAC = (Button) findViewById(R.id.get_mac);
		mButtonSetTerID = (Button) findViewById(R.id.set_terid);
		mButtonPayCard.setOnClickListener(listener);
		mButtonGetMAC.setOnClickListener(listener);
		mButtonSetTerID.setOnClickListener(listener);

		mButtonOpenDevice = (Button) findViewById(R.id.please_open_device);
		mButtonOpenDevice.setEnabled(true);
		mButtonOpenDevice.setOnClickListener(listener);
		
		mButtonSetTheKey = (Button) findViewById(R.id.main_key);
		mButtonSetTheKey.setOnClickListener(listener);
		
		mButtonSetTheWorkKey = (Button) findViewById(R.id.work_key);
		mButtonSetTheWorkKey.setOnClickListener(listener);

		mTextViewSN = (TextView) findViewById(R.id.sn_number);
		mTextViewVersion = (TextView) findViewById(R.id.version_number);

		String libVersion = CommunicationManagerBase.getLibVersion();
		Toast.makeText(AudioDeviceActivity.this, libVersion, Toast.LENGTH_LONG)
				.show();

		m_editRecvData = (EditText) findViewById(R.id.editRecvData);

		// Must be created before the polling thread starts, because that thread calls
		// showLogMessage right away.
		mMainMessageHandler = new MessageHandler(Looper.myLooper());
		audioCommmanager = new AudioCommmanager();

		// Each polling thread ends after one successful open; onDeviceUnplugged starts a new one.
		new CheckDeviceThread().start();

	}
	
	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE,View.GONE, View.VISIBLE, View.GONE,
				View.GONE);
		mTitleBarView.setTitleText("音频设备");
	}

    // 终端号
	private void setTerid() {
		// Sends the fixed string as bytes in the platform default charset. The outcome arrives in
		// onResult as SETTERNO, which then reads the number back, and the read-back arrives in
		// onReceive as GETTERNO.
		String order = "12345678987654321012345";
		byte sendBuf[] = order.getBytes();

		this.showLogMessage("正在设置终端号商户号..");
		AudioCommmanager.WriteTernumber(sendBuf);
	}
	
	private void getMac() {
		// Converts the 8 hex digits into 4 bytes before sending them. The MAC comes back in
		// onReceive as GETMAC, in bytes 2..9.
		String order = "12345678";
		byte sendBuf[] = order.getBytes();
		this.showLogMessage("正在获取MAC..");
		byte[] sendBuf1 = hexStr2Bytes(order);
		AudioCommmanager.GetMac(sendBuf1.length, sendBuf1);
	}

	/**
	 * Converts the server's hex key into bytes; onResult reports the outcome under WORKEY.
	 */
	private void writeWorkKey(String workKey) {
		LogUtil.d(DEBUG_TAG, "workkey received");
		byte sendBuf[] = hexStr2Bytes(workKey);
		this.showLogMessage("正在设置工作密钥..");
		AudioCommmanager.WriteWorkKey(sendBuf.length, sendBuf);
	}

	private void writeMainKey() {
		// Master key stored by a successful active() call.
		String mainKey = Setting.getTmk();
		System.out.println("mainkeymmmmmmmmmmmmmmmmmmmmmmmm   ");
		// Requires 32 hex digits, which hexStr2Bytes turns into 16 bytes; any other length only
		// shows a toast and sends nothing.
		if (mainKey.length() != 32){
			ToastUtil.showShort(this, "主密钥输入不正确");
		}else {
			byte sendBuf[] = hexStr2Bytes(mainKey);
			this.showLogMessage("正在设置主密钥..");
			AudioCommmanager.WriteMainKey(sendBuf.length, sendBuf);
		}
		
	}
	
	/**
	 * Posts uid and Sn with the app version and auth token as headers. On meta.code 200 the "wk"
	 * field of data is written to the device. On 401 the user is sent to login and this screen
	 * closes. Any other code shows the server's msg. Network errors are only logged. A new request
	 * queue is built on every call.
	 */
	private void updateWorkKey() {
		// Instantiate the RequestQueue.
		RequestQueue requestQueue = Volley.newRequestQueue(mContext);

		final String url = Constants.UPDATE_WK;
		LogUtil.d(DEBUG_TAG, "The url is: " + url);

		Map<String, String> mapHeaders = new HashMap<String, String>();
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		map.put("sn", Sn);

		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(DEBUG_TAG, response.toString());
				// The response is read as a meta object carrying code and msg, plus a data object
				// carrying the payload.
				Map<String, Object> meta = GsonUtil.getMeta(response.toString());
				Integer code = (Integer) meta.get("code");
				if (code == 200) {
					Map<String, Object> data = GsonUtil.getData(response.toString());
					workKey = (String) data.get("wk");
					writeWorkKey(workKey);
				} else if (code == 401) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					ToastUtil.showShort(mContext, "认证已过期，请重新登录");
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(loginIntent);
					finish();
				} else {
					ToastUtil.showShort(mContext, meta.get("msg").toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(DEBUG_TAG, "error: " + error.getMessage());
			}
		}, map, mapHeaders);

		requestQueue.add(request);
	}
	/**
	 * Assigned in findView, which runs before any click can reach them.
	 */
	private Button mButtonSetTheKey; 
	private Button mButtonSetTheWorkKey; 
	
	/**
	 * After activation the open button is hidden and the master-key button is shown, so the next
	 * step is writing the key.
	 */
	private void changeButtonVisibility() {
		mButtonOpenDevice.setVisibility(View.GONE);
		mButtonSetTheKey.setVisibility(View.VISIBLE);
	}

	/**
	 * Same request envelope as updateWorkKey. On code 200 it stores the master key and its check
	 * value in Setting for writeMainKey, then switches the visible buttons.
	 */
	private void active() {
		// Instantiate the RequestQueue.
		RequestQueue requestQueue = Volley.newRequestQueue(mContext);

		final String url = Constants.ACTIVE;
		LogUtil.e(DEBUG_TAG, "The url is: " + url);

		Map<String, String> mapHeaders = new HashMap<String, String>();
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		System.out.println("print uid:  "+ Setting.getUid());
		map.put("sn", Sn);
		System.out.println("print Sn:  "+ Sn);

		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(DEBUG_TAG, response.optString("meta"));
				Map<String, Object> meta = GsonUtil.getMeta(response.toString());
				Integer code = (Integer) meta.get("code");
				if (code == 200) {
					Map<String, Object> data = GsonUtil.getData(response.toString());
					Setting.setTmk((String) data.get("tmk"));
					Setting.setTmkCheckValue((String) data.get("tmkCheckValue"));
					LogUtil.d(DEBUG_TAG, "tmk saved");
					changeButtonVisibility();
					ToastUtil.showShort(mContext, "激活成功，请设置主密钥");
				} else if (code == 401) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					ToastUtil.showShort(mContext, "认证已过期，请重新登录");
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(loginIntent);
					finish();
				} else {
					ToastUtil.showShort(mContext, meta.get("msg").toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(DEBUG_TAG, "error: " + error.getMessage());
			}
		}, map, mapHeaders);

		requestQueue.add(request);
	}
	
	/**
	 * Callable from any thread. The message is tagged 10001, which MessageHandler treats as one
	 * log line to append.
	 */
	private void showLogMessage(String msg) {
		Message updateMessage = mMainMessageHandler.obtainMessage();
		updateMessage.obj = msg;
		updateMessage.what = 10001;
		updateMessage.sendToTarget();
	}
	
	 @Override
	  public void onSendOK(int packType) {
	    // Only the swipe command gets a user prompt; other packet types just reach the debug log
	    // below.
	    switch (packType) {
	    case BRUSHDATA:
	      showLogMessage("请刷卡/插卡");
	      break;
	    default:

	      break;
	    }

	    Log.d(DEBUG_TAG, "Send ok");
	  }

	  public void onProgress(byte[] data) {
	    Log.e(DEBUG_TAG, "onProgress");
	  }

	  /**
	   * data[0] is the packet type and data[1] is a status where 0 means success. sb already holds
	   * the whole packet in hex, so the ProofIcParm and GETMAC cases append their selected bytes
	   * after that full dump.
	   */
	  public void onReceive(byte[] data) {
	    StringBuilder sb = new StringBuilder();

	    for (int i = 0; i < data.length; ++i) {
	      sb.append(String.format("%02x", data[i]));
	    }

	    switch (data[0]) {
	    case BRUSHDATA:
	      if (data[1] == 0) {
	        String str = "";

	        // data[2] gives the card-number length, and the digits start at index 3. For example,
	        // length 3 with bytes 0x31 0x32 0x33 gives "313233", which hexStr2Str turns into
	        // "123".
	        int nCardLen = (int) data[2];

	        for (int i = 0; i < nCardLen; i++) {
	          str += String.format("%02x", data[i + 3]);
	        }
	        str = hexStr2Str(str);

	        showLogMessage("卡号:" + str.toString());
	        showLogMessage("Credit Sucess,wait...");
	        // After the card number is read, the sale step starts with the same amount as the
	        // swipe, amount.
	        AudioCommmanager.TRANS_Sale(15000, amount, 5, "12345", 0);
	        showLogMessage("正在加密数据...");
	      } else {
	        showLogMessage("Credit Failure,ErrorCode:" + Integer.toString(data[1]));
	      }

	      break;

	    case GETENCARDDATA:
	      // Shows every byte of the packet, type and status included, as hex.
	      String strData = "";
	      for (int i = 0; i < data.length; i++) {
	        strData += String.format("%02x", data[i]);
	      }
	      showLogMessage("CardData :" + strData.toString());
	      break;

	    case IC_GETSTATUS:
	      if (data[1] == 0) {
	        showLogMessage("GetStatus  IC \tSucess");
	      } else {
	        showLogMessage("GetStatus  IC \tFAILD");
	      }
	      break;
	    case IC_OPEN:
	      if (data[1] == 0) {
	        showLogMessage("Open  IC  Sucess");
	        String openATR = "";
	        // The loop starts at index 2, so the ATR text begins with the length byte itself. For
	        // example, with len 3 it prints indices 2 through 5.
	        int len = data[2];
	        for (int i = 2; i < len + 3; i++) {
	          openATR += String.format("%02x", data[i]);
	        }
	        showLogMessage("IC Open ATR:" + openATR.toString());
	      } else if (data[1] == 0x13) {
	        showLogMessage("Charge  IC  FAILD");
	      } else if (data[1] == 4) {
	        showLogMessage("Find  IC  FAILD");
	      } else {
	        showLogMessage("IC Open failure:" + Integer.toString(data[1]));
	      }
	      break;
	    case IC_CLOSE:
	      if (data[1] == 0) {
	        showLogMessage("Close  IC \tSucess");
	      } else {
	        showLogMessage("Close  IC \tFAILD");
	      }
	      break;
	    case IC_WRITEAPDU:
	      if (data[1] == 0) {
	        showLogMessage("Write  APDU \tSucess");
	        String RESP = "";
	        // Same layout as the ATR: the length byte at index 2 is printed, followed by len
	        // response bytes.
	        int len = data[2];
	        for (int i = 2; i < len + 3; i++) {
	          RESP += String.format("%02x", data[i]);
	        }
	        showLogMessage("RESP:" + RESP.toString());
	      } else if (data[1] == 4) {
	        showLogMessage("Find  IC  FAILD");
	      } else if (data[1] == 5) {
	        showLogMessage("Data  Exchange  FAILD");
	      } else {
	        showLogMessage("Write  Apdu  FAILD:" + Integer.toString(data[1]));
	      }
	      break;

	    case ProofIcParm:
	      if (data[1] == 0) {
	        showLogMessage("IC  PROOF \tSucess");
	        for (int i = 2; i < data.length; i++) {
	          sb.append(String.format("%02x", data[i]));
	        }
	        showLogMessage("二次论证收到数据:" + sb.toString());
	      } else {
	        showLogMessage("IC  PROOF \tFAILD");
	      }
	      break;

	    case GETMAC:
	      if (data[1] == 0) {
	        // Appends exactly 8 bytes, indices 2..9, so a reply must hold at least 10 bytes.
	        for (int i = 2; i < 10; i++) {
	          sb.append(String.format("%02x", data[i]));
	        }
	        showLogMessage("MAC Sucess:" + sb.toString());
	      } else {
	        showLogMessage("MAC failure:" + Integer.toString(data[1]));
	      }
	      break;

	    case GETSNVERSION:
	      // Serial number text sits in bytes 3..18 and version text in bytes 20..35. The "SN:" and
	      // "SV:" prefixes make MessageHandler also copy them into their text fields.
	      if (data[1] == 0) {
	        String strDeviceSn = "";
	        for (int i = 3; i < 19; i++) {
	          strDeviceSn += String.format("%02x", (data[i]));
	        }
	        strDeviceSn = hexStr2Str(strDeviceSn);
	        Sn = strDeviceSn;
	        showLogMessage("SN:" + strDeviceSn.toString());
	        
				strDeviceSn = "";
				for (int i = 20; i < 36; i++) {
					strDeviceSn += String.format("%02x", (data[i]));
				}
				strDeviceSn = hexStr2Str(strDeviceSn);
				showLogMessage("SV:" + strDeviceSn.toString());
	        
	      } else {
	    	  showLogMessage("SN Failure:" + Integer.toString(data[1]));
	      }
	      break;

	    case GETTERNO:
	      if (data[1] == 0) {
	        String strTerSn = "";
	        try {
	          // Decodes the whole packet as GB2312, then drops the first character (taken from the
	          // type byte) and the last character.
	          strTerSn = new String(data, "GB2312");
	        } catch (UnsupportedEncodingException e) {
	          e.printStackTrace();
	        }
	        strTerSn = strTerSn.substring(1, strTerSn.length() - 1);
	        showLogMessage("TerNo:" + strTerSn.toString());
	      } else {
	    	  showLogMessage("Terid Failure:" + Integer.toString(data[1]));
	      }
	      break;

	    case Battery:
	      if (data[1] == 0) {
	        StringBuilder sbBattery = new StringBuilder();
	        // Reads only byte 2, so the parsed hex gives a value from 0 to 255. For example, 0x5a
	        // shows as 90.
	        for (int i = 2; i < 3; i++) {
	          sbBattery.append(String.format("%02x", data[i]));
	        }
	        int battery = Integer.parseInt(sbBattery.toString(), 16);
	        showLogMessage("Battery Sucess:" + Integer.toString(battery));
	      } else {
	        showLogMessage("Battery failure:" + Integer.toString(data[1]));
	      }
	      break;

	    }
	  }

	  public void onTimeout() {
	    this.showLogMessage("Timeout");
	  }

	  public void onError(int code, String msg) {
	    this.showLogMessage("Error code:" + Integer.toString(code));
	  }

	  /**
	   * ntype is the command that finished and code is its status, where 0 means success.
	   */
	  public void onResult(int ntype, int code) {

	    switch (ntype) {

	    case SETPUBKEYPARM:
	      if (code == 0) {
	        this.showLogMessage("公钥设置成功");
	      } else {
	        this.showLogMessage("公钥设置失败,错误代码:" + Integer.toString(code));
	      }
	      break;

	    case SETAIDPAMR:
	      if (code == 0) {
	        this.showLogMessage("AID参数设置成功");
	      } else {
	        this.showLogMessage("AID参数设置失败,错误代码:" + Integer.toString(code));
	      }
	      break;

	    case MAINKEY:
	      if (code == 0) {
	          this.showLogMessage("主密钥设置成功");
	          ToastUtil.showShort(mContext, "主密钥设置成功");
	      } else {
	        this.showLogMessage("主密钥设置失败,错误代码:" + Integer.toString(code));
	      }
	      break;

	    case WORKEY:
	      if (code == 0) {
	        this.showLogMessage("工作密钥设置成功");
	      } else {
	        this.showLogMessage("工作密钥设置失败,错误代码:" + Integer.toString(code));
	      }
	      break;

	    case SETTERNO:
	      if (code == 0) {
	        this.showLogMessage("商户号终端号设置成功");
	        this.showLogMessage("正在读取TerNo...");
	        // After a successful write, the terminal number is read back; the reply is handled in
	        // onReceive under GETTERNO.
	        AudioCommmanager.ReadTernumber();
	      } else {
	        this.showLogMessage("商户号终端号设置失败,错误代码:" + Integer.toString(code));
	      }
	      break;

	    case CLEARAID:
	      if (code == 0) {
	        this.showLogMessage("AID清空成功");
	      } else {
	        this.showLogMessage("AID清空失败,错误代码:" + Integer.toString(code));
	      }
	      break;
	    case CLEARPUBKEY:
	      this.showLogMessage("公钥清空失败,错误代码:" + Integer.toString(code));
	      break;

	    case GETMAC:
	      this.showLogMessage("MAC  获取失败,错误代码:" + Integer.toString(code));
	      break;

	    default:
	      this.showLogMessage("获取失败,错误类型 :" + Integer.toString(ntype) + ",错误代码:" + code);
	      break;
	    }

	  }

	  public void onDevicePlugged() {
	    this.showLogMessage("onDevicePlugged");
	  }

	  /**
	   * The earlier polling thread returned after opening, so a new one is started to wait for the
	   * device to be plugged back in.
	   */
	  public void onDeviceUnplugged() {
	    this.showLogMessage("onDeviceUnplugged");
	    bOpenDevice = false;
	    new CheckDeviceThread().start();

	  }

	  /**
	   * Stores the PAN and track entries into their fields and shows each key and value in the log
	   * box; the system log gets only the key.
	   */
	  public void onReadCardData(Map hashcard) {

	    Message updateMessage = mMainMessageHandler.obtainMessage();
	    updateMessage.obj = "";
	    updateMessage.sendToTarget();

	    this.showLogMessage("hashcard");
	    Set set = hashcard.entrySet();

	    Iterator iterator = set.iterator();

	    while (iterator.hasNext()) {

	      Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();

	      if (entry.getKey().equals("PAN"))
	        strPan = entry.getValue();

	      if (entry.getKey().equals("track1"))
	        this.track1 = entry.getValue();

	      if (entry.getKey().equals("track2"))
	        this.track2 = entry.getValue();

	      if (entry.getKey().equals("track3"))
	        this.track3 = entry.getValue();

	      this.showLogMessage(entry.getKey() + "==" + entry.getValue());

	      // card data values stay out of the system log
	      Log.e(DEBUG_TAG, entry.getKey());
	    }

	  }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the looper passed in. 10001 appends a log line, 10002 sets Sn and its field, and
	 * 10003 sets the version and the open button's label.
	 */
	class MessageHandler extends Handler {

		private long mLogCount = 0L;

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// append a line to the log box
			case 10001:
				// The counter reaches 101 after 101 lines, and the next line clears the box first,
				// so it never holds more than 101 lines.
				if (mLogCount > 100L) {
					mLogCount = 0L;
					m_editRecvData.setText("");

				}

				String messageString = (String) msg.obj;
				// Inserts at the current cursor position, so lines land wherever the user last
				// placed the cursor.
				int cursor = m_editRecvData.getSelectionStart();
				m_editRecvData.getText().insert(
						cursor,
						messageString + "\n");
				mLogCount++;
				// Every posted line must be at least three characters long, or substring throws.
				String prefix = messageString.substring(0, 3);
				if (prefix.equals("SN:")) {
					String m = messageString.substring(3);
					mTextViewSN.setText(m);
				}
				if (prefix.equals("SV:")) {
					String m = messageString.substring(3);
					mTextViewVersion.setText(m);
				}
				break;

			case 10002:
				Sn = (String) msg.obj;
				mTextViewSN.setText((String) msg.obj);
				break;

			case 10003:

				mTextViewVersion.setText((String) msg.obj);
				mButtonOpenDevice.setText("打开成功");
				break;
			}
		}
	}
	
	/**
	 * One listener serves every button and dispatches on the view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			
			case R.id.please_open_device:
				active();
				break;
				
			case R.id.set_terid:
				setTerid();
				break;
			case R.id.main_key:
				writeMainKey();
				break;
			case R.id.pay_card:
				// Starts a swipe with the shared amount. onSendOK prompts the user, and the card
				// data arrives in onReceive under BRUSHDATA.
				AudioCommmanager.MagnCard(12000, amount, 1);
				break;
			case R.id.work_key:
				updateWorkKey();
				break;
			case R.id.get_mac:
				getMac();				
				break;

			case R.id.title_iv_left_back:
				finish();
				break;
				
			default:
				break;
			}
		}
	};

	  /**
	   * Shared by the swipe command and the sale step that follows a successful card read.
	   */
	  static private int amount =100 ;

	 /**
	  * Polls for the device every 100 ms. The thread returns after a successful open or once the
	  * activity is destroyed; a failed open tries again on the next round.
	  */
	 class CheckDeviceThread extends Thread {
		    /**
		     * Loops until the activity is destroyed. Each round checks for the device and, if it
		     * is found and not yet open, tries to open it. Every round where the device is not
		     * found posts a log line, which is one every 100 ms.
		     */
		    public void run() {
		      super.run();

		      bOpenDevice = false;
		      boolean nFound;

		      while (!isDestroyed()) {

		        nFound = AudioCommmanager.CheckDevice(getApplicationContext());

		        if (nFound && !bOpenDevice) {
					showLogMessage("检测到设备,正在打开设备");
		          nFound = AudioCommmanager.openDevice(AudioDeviceActivity.this);

		          if (nFound) {
		            if (nFound) {
		              AudioDeviceActivity.this.showLogMessage("Open Success");
		              bOpenDevice = true;

		              AudioDeviceActivity.this.showLogMessage("正在获取SN号版本号...");
		              // The serial-number and version reply comes back in onReceive as
		              // GETSNVERSION. Returning here ends polling until an unplug starts a new
		              // thread.
		              AudioCommmanager.GetSnVersion();
		              return;
		            } else {
		              AudioDeviceActivity.this.showLogMessage("Open Failed");
		              bOpenDevice = false;
		            }
		          }
		        } else {
		          AudioDeviceActivity.this.showLogMessage("未检测到设备");
		        }
		        try {
		          // An interrupt is only printed; the loop keeps polling until the activity is
		          // destroyed.
		          Thread.sleep(100);
		        } catch (InterruptedException e) {
		          e.printStackTrace();
		        }
		      }

		    }
		  }
}
