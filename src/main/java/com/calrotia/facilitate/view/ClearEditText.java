/*
 * An EditText that shows its right compound drawable only while it has focus and holds text, and
 * treats a tap on that drawable as clearing the field. Focus changes and text changes both
 * recompute visibility through one helper, and the touch handler hit-tests the right padding area.
 */
package com.calrotia.facilitate.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText with a trailing clear icon, shown while it has focus and text; tapping the icon
 * empties the field. The icon is the layout's drawableRight, else the system delete icon.
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher {
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Index 2 of getCompoundDrawables is the right drawable.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_delete);
		}
		// Bounds must be set by hand because setCompoundDrawables draws the drawable with whatever
		// bounds it already has.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		addTextChangedListener(this);
		// The icon starts hidden and appears once focus and text are both present.
		setClearIconVisible(false);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap hits the icon when its x lies between the start of the total right padding (icon
		// plus padding) and the start of the plain padding, i.e. over the drawable itself; the
		// check only applies while the icon is shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth() - getPaddingRight()) {
			// Emptying the text fires onTextChanged with length 0, which hides the icon again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Field initialisers run only after the superclass constructor, so this may be called
		// before mClearDrawable is set.
		if (mClearDrawable != null) {
			setClearIconVisible(focused && length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mClearDrawable != null) {
			setClearIconVisible(hasFocus() && s.length() > 0);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
