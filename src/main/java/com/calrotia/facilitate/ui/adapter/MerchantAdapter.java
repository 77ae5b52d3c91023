/*
 * Fills a list with one row per Merchant: real name, mobile number, a level label and a count.
 * setData and setType only store values, so the owner calls notifyDataSetChanged afterwards to
 * redraw. getView recycles rows through a ViewHolder kept in the view tag, and type chooses which
 * count field the last column shows.
 */
package com.calrotia.facilitate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.entity.Merchant;

import java.util.List;

/**
 * 直推伙伴 / 下属代理商列表: one row per Merchant with name, phone, level and a count. The count is
 * memnum for type "promoter" and promterSum for type "agency".
 */
public class MerchantAdapter extends BaseAdapter {
	private Context mContext;
	private List<Merchant> data;
	/**
	 * Any value other than "agency" shows memnum, while "agency" shows promterSum.
	 */
	private String type = "promoter";

	public MerchantAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setData(List<Merchant> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A missing list counts as empty, so the adapter can be attached before data arrives.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and their child views cached in the tag, so recycled rows
		// skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_merchant, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.level = (TextView) convertView.findViewById(R.id.level);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Merchant merchant = data.get(position);
		holder.name.setText(merchant.getRealname());
		holder.phone.setText(merchant.getMobileNo());
		// Levels "3", "2" and "1" map to labels from Resource. Any other value, null included,
		// clears the label so that a recycled row does not keep the previous merchant's level.
		if ("3".equals(merchant.getLvl())) {
			holder.level.setText(Resource.getLvl3());
		} else if ("2".equals(merchant.getLvl())) {
			holder.level.setText(Resource.getLvl2());
		} else if ("1".equals(merchant.getLvl())) {
			holder.level.setText(Resource.getLvl1());
		} else {
			holder.level.setText("");
		}
		holder.amount.setText("agency".equals(type) ? merchant.getPromterSum() : merchant.getMemnum());
		return convertView;
	}

	static class ViewHolder {
		TextView name, phone, level, amount;
	}
}
