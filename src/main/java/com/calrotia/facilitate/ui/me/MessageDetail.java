/*
 * Shows one message passed in through the intent and lets the user delete it. initData reads a
 * serialized Message from the "data" extra and a "type" string. The type picks the icon and
 * decides whether the delete button is shown. A tap on delete posts the message id to the delete
 * endpoint and closes the screen once the server answers with success.
 */
package com.calrotia.facilitate.ui.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.Message;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

@Annotations(title = "详情", contentViewId = R.layout.activity_message_detail)
public class MessageDetail extends BaseActivity implements View.OnClickListener {

	private TextView delete;

	private TextView content;

	private TextView titleText;

	private TextView time;

	private ImageView typeIcon;

	private Message message;

	@Override
	protected void initView() {
		// initData and onClick both use these views, so they must be bound before either runs.
		delete = (TextView) findViewById(R.id.delete);
		content = (TextView) findViewById(R.id.text);
		titleText = (TextView) findViewById(R.id.tv);
		time = (TextView) findViewById(R.id.time);
		typeIcon = (ImageView) findViewById(R.id.iv);
		delete.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The caller must put a Message under "data" and a non-null "type" string, because both
		// are read here without checks.
		message = (Message) getIntent().getSerializableExtra("data");
		content.setText(message.getMsg_info());
		String type=getIntent().getStringExtra("type");
		// System messages hide the delete button, so they cannot be removed from this screen. Any
		// type other than "system" or "custom" keeps the icon set in the layout.
		if (type.equals("system")) {
			typeIcon.setImageResource(R.mipmap.xitongtzweidu);
			delete.setVisibility(View.GONE);
		}else if(type.equals("custom")) {
			typeIcon.setImageResource(R.mipmap.fenruntzweidu);
		}
		titleText.setText(message.getMsg_titile());
		time.setText(message.getCreate_time());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			Map<String, String> map = new HashMap<>();
			String url = Constants.MSG_DELETE;
			// The request carries only the message id, not the message content.
			map.put("msgId", message.getMsg_info_id());
			NetUtil.request(mContext, map, url, new NetUtil.RequestListener() {
				@Override
				public void onSuccess(String result) {
					ToastUtil.showShort(mContext, "删除成功");
					// The screen closes only on success. A failed request leaves it open and shows
					// nothing.
					finish();
				}

				@Override
				public void onFailed(VolleyError error) {

				}
			});
			break;

		default:
			break;
		}
	}
}
