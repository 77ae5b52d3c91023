/*
 * Builds a Bluetooth device screen on top of TYBaseActivity and routes its buttons to the
 * inherited device operations. findView binds the inherited showResult to this layout's message
 * view and clears it, so the base class writes its output here. The create button sets activating
 * and then calls initDevice, and the spending button calls activeDevice. The pay_card button and
 * the TMK-writing section are hidden, and the back and gotoMain buttons both close the screen.
 */
package com.calrotia.facilitate.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.service.ty.TYBaseActivity;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * Bluetooth device screen; showResult, activating, initDevice and activeDevice come from
 * TYBaseActivity.
 */
public class TYDeviceActivity extends TYBaseActivity{


    private TitleBarView mTitleBarView;
    private ImageView mImageViewBack;

    private Button mButtonCreateDevice;

    private Button mButtonSpeding;

    private Button mButtonSetMainKey;

    private Button mButtonGoToMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, because every findViewById call looks in it.
        setContentView(R.layout.activity_bluetooth_device);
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

    /**
     * 寻找视图
     */
    private void findView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.bluetooth_device_title_bar);
        mImageViewBack = (ImageView) findViewById(R.id.title_iv_left_back);
        mButtonCreateDevice = (Button) findViewById(R.id.create_device);
        mButtonGoToMain = (Button) findViewById(R.id.gotoMain);
        mButtonSetMainKey = (Button) findViewById(R.id.pay_card);
        // INVISIBLE keeps the button's space in the layout. A listener is still attached, but
        // onClick has no case for pay_card, so a click falls to default.
        mButtonSetMainKey.setVisibility(View.INVISIBLE);
        mButtonSpeding = (Button) findViewById(R.id.spending);
        showResult = (TextView) findViewById(R.id.buletooch_msg);
        showResult.setText("");
        // The key-writing section is removed with GONE, so it takes no space.
        findViewById(R.id.write_tmk_linearlayout).setVisibility(View.GONE);
        mButtonCreateDevice.setOnClickListener(listener);
        mButtonSpeding.setOnClickListener(listener);
        mButtonSetMainKey.setOnClickListener(listener);
        mImageViewBack.setOnClickListener(listener);
        mButtonGoToMain.setOnClickListener(listener);
    }

    private void initTitleBar() {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE,
                View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText("蓝牙设备");
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.create_device :
                    // The inherited activating flag is set before initDevice() so the base class
                    // sees it during that call.
                    activating=true;
                    initDevice();
                    break;
                case R.id.spending :
                    activeDevice();
                    break;

                // gotoMain and the back icon act the same way: both only finish this activity.
                case R.id.gotoMain:
                    finish();
                    break;

                case R.id.title_iv_left_back :
                    finish();
                    break;

                default:
                    break;
            }
        }
    };
}
