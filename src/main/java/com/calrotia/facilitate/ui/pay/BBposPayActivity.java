package com.calrotia.facilitate.ui.pay;

import android.os.Bundle;

/**
 * 刷卡页面 of the BBPOS audio reader (device 0): the M380 screen over the audio link.
 */
public class BBposPayActivity extends BBposPayM380Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		audio = true;
		super.onCreate(savedInstanceState);
	}
}
