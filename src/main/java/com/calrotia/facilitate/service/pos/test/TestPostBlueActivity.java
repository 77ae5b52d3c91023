/*
 * Test screen for a JHL Bluetooth card reader. onCreate builds a Handler, binds the views and
 * opens the reader. After that, reader messages update the text view, and a button click writes a
 * main key. Activity results are handed back to the reader object, so any flow it starts through
 * startActivityForResult can finish.
 */
package com.calrotia.facilitate.service.pos.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.service.pos.impl.JhlBluetoothPosCard;

public class TestPostBlueActivity extends Activity{
	private Context mContext;
	private Handler handler;
	private TextView tv;
	
	private Button btn;

	private  JhlBluetoothPosCard pc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_by_credit_card);
		mContext = this;
		// Created before Pay, because the reader is built with this handler.
		handler = new MessageHandler(Looper.myLooper());
		// findView must run before Pay so tv exists when messages arrive and the button listener
		// is attached.
		findView();
		Pay();
	}
	
	private void Pay(){

		pc = new JhlBluetoothPosCard(mContext,handler);
		pc.openDevice(null);
	}
	
	private void findView(){
		tv = (TextView) findViewById(R.id.pay_by_credit_card_message_text);
		btn=(Button) findViewById(R.id.please_credit_card);
		btn.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			// Uses the fixed key string "1234"; pc must already be set by Pay, which onCreate
			// makes sure of before any click.
			pc.writeMainKey("1234");

		}};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is forwarded without filtering on requestCode, so the reader object decides
		// which ones are its own.
		pc.onActivityResult(requestCode, resultCode,data);  

	}
	class MessageHandler extends Handler {
		private long mLogCount;

		public MessageHandler(Looper looper) {
			super(looper);
			mLogCount = 0;
		}

		public void handleMessage(Message msg) {
			// msg.obj must be non-null for every message, since its text is displayed before the
			// switch.
			tv.setText(msg.obj.toString());
			System.out.println("msgggggggggggggggg:   "+msg.what);
			switch(msg.what){
			// 设置交易金额成功
			case 10003:
				// Code 10003 goes on to posCard with the amount string "1".
				pc.posCard("1");
				break;
			}
		}

	}
}
