/*
 * Sets up the activation screen for the audio reader on top of bbposblue.BaseActivity. onCreate
 * fills the base-class fields currentActivity, windowType (0) and audio (true), plus the info
 * TextView, before calling searchDevice. It then wires the back, activate and set-main-key buttons
 * to one listener. Activation passes the base class's Sn, and the key button passes
 * Setting.getTmk() to writeMainKey. onResume and onPause report the session to Umeng analytics.
 */
package com.calrotia.facilitate.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.service.bbposblue.BaseActivity;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * Activation screen of the BBPOS audio reader (device 0): the serial number is read when the
 * reader is plugged in, then ACTIVE and the main key are written as on the BM380 screen.
 */
public class BbPosDeviceActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbpos_audio_device);
		currentActivity = this;
		windowType = 0;
		audio = true;
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.bbpos_audio_device_title_bar);
		titleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
		titleBarView.setTitleText(R.string.active);
		mTextViewInfo = (TextView) findViewById(R.id.bbpos_device_msg);
		Button setMainKey = (Button) findViewById(R.id.aichuang_setmainkey);
		setMainKey.setVisibility(View.VISIBLE);
		titleBarView.findViewById(R.id.title_iv_left_back).setOnClickListener(listener);
		findViewById(R.id.open_bbpos_device).setOnClickListener(listener);
		setMainKey.setOnClickListener(listener);
		searchDevice();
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

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.open_bbpos_device:
				// Sn is read when the button is pressed, so activation uses whatever value the
				// base class holds at that moment.
				activeDevice(Sn);
				break;
			case R.id.aichuang_setmainkey:
				writeMainKey(Setting.getTmk());
				break;
			case R.id.title_iv_left_back:
				finish();
				break;
			}
		}
	};
}
