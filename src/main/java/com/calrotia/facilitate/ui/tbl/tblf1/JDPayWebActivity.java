/*
 * Opens a payment web page for the Order passed in the launching intent, then fills in and submits
 * that page's card form once it has loaded. onCreate reads the order before findView, because
 * findView builds the request URL from it, starts loading the page and installs both web clients.
 * The WebViewClient injects the card number and auth code into the first finished page. The
 * WebChromeClient drives the progress bar. The back arrow finishes the activity, and onDestroy
 * destroys the WebView.
 */
package com.calrotia.facilitate.ui.tbl.tblf1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.WebViewClient;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class JDPayWebActivity extends Activity {
	
	private Context mContext;
	private TitleBarView mTitleBar;
	private ImageView mImageViewBack;
	private ProgressBar pb;
	private WebView mWebView;
	private Order order;
	/**
	 * Starts false and flips to true on the first onPageFinished, so the form values are injected
	 * and submitted only once per activity instance.
	 */
	private boolean submitted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jd_pay_web);
		if(getIntent().getExtras().get("order")!=null){
			order = (Order) getIntent().getExtras().get("order");
		}
		// findView uses order to build the URL, so it has to run after the intent extra is read.
		findView();
	    initTitle();
	}

	private void initTitle() {
		mTitleBar.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,
				View.GONE, View.GONE);
		mTitleBar.setTitleText(getString(R.string.jd_pay));
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void findView() {
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mImageViewBack = (ImageView) mTitleBar.findViewById(R.id.title_iv_left_back);
		pb=(ProgressBar) findViewById(R.id.jd_pay_web_pb);
		pb.setMax(100);
		mWebView=(WebView) findViewById(R.id.jd_pay_web_view);
		// The price is the order amount parsed as a double and divided by 100. For example, an
		// amount of "1250" is sent as orderPrice=12.5. The timestamp is the current epoch
		// milliseconds.
		String url=com.calrotia.facilitate.Constants.BASE + "/jd_pay/testapi/jd/app?orderId=" + order.getOrderId()
				+ "&orderPrice=" + Double.parseDouble(order.getAmount()) / 100 + "&rhOpenid=" + Setting.getUid()
				+ "&sign=sign&timestamp=" + System.currentTimeMillis();
		LogUtil.e("url", url);
		mWebView.loadUrl(url);
		// The javascript: URLs loaded in onPageFinished rely on this setting.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				// values are passed as quoted JS string literals; the form is submitted once, and a
				// page that comes back with it is left to the user
				if (!submitted) {
					submitted = true;
					// JSONObject.quote wraps each value as a JS string literal. The three loads
					// run in order: card number, then mobile code, then submit, so the form is
					// posted with both fields already filled.
					String js="document.getElementById('J-bank-input').value="+JSONObject.quote(order.getCardNumber());
					view.loadUrl("javascript:"+js);
					js = "document.getElementById('J-mobile-input').value="+JSONObject.quote(order.getAuthcode());
					view.loadUrl("javascript:" + js);
					js = "document.getElementById('checkMobileForm').submit()";
					view.loadUrl("javascript:" + js);
				}
				super.onPageFinished(view, url);
			}
				
		});
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
				// Progress runs from 0 to 100. The bar is hidden only at 100 and shown for every
				// lower value.
				if(newProgress==100){
					pb.setVisibility(View.GONE);
				}else {
					pb.setVisibility(View.VISIBLE);
					pb.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		mImageViewBack.setOnClickListener(listener);
	}
	
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView after the activity itself has been torn down.
		mWebView.destroy();
	}
}
