/*
 * Runs an activation screen for a card reader attached through the headset jack. A plug-in
 * broadcast initialises the shared controller with the ME11 driver and audio-port parameters. A
 * worker thread then connects, reads the CSN into sn and prints progress, newest first, in the
 * message view. The activate button posts uid and sn to Constants.ACTIVE with Volley and stores
 * the returned tmk and its check value through Setting. sn is set only after a plug-in and a
 * successful read; until then the request carries its initial null value. The receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.calrotia.facilitate.ui.more;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.service.newlandpos.DeviceController;
import com.calrotia.facilitate.service.newlandpos.DeviceControllerImpl;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewLandADeviceActivity extends Activity {
    private String TAG = NewLandADeviceActivity.class.getName();

    /** 驱动名 */
    private static final String ME11_DRIVER_NAME = "com.newland.me.ME11Driver";

    /** 主密钥明文 */
    protected static final String MAINKEY_DATA = "11111111111111111111111111111111";
    /** PIN密钥密文 */
    protected static final String WORKINGKEY_DATA_PIN = "FA0CEE21C2D2A93347930E6EDD3A2D5C";
    /** MAC密钥密文 */
    protected static final String WORKINGKEY_DATA_MAC = "998742F7BC2D7005998742F7BC2D7005";
    /** TRACK密钥密文 */
    protected static final String WORKINGKEY_DATA_TRACK = "245BD98D85ACF0465B05CF1483A004AF";

    /**
     * Taken once per activity from DeviceControllerImpl.getInstance(); init, connect,
     * getCurrentDriverVersion and getDeviceInfo_me11 all go through this one reference.
     */
    private DeviceController controller = DeviceControllerImpl.getInstance();

    private Context mContext;

    private TitleBarView mTitleBarView;
    private ImageView mImageViewBack;

    private TextView mTextViewSn;
    private TextView mTextViewMsg;

    private Button mButtonSetTmk;

    private Button mButtonActive;

    /**
     * 交互内容(用于显示)
     */
    private String deviceInteraction = "";

    private RequestQueue requestQueue;

    private Map<String, String> mapHeaders;

    private Map<String, String> map;

    //MTpye 获取的sn号
    private String sn;
    private Boolean processing = false;

    //simple日期格式设置
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

    //记录时间
    private long mTime = 0;

    //耳机监听
    private HeadsetPlugReceiver headsetPlugReceiver;

    private String deviceToConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbpos_audio_device);
        mContext = NewLandADeviceActivity.this;
        findView();
        initTitle();
        // initNetPara fills the requestQueue, mapHeaders and map fields, but activate builds its
        // own local queue and maps on each click.
        initNetPara();
        //广播注册
        registerHeadsetPlugReceiver();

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

    /**
     * 初始化设备
     */
    private void initMe11Controller() {
        // Audio-port parameters, matching a reader that is reached through the headset jack whose
        // plug events start this path.
        DeviceConnParams conn = new com.newland.mtypex.audioport.AudioPortV100ConnParams();
        initMe11DeviceController(conn);
    }

    /**
     * 根据驱动名和连接参数初始化设备
     *
     * @param conn
     */
    private void initMe11DeviceController(DeviceConnParams conn) {
        // Either message may arrive on a thread other than the main one;
        // appendInteractiveInfoAndShow posts the view update with runOnUiThread, so it can be
        // called from here.
        controller.init(mContext, ME11_DRIVER_NAME, conn, new DeviceEventListener<ConnectionCloseEvent>() {
            @Override
            public void onEvent(ConnectionCloseEvent event, Handler handler) {
                if (event.isSuccess()) {
                    appendInteractiveInfoAndShow("设备被客户主动断开！");
                }
                if (event.isFailed()) {
                    appendInteractiveInfoAndShow("设备链接异常断开！" + event.getException().getMessage());
                }
            }

            @Override
            public Handler getUIHandler() {
                return null;
            }
        });

        // The driver version is printed first, and then getDeviceInfo starts the background
        // connect-and-read.
        appendInteractiveInfoAndShow("驱动版本号：" + controller.getCurrentDriverVersion());
        getDeviceInfo();
    }

    /**
     * 添加交互信息并显示
     */
    private void appendInteractiveInfoAndShow(String msg) {
        // New text is put in front, so the latest message is on top: after "A" then "B" the buffer
        // is "B\nA\n". The buffer is never cleared.
        deviceInteraction = msg + "\n" + deviceInteraction;
        // The field is changed on the caller's thread; only the TextView update is moved to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextViewMsg.setText(deviceInteraction);
            }
        });
    }

    /**
     * 设备连接
     */
    public void connectDevice() {

        // Runs on the caller's thread; its only shown caller is getDeviceInfo's worker. The
        // RuntimeException rethrown on failure sends that worker into its catch, so sn is not
        // read.
        appendInteractiveInfoAndShow("设备连接中...");
        try {
            controller.connect();
            appendInteractiveInfoAndShow("设备连接成功...");
        } catch (Exception e) {
            e.printStackTrace();
            appendInteractiveInfoAndShow("设备链接异常断开...");
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public void processingUnLock() {
        // Clears the PBOC_LOCK flag in the private "setting" preferences; commit() writes it
        // before returning.
        SharedPreferences settings = getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PBOC_LOCK", false);
        editor.commit();
    }




    /**
     * 后台获取设备信息
     */
    private void getDeviceInfo() {
        // The connect and read run on a new thread instead of the main thread, and every message
        // goes through appendInteractiveInfoAndShow.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    connectDevice();
                    DeviceInfo deviceInfo = controller.getDeviceInfo_me11();
                    // sn is written on this worker thread and read later by activate on the main
                    // thread.
                    sn = deviceInfo.getCSN();
                    appendInteractiveInfoAndShow(sn);
                } catch (Exception e) {
                    appendInteractiveInfoAndShow("获取设备信息失败!" + "原因:" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 初始化网络访问参数
     */
    private void initNetPara() {

        requestQueue = Volley.newRequestQueue(mContext);
        mapHeaders = new HashMap<String, String>();
        mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
        mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
        map = new HashMap<String, String>();

    }

    private void findView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.bbpos_audio_device_title_bar);
        // The back icon is looked up inside the title bar view, not in the activity root.
        mImageViewBack = (ImageView) mTitleBarView.findViewById(R.id.title_iv_left_back);
        mButtonActive = (Button) findViewById(R.id.open_bbpos_device);
        mTextViewSn = (TextView) findViewById(R.id.bbpos_device_sn);
        mTextViewMsg = (TextView) findViewById(R.id.bbpos_device_msg);
        // A single listener handles both clicks and tells them apart by view id in its switch.
        mImageViewBack.setOnClickListener(listener);
        mButtonActive.setOnClickListener(listener);
    }

    private void initTitle() {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE,
                View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.active);

    }


    private void setMainKey() {
    }

    /**
     * 耳机插拔监听
     */
    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter startFilter = new IntentFilter();
        startFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, startFilter);
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "state" extra is ignored. A state of 0 means unplugged and 1 means
            // plugged; any other value changes nothing.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    //拔出
                    mTextViewMsg.setText("请插入设备");
                } else if (intent.getIntExtra("state", 0) == 1) {
                    //插入
                    mTextViewMsg.setText("有设备插入");
                    // Every plug-in event runs initMe11Controller again, which re-inits the
                    // controller and starts another connect thread.
                    initMe11Controller();//初始化方法
                }
            }
        }
    }

    //取消监听
    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy() so it is not left registered to a
        // destroyed activity.
        unregisterReceiver();
        super.onDestroy();
    }

    private void unregisterReceiver() {
        // Setting the field to null after unregistering makes a second call do nothing.
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
    }


    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.open_bbpos_device :
                    activate();
                    break;
                case R.id.title_iv_left_back :
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    private void activate() {
        // A new request queue and header map are built on each click, with the app version and the
        // current auth token read at that moment.
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        String url = Constants.ACTIVE;
        LogUtil.d(TAG, "The url is: " + url);
        Map<String, String> mapHeaders = new HashMap<String, String>();
        mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
        mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Setting.getUid());
        System.out.println("print uid:  " + Setting.getUid());
        // The value put here is whatever the last successful device read left in the field, and it
        // is null if no read has succeeded.
        map.put("sn",sn);
        System.out.println("print Sn:  " + sn);
        NormalPostRequest request = new NormalPostRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.optString("meta"));
                Map<String, Object> meta = GsonUtil.getMeta(response.toString());
                // code is cast to Integer and unboxed by the == comparisons below, so a meta
                // without a "code" entry fails at the first comparison.
                Integer code = (Integer) meta.get("code");
                // 200 stores the keys, 401 sends the user to log in again, and any other code
                // shows the server's "msg" text.
                if (code == 200) {
                    Map<String, Object> keys = GsonUtil.getData(response.toString());
                    Setting.setTmk((String) keys.get("tmk"));
                    Setting.setTmkCheckValue((String) keys.get("tmkCheckValue"));
                    LogUtil.d(TAG, "tmk received");
                    ToastUtil.showShort(mContext, "设备激活成功");
                } else if (code == 401) {
                    // With FLAG_ACTIVITY_BROUGHT_TO_FRONT set, the login screen opens and this
                    // activity finishes, so back does not return to it.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    ToastUtil.showShort(mContext, "认证已过期，请重新登录");
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showShort(mContext, meta.get("msg").toString());

                }

            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport and HTTP errors from Volley come here. Only a generic toast is
                        // shown, and nothing is stored.
                        LogUtil.e(TAG, "error: " + error.getMessage());
                        ToastUtil.showShort(mContext, "服务器异常");
                    }
                }
                , map, mapHeaders);
        requestQueue.add(request);
    }

    private void changeUiBtn() {
        mButtonActive.setVisibility(View.GONE);
        mButtonSetTmk.setVisibility(View.VISIBLE);
    }

}
