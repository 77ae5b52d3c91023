/*
 * Feeds a ListView with Province entries, showing each province name on a side_item row. The row
 * background alternates between two drawables, one change for each run of names with the same
 * first character. Those run flags are computed once by markDeep in the constructor and stored on
 * the Province objects themselves. getView reads them, and getPositionForSection maps an index
 * letter to a row position.
 */
package com.welmebex.mp.lib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welmebex.mp.lib.domain.Province;
import com.welmebex.mp.pay.R;

import java.util.List;

public class SideAdapter extends BaseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener {
	private List<Province> list = null;
	private boolean mBusy = false;
	private Context mContext;
	int value;
	ListView listview;
	private SectionIndexer mIndexer;

	public SideAdapter(List<Province> list, Context mContext, int value,
			ListView listview) {
		this.list = list;
		this.mContext = mContext;
		this.value = value;
		this.listview = listview;
		markDeep();
	}

	/**
	 * Each province copies the previous one's deep flag if both names begin with the same
	 * character, and flips it otherwise, starting from false. Example: Anhui, Beijing, Fujian,
	 * Fuzhou gives false, true, false, false. Characters are compared as they stand, without case
	 * folding, and an empty name makes charAt(0) throw.
	 */
	@SuppressLint("DefaultLocale")
	@SuppressWarnings("unused")
	private void markDeep() {
		Province p;
		Province previous;
		for (int i = 0; i < list.size(); i++) {
			p = list.get(i);
			char firstChar = p.getProvince().charAt(0);
			if (i == 0) {
				p.setDeep(false);
			} else {
				previous = list.get(i - 1);
				char previousFirstChar = previous.getProvince().charAt(0);
				if (firstChar == previousFirstChar) {
					p.setDeep(previous.isDeep());
				} else {
					p.setDeep(!previous.isDeep());
				}
			}

		}
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView must carry the ViewHolder tag set in the inflate branch. The name and
	 * background are reassigned on every call, so the recycled row never keeps the previous
	 * province's look.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.side_item, null);

			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.side_name);
			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.side_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		Province p = list.get(position);
		viewHolder.tvTitle.setText(p.getProvince());
		if (p.isDeep()) {
			viewHolder.layout.setBackgroundResource(R.drawable.itembardeep);
		} else {
			viewHolder.layout.setBackgroundResource(R.drawable.itembarnormal);
		}
		return convertView;

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	final class ViewHolder {
		RelativeLayout layout;
		TextView tvTitle;

	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * '!' returns 0. Otherwise the method scans in order for the first name whose uppercased
	 * initial equals section, and returns that index plus one. Example: Anhui, Beijing with
	 * section 'B' matches index 1 and returns 2. If nothing matches it returns -1.
	 */
	public int getPositionForSection(int section) {
		if (section == '!') {
			return 0;
		} else {
			for (int i = 0; i < this.getCount(); i++) {
				Province province = list.get(i);
				String name = province.getProvince();
				char firstChar = name.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i + 1;
				}
			}
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}

}
