/*
 * Shows a digit-entry popup at the bottom of the screen as soon as it is constructed. The masked
 * field and the shuffled keys are wired first, then the click listener. Two pieces of state,
 * buffer and maskText, are shared across clicks: buffer collects the real digits and maskText
 * mirrors their count as asterisks. The clear key resets both. The confirm key dismisses the
 * popup, copies buffer into the supplied TextView and empties buffer. Entry stops once six digits
 * are held.
 */
package com.welmebex.mp.lib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmebex.mp.lib.utils.KeyboardUtils;
import com.welmebex.mp.pay.R;

import java.util.List;

/**
 * Popup digit keypad. Key labels come from KeyboardUtils.getShuffledDigits(), and each key appends the
 * label at its own index, so the entered digits match what is shown. The field shows only
 * asterisks.
 */
@SuppressWarnings("deprecation")
public class SoftKeyBoardView {

	private View popupWindowView;
	private PopupWindow popupWindow;// 创建弹窗
	private EditText et_password;
	private TextView tv_keyTitle;
	private TextView btn_one, btn_two, btn_three, btn_four, btn_five, btn_six,
			btn_seven, btn_eight, btn_nine, btn_zero, btn_ok;
	private ImageView btn_clear;
	/**
	 * Holds the real digits entered since the last clear or confirm. It is replaced, not emptied,
	 * by those two keys.
	 */
	private StringBuffer buffer;
	private PopupWindowViewsListener popupWindowViewsListener;
	private List<String> keyboardList = null;
	private String maskText = null;
	private TextView textView;
	private String title;

	// 构造函数
	@SuppressWarnings("deprecation")
	public SoftKeyBoardView(Context context, TextView textView, String title) {
		this.textView = textView;
		this.title = title;
		buffer = new StringBuffer();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindowView = inflater.inflate(R.layout.keyboardpopup, null);
		popupWindow = new PopupWindow(popupWindowView,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// Setting any background drawable lets a focusable PopupWindow close on an outside touch
		// or the back key on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// This order matters: the listener setup uses the views that setPopupWindowViews looks up,
		// so reversing it would dereference null fields.
		setPopupWindowViews();
		setPopupWindowViewsListener();
		// The window token of textView anchors the popup, so textView must already be attached to
		// a window when this constructor runs.
		popupWindow.showAtLocation(textView, Gravity.BOTTOM, 0, 0);
	}

	// 设置键盘控件的监听
	@SuppressLint({ "CutPasteId", "InlinedApi" })
	private void setPopupWindowViewsListener() {
		popupWindowViewsListener = new PopupWindowViewsListener();
		// a.密码显示框
		et_password.setOnClickListener(popupWindowViewsListener);
		// TYPE_NULL replaces the password input type set in setPopupWindowViews, so tapping the
		// field does not open the system keyboard. Only the popup keys change its text.
		et_password.setInputType(InputType.TYPE_NULL);
		// b.数字输入键
		btn_one.setOnClickListener(popupWindowViewsListener);
		btn_two.setOnClickListener(popupWindowViewsListener);
		btn_three.setOnClickListener(popupWindowViewsListener);
		btn_four.setOnClickListener(popupWindowViewsListener);
		btn_five.setOnClickListener(popupWindowViewsListener);
		btn_six.setOnClickListener(popupWindowViewsListener);
		btn_seven.setOnClickListener(popupWindowViewsListener);
		btn_eight.setOnClickListener(popupWindowViewsListener);
		btn_nine.setOnClickListener(popupWindowViewsListener);
		btn_zero.setOnClickListener(popupWindowViewsListener);
		// c.确认键
		btn_ok.setOnClickListener(popupWindowViewsListener);
		// d.清空键
		btn_clear.setOnClickListener(popupWindowViewsListener);
		// onClick reads maskText.length() on every click, so it must be non-null before the popup
		// can receive input.
		maskText = "";
	}

	// 初始化键盘控件
	private void setPopupWindowViews() {
		et_password = (EditText) popupWindowView
				.findViewById(R.id.et_password);
		tv_keyTitle = (TextView) popupWindowView
				.findViewById(R.id.tv_keyTitle);
		tv_keyTitle.setText(title);
		et_password.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		btn_one = (TextView) popupWindowView.findViewById(R.id.btn_one);
		btn_two = (TextView) popupWindowView.findViewById(R.id.btn_two);
		btn_three = (TextView) popupWindowView.findViewById(R.id.btn_three);
		btn_four = (TextView) popupWindowView.findViewById(R.id.btn_four);
		btn_five = (TextView) popupWindowView.findViewById(R.id.btn_five);
		btn_six = (TextView) popupWindowView.findViewById(R.id.btn_six);
		btn_seven = (TextView) popupWindowView.findViewById(R.id.btn_seven);
		btn_eight = (TextView) popupWindowView.findViewById(R.id.btn_eight);
		// The ninth key uses the id btn_night, and onClick matches that same id, so both places
		// must change together.
		btn_nine = (TextView) popupWindowView.findViewById(R.id.btn_night);
		btn_zero = (TextView) popupWindowView.findViewById(R.id.btn_zero);
		btn_ok = (TextView) popupWindowView.findViewById(R.id.btn_ok);
		btn_clear = (ImageView) popupWindowView.findViewById(R.id.btn_clear);

		// The list needs at least ten entries. Indexes 0 to 8 label btn_one to btn_nine, and
		// index 9 labels btn_zero.
		keyboardList = KeyboardUtils.getShuffledDigits();

		btn_one.setText(keyboardList.get(0));
		btn_two.setText(keyboardList.get(1));
		btn_three.setText(keyboardList.get(2));
		btn_four.setText(keyboardList.get(3));
		btn_five.setText(keyboardList.get(4));
		btn_six.setText(keyboardList.get(5));
		btn_seven.setText(keyboardList.get(6));
		btn_eight.setText(keyboardList.get(7));
		btn_nine.setText(keyboardList.get(8));
		btn_zero.setText(keyboardList.get(9));
	}

	// 键盘各个控件的点击事件
	private class PopupWindowViewsListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// 点击清空键，已输入的密码清零
			if (view.getId() == R.id.btn_clear) {
				// Clear runs before the length check below, so it still works after the six-digit
				// cap is reached.
				buffer = new StringBuffer();
				maskText = "";
			} else if (view.getId() == R.id.btn_ok) {// 点击完成按键
				popupWindow.dismiss();// 隐藏输入密码的键盘弹窗
				// The TextView receives the unmasked digits. The popup field only ever shows
				// asterisks.
				textView.setText(buffer.toString());// 将textview的显示改为当前键盘输入密码
				buffer = new StringBuffer();// 清空
			}
			// With five asterisks, one more digit is accepted, making six. After that, every digit
			// key and field tap skips this block. Clear has already reset maskText to empty above,
			// which reopens entry.
			if (maskText.length() <= 5) {
				if (view.getId() == R.id.et_password) {
					// A tap on the masked field adds no digit. It only moves focus to the target
					// TextView and shows that view's cursor.
					textView.requestFocus();
					textView.setCursorVisible(true);
				} else if (view.getId() == R.id.btn_one) {
					buffer.append(keyboardList.get(0));
					maskText = maskText + "*";
				} else if (view.getId() == R.id.btn_two) {
					buffer.append(keyboardList.get(1));
					maskText = maskText + "*";
				} else if (view.getId() == R.id.btn_three) {
					buffer.append(keyboardList.get(2));
					maskText = maskText + "*";
				} else if (view.getId() == R.id.btn_four) {
					buffer.append(keyboardList.get(3));
					maskText = maskText + "*";
				} else if (view.getId() == R.id.btn_five) {
					buffer.append(keyboardList.get(4));
					maskText = maskText + "*";
				} else if (view.getId() == R.id.btn_six) {
					buffer.append(keyboardList.get(5));
					maskText = maskText + "*";
				} else if (view.getId() == R.id.btn_seven) {
					buffer.append(keyboardList.get(6));
					maskText = maskText + "*";
				} else if (view.getId() == R.id.btn_eight) {
					buffer.append(keyboardList.get(7));
					maskText = maskText + "*";
				} else if (view.getId() == R.id.btn_night) {
					buffer.append(keyboardList.get(8));
					maskText = maskText + "*";
				} else if (view.getId() == R.id.btn_zero) {
					buffer.append(keyboardList.get(9));
					maskText = maskText + "*";
				}
				// After clear, maskText is empty, so the field is blanked here.
				et_password.setText(maskText);
				// Each digit adds one character to both buffer and maskText, which puts the cursor
				// after the last asterisk.
				et_password.setSelection(buffer.length());

			}
		}

	}
}
