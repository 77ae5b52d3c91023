/*
 * Drives an activation screen for a card reader attached through the headset jack. A
 * MessageHandler bound to the creating thread's looper is handed to AiChuangPos: message 10002
 * delivers the serial number into sn and the text views, 10012 triggers openDevice, and
 * 10022/10023 show result text. The activate button posts uid and sn to the server, stores the
 * returned tmk and its check value in Setting on success, and swaps in the set-main-key button,
 * which passes that stored tmk to AiChuangPos. A headset-plug receiver registered in onCreate
 * reports plugging as 10072 messages, and it is unregistered together with delPos on Back and in
 * onDestroy.
 */
package com.calrotia.facilitate.ui.more;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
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
import com.calrotia.facilitate.service.aichuang.AiChuangPos;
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

public class AiChuangDeviceActivity extends Activity {

    private static final String TAG = "AiChuangDeviceActivity";

    private TitleBarView mTitleBarView;
    private ImageView mImageViewBack;
    private Button mButtonActivateDevice,mButtonSetMainKey;
	private Context mContext;
	private Handler mHandler;
	private TextView mTextViewSn, mTextViewMsg;
	/**
	 * Queue and maps built in initNetPara; activate builds its own local queue and maps carrying
	 * the same two headers.
	 */
	private RequestQueue requestQueue;
	private Map<String, String> mapHeaders;
	private Map<String, String> map;
	/**
	 * Serial number, assigned only by a 10002 message, so it is null until one arrives, and
	 * activate sends whatever it holds at that moment.
	 */
	private String sn;
	private AiChuangPos acPos;
	private EditText dlEditTextPass;
	/**
	 * These three are reset by ServiceReceiver on unplug: thrun and intest become false and
	 * testtime drops to 0.
	 */
	boolean thrun = false;
	boolean intest = false;
	int testtime = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbpos_audio_device);
		mContext= this;
		// findView must run before initTitleView, which uses mTitleBarView, and before the
		// receiver is registered, because it creates mHandler and acPos, which the receiver posts
		// to and unregisterServiceReceiver calls.
		findView();
		initTitleView();
		initNetPara();
        registerServiceReceiver();
	}
	
	private void initNetPara(){
		requestQueue = Volley.newRequestQueue(mContext);
		mapHeaders = new HashMap<String, String>();
        mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
        // The token is read once here, so these maps keep the value current at creation time.
        mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
        map = new HashMap<String, String>();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, and onResume and onPause must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initTitleView() {
        mTitleBarView.setCommonTitle(View.VISIBLE,View.GONE,View.VISIBLE,View.GONE,View.GONE);
        mTitleBarView.setTitleText(R.string.active);
	}

    private void findView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.bbpos_audio_device_title_bar);
        mImageViewBack = (ImageView) mTitleBarView.findViewById(R.id.title_iv_left_back);
        mButtonActivateDevice = (Button) findViewById(R.id.open_bbpos_device);
        mButtonSetMainKey = (Button) findViewById(R.id.aichuang_setmainkey);
        mTextViewSn = (TextView)findViewById(R.id.bbpos_device_sn);
        mTextViewMsg = (TextView)findViewById(R.id.bbpos_device_msg);
        // Looper.myLooper() here is the looper of the thread running onCreate, so handleMessage
        // updates views on that thread.
        mHandler = new MessageHandler(Looper.myLooper());
        acPos = new AiChuangPos( mHandler,this);

        mImageViewBack.setOnClickListener(listener);
        mButtonActivateDevice.setOnClickListener(listener);
        mButtonSetMainKey.setOnClickListener(listener);   
    }
    
    /**
     * Reached through a 10012 message, and the null check skips the call if acPos is not built
     * yet.
     */
    public void openDevice() {
    	if (acPos != null){
    		acPos.getKsnTest();		
		}
	}
   
    /**
     * Expects Setting.getTmk() to hold the key saved by a successful activate; changeUiBtn makes
     * this button visible only after that success.
     */
    private void setMainKey() {
    	acPos.setMainKey(Setting.getTmk());
	}

    private void changeUiBtn(){
    	 mButtonActivateDevice.setVisibility(View.GONE);
    	 mButtonSetMainKey.setVisibility(View.VISIBLE);
    }
    
    /**
     * activate device
     */
    private void activate(){
    	// request server to activate the device
    	RequestQueue requestQueue = Volley.newRequestQueue(mContext);
		String url = Constants.ACTIVE;
		LogUtil.d(TAG, "The url is: " + url);

        Map<String, String> mapHeaders = new HashMap<String, String>();
        mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
        mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
        
        Map<String, String> map = new HashMap<String, String>();
        // The body carries uid and sn, and sn comes from the latest 10002 message.
        map.put("uid",Setting.getUid());
        System.out.println("print uid:  "+Setting.getUid());
        map.put("sn", sn);
        System.out.println("print Sn:  "+sn);
        Request<JSONObject> request = new NormalPostRequest(
				Request.Method.POST, url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.optString("meta"));

						Map<String, Object> meta = GsonUtil
								.getMeta(response.toString());
						Integer code = (Integer) meta.get("code");
						// 200 saves tmk and tmkCheckValue from the data object for setMainKey, 401
						// sends the user to LoginActivity, and any other code shows the server's
						// msg.
						if (code == 200) {
							Map<String, Object> data = GsonUtil.getData(response.toString());
							Setting.setTmk((String) data.get("tmk"));
							Setting.setTmkCheckValue((String) data.get("tmkCheckValue"));
							LogUtil.d(TAG, "tmk received");
							
							ToastUtil.showShort(mContext, "设备激活成功");
							changeUiBtn();//激活成功后改变UI
							
						} else if(code == 401){
							// finish() after starting login removes this screen, so leaving the
							// login screen does not return here.
							Intent loginIntent = new Intent(mContext, LoginActivity.class);
							ToastUtil.showShort(mContext, "认证已过期，请重新登录");
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							startActivity(loginIntent);
							finish();
						} else {
							ToastUtil.showShort(mContext, meta.get("msg")
									.toString());
						}
						
					}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures land here, and the UI is left unchanged so activate can
				// be pressed again.
				LogUtil.e(TAG, "error: " + error.getMessage());
				
				ToastUtil.showShort(mContext, "服务器异常");
			}
		}, map, mapHeaders);
		requestQueue.add(request);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// delPos() runs on every call, so Back followed by onDestroy calls it twice; only the
		// receiver part is guarded.
		unregisterServiceReceiver();
	}
	/**
	 * Back unregisters before super.onKeyDown, whose default handling finishes the activity, and
	 * onDestroy then runs unregisterServiceReceiver again.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			unregisterServiceReceiver();
			break;
		}

		return super.onKeyDown(keycode, event);
	}

    /**
     * The title-bar back icon calls finish() directly without going through onKeyDown, so cleanup
     * for that path happens only in onDestroy.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.open_bbpos_device:
                    activate();
                    break;
                case R.id.aichuang_setmainkey:
                    setMainKey();
                    break;
                case R.id.title_iv_left_back:
                    finish();
                    break;
            }
        }
    };
    
 // 注册耳机插拔监听
 	public void registerServiceReceiver() {
 		// The null check makes repeated calls register a single receiver.
 		if (serviceReceiver == null) {
 			serviceReceiver = new ServiceReceiver();
 			IntentFilter intentFilter = new IntentFilter();
 			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
 			registerReceiver(serviceReceiver, intentFilter);
 		}
 	}

 	// 反注册耳机插拔监听
 	public void unregisterServiceReceiver() {
 		acPos.delPos();
 		// Nulling the field stops a later call from unregistering again, which Android rejects
 		// with IllegalArgumentException for a receiver that is not registered.
 		if (serviceReceiver != null) {
 			unregisterReceiver(serviceReceiver);
 			serviceReceiver = null;
 		}
 	}

 	// 监听耳机
 	private ServiceReceiver serviceReceiver;

 	private class ServiceReceiver extends BroadcastReceiver {
 		public ServiceReceiver() {
 		}

 		@Override
 		public void onReceive(Context context, Intent intent) {
 			String action = intent.getAction();
 			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
 				int state = intent.getExtras().getInt("state");
 				int microphone = intent.getExtras().getInt("microphone");
 				// State 0 is unplug and resets the test flags, and state 1 is a plug-in reported
 				// as inserted only when microphone is 1: state=1 with microphone=0 sends 设备拔出.
 				if (state == 0) {// 拔出
 					// 10072 has no case in handleMessage, so there it is only logged.
 					mHandler.sendMessage(mHandler.obtainMessage(10072, "设备拔出"));
 					thrun = false;
 					intest = false;
 					testtime = 0;
 				} else if (state == 1) {// 插入
 					if (microphone == 1) {// 带麦克风
 						mHandler.sendMessage(mHandler.obtainMessage(10072, "设备插入"));
 					}else{
 						mHandler.sendMessage(mHandler.obtainMessage(10072, "设备拔出"));
 					}
 				}
 			}
 		}
 	}
 	
 // 消息处理
 	class MessageHandler extends Handler {
 		public MessageHandler(Looper looper) {
 			super(looper);
 		}

 		@Override
 		public void handleMessage(Message msg) {
 			// Every message is logged with its obj, including ones that fall to default, such as
 			// 10072.
 			LogUtil.e(TAG, "UI:" + msg.obj);
 			switch (msg.what) {
 			case 10002:
 				// 10002 carries the serial number as a String, kept in sn for activate and shown
 				// in both text views.
 				sn = (String) msg.obj;
 				mTextViewMsg.setText(sn);
 				mTextViewSn.setText(sn);
 				break;
 			case 10012:
 				openDevice();
 				break;
 			// 主密钥更新的结果
 			case 10022:
 			case 10023:
 				mTextViewMsg.setText(msg.obj.toString());
 				break;
 			default:
 				break;
 			}
 		}

 	};
}
