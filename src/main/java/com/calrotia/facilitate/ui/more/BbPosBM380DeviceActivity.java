/*
 * Runs a Bluetooth device screen on top of BaseActivity, reusing the shared bluetooth device
 * layout with the main-key writing row hidden. Button taps go through one listener: create
 * searches for a device, the spending button activates it with the inherited Sn, the pay-card
 * button writes the key held in Setting, and the back and go-to-main controls close the screen.
 * getMainKey runs the activation request, keeping the returned main key in mainKey and sending the
 * user to login when the server answers 401.
 */
package com.calrotia.facilitate.ui.more;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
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
import com.calrotia.facilitate.service.bbposblue.BaseActivity;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BbPosBM380DeviceActivity extends BaseActivity{

    private final String TAG = "BbPosBM380DeviceActivity";


    private Context mContext;
    private TitleBarView mTitleBarView;
    private ImageView mImageViewBack;
    private Button mButtonClear;
    private Button mButtonCreateDevice;
    private Button mButtonDeleteDevice;
    private TextView  mButtonGoToMain;
    private Button mButtonSetMainKey;
    private Button mButtonSpeding;
    
    private TextView  mTextMsg;
    private Handler handler;
    private TextView mVersionTextView;
    
    private ArrayList<String> mDevices;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    
    private String mainKey;
    private TextView mTextViewVer;
    private String Version;
    
    private File dbFile = new File("/sdcard/tebianli/tbl.db");
    private SQLiteDatabase mysql;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_device);
        mContext = this;
        // currentActivity and windowType are inherited from BaseActivity, so they are set here
        // before the views are bound.
        currentActivity = this;
        windowType = 0;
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

    private void initTitleBar() {
        // The five flags set visibility for the title bar's common elements, in the order that
        // TitleBarView.setCommonTitle defines.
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
        mTextMsg = (TextView) findViewById(R.id.buletooch_msg);
        mTextMsg.setText("Msg:");
        // The key-writing row is hidden here, so this screen is driven by the remaining buttons.
        findViewById(R.id.write_tmk_linearlayout).setVisibility(View.GONE);
        mVersionTextView = (TextView) findViewById(R.id.buletooch_version_number);
        // Both fields are bound to the same version view, so any text written through
        // mTextViewInfo replaces the version shown there.
        mTextViewInfo = (TextView) findViewById(R.id.buletooch_version_number);
        

        // 绑定按钮事件
        mButtonCreateDevice.setOnClickListener(listener);
        // The delete button is looked up but gets no listener, so tapping it does nothing.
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
                    // The key comes from Setting.getTmk(), not from mainKey, so it does not depend
                    // on getMainKey having run first.
                    writeMainKey(Setting.getTmk());
                    break;
                case R.id.create_device:
                	searchDevice();
                    break;
                case R.id.spending:
                	// Sn is inherited, so activation uses whatever serial BaseActivity holds at
                	// the moment of the tap.
                	activeDevice(Sn);
                    break;
                case R.id.gotoMain:
                    finish();
                    break;
                case R.id.title_iv_left_back:
                    finish();
            }
        }
    };

    /**
     * 获取主密钥
     */
    private void getMainKey() {
        Toast.makeText(mContext, "正在激活设备...", Toast.LENGTH_LONG).show();
        // A new Volley queue is built for each call and gets only this single request.
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        final String url = Constants.ACTIVE;
        LogUtil.d(TAG, "获取主密钥（激活）url: " + url);

        final Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
        mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());

        // The form body carries the stored uid and the device serial, while the headers carry the
        // app version and the auth token.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid",Setting.getUid());
        System.out.println("print uid:  "+Setting.getUid());
        map.put("sn",Sn);
        LogUtil.e(TAG,AppUtil.getAppVersion(mContext));
        LogUtil.e(TAG,Setting.getUid());
        LogUtil.e(TAG,Sn);
        System.out.println("print Sn:  "+Sn);
        Request<JSONObject> normalPostRequest = new NormalPostRequest(Request.Method.POST, url, new Response
                .Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Map<String, Object> meta = GsonUtil.getMeta(response.toString());
                LogUtil.d(TAG, String.valueOf(meta));

                // The meta map must hold an Integer under code, because the comparisons below
                // unbox it. A 200 stores the key, a 401 forces a new login, and any other code
                // shows the server's msg text.
                Integer code = (Integer) meta.get("code");
                if (code == 200) {
                    Map<String, Object> data = GsonUtil.getData(response.toString());
                    // Appending an empty string turns a missing tmk into the four-letter text
                    // "null", so mainKey is non-null after any 200 response.
                    mainKey = data.get("tmk") + "";
                    LogUtil.d(TAG, "tmk received");
                    ToastUtil.showShort(mContext, "设备激活成功，请设置主密钥");
                } else if (code == 401) {
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    ToastUtil.showShort(mContext, "认证已过期，请重新登录");
                    // Brings an existing login screen to the front if there is one, and this
                    // screen is finished right after.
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
                LogUtil.e(TAG, "error: " + error.getMessage());
                // Network and parse failures land here and show a generic activation-failed toast,
                // leaving mainKey unchanged.
                ToastUtil.showShort(mContext, "激活失败");
            }
        }, map, mapHeaders);

        requestQueue.add(normalPostRequest);
    }
}
