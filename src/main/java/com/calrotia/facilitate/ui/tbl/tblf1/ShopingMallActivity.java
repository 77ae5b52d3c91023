/*
 * Hosts a shop web page in a WebView, with an optional video player above it and payment hooks
 * driven from the page. On start it resolves the user's id. A stored id goes straight to the
 * shop's lookup endpoint. Otherwise an OAuth code from the intent is exchanged with WeChat for a
 * token and then a profile, which is posted to the backend and to the shop, whose reply gives the
 * page URL. After each page load, injected scripts call back into the "wst" bridge, which shows or
 * hides the player and starts WeChat or PayEasePay payments. Payment outcomes return as a
 * broadcast or as a Handler message, and both load a shop result page built from the shared rcno,
 * rcopenid, v_oid and i fields.
 */
package com.calrotia.facilitate.ui.tbl.tblf1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.netease.neliveplayer.NEMediaPlayer;
import com.welmebex.mp.lib.pay.PayEasePay;
import com.welmebex.mp.lib.utils.Constant;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.player.NEMediaController;
import com.calrotia.facilitate.player.NEVideoView;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.calrotia.facilitate.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley listeners, the Handler and the receiver run on the main thread. The JavaScriptObject
 * methods are entered on the WebView's JavaScript thread, so their view work is posted with
 * runOnUiThread.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ShopingMallActivity extends Activity {

	// 播放器日志级别
	public static final int NELP_LOG_DEBUG = 3;
	public static final int NELP_LOG_ERROR = 6;
	public static final int NELP_LOG_DEFAULT = 1;
	public static final int NELP_LOG_FATAL = 7;
	public static final int NELP_LOG_INFO = 4;
	/**
	 * play applies this level to mute the player's logging.
	 */
	public static final int NELP_LOG_SILENT = 8;
	public static final int NELP_LOG_UNKNOWN = 0;
	public static final int NELP_LOG_VERBOSE = 2;
	public static final int NELP_LOG_WARN = 5;

	private static final String TAG = "ShopingMallActivity";
	private Context mContext;
	private TitleBarView mTitleBarView;
	private ImageView mImageViewBack;
	private LinearLayout mLinearLayoutPlayer;// 视频播放控件
	private RelativeLayout bottom;
	private WebView mWebView;
	private ProgressBar pb;
	/**
	 * Passed to the video view on every play call, along with mHardware.
	 */
	private boolean pauseInBackgroud = true;
	private NEMediaController mMediaController;
	private TextView mBuffer;
	private boolean mHardware = true; // 解码方式
	private TextView mTextViewHide;
	/**
	 * True while the video area is shown. haveAddress starts playback only when it is true, so a
	 * hide chosen by the user survives later page loads.
	 */
	private boolean appear = true; // 视频区显示隐藏
	private TextView mTextViewScreen;
	/**
	 * True while the player fills the screen in landscape with the WebView gone.
	 */
	private boolean fullscreen = false;
	/**
	 * Screen size read once in onCreate. The portrait player size is recomputed from it each time
	 * fullscreen is left.
	 */
	private int width;
	private int height;
	/**
	 * Set by haveAddress and replayed by the hide toggle when the video is shown again.
	 */
	private String mVideoPath;
	private String mMediaType;
	IWXAPI api;
	/**
	 * Written by payByWx, and rcopenid also by getUnionID. Both are read when the receiver and
	 * callBack build result URLs.
	 */
	String rcno, rcopenid;
	RequestQueue requestQueue;
	/**
	 * Receives only the log level in play; playback itself goes through mVideoView.
	 */
	NEMediaPlayer mMediaPlayer = new NEMediaPlayer();
	public NEVideoView mVideoView;

	private String md5Key;
	private String desKey;

	private PayEasePay easePay;

	/**
	 * Order number taken from the page in fastPay. callBack reports this raw value as
	 * out_trade_no, not the reformatted number given to createOrder.
	 */
	private String v_oid;
	private String v_mid;
	private String v_amount;
	private String meardata5;
	private String meardata8;
	private String md5OrRsa;
	private String itemprice;
	private String itemquaity;
	/**
	 * Set in onCreate from the server address and appended as the i parameter to every shop URL.
	 */
	private int i;

	// 支付结果回调，把结果状态回传给商城页面
	private Handler callBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Maps the payment result to the shop's status. PAY_SUCCESS gives 1; PAY_FAILED,
			// PAY_CANCLE and PAY_SUBMITED give 0. Any other what keeps -1 and still loads the
			// result page.
			int state = -1;
			switch (msg.what) {
			case Constant.PAY_FAILED:
				state = 0;
				break;
			case Constant.PAY_SUCCESS:
				state = 1;
				break;
			case Constant.PAY_CANCLE:
				state = 0;
				break;
			case Constant.PAY_SUBMITED:
				state = 0;
				break;
			default:
				break;
			}
			// Both payment paths end on a shop page: this one for PayEasePay results, the
			// receiver's for WeChat results.
			String rcurl = "http://shop.example/mall/appmall/index.php/Home/Apppay/yzfRst.html?status=" + state + "&rh_openid="
					+ rcopenid + "&rh_app=2&out_trade_no=" + v_oid + "&i=" + i;
			mWebView.loadUrl(rcurl);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run before the sizing below, because it assigns bottom and mWebView. The
		// receiver registered at the end is removed in onDestroy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopingmall);
		mContext = this;
		requestQueue = Volley.newRequestQueue(mContext);
		api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID");
		findView();
		initTitleView();
		initPlayer();

		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams params = bottom.getLayoutParams();
		// Player height is width squared over height. On a 1080 by 1920 screen that is 1166400 /
		// 1920 = 607 pixels after integer division, at full width.
		params.height = width * width / height;
		params.width = width;
		bottom.setLayoutParams(params);
		final String serverAddress = "http://backend.example:9127";
		// The address contains neither port string, so i keeps its default 0. With 9108 it would
		// be 17, and with 9107 it would be 20.
		if (serverAddress.contains("9108")) {
			i = 17;
		} else if (serverAddress.contains("9107")) {
			i = 20;
		}

		// An empty or "0" stored id means none has been saved yet, so the OAuth code path runs;
		// otherwise the saved id is sent to the shop directly.
		if (Setting.getWxOpenId().equals("") || Setting.getWxOpenId().equals("0")) {
			Bundle b = getIntent().getExtras();
			// This branch requires the launching intent to carry extras holding a String wxcode.
			String wxcode = (String) b.get("wxcode");
			getAccessToken(wxcode);
		} else {
			unIdGetIndexView(Setting.getWxOpenId());
		}
		registerBR();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 统计时长
	}

	// 根据code获取OpenID
	private void getAccessToken(String wxcode) {

		// First step of the login chain: a GET exchanges the code for a token and openid, which go
		// to getUnionID. A network error only shows a toast, and no page is loaded.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
				+ "appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + wxcode + "&grant_type=authorization_code";

		LogUtil.e(TAG, "https://api.weixin.qq.com/sns/oauth2/access_token");
		Map<String, String> mapHeaders = new HashMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		Request<JSONObject> request = new NormalPostRequest(Request.Method.GET, url, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Map<String, Object> meta = GsonUtil.getWxParam(jsonObject.toString());
				LogUtil.e(TAG, "access_token response received");

				String access_token = (String) meta.get("access_token");
				Integer expires_in = (Integer) meta.get("expires_in");
				String refresh_token = (String) meta.get("refresh_token");
				String openid = (String) meta.get("openid");
				String scope = (String) meta.get("scope");

				// access_token and openid from this reply feed the profile request.
				getUnionID(access_token, openid);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogUtil.e(TAG, "error: " + volleyError.getMessage());
				ToastUtil.showShort(mContext, "请检查网络");
			}
		}, map, mapHeaders);

		requestQueue.add(request);

	}

	// 获取UnionID

	private void getUnionID(final String access_token, final String openid) {
		// Second step: fetches the user profile carrying the unionid, then calls both addUnionId
		// for the backend and getHtWebViewPostParam for the shop.
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;

		LogUtil.e(TAG, "https://api.weixin.qq.com/sns/userinfo?openid=" + openid);
		Map<String, String> mapHeaders = new HashMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		Request<JSONObject> request = new NormalPostRequest(Request.Method.GET, url, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				LogUtil.e(TAG, jsonObject.toString());
				Map<String, Object> meta = GsonUtil.getWxParam(jsonObject.toString());
				LogUtil.e(TAG, "JSonSSSSS:" + meta.toString());
				String openid = (String) meta.get("openid");
				String unionid = (String) meta.get("unionid");
				// On later launches onCreate finds this unionid as the stored id and skips the
				// whole OAuth chain.
				Setting.setWxOpenId(unionid);

				addUnionId(unionid);

				// Kept for the payment result URL that callBack builds.
				rcopenid = (String) meta.get("openid");
				getHtWebViewPostParam(openid, meta);
			}

		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogUtil.e(TAG, "error: " + volleyError.getMessage());
				ToastUtil.showShort(mContext, "请检查网络");
			}

		}, map, mapHeaders) {
			// Decodes the body as UTF-8 whatever the response charset. An encoding failure or a
			// fastjson JSONException becomes a ParseError, while an org.json parse failure is only
			// printed and leaves jsonObject null.
			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				Response<JSONObject> result;
				try {
					String jsonString = new String(response.data, "UTF-8");
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					result = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					result = Response.error(new ParseError(e));
				} catch (com.alibaba.fastjson.JSONException je) {
					result = Response.error(new ParseError(je));
				}
				return result;
			}
		};
		requestQueue.add(request);

	}

	/**
	 * Links the unionid to the logged-in uid on the backend, sending the app version and auth
	 * token as headers. The reply is only logged, and the page still loads whether this succeeds
	 * or not.
	 */
	void addUnionId(String unionId) {
		String url = Constants.AUTH_ADDUNIONID;
		Map<String, String> mapHeaders = new HashMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();

		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());

		map.put("unionid", unionId);
		map.put("uid", Setting.getUid());
		map.put("type", "0");

		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						LogUtil.e(TAG, jsonObject.toString());
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						LogUtil.e(TAG, "error: " + volleyError.getMessage());
					}
				}, map, mapHeaders);
		requestQueue.add(request);
	}

	/**
	 * Third step: posts the profile fields to the shop under this openid and loads the URL the
	 * shop returns in its "url" field.
	 */
	void getHtWebViewPostParam(final String rh_openid, final Map<String, Object> map) {
		String url = "http://shop.example/mall/appmall/index.php/Home/Index/save_user_info.html?rh_openid=" +
				rh_openid + "&i=" + i + "&rh_app=2";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String s) {
						LogUtil.e(TAG + "wxxxxxxxxxxxxxx:", s);
						Map<String, Object> map = GsonUtil.getWxParam(s);
						getIndexView(map.get("url").toString());

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						LogUtil.e(TAG, volleyError.getMessage());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Every field except sex is read with toString, so a profile lacking one of them
				// throws when Volley builds the body. sex is concatenated instead, so a missing
				// one is sent as "null".
				params.put("openid", map.get("openid").toString());
				params.put("nickname", map.get("nickname").toString());
				params.put("sex", map.get("sex") + "");
				params.put("language", map.get("language").toString());
				params.put("city", map.get("city").toString());
				params.put("province", map.get("province").toString());
				params.put("country", map.get("country").toString());
				params.put("headimgurl", map.get("headimgurl").toString());
				params.put("privilege", map.get("privilege").toString());
				params.put("unionid", map.get("unionid").toString());

				return params;
			}
		};

		requestQueue.add(stringRequest);
	}

	/**
	 * Route for a stored unionid: the shop maps it to a page URL, which is read from the "url"
	 * field of the reply and loaded.
	 */
	void unIdGetIndexView(String unId) {
		LogUtil.e("unId", unId);
		String url = "http://shop.example/mall/appmall/index.php/Home/Index/unionid_to_shop.html?unionid=" +
				unId + "&i=" + i + "&rh_app=2";
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String s) {
						LogUtil.e("ShopingMallActivity" + "wxxxxxxxxxxxx2:", s);
						// An empty reply shows a toast instead of loading a page.
						if (s.toString() == null || s.toString().equals("")) {
							ToastUtil.showShort(mContext, "服务器开小差，没有返回给你地址");
						} else {
							Map<String, Object> map = GsonUtil.getWxParam(s);
							loadWebUrl2(map.get("url").toString());
						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						LogUtil.e(TAG, volleyError.getMessage());
					}
				});
		requestQueue.add(stringRequest);
	}

	private void loadWebUrl2(String urlnew) {
		LogUtil.e(TAG, urlnew);
		mWebView.loadUrl(urlnew);
	}

	void getIndexView(String urlview) {
		String wxurl = urlview;
		LogUtil.e("wxxxxxxurlopid", rcopenid);
		LogUtil.e("wxxxxxxurl", wxurl);
		mWebView.loadUrl(wxurl);
	}

	/**
	 * Binds the views and wires the WebView. It turns JavaScript on, registers the bridge object,
	 * adds a client that runs the bridge scripts after each load, and adds a chrome client that
	 * drives the progress bar.
	 */
	private void findView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mImageViewBack = (ImageView) mTitleBarView.findViewById(R.id.title_iv_left_back);
		mImageViewBack.setOnClickListener(listener);
		pb = (ProgressBar) findViewById(R.id.activity_shopingmall_pb);
		pb.setMax(100);
		mTextViewHide = (TextView) mTitleBarView.findViewById(R.id.title_player_hide);
		mTextViewScreen = (TextView) mTitleBarView.findViewById(R.id.title_player_screen);
		mLinearLayoutPlayer = (LinearLayout) mTitleBarView.findViewById(R.id.title_player_layout);
		mTextViewHide.setOnClickListener(listener);
		mTextViewScreen.setOnClickListener(listener);

		bottom = (RelativeLayout) findViewById(R.id.bottom_rl);
		mWebView = (WebView) findViewById(R.id.activity_shopingmall_webview);
		// 启用支持javascript
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Page scripts reach this object as window.wst, which is how the page calls into the
		// activity.
		JavaScriptObject jso = new JavaScriptObject();
		// 注入
		mWebView.addJavascriptInterface(jso, "wst");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// 页面中有视频地址则显示播放器，否则隐藏
				String js1 = "if(document.getElementById('rh_good_cid').innerText){wst.haveAddress(document.getElementById('rh_good_cid').innerText);}else{wst.nothaveAddress();}";
				view.loadUrl("javascript:" + js1);
				String js2 = "wst.setTitle(document.title)";
				view.loadUrl("javascript:" + js2);

				super.onPageFinished(view, url);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Returning false leaves alerts to the WebView's default handling.
				return false;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
				// The bar is hidden at 100 and shown again when the next load reports less.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				} else {
					pb.setVisibility(View.VISIBLE);
					pb.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d("ANDROID_LAB", "TITLE=" + title);
			}
		});
	}

	/**
	 * Handles the title bar. Back closes the activity, the hide toggle stops or restarts playback,
	 * and the screen toggle switches between the portrait player and landscape fullscreen.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_iv_left_back:
				// The WebView is destroyed before finish, so nothing may use mWebView after this.
				mWebView.destroy();
				finish();
				break;
			case R.id.title_player_hide:
				// Hiding stops playback rather than pausing it, so showing the video again calls
				// play with mVideoPath once more.
				if (appear) {
					mTextViewHide.setText("显示视频");
					appear = false;
					mVideoView.stopPlayback();
					bottom.setVisibility(View.GONE);

				} else {
					mTextViewHide.setText("隐藏视频");
					appear = true;
					bottom.setVisibility(View.VISIBLE);
					play(mVideoPath);

				}
				// Fullscreen is offered only while the video is shown.
				mTextViewScreen.setEnabled(appear);
				break;
			case R.id.title_player_screen:
				if (fullscreen) {
					mTextViewScreen.setText("全屏");
					fullscreen = false;
					mWebView.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = bottom.getLayoutParams();
					// Restores the size set in onCreate: full width, with a height of width
					// squared over height.
					params.height = width * width / height;
					params.width = width;
					bottom.setLayoutParams(params);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mVideoView.setVideoScalingMode(1);
				} else {
					mTextViewScreen.setText("还原");
					fullscreen = true;
					mWebView.setVisibility(View.GONE);
					ViewGroup.LayoutParams params = bottom.getLayoutParams();
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					bottom.setLayoutParams(params);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mVideoView.setVideoScalingMode(1);
				}
				// Hide is disabled in fullscreen, so the two toggles cannot leave a hidden player
				// in landscape.
				mTextViewHide.setEnabled(!fullscreen);
				break;
			default:
				break;
			}
		}
	};

	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("云店");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's history. Only at its first page does it destroy
		// the WebView and finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			mWebView.destroy();
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 初始化播放器
	private void initPlayer() {
		// Collects the player views; no playback starts until haveAddress supplies a path.
		mBuffer = (TextView) findViewById(R.id.buffering_tv);
		mMediaController = new NEMediaController(this);
		mVideoView = (NEVideoView) findViewById(R.id.video_view);
	}

	/**
	 * Reapplies every setting before each start, because the media type and path can change with
	 * each page. The parameter shadows the field of the same name.
	 */
	private void play(String mVideoPath) {
		mVideoView.setMediaController(mMediaController);
		mVideoView.setBufferPrompt(mBuffer);
		mVideoView.setMediaType(mMediaType);
		mVideoView.setHardwareDecoder(mHardware);
		mVideoView.setPauseInBackground(pauseInBackgroud);
		mVideoView.setVideoScalingMode(1);
		mVideoView.setVideoPath(mVideoPath);
		mMediaPlayer.setLogLevel(ShopingMallActivity.NELP_LOG_SILENT);// 关闭所有log
		mVideoView.requestFocus();
		mVideoView.start();
	}

	class JavaScriptObject {

		@JavascriptInterface
		public void setTitle(String title) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		/**
		 * Receives the payment order JSON built by the page and starts the WeChat payment on the
		 * main thread.
		 */
		@JavascriptInterface
		public void pay(final String json) {
			LogUtil.e("ShopingMallActivity", "jsssson:" + json);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					payByWx(json);
				}
			});
		}

		/**
		 * Starts a PayEasePay order from the page's JSON, and the library reports back through
		 * callBack. A missing key throws JSONException, which is printed, and no order is created.
		 */
		@JavascriptInterface
		public void fastPay(final String json) {
			LogUtil.e("ShopingMallActivity", json);
			md5Key = "test";
			desKey = "testtest";
			easePay = new PayEasePay(ShopingMallActivity.this, callBack, md5Key, desKey);

			JSONObject orderInfo;
			try {
				orderInfo = new JSONObject(json);
				v_mid = orderInfo.getString("mid");
				v_oid = orderInfo.getString("ordersn");
				v_amount = orderInfo.getString("amount");

				meardata5 = orderInfo.getString("meardata5");
				meardata8 = orderInfo.getString("Meardata8");
				itemprice = orderInfo.getString("itemprice");
				itemquaity = orderInfo.getString("itemquaity");
				md5OrRsa = orderInfo.getString("Md5OrRsa");
				// ordersn must be at least ten characters long. Characters 2 to 9 and the rest are
				// joined around the mid, so ordersn "XY12345678ABCD" with mid "M1" gives
				// "12345678-M1-ABCD".
				String ymd = v_oid.substring(2, 10);
				String hms = v_oid.substring(10);
				String easy_v_oid = ymd + "-" + v_mid + "-" + hms;
				LogUtil.e(TAG, easy_v_oid);
				easePay.createOrder(v_mid, easy_v_oid, v_amount, "", meardata5, meardata8, itemquaity,
						itemprice, "", true, md5OrRsa);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/*
		 * 直播或者点播URL
		 */
		@JavascriptInterface
		public void haveAddress(String id) {
			// A value starting with http, which includes https, is played as video on demand with
			// buffer strategy 1. Anything else is treated as a live stream id, appended to the
			// rtmp base and given strategy 0.
			if (id.startsWith("http")) {
				mMediaType = "videoondemand";
				mVideoView.setBufferStrategy(1);
				mVideoPath = id;// 视频
			} else {
				mMediaType = "livestream";
				mVideoView.setBufferStrategy(0);
				mVideoPath = "rtmp://v1.live.126.net/live/" + id;// 视频
			}

			// The player bar is shown either way, but playback starts only if the user has not
			// hidden the video.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLinearLayoutPlayer.setVisibility(View.VISIBLE);
					if (appear) {
						bottom.setVisibility(View.VISIBLE);
						play(mVideoPath);
					}
				}
			});

		}

		/*
		 * 没有直播或点播，隐藏播放器
		 */
		@JavascriptInterface
		public void nothaveAddress() {
			// Called when the page has no video: hides the bar and the video area and stops
			// playback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLinearLayoutPlayer.setVisibility(View.GONE);
					mVideoView.stopPlayback();
					bottom.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Builds a PayReq from the page's JSON and sends it through api. A JSON carrying retcode is
	 * treated as an error reply, and only its retmsg is shown. rcno and rcopenid are kept for the
	 * URL the receiver loads.
	 */
	void payByWx(String jsonStr) {
		WXPayEntryActivity.payType = "1";
		try {
			LogUtil.e("ShopingMallActivity", "jsonStr:" + jsonStr);
			JSONObject json = new JSONObject(jsonStr);
			if (null != json && !json.has("retcode")) {
				PayReq req = new PayReq();
				req.appId = json.getString("appid");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.nonceStr = json.getString("noncestr");
				req.timeStamp = json.getString("timestamp");
				req.packageValue = json.getString("package");
				req.sign = json.getString("sign");
				rcno = json.getString("out_trade_no");
				rcopenid = json.getString("rh_openid");
				req.extData = "app data"; // optional
				api.sendReq(req);
			} else {
				Toast.makeText(this, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any failure, including a missing key, ends in a toast with the exception message,
			// and no request is sent.
			Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in onCreate. It then cancels every queued request, since
		// the filter accepts all of them, and stops the queue so no listener runs against the
		// finished activity.
		super.onDestroy();
		unregisterReceiver(receiver);
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		requestQueue.stop();
	}

	/**
	 * Registers the receiver for this action, paired with unregisterReceiver in onDestroy.
	 */
	private void registerBR() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calrotia.br");
		registerReceiver(receiver, filter);
	}

	/**
	 * Turns a broadcast carrying resultcode into the shop's result page, using rcno and rcopenid
	 * saved by payByWx.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent must carry extras holding a resultcode value, whose string form becomes
			// the status parameter.
			String rc = intent.getExtras().get("resultcode").toString();
			String rcurl = "http://shop.example/mall/appmall/index.php/Home/Apppay/result.html?status=" + rc + "&rh_openid="
					+ rcopenid + "&rh_app=2&out_trade_no=" + rcno + "&i=" + i;
			LogUtil.e("url", rcurl);
			mWebView.loadUrl(rcurl);
		}
	};
}
