/*
 * Shows the outcome of a payment from the "errcode" extra of the launching Intent: the value "1"
 * reveals the success layout, and any other value reveals the failure layout. The title bar shows
 * only its title, and the single button closes the screen.
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

public class WXPayResultActivity extends Activity {

	private TitleBarView mTitleBarView;
	private Button btn;
	private LinearLayout layoutok,layoutfail;
	
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_wxpayresult);
	        // toString() lets the extra arrive as any type, so an Integer 1 and the String "1"
	        // both select the success layout.
	        String errcode=getIntent().getExtras().get("errcode").toString();
	        layoutok=(LinearLayout)findViewById(R.id.pay_by_wxresult_layout_success);
	        layoutfail=(LinearLayout)findViewById(R.id.pay_by_wxresult_layout_fail);
	        mTitleBarView=(TitleBarView)findViewById(R.id.title_bar);
	        btn=(Button)findViewById(R.id.pay_by_wxresult_btn);
	        
	        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
	        mTitleBarView.setCommonTitle(View.GONE,
	                View.GONE, View.VISIBLE, View.GONE,
	                View.GONE);
	        mTitleBarView.setTitleText(getString(R.string.transaction_result));
	        // Exactly one of the two layouts is left visible, whatever the XML defaults are.
	        if(errcode.equals("1")){
	        	layoutok.setVisibility(View.VISIBLE);
	        	layoutfail.setVisibility(View.GONE);
	        }else{
	        	layoutok.setVisibility(View.GONE);
	        	layoutfail.setVisibility(View.VISIBLE);
	        }
	        btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        
	   }

	   @Override
	   public void onResume() {
	   	super.onResume();
	   	// Paired with the call in onPause so Umeng analytics can time this screen.
	   	MobclickAgent.onResume(this);
	   }

	   @Override
	   public void onPause() {
	   	super.onPause();
	   	MobclickAgent.onPause(this);
	   }
}
