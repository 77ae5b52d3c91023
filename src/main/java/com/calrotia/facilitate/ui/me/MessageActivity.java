/*
 * Shows the notification hub, with one row each for system and custom messages: the newest message
 * of each, plus a dot badge when its unread count is not "0". getMessage sends three independent
 * requests whose replies may arrive in any order. One fetches the custom unread count into Setting
 * and redraws both badges, and the other two fetch page 1 of each list for the preview text. It
 * runs on every onStart and whenever the local broadcast registered in initData arrives; onDestroy
 * unregisters that receiver.
 */
package com.calrotia.facilitate.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.Message;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Annotations(title = "通知", contentViewId = R.layout.activity_message)
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	private TextView systemTime, systemContent, customTime, customContent;

	private RelativeLayout systemRl, customRl;

	private BGABadgeImageView systemBadge, customBadge;

	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver receiver;

	@Override
	protected void initView() {
		systemRl = (RelativeLayout) findViewById(R.id.system);
		customRl = (RelativeLayout) findViewById(R.id.custom);

		systemRl.setOnClickListener(this);
		customRl.setOnClickListener(this);

		systemContent = (TextView) findViewById(R.id.content1);
		customContent = (TextView) findViewById(R.id.content2);
		systemTime = (TextView) findViewById(R.id.time1);
		customTime = (TextView) findViewById(R.id.time2);
		systemBadge = (BGABadgeImageView) findViewById(R.id.badge1);
		customBadge = (BGABadgeImageView) findViewById(R.id.badge2);
	}

	@Override
	protected void initData() {

		IntentFilter intentFilter = new IntentFilter();
		// Any local broadcast with this action makes the screen reload its counts and previews.
		intentFilter.addAction("com.calrotia.facilitate.receiver");
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				getMessage();
			}
		};
		localBroadcastManager.registerReceiver(receiver, intentFilter);

	}

	@Override
	protected void onStart() {
		super.onStart();

		getMessage();
	}

	private void getMessage() {
		Map<String, String> map = new HashMap<String, String>();
		String url = Constants.MSG;
		map.put("uid", Setting.getId());
		map.put("code", Setting.getRole());

		NetUtil.request(this, map, url, new NetUtil.RequestListener() {
			@Override
			public void onSuccess(String result) {
				// Kept so that a broadcast goes out only when the custom count changes, for
				// example from "2" to "3", not on every reload.
				String before = Setting.getCustomMsg();
				try {
					JSONObject data = new JSONObject(result);

					String num = data.getString("frnum");
					Setting.setCustomMsg(num);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The system count is only read here; this screen never fetches it and only resets
				// it to "0" when the system row is clicked.
				String systemCount = Setting.getSystemMsg();
				String customCount = Setting.getCustomMsg();

				if (!systemCount.equals("0")) {
					systemBadge.showCirclePointBadge();
				} else {
					systemBadge.hiddenBadge();
				}

				if (!customCount.equals("0")) {
					customBadge.showCirclePointBadge();
				} else {
					customBadge.hiddenBadge();
				}

				if (!customCount.equals(before))
					AppUtil.sendMessageBroadcast(mContext);

			}

			@Override
			public void onFailed(VolleyError error) {

			}
		});

		getSystemMsg();

		getCustomMsg();
	}

	private void getCustomMsg() {
		Map<String, String> map = new HashMap<String, String>();
		String url = Constants.CUSTOM_MSG;
		map.put("uid", Setting.getId());
		map.put("code", Setting.getRole());
		map.put("pageNo", "1");

		NetUtil.request(this, map, url, new NetUtil.RequestListener() {
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ArrayList<Message> messages = gson.fromJson(result, new TypeToken<List<Message>>() {
				}.getType());

				// An empty list shows the no-new-messages text, whereas getSystemMsg keeps the
				// previous text in that case.
				if (messages.size() > 0) {
					customContent.setText(messages.get(0).getMsg_info());
					customTime.setText(messages.get(0).getCreate_time());
				} else {
					customContent.setText("没有新消息");
					customTime.setText(" ");
				}

			}

			@Override
			public void onFailed(VolleyError error) {

			}
		});
	}

	private void getSystemMsg() {
		Map<String, String> map = new HashMap<String, String>();
		String url = Constants.SYSTEM_MSG;
		map.put("uid", Setting.getId());
		map.put("code", Setting.getRole());
		map.put("pageNo", "1");

		NetUtil.request(this, map, url, new NetUtil.RequestListener() {
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ArrayList<Message> messages = gson.fromJson(result, new TypeToken<List<Message>>() {
				}.getType());

				if (messages.size() > 0) {
					systemContent.setText(messages.get(0).getMsg_info());
					systemTime.setText(messages.get(0).getCreate_time());
				}
			}

			@Override
			public void onFailed(VolleyError error) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData so the receiver does not stay registered after
		// the activity is destroyed.
		localBroadcastManager.unregisterReceiver(receiver);
		localBroadcastManager = null;
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(this, AllMessageActivity.class);

		switch (v.getId()) {
		case R.id.system:
			// The system count is cleared locally and a broadcast is sent. The custom count is not
			// cleared here; it is refreshed from frnum on the next getMessage.
			Setting.setSystemMsg("0");
			intent.putExtra("type", "system");
			startActivity(intent);

			AppUtil.sendMessageBroadcast(mContext);
			break;
		case R.id.custom:
			intent.putExtra("type", "custom");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
