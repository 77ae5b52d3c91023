/*
 * Lets the user choose a card-reader device type from a dialog and, on confirm, opens the activity
 * that handles that device. findView fills a list of seven device names, and showDeviceDialog
 * displays that list. The index of the chosen item is kept in deviceNum, and the confirm branch of
 * the shared click listener maps that index to a target activity. Because deviceNum starts at 0,
 * confirming before choosing anything opens the first device's activity.
 */
package com.calrotia.facilitate.ui.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.adapter.PayTypeAdapter;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DeviceActivateActivity extends Activity {
	private Context mContext;
	private TitleBarView mTitleBar;
	private TextView mTextViewDeviceType;
	private ImageView mImageViewBack;
	private Button mButtonOk;
	/**
	 * Names shown in the selection dialog, built in findView; an entry's position is the value
	 * later stored in deviceNum.
	 */
	private List<String> mDeviceListType;
	private PayTypeAdapter mPayTypeAdapter;
	private List<String> mListPayType;
	/**
	 * Index of the last picked dialog item, 0 by default; read only when the confirm button is
	 * pressed.
	 */
	private int deviceNum;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_activate);
		mContext = this;
		// Must run before initTitle, which uses the mTitleBar that findView assigns.
		findView();
		initTitle();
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
		// The order of these seven entries must match cases 0 to 6 in the confirm switch, so
		// inserting or reordering a name means updating that switch too.
		mDeviceListType = new ArrayList<String>();
		mDeviceListType.add(getString(R.string.yfa));
		mDeviceListType.add(getString(R.string.acb));
		mDeviceListType.add(getString(R.string.hxa));
		mDeviceListType.add(getString(R.string.bbposm368));
		mDeviceListType.add(getString(R.string.bbposm380));
		mDeviceListType.add(getString(R.string.bbposm188));
		mDeviceListType.add(getString(R.string.ty));
		
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		// The back arrow is looked up inside the title bar view, not in the whole layout.
		mImageViewBack = (ImageView) mTitleBar.findViewById(R.id.title_iv_left_back);
		mImageViewBack.setOnClickListener(listener);
		mTextViewDeviceType = (TextView) findViewById(R.id.activate_device_type);
		mTextViewDeviceType.setOnClickListener(listener);
		mButtonOk = (Button) findViewById(R.id.activate_device_btn_confirm);
		mButtonOk.setOnClickListener(listener);
	}
	
	private void initTitle() {
		mTitleBar.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,
				View.GONE, View.GONE);
		mTitleBar.setTitleText(R.string.device_activity);
	}
	
	/**
	 * One listener serves the back arrow, the device-type text and the confirm button, and it
	 * tells them apart by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.title_iv_left_back:
				finish();
				break;
			case R.id.activate_device_type:
				showDeviceDialog();
				break;
			case R.id.activate_device_btn_confirm:
				// Example: picking the fifth name sets deviceNum to 4, which opens
				// BbPosBM380DeviceActivity, the same target as indices 3 and 5; any value outside
				// 0 to 6 starts nothing.
				switch (deviceNum) {
				case 0:
					intent = new Intent(mContext, BbPosDeviceActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(mContext, AiChuangBlueDeviceActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(mContext, HX3000ADevice.class);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(mContext, BbPosBM380DeviceActivity.class);
					startActivity(intent);
					break;
				case 4:
					intent = new Intent(mContext, BbPosBM380DeviceActivity.class);
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(mContext, BbPosBM380DeviceActivity.class);
					startActivity(intent);
					break;
				case 6:
					intent = new Intent(mContext, TYDeviceActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds a new dialog and adapter on each tap, reusing the pay-type dialog layout with its
	 * title text replaced.
	 */
	private void showDeviceDialog() {
		final Dialog dialog = new Dialog(mContext,R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pay_type_dialog_layout, null);
		ListView deviceList = (ListView) view
				.findViewById(R.id.pay_type_dialog_listview);
		Button btnBack = (Button) view.findViewById(R.id.pay_type_btn_back);
		TextView title = (TextView) view
				.findViewById(R.id.pay_type_dialog_title);
		title.setText("选择刷卡设备");
		deviceList.setVisibility(View.VISIBLE);
		mPayTypeAdapter = new PayTypeAdapter(mContext, mDeviceListType);
		deviceList.setAdapter(mPayTypeAdapter);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes straight into mDeviceListType because the adapter was built
				// over that same list.
				mTextViewDeviceType.setText(mDeviceListType.get(position));
				deviceNum = position;
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// Tapping outside does not close the dialog; only the back button or choosing an item
		// closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
