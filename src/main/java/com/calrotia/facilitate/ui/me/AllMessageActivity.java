/*
 * Shows a paged list of either system or custom messages, chosen by the "type" intent extra, and
 * loads more from the server as the user pulls up. initData reads the type and builds an adapter
 * that reads the messages field on every call, initView wires up the list, and onStart starts
 * loading. page is shared state: each successful non-empty load increments it, and onPause resets
 * it to 1, so the next onStart fetches page 1 again and replaces the list. Tapping a custom
 * message also tells the server it was read and clears its badge locally.
 */
package com.calrotia.facilitate.ui.me;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_listview)
public class AllMessageActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView listView;
	/**
	 * Replaced on a first-page load and appended to after that; the adapter and the click listener
	 * both read this field, so they always see the list it currently holds.
	 */
	private List<Message> messages;
	private BaseAdapter adapter;

	private String type;

	/**
	 * Next page number to request, starting at 1.
	 */
	private int page = 1;

	/**
	 * Shown when the first page comes back empty or a load request fails.
	 */
	private FrameLayout blank;

	@Override
	protected void initView() {
		blank = (FrameLayout) findViewById(R.id.blank);

		listView = (XListView) findViewById(R.id.messages);

		listView.setPullLoadEnable(true);
		// Only pull-up loading is used; onRefresh does nothing.
		listView.setPullRefreshEnable(false);

		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// the list has a header row, so item positions are shifted by one
				Intent intent = new Intent(mContext, MessageDetail.class);
				intent.putExtra("type", type);
				intent.putExtra("data", (Serializable) messages.get(position - 1));
				startActivity(intent);

				// Only custom messages are marked read on the server here; for system messages,
				// MessageActivity resets the count to "0" when that row is clicked.
				if (type.equals("custom")) {
					Map<String, String> map = new HashMap<String, String>();

					String url = Constants.MSG_READ;
					map.put("msgId", messages.get(position - 1).getMsg_info_id());

					NetUtil.request(mContext, map, url, new NetUtil.RequestListener() {

						@Override
						public void onSuccess(String result) {
							// State "1" hides this item's badge in Holder.initData once the list
							// redraws.
							messages.get(position - 1).setMsg_state("1");

							adapter.notifyDataSetChanged();
						}

						@Override
						public void onFailed(VolleyError error) {

						}
					});

				}
			}
		});

	}

	@Override
	protected void initData() {
		messages = new ArrayList<Message>();

		type = getIntent().getStringExtra("type");

		// The caller must pass "type", or equals throws on null. Any value other than these two
		// leaves the title unset, and in onLoadMore it leaves the url null.
		if (type.equals("system")) {
			mTitleBarView.setTitleText("系统通知");
		} else if (type.equals("custom")) {
			mTitleBarView.setTitleText("分润通知");
		}

		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return messages.size();
			}

			@Override
			public Object getItem(int position) {
				return messages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				Holder holder = null;

				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.item_message, null);
					holder = new Holder();
					holder.initView(convertView);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}

				holder.initData((Message) getItem(position));

				return convertView;
			}
		};

		listView.setAdapter(adapter);

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, including a return from MessageDetail; because onPause has set page
		// back to 1, this reloads the first page.
		onLoadMore();

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		Map<String, String> map = new HashMap<String, String>();

		String url = null;

		if (type.equals("system")) {
			url = Constants.SYSTEM_MSG;
		} else if (type.equals("custom")) {
			url = Constants.CUSTOM_MSG;
		}
		map.put("uid", Setting.getId());
		map.put("code", Setting.getRole());
		map.put("pageNo", "" + page);

		NetUtil.request(this, map, url, new NetUtil.RequestListener() {
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				List<Message> data = gson.fromJson(result, new TypeToken<List<Message>>() {
				}.getType());

				// Example: an empty first page shows the blank view and leaves page at 1; a page
				// of 20 items keeps pull-load on and moves page to 2, while 7 items turn it off.
				if (data.size() == 0 && page == 1) {
					blank.setVisibility(View.VISIBLE);
				} else {
					// a short page means there is nothing more to load
					listView.setPullLoadEnable(data.size() >= 20);

					if (page == 1) {
						messages = data;
					} else {
						messages.addAll(data);
					}

					adapter.notifyDataSetChanged();
					page++;
					listView.stopLoadMore();
				}
			}

			@Override
			public void onFailed(VolleyError error) {
				findViewById(R.id.blank).setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();

		page = 1;

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class Holder {

		private TextView typeTv;
		private TextView contentTv;
		private TextView timeTv;
		private BGABadgeImageView badge;

		public void initView(View view) {
			typeTv = (TextView) view.findViewById(R.id.type);
			contentTv = (TextView) view.findViewById(R.id.content);
			timeTv = (TextView) view.findViewById(R.id.time);
			badge = (BGABadgeImageView) view.findViewById(R.id.badge);
		}

		public void initData(Message msg) {

			// The label comes from the activity's type, not from the message.
			typeTv.setText(type.equals("system") ? "系统通知" : "分润通知");
			contentTv.setText(msg.getMsg_info());
			timeTv.setText(msg.getCreate_time());
			// State "0" shows a dot and any other non-null state hides it; a null state leaves the
			// badge as the reused view already had it.
			if (msg.getMsg_state() != null) {
				if (msg.getMsg_state().equals("0")) {
					badge.showCirclePointBadge();
				} else {
					badge.hiddenBadge();
				}
			}
		}
	}
}
