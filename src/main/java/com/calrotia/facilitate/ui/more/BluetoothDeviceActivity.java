/*
 * Pairs a Bluetooth card reader with the server in three steps, each started by a button. Create
 * opens a JhlBluetoothPosCard that reports back through MessageHandler, filling in Sn and Version.
 * Activate posts the uid and Sn to Constants.ACTIVE and keeps the returned main key. Set-main-key
 * then writes that key to the reader, and the handler shows whether it worked. The listener, the
 * network callback and the handler share pc, Sn and mainKey, so the steps only work in that order.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.service.pos.PayCard;
import com.calrotia.facilitate.service.pos.impl.JhlBluetoothPosCard;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.MainActivity;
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

public class BluetoothDeviceActivity extends Activity {
    private static final String DEBUG_TAG = "BluetoothDeviceActivity";

    private Context mContext;
    private TitleBarView mTitleBarView;
    private ImageView mImageViewBack;
    private TextView mSNTextView;
    private TextView mVersionTextView;

    private Button mButtonClear;
    private Button mButtonCreateDevice;
    private Button mButtonDeleteDevice;
    private TextView mButtonGoToMain;
    private Button mButtonSetMainKey;
    private Button mButtonSpeding;
    
    
    /**
     * pc stays null until create is tapped. The click cases check for null, but onActivityResult
     * does not.
     */
    private PayCard pc;
    private Handler handler;
    private TextView mTextViewInfo;
    private TextView mTextViewSn;
    private String Sn;
    private TextView mTextViewVer;
    private String Version;
    private String mainKey;
    private int FLAG = -1;
    


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_device);
        mContext = this;
        // myLooper() in onCreate is the UI thread's looper, so handleMessage may update views
        // directly. The handler exists before any button can call payCreate.
        handler = new MessageHandler(Looper.myLooper());
        findView();
        initTitleBar();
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

    private void payCreate() {
        // Each tap on create replaces pc with a new reader bound to the same handler, and the
        // earlier instance is not closed here.
        pc = new JhlBluetoothPosCard(mContext, handler);
        pc.openDevice(null);
    }

    private void initTitleBar() {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText("蓝牙设备");

    }

    private void findView() {
        mTitleBarView = (TitleBarView)findViewById(R.id.bluetooth_device_title_bar);
        mImageViewBack = (ImageView) findViewById(R.id.title_iv_left_back);
        mButtonCreateDevice = (Button) findViewById(R.id.create_device);
        mButtonDeleteDevice = (Button) findViewById(R.id.delete_device);
        mButtonGoToMain = (Button) findViewById(R.id.gotoMain);
        mButtonSetMainKey = (Button) findViewById(R.id.pay_card);
        mButtonSpeding = (Button) findViewById(R.id.spending);
        mSNTextView = (TextView) findViewById(R.id.bluetooch_sn_number);
        mVersionTextView = (TextView) findViewById(R.id.buletooch_version_number);

        // This status line shows the text of every device message and the result of writing the
        // key.
        mTextViewInfo = (TextView) findViewById(R.id.test_info);
        

        // 绑定按钮事件
        mButtonCreateDevice.setOnClickListener(listener);
        mButtonSpeding.setOnClickListener(listener);
        mButtonSetMainKey.setOnClickListener(listener);
        mImageViewBack.setOnClickListener(listener);
        mButtonGoToMain.setOnClickListener(listener);
    }



    /*
     * 添加点击事件
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pay_card:
                    // mainKey is null until getMainKey() succeeds; until then nothing is written.
                    if (pc != null && mainKey != null)
                        pc.writeMainKey(mainKey);
                    break;
                case R.id.create_device:
                	payCreate();
                    break;
                case R.id.spending:
                    // Sn is set only by MessageHandler. Tapping this before the reader reports its
                    // serial posts a null sn.
                    getMainKey();
                    break;
                case R.id.gotoMain:
                    if (pc != null)
                        ((JhlBluetoothPosCard) pc).closeDevice();
                    // The reader is closed before MainActivity is started with the gotoMain extra
                    // set to true, and then this screen is finished.
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("gotoMain", true);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.title_iv_left_back:
                    if (pc != null)
                        ((JhlBluetoothPosCard) pc).closeDevice();
                    finish();
                    break;
            }
        }
    };


    /**
     * 获取主密钥
     */
    private void getMainKey() {
        Toast.makeText(mContext, "正在激活设备...", Toast.LENGTH_LONG).show();
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        final String url = Constants.ACTIVE;
        LogUtil.d(DEBUG_TAG, "获取主密钥（激活）url: " + url);

        final Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
        mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid",Setting.getUid());
        System.out.println("print uid:  "+Setting.getUid());
        map.put("sn",Sn);
        System.out.println("print Sn:  "+Sn);
        Request<JSONObject> normalPostRequest = new NormalPostRequest(Request.Method.POST, url, new Response
                .Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The whole JSON response is turned back into a string so GsonUtil can pull out
                // meta, and data when the code is 200.
                Map<String, Object> meta = GsonUtil.getMeta(response.toString());
                LogUtil.d(DEBUG_TAG, String.valueOf(meta));

                Integer code = (Integer) meta.get("code");
                if (code == 200) {
                    Map<String, Object> data = GsonUtil.getData(response.toString());
                    // Once this runs, the pay-card button can write mainKey. If tmk is missing,
                    // the value is the text "null" rather than null.
                    mainKey = data.get("tmk") + "";
                    LogUtil.d(DEBUG_TAG, "tmk received");
                    ToastUtil.showShort(mContext, "设备激活成功，请设置主密钥");
                } else if (code == 401) {
                    // On 401 the login screen is opened, and finishing here drops any reader state
                    // held in pc.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    ToastUtil.showShort(mContext, "认证已过期，请重新登录");
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showShort(mContext, meta.get("msg").toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(DEBUG_TAG, "error: " + error.getMessage());
                ToastUtil.showShort(mContext, "激活失败");
            }
        }, map, mapHeaders);

        requestQueue.add(normalPostRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from activities started by the reader are handed on to it. This assumes create
        // has already set pc.
        pc.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * An inner class, so it can write the activity's views and fields. Messages arrive on the main
     * looper given in onCreate.
     */
    class MessageHandler extends Handler {


        private long mLogCount = 0;

        public MessageHandler(Looper myLooper) {
            super(myLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // This runs before the switch, so every message needs a non-null obj. Cases that set
            // their own status text replace this line.
            mTextViewInfo.setText(msg.obj.toString());

            System.out.println("msgggggggggggggggg:   "+msg.what);
            switch (msg.what) {
                case 10002:      // 获取SN成功
                    // String concatenation keeps a String obj as it is, and this value becomes the
                    // sn that getMainKey sends.
                    Sn = msg.obj + "";
                    mSNTextView.setText(Sn);
                    break;
                case 10003:      // 获取版本号成功
                    Version = msg.obj + "";
                    mVersionTextView.setText(Version);
                    // The version text moves to its own view, and the status line is cleared
                    // before the user is told to activate.
                    mTextViewInfo.setText("");
                    ToastUtil.showShort(mContext, "创建成功，请点击激活设备");
                    break;
                case 10022:      // 主密钥设置成功
                    mTextViewInfo.setText("主密钥设置成功,可以返回主页面");
                    break;
                case 10023:      // 主密钥设置失败
                    mTextViewInfo.setText("主密钥设置失败");
                    break;
                default:
                    break;
            }
        }
    }

}
