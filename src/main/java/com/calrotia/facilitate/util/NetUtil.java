/*
 * Checks device connectivity and sends the app's POST requests. request adds version and token
 * headers, plus a role-based uid and an oemid, to the caller's map, posts through the
 * application's Volley queue and unwraps the reply's meta. Code 200 hands the data field as a
 * string to onSuccess; 401 and other codes call onFailed with null; a transport error calls
 * onFailed with the error. Most failure paths also show a toast.
 */
package com.calrotia.facilitate.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calrotia.facilitate.FacilitateApplication;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.volley.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {

	/**
	 * 判断移动网络是否可用
	 *
	 * @param context
	 * @return
	 */
	public static boolean check2G3G(Context context) {
		return checkNet(context, ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * 检测设备是否有网络连接
	 *
	 * @param context
	 * @return true:有网络;false:无网络
	 */
	public static boolean checkNet(Context context) {
		// True if either Wi-Fi or mobile is connected; other network types are not counted.
		return (checkWifi(context) || check2G3G(context));
	}

	/**
	 * 判断设备WIFI是否可用
	 *
	 * @param context
	 * @return
	 */
	public static boolean checkWifi(Context context) {
		return checkNet(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * 判断设备网络是否可连接
	 *
	 * @param context
	 * @return
	 */
	public static boolean checkNet(Context context, int type) {
		boolean isConnected = false;
		// Returns false unless a context, a ConnectivityManager and a network of this type in the
		// CONNECTED state are all present.
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager
						.getNetworkInfo(type);
				if (networkInfo != null && networkInfo.isConnected()) {
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						isConnected = true;
					}
				}
			}
		}
		return isConnected;
	}

	/**
	 * 检测设备是否有网络连接
	 *
	 * @param context
	 * @return true:有网络;false:无网络
	 */
	public static boolean isNetworkAvailable(Context context) {

		boolean isConnected = false;
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				// Same test as checkNet, but applied to whichever network is active, so any
				// network type counts.
				if (networkInfo != null && networkInfo.isConnected()) {
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						isConnected = true;
					}
				}
			}
		}
		return isConnected;
	}

	/**
	 * One of these runs per reply, except when a 200 reply lacks a data string: the JSONException
	 * is printed and neither runs.
	 */
	public interface RequestListener {
		public void onSuccess(String result);

		public void onFailed(VolleyError error);
	}

	/**
	 * The caller's map is changed in place and sent as the form body.
	 */
	public static void request(final Context context, Map map, final String url, final RequestListener listener) {
		Map<String, String> mapHeaders = new HashMap<>();
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(context));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
		// Role "promter" sends the user id as uid, and any other non-empty role sends the agency
		// id. An empty role or an empty id adds no uid.
		if(Setting.getRole().equals("promter")){
			String uid = Setting.getUid();
			if (!uid.equals("")){
				map.put("uid",uid);
			}
		}else if(!Setting.getRole().equals("")){
			String uid =Setting.getAgencyId();
			if (!uid.equals("")){
				map.put("uid", uid);
			}
		}
		map.put("oemid","YOUR_OEM_ID");
		// Only the names: the values carry passwords and personal data.
		LogUtil.e(url, map.keySet().toString());
		Request<JSONObject> myRequest = new NormalPostRequest(Request.Method.POST, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Only the meta: the data carries tokens and keys (a login's authToken and kek).
						LogUtil.e(url, response.optString("meta"));
						Map<String, Object> meta = GsonUtil.getMeta(response.toString());
						Integer code = (Integer) meta.get("code");
						// code is unboxed, so meta must carry an integer code.
						if (code == 200) {
							try {
								String data = response.getString("data");
								listener.onSuccess(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (code == 401) {
							listener.onFailed(null);
							// A 401 with any other message only shows that message. The re-login
							// message, from an Activity other than LoginActivity, opens login and
							// finishes the current screen.
							if(!meta.get("msg").toString().equals("请重新登录")){
								ToastUtil.showShort(context, meta.get("msg").toString());
							}else {
								if (context instanceof Activity) {
									if(!(context instanceof LoginActivity)){
										Intent intent = new Intent(context, LoginActivity.class);
										ToastUtil.showShort(context, meta.get("msg").toString());
										context.startActivity(intent);
										((Activity)context).finish();
									}
								}
							}
						}else {
							Map<String, Object> result = GsonUtil.getMeta(response.toString());
                            ToastUtil.showShort(context, result.get("msg").toString());
							listener.onFailed(null);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showShort(context, "请求失败：" + error.toString());
						listener.onFailed(error);
					}
				}, map, mapHeaders);
		// Sets a 60-second timeout, no retries and a backoff multiplier of 1. The application
		// context must be a FacilitateApplication for the queue cast.
		myRequest.setRetryPolicy(
				new DefaultRetryPolicy(60000,0,1));
		((FacilitateApplication) context.getApplicationContext()).getQueue().add(myRequest);
	}
}
