/*
 * Backs a ListView with Nation entries, drawing each row from side_item with the country name and
 * one of two background drawables. The constructor runs markDeep once to store a deep flag on
 * every entry, so that consecutive runs of names sharing a first letter alternate between the two
 * backgrounds. getView only reads that flag, so later changes to the list leave the stored flags
 * as they were. getPositionForSection lets a letter index jump to the first country that starts
 * with a given letter.
 */
package com.welmebex.mp.lib.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welmebex.mp.lib.domain.Nation;
import com.welmebex.mp.pay.R;

import java.util.List;

public class CountryAdapter extends BaseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener {
	private List<Nation> list = null;
	private boolean mBusy = false;
	private Context mContext;
	int value;
	ListView listview;
	private SectionIndexer mIndexer;

	public CountryAdapter(List<Nation> list, Context mContext, int value,
			ListView listview) {
		this.list = list;
		this.mContext = mContext;
		this.value = value;
		this.listview = listview;
		markDeep();
	}

	/**
	 * Walks the list once. Each entry takes the previous entry's flag when their first characters
	 * match exactly, and the opposite flag otherwise, so each letter run alternates with the next.
	 * Example: Angola, Austria, Belgium, Chad gives false, false, true, false. The comparison is
	 * case-sensitive, and every name must be non-empty or charAt(0) throws.
	 */
	private void markDeep() {
		Nation p;
		Nation previous;
		for (int i = 0; i < list.size(); i++) {
			p = list.get(i);
			char firstChar = p.getCountry().charAt(0);
			if (i == 0) {
				p.setDeep(false);
			} else {
				previous = list.get(i - 1);
				char previousFirstChar = previous.getCountry().charAt(0);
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
	 * Inflates side_item only when no recycled row is passed in, and caches its title and layout
	 * in the tag. Text and background are set on every call, which overwrites whatever the
	 * recycled row last showed.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder viewHolder = null;
	    if (convertView == null)
	    {
	      viewHolder = new ViewHolder();

	      convertView = View.inflate(this.mContext, R.layout.side_item, null);

	      viewHolder.tvTitle = ((TextView)convertView.findViewById(R.id.side_name));
	      viewHolder.layout = ((RelativeLayout)convertView.findViewById(R.id.side_layout));

	      convertView.setTag(viewHolder);
	    }
	    else
	    {
	      viewHolder = (ViewHolder)convertView.getTag();
	    }
	    Nation p = this.list.get(position);
	    viewHolder.tvTitle.setText(p.getCountry());

	    if (p.isDeep())
	      viewHolder.layout.setBackgroundResource(R.drawable.itembardeep);
	    else {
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
	 * A section of '!' maps to 0. Any other section is compared with the uppercased first letter
	 * of each name in list order, and the first match's index plus one is returned. Example: with
	 * Brazil and Chile, section 'C' matches at index 1 and returns 2. No match returns -1.
	 */
	public int getPositionForSection(int section) {
		if (section == '!') {
			return 0;
		} else {
			for (int i = 0; i < this.getCount(); i++) {
				Nation nation = list.get(i);
				String name = nation.getCountry();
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
