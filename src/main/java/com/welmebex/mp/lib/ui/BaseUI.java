/*
 * Gives the SDK's screens a fixed start-up order and one way to call the gateway.
 * getDataFromServer runs request on a new thread and hands back the parsed result, or null on
 * failure, on the UI thread. request itself is blocking and static, so PayEasePay also calls it
 * from its own thread. Subclasses supply the four setup steps and onClick.
 */
package com.welmebex.mp.lib.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welmebex.mp.lib.vo.RequestVO;
import com.welmebex.mp.pay.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * SDK 页面基类：依次 loadViewLayout、findViewById、setListener、processLogic；
 * 网关请求在子线程 POST，应答 XML 解析后回到主线程。
 */
public abstract class BaseUI extends Activity implements View.OnClickListener {

	private static final String TAG = "BaseUI";
	public static final String CHARSET = "UTF-8";

	protected Context context;

	/**
	 * isSuccess is just data != null, so a failed request and a parser that returns null look the
	 * same.
	 */
	public interface DataCallback<T> {
		void processData(T data, boolean isSuccess);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the setup steps so subclasses can use context inside them.
		context = this;
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();
	}

	protected abstract void findViewById();

	protected abstract void loadViewLayout();

	protected abstract void processLogic();

	protected abstract void setListener();

	/**
	 * @param showDialog 请求期间显示进度框
	 */
	@SuppressWarnings("unchecked")
	protected <T> void getDataFromServer(final RequestVO vo, final DataCallback<T> callBack, boolean showDialog) {
		// Shown before the thread starts and dismissed on the UI thread after the request, whether
		// or not it succeeded.
		final ProgressDialog dialog = showDialog ? ProgressDialog.show(this,
				getString(R.string.loadTitle), getString(R.string.LoadContent)) : null;
		new Thread() {
			@Override
			public void run() {
				Object result = null;
				try {
					result = request(vo);
				} catch (Exception e) {
					// Exceptions are logged and become a null result, so failures still reach the
					// callback.
					Log.i(TAG, vo.requestUrl + " failed: " + e);
				}
				final T data = (T) result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						callBack.processData(data, data != null);
					}
				});
			}
		}.start();
	}

	/**
	 * 以表单 POST 请求参数，用 vo 的解析器解析应答，在调用者线程执行
	 */
	public static Object request(RequestVO vo) throws Exception {
		StringBuilder body = new StringBuilder();
		// Pairs are joined with '&' in HashMap iteration order, and null values are sent as empty
		// strings. For example, {a=1, b=null} becomes a=1&b= in some order.
		for (Map.Entry<String, String> e : vo.requestDataMap.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), CHARSET));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(vo.requestUrl).openConnection();
		// 15 s to connect and 30 s to read; a timeout reaches the caller as an exception.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes(CHARSET));
		out.close();
		try {
			// Any status other than 200 becomes an IOException, so only a 200 body reaches the
			// parser.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			try {
				return vo.xmlParser.parseXML(in, CHARSET);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	protected void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void log(String msg) {
		Log.i(getClass().getSimpleName(), msg);
	}

	protected void exit() {
		finish();
	}
}
