/*
 * Lists the user's bank cards, fetching them again through bankcardList on every onStart. For the
 * "promter" role, the screen also offers a settings mode. The setting button or a long press flips
 * isSetting, and the adapter reads that flag on each redraw to show per-row remove and set-default
 * buttons. Removing a card or changing the default posts to the server, and on success calls
 * bankcardList again, so the list is always rebuilt from the server's reply rather than edited
 * locally. Other roles load from an agency endpoint, keyed by agency id and role code, and their
 * add and setting controls are hidden.
 */
package com.calrotia.facilitate.ui.tbl.tblf1;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.MyBankCard;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.ui.me.ModifyMeRealNameActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_my_bank_cards, title = "我的银行卡")
public class MyBankCardActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListViewCards;
	/**
	 * Replaced as a whole by each successful fetch. The adapter reads this field on every call, so
	 * notifyDataSetChanged is enough to show the new list.
	 */
	private List<MyBankCard> cards = new ArrayList<MyBankCard>();
	private TextView add;
	private TextView setting;
	private BaseAdapter adapter;
	/**
	 * Toggled by the setting button and, for promter users, by a long press on a row. Only getView
	 * reads it.
	 */
	private boolean isSetting = false;
	private LinearLayout mNoCards;
	private FrameLayout blank;
	private TextView blankTv;
	private ImageView blankIv;
	private LinearLayout content;

	protected void initView() {
		mListViewCards = (ListView) findViewById(R.id.bank_cards);
		add = (TextView) findViewById(R.id.add);
		setting = (TextView) findViewById(R.id.setting);
		mNoCards = (LinearLayout) findViewById(R.id.activity_my_bank_cards_nobankcard);
		add.setOnClickListener(this);
		setting.setOnClickListener(this);
		blank=(FrameLayout) findViewById(R.id.blank);
		blankTv=(TextView) findViewById(R.id.blank_tv);
		blankIv=(ImageView) findViewById(R.id.blank_iv);
		content=(LinearLayout) findViewById(R.id.content);
		adapter = new BaseAdapter() {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so the listeners and the visibility of the three controls
				// below are set again on every call instead of being carried over from another
				// card.
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.bank_card_listview, null);
				}
				convertView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				ImageView isdefault = (ImageView) convertView.findViewById(R.id.isdefault);
				Button remove = (Button) convertView.findViewById(R.id.remove);
				Button setdefault = (Button) convertView.findViewById(R.id.set_default);
				if (cards.size() > 0) {
					final MyBankCard card = cards.get(position);
					// Each click listener captures the card at this position, so remove and
					// set-default act on that row's id even after the list is refreshed.
					remove.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							removeBank(card.getId());
						}
					});
					setdefault.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setDefaultBankCard(card.getId());
						}
					});
					String bank = card.getBankName();
					// Drops everything from the first "(" onward, so "Bank(1234)" becomes "Bank"
					// before the type label is added.
					if (bank.contains("(")) {
						bank = bank.substring(0, bank.indexOf("("));
					}
					// For promter users, a credit value of "0" appends the savings-card label and
					// "1" appends the credit-card label. Any other value adds nothing.
					if (Setting.getRole().equals("promter")) {
						String type = card.getCredit();
						if (type.equals("0")) {
							bank += "(储蓄卡)";
						} else if (type.equals("1")) {
							bank += "(信用卡)";
						}
					}
					title.setText(bank);
					text.setText(FormatMoney.formatCardNumber(cards.get(position).getAccountNo()));
					// In settings mode, a "0" card that is the default settle account shows only
					// the default mark. Any other "0" card shows remove and set-default. A "1"
					// card shows none of the three. Outside settings mode, all three are hidden.
					if (isSetting) {
						if (card.getCredit().equals("0")) {
							if (card.getIsDefaultSettleAccount().equals("true")) {
								isdefault.setVisibility(View.VISIBLE);
								remove.setVisibility(View.GONE);
								setdefault.setVisibility(View.GONE);
							} else {
								isdefault.setVisibility(View.GONE);
								remove.setVisibility(View.VISIBLE);
								setdefault.setVisibility(View.VISIBLE);
							}
						} else if (card.getCredit().equals("1")) {
							isdefault.setVisibility(View.GONE);
							remove.setVisibility(View.GONE);
							setdefault.setVisibility(View.GONE);
						}
					} else {
						isdefault.setVisibility(View.GONE);
						remove.setVisibility(View.GONE);
						setdefault.setVisibility(View.GONE);
					}
				}
				return convertView;
			}

			@Override
			public Object getItem(int position) {
				// Rows take their data straight from cards by position, and this always returns
				// null.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return cards.size();
			}
		};
		mListViewCards.setAdapter(adapter);
		// The long-press toggle exists only for promter users. Returning false leaves the long
		// press unconsumed.
		if (Setting.getRole().equals("promter")) {
			mListViewCards.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					isSetting = !isSetting;
					adapter.notifyDataSetChanged();
					return false;
				}
			});
		}
	}

	@Override
	protected void initTitleBar(TitleBarView mTitleBar) {
		// Non-promter roles cannot add cards or enter settings mode, so both title-bar controls
		// are hidden.
		if (!Setting.getRole().equals("promter")) {
			mTitleBar.findViewById(R.id.add).setVisibility(View.GONE);
			mTitleBar.findViewById(R.id.setting).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running the fetch in onStart reloads the list when the user comes back from the add-card
		// screen.
		bankcardList();
	}

	/**
	 * 设置默认提现银行卡
	 */
	private void setDefaultBankCard(final String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		map.put("bankCardId", id);
		NetUtil.request(this, map, Constants.SET_DEFAULT, new NetUtil.RequestListener() {

			@Override
			public void onSuccess(String result) {
				ToastUtil.showShort(mContext, "设置默认银行卡成功");
				// The new default id is saved locally before the list is fetched again to show the
				// change.
				Setting.setDefaultBankCardId(id);
				bankcardList();
			}

			@Override
			public void onFailed(VolleyError error) {
			}
		});
	}

	private void bankcardList() {
		Map<String, String> mapHeaders = new HashMap<String, String>();
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
		mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
		Map<String, String> map = new HashMap<String, String>();
		String url;
		// Promter users query by their own uid. Other roles query the agency endpoint with the
		// agency id, plus their role string as "code".
		if (Setting.getRole().equals("promter")) {
			url = Constants.BANKCARD_LIST;
			map.put("uid", Setting.getUid());
		} else {
			url = Constants.BANKCARD_AGENCY;
			map.put("uid", Setting.getAgencyId());
			map.put("code", Setting.getRole());
		}
		NetUtil.request(this, map, url, new NetUtil.RequestListener() {

			@Override
			public void onSuccess(String result) {
				// Gson parses the reply as a JSON array of MyBankCard, and the result replaces the
				// previous list.
				cards = new Gson().fromJson(result, new TypeToken<List<MyBankCard>>() {
				}.getType());
				adapter.notifyDataSetChanged();
				// The no-cards view is hidden once at least one card arrives. The content area is
				// shown on every success.
				if (cards.size() != 0) {
					mNoCards.setVisibility(View.GONE);
				}
				content.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailed(VolleyError error) {
				// On a network failure, the blank placeholder is shown with a disconnected message
				// and icon.
				blank.setVisibility(View.VISIBLE);
				blankTv.setText("网络好像断开了哦");
				blankIv.setBackground(getResources().getDrawable(R.mipmap.wuwifi));
			}
		});
	}

	/**
	 * 删除银行卡
	 */
	private void removeBank(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Setting.getUid());
		map.put("bankCardId", id);
		NetUtil.request(this, map, Constants.REMOVEBANK, new NetUtil.RequestListener() {

			@Override
			public void onSuccess(String result) {
				ToastUtil.showShort(mContext, "删除银行卡成功");
				// The server removes the card, and the list is then fetched again, so the deleted
				// row disappears.
				bankcardList();
			}

			@Override
			public void onFailed(VolleyError error) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add :
				// 添加银行卡  realname 0
				Intent intent = new Intent(mContext, ModifyMeRealNameActivity.class);
				// "type" 0 tells the real-name screen that it is opening for adding a bank card.
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
			case R.id.setting :
				isSetting = isSetting ? false : true;
				adapter.notifyDataSetChanged();
				break;

			default :
				break;
		}
	}
}
