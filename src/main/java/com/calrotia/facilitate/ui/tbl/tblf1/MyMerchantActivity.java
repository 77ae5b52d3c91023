package com.calrotia.facilitate.ui.tbl.tblf1;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.Merchant;
import com.calrotia.facilitate.ui.adapter.MerchantAdapter;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.view.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a paged list of partners. Which request runs depends on the role and on the intent's
 * "type" extra. A promter user calls getPromoter with a level filter. Other roles with "promoter"
 * call getAgencyPromoter with a level filter. Other roles with "agency" call getAgencyList, which
 * uses no level and hides the level buttons. All three fetches share page and data: page 1
 * replaces data, later pages append to it, and page advances after each success. XListView
 * load-more and the level radio group drive the later calls.
 */
@Annotations(contentViewId = R.layout.activity_my_merchant, title = "直推伙伴")
public class MyMerchantActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView listView;
	/**
	 * The next page to request. It starts at 1, goes up by one after each successful fetch, and is
	 * reset to 1 when the level changes.
	 */
	private int page = 1;
	private MerchantAdapter adapter;
	private List<Merchant> data;
	private RadioGroup rg;
	/**
	 * Sent as 0 until a level button is picked. Then tong maps to 1, yin to 2 and jin to 3, and
	 * their labels come from Resource lvl1 to lvl3.
	 */
	private int level = 0;
	private FrameLayout blank;

	@Override
	protected void initView() {
		rg = (RadioGroup) findViewById(R.id.rg);
		((RadioButton) findViewById(R.id.jin)).setText(Resource.getLvl3());
		((RadioButton) findViewById(R.id.yin)).setText(Resource.getLvl2());
		((RadioButton) findViewById(R.id.tong)).setText(Resource.getLvl1());
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mDialog.show();
				// Resetting page makes the next success replace data instead of appending to the
				// previous level's rows.
				page = 1;
				switch (checkedId) {
					case R.id.tong :
						level = 1;
						break;
					case R.id.yin :
						level = 2;
						break;
					case R.id.jin :
						level = 3;
						break;
				}
				if (Setting.getRole().equals("promter")) {
					getPromoter();
				} else {
					getAgencyPromoter();
				}
			}
		});
		listView = (XListView) findViewById(R.id.list);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new MerchantAdapter(mContext);
		listView.setAdapter(adapter);
		blank=(FrameLayout) findViewById(R.id.blank);
	}

	@Override
	protected void initData() {
		String type = getIntent().getStringExtra("type");
		if (Setting.getRole().equals("promter")) {
			adapter.setType(type);
			getPromoter();
		} else {
			// For non-promter roles, only "promoter" and "agency" start a load. Any other type
			// leaves the list empty.
			if (type.equals("promoter")) {
				mTitleBarView.setTitleText("下属推广人");
				adapter.setType(type);
				getAgencyPromoter();
			} else if (type.equals("agency")) {
				findViewById(R.id.rg).setVisibility(View.GONE);
				mTitleBarView.setTitleText("下属代理商");
				((TextView) findViewById(R.id.amount)).setText("推广人数量");
				adapter.setType(type);
				getAgencyList();
			}
		}
	}

	/**
	 * 获取直推伙伴列表
	 */
	private void getPromoter() {
		mDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		map.put("page", page + "");
		map.put("level", level + "");
		// Asks for 15 rows per page, which matches the full-page check in onSuccess.
		map.put("pagenum", "15");
		NetUtil.request(this, map, Constants.THREESTATISTICS, new NetUtil.RequestListener() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				List<Merchant> merchants = gson.fromJson(result, new TypeToken<List<Merchant>>() {
				}.getType());
				// With page at 1 the reply becomes data. Later pages are added to the existing
				// list, which the first page must already have set.
				if (page == 1) {
					data = merchants;
				} else {
					data.addAll(merchants);
				}
				// Load-more stays on only after a full page. For example, a reply of 15 rows
				// allows another load, while 9 rows marks the last page and turns it off.
				listView.setPullLoadEnable(merchants.size() >= 15);
				listView.stopLoadMore();
				// page advances only here, so after a failure the next load-more asks for the same
				// page again.
				page++;
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				mDialog.dismiss();
			}

			@Override
			public void onFailed(VolleyError error) {
				mDialog.dismiss();
				blank.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 代理商获取推广人
	 */
	private void getAgencyPromoter() {
		mDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getAgencyId());
		map.put("level", level + "");
		map.put("page", page + "");
		// No pagenum is sent here, yet the 15-row threshold below still decides whether more can
		// load.
		String url = Constants.AGENCY_PROMOTERLIST;
		NetUtil.request(this, map, url, new NetUtil.RequestListener() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				List<Merchant> merchants = gson.fromJson(result, new TypeToken<List<Merchant>>() {
				}.getType());
				if (page == 1) {
					data = merchants;
				} else {
					data.addAll(merchants);
				}
				listView.setPullLoadEnable(merchants.size() >= 15);
				listView.stopLoadMore();
				page++;
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				mDialog.dismiss();
			}

			@Override
			public void onFailed(VolleyError error) {
				blank.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			}
		});
	}

	/**
	 * 代理商获取下级代理商
	 */
	private void getAgencyList() {
		// This request sends no level and does not show the dialog itself, unlike the other two
		// fetches.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getAgencyId());
		map.put("page", page + "");
		String url = Constants.AGENCY_LIST;
		NetUtil.request(this, map, url, new NetUtil.RequestListener() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				List<Merchant> merchants = gson.fromJson(result, new TypeToken<List<Merchant>>() {
				}.getType());
				if (page == 1) {
					data = merchants;
				} else {
					data.addAll(merchants);
				}
				listView.setPullLoadEnable(merchants.size() >= 15);
				listView.stopLoadMore();
				page++;
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				mDialog.dismiss();
			}

			@Override
			public void onFailed(VolleyError error) {
				blank.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			}
		});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Chooses the same request that initData started. "agency".equals is evaluated with the
		// constant first, so a null type falls through to getAgencyPromoter.
		if (Setting.getRole().equals("promter")) {
			getPromoter();
		} else if ("agency".equals(getIntent().getStringExtra("type"))) {
			getAgencyList();
		} else {
			getAgencyPromoter();
		}
	}
}
