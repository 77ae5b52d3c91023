/*
 * Collects a payee phone number typed twice, a payee name and an amount, checks them, and shows a
 * modal summary dialog before moving on to PayByPhoneNumberOrderActivity. The shared click
 * listener sends the title bar's back image to finish() and the OK button to showOkInfoDialog().
 * The dialog's confirm button starts the order screen with the trimmed amount and phone number as
 * extras. Touches that reach the activity itself hide the soft keyboard through the
 * InputMethodManager fetched in findView().
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 手机号付款页面
 */
public class PayByPhoneNumberActivity extends Activity {
	private Button				mButtonOk;
	private EditText mEditTextPhoneNumber;
	private EditText mEditTextPhoneNumberConfirm;
	private EditText mEditTextName;
	private EditText mEditTextMoney;
	private TitleBarView		mTitleBarView;
	private ImageView			mImageViewBack;
	/**
	 * Fetched once in findView(), which onCreate calls before any touch can arrive, so
	 * onTouchEvent can use it directly.
	 */
	private InputMethodManager		imm;
	private Context				mContext;
	/**
	 * One listener serves both clickable views and tells them apart by view id; any other id falls
	 * to the default branch and does nothing.
	 */
	private OnClickListener		listener	= new OnClickListener() {

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.title_iv_left_back:
					finish();
					break;
				case R.id.pay_phone_nmuber_btn_ok:
					showOkInfoDialog();
					break;
				default:
					break;
			}

		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_type_by_phonenum);
		mContext = this;
		// findView() must run before initTitleView(), which uses the mTitleBarView that findView()
		// assigns.
		findView();
		initTitleView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}	

	private void findView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		// The lookup is done under the title bar view, so it finds the back image that belongs to
		// that bar.
		mImageViewBack = (ImageView) mTitleBarView.findViewById(R.id.title_iv_left_back);
		mButtonOk = (Button) findViewById(R.id.pay_phone_nmuber_btn_ok);
		mEditTextPhoneNumber=(EditText)findViewById(R.id.pay_type_by_phonenumber_text);
		mEditTextPhoneNumberConfirm=(EditText)findViewById(R.id.pay_type_by_phonenumber_confim_text);
		mEditTextName=(EditText)findViewById(R.id.pay_type_by_phonenumber_name_text);
		mEditTextMoney=(EditText)findViewById(R.id.pay_type_by_phonenumber_money_text);
		mImageViewBack.setOnClickListener(listener);
		mButtonOk.setOnClickListener(listener);
		imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);	 
		 
	}

	/**
	 * The fields are checked in screen order. The first blank one, or a confirm number that differs
	 * from the first, shows its toast and returns without a dialog. Trimming makes a whitespace-only
	 * entry count as blank, and an amount of a lone decimal point counts as blank too.
	 */
	private void showOkInfoDialog() {
		if((mEditTextPhoneNumber.getText()).toString().trim().equals("")){
			ToastUtil.showShort(mContext, "请输入收款人手机号");
			return;
		}else if((mEditTextPhoneNumberConfirm.getText()).toString().trim().equals("")){
			ToastUtil.showShort(mContext, "请输入确认收款人手机号");
			return;
		}else if(!(mEditTextPhoneNumberConfirm.getText()).toString().trim().equals((mEditTextPhoneNumber.getText()).toString().trim())){
			ToastUtil.showShort(mContext, "两次输入的手机号不一致");
			return;
		}else if((mEditTextName.getText()).toString().trim().equals("")){
			ToastUtil.showShort(mContext, "请输入收款人姓名");
			return;
		}else if((mEditTextMoney.getText()).toString().trim().equals("") || (mEditTextMoney.getText()).toString().trim().equals(".")){
			ToastUtil.showShort(mContext, "请输入付款金额");
			return;
			
		}
		// The dialog layout is inflated with no parent. Its phone-number section is made visible
		// explicitly and then filled with trimmed copies of the money, name and phone number.
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog, null);
		LinearLayout llayout = (LinearLayout) view.findViewById(R.id.pay_dialog_by_phonenumber);
		llayout.setVisibility(View.VISIBLE);
		TextView textViewTitle = (TextView) view.findViewById(R.id.pay_dialog_tv_title);
		TextView textViewMoney = (TextView) view.findViewById(R.id.pay_dialog_phone_money);
		TextView textViewName = (TextView) view.findViewById(R.id.pay_dialog_phone_name);
		TextView textViewNumber = (TextView) view.findViewById(R.id.pay_dialog_phone_number);
		textViewMoney.setText(mEditTextMoney.getText().toString().trim());
		textViewName.setText(mEditTextName.getText().toString().trim());
		textViewNumber.setText(mEditTextPhoneNumber.getText().toString().trim());
		Button buttonConfirm = (Button) view.findViewById(R.id.pay_dialog_btn_confirm);
		Button buttonCancel = (Button) view.findViewById(R.id.pay_dialog_btn_cancel);
		textViewTitle.setText("手机号付款");
		// The confirm listener reads the edit texts again when tapped rather than reusing the
		// values shown in the dialog, and the name is shown but not passed on. The order screen
		// reads the extras by the keys "jiaoyijine" and "phoneNumber", so these keys must match on
		// both sides.
		buttonConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PayByPhoneNumberOrderActivity.class);
				intent.putExtra("jiaoyijine", mEditTextMoney.getText().toString().trim());
				intent.putExtra("phoneNumber", mEditTextPhoneNumber.getText().toString().trim());

				startActivity(intent);
				// finish() is not called, so this activity stays beneath the order screen and is
				// returned to on back.
				dialog.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// Touching outside does not cancel the dialog, so it closes only through its two buttons
		// or the back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setTitleText(R.string.pay_by_phone_number);
	}
	@Override
	public void addContentView(final View view, final ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//强制隐藏键盘 
		if (event.getAction() == MotionEvent.ACTION_DOWN){  
		    // Nothing may have focus, and a focused view may have no window token yet, so both are
		    // checked before hiding.
		    if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){  
		    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
		    			InputMethodManager.HIDE_NOT_ALWAYS);  
		    }  
		}
		return super.onTouchEvent(event);
	}
}
