/*
 * Drives a countdown on a TextView, keeping it disabled and showing the remaining whole seconds in
 * red, then re-enables it with the reload text when time runs out.
 */
package com.welmebex.mp.lib.views;

import android.os.CountDownTimer;
import android.text.Html;
import android.widget.TextView;

import com.welmebex.mp.pay.R;

public class TextViewCountDownTimer extends CountDownTimer {
	private TextView textView;

	public TextViewCountDownTimer(long millisInFuture, long countDownInterval,
			TextView textView) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textView.setClickable(false);
		textView.setEnabled(false);
		// Integer division truncates, so 59999 ms left shows 59.
		String msgString = "<font color='red'>"
				+ (millisUntilFinished / 1000) + "</font>秒";
		CharSequence charSequence = Html.fromHtml(msgString);
		textView.setText(charSequence);
	}

	@Override
	public void onFinish() {
		// 重新获取验证码
		textView.setClickable(true);
		// Re-enabling here is the only path that makes the view clickable again after onTick.
		textView.setEnabled(true);
		textView.setTextSize(14);
		textView.setText(R.string.click_reload);
	}
}
