/*
 * Shows the device-management menu and turns each tapped entry into a move to another screen.
 * onCreate inflates the layout. findView then looks up the six tappable views and gives each one
 * the same listener field, and initTitleView sets up the title bar. The listener switches on the
 * clicked view's id. Five ids start another activity through an explicit intent built from
 * mContext, and the back arrow finishes this one. onResume and onPause report to the Umeng
 * analytics agent.
 */
package com.calrotia.facilitate.ui.tbl.tblf2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.more.AllDeviceActivity;
import com.calrotia.facilitate.ui.more.DeviceActivateActivity;
import com.calrotia.facilitate.ui.more.ICDateActivity;
import com.calrotia.facilitate.ui.more.PiciActivity;
import com.calrotia.facilitate.ui.more.PublicKeyActivity;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 设备管理界面
 *
 */

public class FacilityManagementActivity extends Activity {
	private Context mContext;
	private TextView mTextViewAll;
	private TextView mTextViewActivate;
	private TitleBarView mTitleBarView;
	private ImageView mImageViewBack;
	private TextView tvPici;
	private TextView tvICDate;
	private TextView tvPublicKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_facility_management);
		// The listener builds its intents from this field, so it must be set before any click can
		// arrive.
		mContext = this;
		findView();
		initTitleView();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the analytics agent sees each visit begin and
		// end.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	// To find View
		private void findView(){
			// All seven ids must exist in activity_more_facility_management. findViewById returns
			// null for a missing one, and the setOnClickListener calls below would then throw
			// NullPointerException.
			tvPici= (TextView) findViewById(R.id.pici);
			tvICDate = (TextView) findViewById(R.id.ICDate);
			tvPublicKey = (TextView) findViewById(R.id.publicKey);
			mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
			mImageViewBack = (ImageView) findViewById(R.id.title_iv_left_back);
			mTextViewAll = (TextView) findViewById(R.id.more_all_device);
			mTextViewActivate = (TextView) findViewById(R.id.device_activate);
			
			mTextViewAll.setOnClickListener(listener);
			mImageViewBack.setOnClickListener(listener);
			mTextViewActivate.setOnClickListener(listener);
			tvPici.setOnClickListener(listener);
			tvICDate.setOnClickListener(listener);
			tvPublicKey.setOnClickListener(listener);
			
		}
		/**
		 * This is a field initializer, so the listener exists as soon as the activity object is
		 * constructed, before onCreate runs findView. One instance serves all six views and tells
		 * them apart by id.
		 */
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.more_all_device:// 查看全部设备
						Intent intentAll = new Intent(mContext, AllDeviceActivity.class);
						startActivity(intentAll);
						break;
					case R.id.device_activate:// 激活设备
						Intent intentDevice = new Intent(mContext, DeviceActivateActivity.class);
						startActivity(intentDevice);
						break;
					case R.id.title_iv_left_back:// 返回
						finish();
						break;
					case R.id.pici:// 批次查询
						Intent intent = new Intent(mContext, PiciActivity.class);
						startActivity(intent);
						break;
					case R.id.ICDate:
						Intent intent1 = new Intent(mContext, ICDateActivity.class);
						startActivity(intent1);
						break;
					case R.id.publicKey:// 公钥
						Intent intent2 = new Intent(mContext, PublicKeyActivity.class);
						startActivity(intent2);
						break;

				default:
					break;
				}
			}
		};
		private void initTitleView() {
			mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
			mTitleBarView.setTitleText("设备管理");		
		}


}
