/*
 * A ListView with a tappable refresh row as its header and a load-more row as its footer, both
 * plain centred TextViews wrapped in a LinearLayout. The header calls onRefresh when tapped. The
 * footer, when tapped or when scrolling stops at the last row, switches to its loading text and
 * calls onLoadMore. The mPullLoading flag allows only one load until stopLoadMore resets it. The
 * view installs itself as its own scroll listener and forwards events to any listener set by
 * callers.
 */
package com.calrotia.facilitate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.facilitate.R;

/**
 * A ListView with one refresh header row and a load-more footer row. The header is always added
 * (callers count it in item positions) and shows "点击刷新" only while refresh is enabled; the
 * footer shows while load-more is enabled and calls onLoadMore when tapped or when the list is
 * scrolled to its end, once until stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Callbacks for the header tap (refresh) and the footer tap or scroll to end (load more).
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private TextView mHeaderText;
	private TextView mFooterText;
	/**
	 * True from startLoadMore until stopLoadMore; while set, further load-more triggers are
	 * ignored.
	 */
	private boolean mPullLoading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// super is used because the overridden setOnScrollListener only stores the caller's
		// listener; this keeps the list itself as the real listener.
		super.setOnScrollListener(this);
		mHeaderText = row(context, R.string.xlistview_header_refresh);
		mHeaderText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		});
		mFooterText = row(context, R.string.xlistview_footer_more);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Both rows are added as non-selectable fixed views, so adapter positions seen by callers
		// are shifted by one for the header.
		addHeaderView(wrap(context, mHeaderText), null, false);
		addFooterView(wrap(context, mFooterText), null, false);
		setPullRefreshEnable(true);
		// Refresh starts visible and load-more hidden until the caller enables it.
		setPullLoadEnable(false);
	}

	private TextView row(Context context, int text) {
		TextView tv = new TextView(context);
		// 12dp of padding on every side, e.g. 24 pixels at density 2.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xFF666666);
		tv.setText(text);
		return tv;
	}

	private View wrap(Context context, TextView tv) {
		LinearLayout layout = new LinearLayout(context);
		layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	public void setPullRefreshEnable(boolean enable) {
		// Only the TextView is hidden, so the empty wrapper row still counts as a list position.
		mHeaderText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			// Disabling also clears any in-progress load state and restores the footer text.
			stopLoadMore();
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Callers must call this when a load finishes, or every later load-more trigger is ignored.
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterText.setText(R.string.xlistview_footer_more);
	}

	private void startLoadMore() {
		// Ignored while already loading, while the footer is hidden, or without a listener.
		if (mPullLoading || mFooterText.getVisibility() != View.VISIBLE || mListener == null) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText(R.string.xlistview_footer_loading);
		mListener.onLoadMore();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so with 10 items the count is 12, and the
		// last visible position must be 11, the footer row.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
