/*
 * The first step of a card-to-card transfer. The user types the payee's card number, name and
 * amount, and picks the bank and the arrival time from list dialogs. One shared click listener
 * routes the back arrow, the two picker fields and the OK button by view id. Each picker dialog
 * rebuilds the shared option list and adapter, then writes the tapped entry into its own text
 * view. On OK, once every field has text, all five values go as string extras to
 * PayByCardToCardPayToActivity. Touches that no view consumes hide the soft keyboard.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.adapter.PayTypeAdapter;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡卡转账activity
 */
public class PayByCardToCardActivity extends Activity {
	/**
	 * Holds the activity itself once onCreate runs, and serves as the Context for dialogs, toasts
	 * and intents.
	 */
	private Context mContext = null;

	private Button mButtonOk = null;
	private EditText mEditTextCardNumber = null;
	private TextView mTextViewBanker = null;
	private TextView mTextViewTime = null;
	private EditText mEditTextName = null;
	private EditText mEditTextMoney = null;

	private TitleBarView mTitleBarView = null;
	private ImageView mImageViewBack = null;

	/**
	 * 付款方式类型集合
	 */
	private List<String> mListPayType = null;
	/**
	 * 支付类型适配器
	 */
	private PayTypeAdapter mPayTypeAdapter = null;
	/**
	 * Stays null until findView runs, and onTouchEvent uses it to hide the keyboard.
	 */
	private InputMethodManager imm = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findView, because findViewById only searches the inflated
		// content view.
		setContentView(R.layout.pay_type_cardtocard);
		mContext = this;
		findView();
		// This runs after findView because it uses mTitleBarView, which findView assigns.
		initTitleView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause so the analytics library can track
		// each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * findViewById
	 */
	private void findView() {
		mButtonOk = (Button) findViewById(R.id.cardtocard_btn_ok);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		// The back arrow is looked up inside the title bar view rather than the whole layout.
		mImageViewBack = (ImageView) mTitleBarView
				.findViewById(R.id.title_iv_left_back);
		mEditTextCardNumber = (EditText) findViewById(R.id.pay_type_cardtocar_card_number_text);
		mEditTextName = (EditText) findViewById(R.id.pay_type_cardtocar_name_edit);
		mEditTextMoney = (EditText) findViewById(R.id.pay_type_cardtocar_money_edit);
		mTextViewBanker = (TextView) findViewById(R.id.pay_type_cardtocar_banker_text);
		mTextViewTime = (TextView) findViewById(R.id.pay_type_cardtocar_time_text);
		// All four clickable views share one listener, which tells them apart by view id.
		mTextViewBanker.setOnClickListener(listener);
		mTextViewTime.setOnClickListener(listener);
		mButtonOk.setOnClickListener(listener);
		mImageViewBack.setOnClickListener(listener);
		imm = ((InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE));
	}

	/**
	 * 初始化title
	 */
	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,
				View.GONE, View.GONE);
		mTitleBarView.setTitleText("卡卡转账");
	}
	
	/**
	 * 显示支付银行对话框
	 */
	private void ShowPayBankDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pay_type_dialog_layout, null);

		ListView paytypelist = (ListView) view
				.findViewById(R.id.pay_type_dialog_listview);

		Button btnBack = (Button) view.findViewById(R.id.pay_type_btn_back);

		// Both picker dialogs assign this field on every opening, so it holds the options of
		// whichever dialog was opened last. The item click handler reads the field at tap time.
		mListPayType = new ArrayList<String>();
		mListPayType.add(getString(R.string.bank_abc));
		mListPayType.add(getString(R.string.bank_bc));
		mListPayType.add(getString(R.string.bank_cbc));
		mListPayType.add(getString(R.string.bank_icbc));

		paytypelist.setVisibility(View.VISIBLE);

		mPayTypeAdapter = new PayTypeAdapter(mContext, mListPayType);
		paytypelist.setAdapter(mPayTypeAdapter);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		paytypelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// The position indexes the same list handed to the adapter, so tapping row 0
				// writes the first bank string into the bank field.
				mTextViewBanker.setText(mListPayType.get(position));
			}
		});

		dialog.setContentView(view);
		// Touching outside does not close the dialog, so only the back button or a row tap
		// dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 显示支付时间对话框
	 */
	private void ShowPayTimeDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pay_type_dialog_layout, null);

		ListView paytypelist = (ListView) view
				.findViewById(R.id.pay_type_dialog_listview);

		Button btnBack = (Button) view.findViewById(R.id.pay_type_btn_back);

		// Builds the same kind of option list as the bank dialog, but with arrival-time strings,
		// and stores it in the same shared field.
		mListPayType = new ArrayList<String>();
		mListPayType.add(getString(R.string.time_zero));
		mListPayType.add(getString(R.string.time_one));
		mListPayType.add(getString(R.string.time_two));
		mListPayType.add(getString(R.string.time_oneday));

		paytypelist.setVisibility(View.VISIBLE);

		mPayTypeAdapter = new PayTypeAdapter(mContext, mListPayType);
		paytypelist.setAdapter(mPayTypeAdapter);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		paytypelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// The chosen arrival-time string becomes the time field's text, which the OK check
				// then tests for emptiness.
				mTextViewTime.setText(mListPayType.get(position));
			}
		});

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Assigned when the instance is constructed, before onCreate, so findView can already attach
	 * it to views.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_iv_left_back:
				finish();
				break;
			case R.id.pay_type_cardtocar_banker_text:
				ShowPayBankDialog();
				break;
			case R.id.pay_type_cardtocar_time_text:
				ShowPayTimeDialog();
				break;
			case R.id.cardtocard_btn_ok:
				// Checks run top to bottom and stop at the first empty field, each with its own
				// toast. The next step starts only when all five are non-empty. The card number
				// format is not checked here; an amount of a lone decimal point counts as empty.
				if(mEditTextCardNumber.getText().toString().equals("")){
					ToastUtil.showShort(mContext,"请输入收款人储蓄卡号");
				}else if(mTextViewBanker.getText().equals("") || mTextViewBanker.getText() == null){
					ToastUtil.showShort(mContext, "请选择开户行");
				}else if(mTextViewTime.getText().equals("") || mTextViewTime.getText() == null){
					ToastUtil.showShort(mContext, "请选到账时间");
				}else if(mEditTextName.getText().toString().equals("")){
					ToastUtil.showShort(mContext, "请输入收款人");
				}else if(mEditTextMoney.getText().toString().equals("") || mEditTextMoney.getText().toString().equals(".")){
					ToastUtil.showShort(mContext, "请输入金额");
				}else{
					// Bank and time are read from their text views, so they hold exactly the text
					// set by the picker dialogs. Card number, name and money are sent as typed,
					// without trimming.
					Intent intent = new Intent(mContext, PayByCardToCardPayToActivity.class);
					intent.putExtra("cardNumber", mEditTextCardNumber.getText().toString());
					intent.putExtra("bank", mTextViewBanker.getText().toString());
					intent.putExtra("time", mTextViewTime.getText().toString());
					intent.putExtra("name", mEditTextName.getText().toString());
					intent.putExtra("money", mEditTextMoney.getText().toString());
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so tapping blank
		// space hides the keyboard. The focus checks skip this when no view holds focus or the
		// view has no window token.
		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				&& (getCurrentFocus() != null)
				&& (getCurrentFocus().getWindowToken() != null)) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// The default handling still runs whether or not the keyboard was hidden.
		return super.onTouchEvent(event);
	}
	
}
