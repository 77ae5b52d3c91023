/*
 * Shows the result of a payment, chosen by the "status" extra. "1" keeps the layouts as inflated,
 * "0" switches to the fail layout, and "2" polls the order detail endpoint with Volley until it
 * reports completion or the tries run out. orderStatusQuery(), orderDetail() and
 * dialogShowStatus() share the count, dialog and tradingStatus fields: the first query opens a
 * loading dialog, each failed or unfinished answer schedules another query, and giving up swaps to
 * the fail layout. Both the home button and the back key return to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.MainActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.MD5Util;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 交易结果页面
 */
public class TradingOk extends Activity {
	private static final String TAG="TradingOk";
	private Button mButtonBackIndex ;
	private TextView mTextViewOrderId;
	private TextView mTextViewMoney;
	private TitleBarView mTitleBarView;
	private ImageView mImageViewBack ;
	private Dialog dialog;
	private LinearLayout mLinearLayoutFail;
	private LinearLayout mLinearLayoutSuccess;
	private Context		mContext;
	private String orderId;
	private String money;
	/**
	 * Cleared when polling ends either way, so it does not tell success from failure; the give-up
	 * path passes it to dialogShowStatus().
	 */
	private boolean tradingStatus=true;
	/**
	 * Number of queries scheduled so far; zero means no loading dialog exists yet.
	 */
	private int count=0;
	/**
	 * Holds the data part of the last answer with code 200, and is null after a network error.
	 */
	private Map<String,Object> dataMap;
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity in the task, so
	 * the payment screens are dropped rather than left on the back stack.
	 */
	OnClickListener		listener	= new OnClickListener() {

		@Override
		public void onClick(final View view) {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_type_by_phonenum_payok);
		mContext=this;
		Intent intent = new Intent();
		String status=getIntent().getExtras().getString("status");
		LogUtil.d(TAG, "status:"+status);
		mLinearLayoutFail=(LinearLayout) this.findViewById(R.id.layout_fail);
		mLinearLayoutSuccess=(LinearLayout) this.findViewById(R.id.layout_success);
		// Status "1" changes no visibility, so whichever layout the XML shows stays visible.
		if(status.equals("1")){
			orderId = getIntent().getExtras().getString("orderId");
			money = getIntent().getExtras().getString("money");
		}else if(status.equals("0")){
			mLinearLayoutFail.setVisibility(View.VISIBLE);
			mLinearLayoutSuccess.setVisibility(View.GONE);
			orderId = getIntent().getExtras().getString("orderId");
			money = getIntent().getExtras().getString("money");
		}else if(status.equals("2")){
			// This is called before orderId is read, but the first request is posted 2000 ms later
			// on this thread, so orderId and money are set by the time orderDetail() uses them.
			orderStatusQuery();
			orderId = getIntent().getExtras().getString("orderId");
			money = getIntent().getExtras().getString("money");
		}
		// findView() must come after the branches, because it copies orderId and money into the
		// text views.
		findView();
		initTitleView();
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
	 * At most three checks, each posted 2000 ms after the last answer. When the third answer is
	 * not a success, the fail layout shows.
	 */
	private void orderStatusQuery() {
		if(count==0){
			dialogShowStatus(true);
		}
		// Trace: the first call shows the dialog and posts query 1 with count 1, and retries post
		// queries 2 and 3. The fourth call sees count 4 and shows the fail layout.
		if(++count<=3){
			new Handler().postDelayed(new Runnable() {  
				
		        @Override  
		        public void run() {  
		        	orderDetail();
		        }  
		    }, 2000);
		}else{
			tradingStatus = false;
			dialogShowStatus(tradingStatus);
		}
	}

	private void dialogShowStatus(boolean loading) {
		if(loading){
			// The dialog is created only on the first call, and this same field is later dismissed
			// by either the give-up path or a successful answer.
			dialog = new Dialog(mContext, R.style.dialog);
			View view = LayoutInflater.from(mContext).inflate(R.layout.loding_dialog, null);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}else{
			mLinearLayoutFail.setVisibility(View.VISIBLE);
			mLinearLayoutSuccess.setVisibility(View.GONE);
			dialog.dismiss();
		}
	}
	private void orderDetail() {
		// A new request queue is built for each query.
		RequestQueue requestQueue = Volley.newRequestQueue(mContext);
		MD5Util md5 = new MD5Util();
		String url = Constants.ORDER_DETAIL;
		LogUtil.d(TAG, "查询交易状态url: "+count+url);

		Map<String, String> mapHeaders = new HashMap<String, String>();
		// The headers carry the app version and the saved auth token; the body carries the uid and
		// the order id.
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		map.put("orderId", orderId);
		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, "查询交易状态json：   "+count+response.toString());
				Map<String, Object> meta = GsonUtil.getMeta(response
						.toString());
				Integer code = Integer
						.parseInt("" + meta.get("code"));
				// Success needs meta code 200 plus orderStatus "1" and compStatus "2" in the data.
				// Any other pair counts as not done and triggers another query.
				if (code == 200) {
					dataMap = GsonUtil.getData(response.toString());
					// Concatenating with "" turns whatever object the map holds into its string
					// form, so a missing key becomes "null" and never matches.
					String orderStatus = ""+dataMap.get("orderStatus");
					String compStatus = ""+dataMap.get("compStatus");
					if(orderStatus.equals("1") && compStatus.equals("2")){
						tradingStatus = false;
						// On success only the dialog closes. The layouts stay as inflated and
						// count is not reset.
						dialog.dismiss();
					}else{
						orderStatusQuery();
					}
				}else if(code == 401) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					ToastUtil.showShort(mContext, "认证已过期，请重新登录");
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					TradingOk.this.startActivity(intent);
					finish();
				}else{
					// Other codes show the server's msg and query again, which counts toward the
					// three tries.
					ToastUtil.showShort(mContext, meta.get("msg").toString());
					orderStatusQuery();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, "error: "+error.getMessage());
				// A network error clears dataMap and queries again, just as an unfinished answer
				// does.
				dataMap = null;
				orderStatusQuery();

			}
		}, map, mapHeaders);
		requestQueue.add(request);
	}
	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setTitleText(R.string.pay_by_phone_message);
	}

	private void findView() {
		mButtonBackIndex=(Button)findViewById(R.id.pay_by_phonenumber_payok_btn_backindex);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mImageViewBack = (ImageView) mTitleBarView.findViewById(R.id.title_iv_left_back);
		mTextViewOrderId = (TextView) findViewById(R.id.pay_ok_orderid);
		mTextViewOrderId.setText(orderId);
		mTextViewMoney = (TextView) findViewById(R.id.pay_ok_money);
		mTextViewMoney.setText("\u00A5 " + money);
		mButtonBackIndex.setOnClickListener(listener);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event acts, since auto-repeats have a repeat count above zero.
		// It goes home the same way the button does and returns true to consume the event. Other
		// keys return false without reaching the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}

		return false;
	}

}
