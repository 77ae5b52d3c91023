/*
 * A vertical letter index for a ListView. onDraw spaces 27 symbols evenly down the view. A touch
 * maps its height to one symbol, shows it in the overlay TextView, and scrolls the list to that
 * symbol's section. setListView must be called before any touch. The list's adapter, or the
 * adapter inside a header wrapper, must implement SectionIndexer.
 */
package com.welmebex.mp.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 字母索引条："!" 与 A-Z，按下的字母显示在浮层上，列表跳到该字母的第一行
 */
public class SideBar extends View {

	private static final char[] LETTERS = "!ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView listView;
	private TextView overlay;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float textSize = 24;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF666666);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 屏幕宽高（像素），决定字母大小
	 */
	public void setMetric(int width, int height) {
		// For example, 1080x1920 gives 45 px; onDraw still caps the size at 90% of one symbol's
		// slot.
		textSize = Math.min(width, height) / 24f;
	}

	public void setTextView(TextView overlay) {
		this.overlay = overlay;
	}

	/**
	 * 两个列表的适配器都已把表头算进位置，所以 offset 不再叠加
	 */
	public void setListView(ListView listView, int offset) {
		this.listView = listView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each symbol gets height/27 pixels; 540 px gives 20 each, so y = 45 maps to index 2,
		// which is B. The clamp puts touches above or below the view on the first or last symbol.
		int i = (int) (event.getY() / (getHeight() / (float) LETTERS.length));
		i = Math.max(0, Math.min(LETTERS.length - 1, i));
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			setBackgroundColor(0x33000000);
			if (overlay != null) {
				overlay.setText(String.valueOf(LETTERS[i]));
				overlay.setVisibility(View.VISIBLE);
			}
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			// The char is passed as its code, 'A' as 65, so the indexer must number sections by
			// character. A result of -1 means no row for that letter, and the list stays where it
			// is.
			int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[i]);
			if (position != -1) {
				listView.setSelection(position);
			}
		} else {
			// UP, CANCEL and every other action clear the highlight and hide the overlay.
			setBackgroundColor(Color.TRANSPARENT);
			if (overlay != null) {
				overlay.setVisibility(View.INVISIBLE);
			}
		}
		// Returning true keeps MOVE and UP events coming here after DOWN.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(textSize, h * 0.9f));
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits 20% of a slot above the slot's bottom; with 20 px slots the first
			// symbol is drawn at y = 16, centred across the width.
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
		}
	}
}
