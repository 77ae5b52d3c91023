/*
 * Test screen that opens a JHL audio card reader at startup and shows each reader message on
 * screen. onCreate wires a Handler on the current looper into JhlAudioPosCard, and the reader
 * reports back through that Handler. Message code 10003 makes the screen continue by calling
 * posCard.
 */
package com.calrotia.facilitate.service.pos.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.service.pos.PayCard;
import com.calrotia.facilitate.service.pos.impl.JhlAudioPosCard;

public class TestPostActivity extends Activity{
	private Context mContext;
	private Handler handler;
	private TextView tv;

	private PayCard pc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_by_credit_card);
		mContext = this;
		// The handler must exist before Pay runs, because it is passed into the reader object
		// there.
		handler = new MessageHandler(Looper.myLooper());
		// tv must be found before the reader opens, since every handled message writes to it.
		findView();
		Pay();
	}
	
	private void findView(){
		tv = (TextView) findViewById(R.id.pay_by_credit_card_message_text);
	}
	
	private void Pay(){
		pc = new JhlAudioPosCard(getApplicationContext(),handler,mContext);
		// Opens the reader with a null argument; after that, the screen only reacts to messages
		// that reach the handler.
		pc.openDevice(null);
	}
	
	class MessageHandler extends Handler {
		private long mLogCount;

		public MessageHandler(Looper looper) {
			super(looper);
			mLogCount = 0;
		}

		public void handleMessage(Message msg) {
			// Every message must carry a non-null obj, because its text is shown unconditionally
			// before the code is checked.
			tv.setText(msg.obj.toString());
			System.out.println("msgggggggggggggggg:   "+msg.what);
			switch(msg.what){
			// 设置交易金额成功
			case 10003:
				// Code 10003 starts the card operation with the amount string "1"; all other codes
				// only update the text.
				pc.posCard("1");
				break;
			}
		}

	}
}
