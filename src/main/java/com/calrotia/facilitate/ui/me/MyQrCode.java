/*
 * Shows a QR code screen whose layout and behaviour depend on the int "type" extra. Type 0 is a
 * two-page pager: the first page shows the promote URL, and "next" scrolls to the second page,
 * where a payment QR is fetched for the chosen T0/T1 settlement. Type 1 shows only the promote QR
 * code, and type 2 fetches a payment QR as soon as data loads. When the payment response carries a
 * tempId, a background thread polls the payment status every three seconds. It closes the screen
 * once the payment completes or fails, and onDestroy clears the shared polling flag to stop it. A
 * long press on the QR code saves the whole card as a JPEG.
 */
package com.calrotia.facilitate.ui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ShareUtil;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.util.ZBarUtils;
import com.calrotia.facilitate.view.TitleBarView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Annotations(contentViewId = R.layout.activity_my_qr_code)
public class MyQrCode extends BaseActivity {

	private ImageView image1;
	private ImageView image2;
	private ImageView qr;
	private ImageView qrView;
	private TextView text;
	private LinearLayout view;

	private HorizontalScrollView hScrollView;
	private SmoothCheckBox t0Btn;
	private int type;
	private String tempId;
	private boolean polling = true;
	private String url;

	@Override
	protected void initView() {
		// A missing extra gives -1, and then none of the branches below bind any views.
		type = getIntent().getIntExtra("type", -1);
		mTitleBarView.setVisibility(View.VISIBLE);
		if (type == 0) {
			// For type 0, share stays hidden until the payment QR page is reached; the next button
			// makes it visible again.
			shareTextView.setVisibility(View.INVISIBLE);
		}
		if (type == 0 || type == 1) {
			image1 = (ImageView) findViewById(R.id.image1);
			image2 = (ImageView) findViewById(R.id.image2);
			qr = (ImageView) findViewById(R.id.qr);
			text = (TextView) findViewById(R.id.text);
			view = (LinearLayout) findViewById(R.id.view);
			registerForContextMenu(qr);
			initHorizontalScrollView();
			// The first page shows the promote URL right away, before any network request.
			qr.setImageBitmap(ZBarUtils.createImage(mContext,Setting.getPromoteUrl()));
		} else if (type == 2) {
			findViewById(R.id.view).setVisibility(View.GONE);
			findViewById(R.id.ll).setVisibility(View.VISIBLE);
			view = (LinearLayout) findViewById(R.id.ll);
			qrView = (ImageView) findViewById(R.id.qr_view);
			registerForContextMenu(qrView);

		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		if (type == 1) {
			// Hiding the first page for type 1 lets the second page sit at the start of the scroll
			// view.
			findViewById(R.id.firstPage).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		if (type == 0) {
			((TextView)findViewById(R.id.app)).setText(Resource.getAppName()+"APP");
			mTitleBarView.setTitleText("一码多付");
			image1.setImageResource(R.mipmap.head);
			image2.setImageResource(R.mipmap.foot);
			// The name falls back in order: merchant name, then real name plus a shop suffix, then
			// login user. For example, an empty merchant name with real name "X" gives "X的小店".
			text.setText("商户：" + (Setting.getMerchantName().equals("") ? (Setting.getRealName().equals("") ? Setting.getLoginUser() : Setting.getRealName() + "的小店") : Setting.getMerchantName()));

		} else if (type == 1) {
			findViewById(R.id.app).setVisibility(View.GONE);
			mTitleBarView.setTitleText("我的二维码");
			image1.setImageResource(R.mipmap.qr_banner);
			image2.setImageResource(R.mipmap.myqrcode);
			qr.setImageBitmap(ZBarUtils.createImage(mContext,Setting.getPromoteUrl()));
			// The same three-step name fallback is used twice in the invitation text.
			text.setText("我是"+ (Setting.getMerchantName().equals("") ? (Setting.getRealName().equals("") ? Setting.getLoginUser() : Setting.getRealName() + "的小店") : Setting.getMerchantName()) +",邀请你一起使用\n"+Resource.getAppName()+"APP,收款刷信用卡非常方便,\n"+(Setting.getMerchantName().equals("") ? (Setting.getRealName().equals("") ? Setting.getLoginUser() : Setting.getRealName() + "的小店") : Setting.getMerchantName())+"的朋友都在用");

		} else if (type == 2) {
			mTitleBarView.setTitleText("门店收银台");
			// Type 2 has no pager, so the payment QR is fetched immediately.
			getQrCode();
		}

	}

	private void initHorizontalScrollView() {
		hScrollView = (HorizontalScrollView) findViewById(R.id.hScrollView);
		hScrollView.setHorizontalScrollBarEnabled(false);
		// Returning true consumes every touch, so the user cannot swipe between pages. Pages
		// change only through scrollTo.
		hScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("====onTouch====", "______touch_______");
				return true;
			}
		});
		LinearLayout firstPage = (LinearLayout) findViewById(R.id.firstPage);
		// Each page is sized to the screen width, so scrollTo(getScreenWidth(), 0) lands exactly
		// on the second page.
		firstPage.getLayoutParams().width = getScreenWidth();
		LinearLayout secondPage = (LinearLayout) findViewById(R.id.secondPage);
		secondPage.getLayoutParams().width = getScreenWidth();
		Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				hScrollView.scrollTo(getScreenWidth(), 0);
				getQrCode();
				shareTextView.setVisibility(View.VISIBLE);
			}
		});
		t0Btn = (SmoothCheckBox) findViewById(R.id.t0Btn);
		final SmoothCheckBox t1Btn = (SmoothCheckBox) findViewById(R.id.t1Btn);
		// T1 starts checked. Each of the two listeners flips its own box and sets the other box to
		// the opposite, so exactly one stays checked.
		t1Btn.setChecked(true, true);
		t0Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("--t0Btn---", "----" + t0Btn.isChecked());
				t0Btn.setChecked(!t0Btn.isChecked(), true);
				t1Btn.setChecked(!t0Btn.isChecked(), true);
			}
		});
		t1Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("--t1Btn---", "----" + t0Btn.isChecked());
				t1Btn.setChecked(!t1Btn.isChecked(), true);
				t0Btn.setChecked(!t1Btn.isChecked(), true);
			}
		});
	}

	/**
	 * Requests a payment QR code. It stores the returned url for sharing and draws it into the QR
	 * view for the current type. When a tempId comes back, it starts the status-polling thread.
	 */
	private void getQrCode() {
		Map<String, String> map = new HashMap<>();
		map.put("uid", Setting.getId());
		map.put("typeNo", "4");
		// the T0/T1 switch only exists on the pager layout, T1 is its default
		map.put("settlementType", t0Btn != null && t0Btn.isChecked() ? "T0" : "T1");
		NetUtil.request(this, map, Constants.FKM, new NetUtil.RequestListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					url = object.getString("url");
					// A missing tempId yields null, and then no polling thread is started.
					tempId = object.optString("tempId", null);
					if (type == 0) {
						qr.setImageBitmap(ZBarUtils.createImage(mContext,url));
					}else if(type==2){
						qrView.setImageBitmap(ZBarUtils.createImage(mContext,url));
					}
					if (tempId != null) {
						// Each loop sleeps 3000 ms and then sends a status query without waiting
						// for the previous answer. The loop runs until a terminal result or
						// onDestroy sets polling to false.
						new Thread() {
							@Override
							public void run() {
								super.run();
								while (polling) {
									try {
										// An interrupt is only logged, and the loop carries on.
										sleep(3000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Map<String, String> map = new HashMap<>();
									map.put("tempId", tempId);
									NetUtil.request(mContext, map, Constants.FKMSEARCH, new NetUtil.RequestListener() {
										@Override
										public void onSuccess(String result) {
										    // Only the exact bodies "completed" and "error" stop
										    // polling; any other body lets the loop continue.
										    if (result.equals("completed")) {
                                                // 支付完成
												ToastUtil.showShort(mContext, "支付完成");
                                                polling = false;
												finish();
                                            } else if (result.equals("error")) {
												ToastUtil.showShort(mContext, "支付失败");
                                                // 支付失败
                                                polling = false;
												finish();
                                            }
										}
										@Override
										public void onFailed(VolleyError error) {
										}
									});
								}
							}
						}.start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(VolleyError error) {
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The polling thread notices this only after its current sleep ends.
		polling = false;
	}

	/**
	 * Bound in initTitleBar, which must run before initView, because initView changes this view's
	 * visibility.
	 */
	TextView shareTextView;

	@Override
	protected void initTitleBar(TitleBarView view) {
		shareTextView = (TextView) view.findViewById(R.id.share);
		shareTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types 0 and 2 share the fetched payment url, while type 1 shares the promote
				// URL.
				if(type==0||type==2){
					ShareUtil.share(MyQrCode.this, Setting.getPromoteTitle(), Setting.getPromoteContent(), url, Setting.getPromotePicture());
				}else if (type == 1) {
					ShareUtil.share(MyQrCode.this, Setting.getPromoteTitle(), Setting.getPromoteContent(), Setting.getPromoteUrl(), Setting.getPromotePicture());
				}
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The single item has id 0, which matches case 0 in onContextItemSelected.
		menu.add(0, 0, 0, "保存到手机");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 保存图片
		switch (item.getItemId()) {
		case 0:
			// Renders the card layout into an RGB_565 bitmap of its current size. The view must
			// already be laid out, since a zero width or height makes createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// The prompt is hidden only while drawing, so it does not appear in the saved image.
			findViewById(R.id.prompt).setVisibility(View.INVISIBLE);
			view.draw(canvas);
			findViewById(R.id.prompt).setVisibility(View.VISIBLE);
			File directory;
			// External storage is used when it is mounted; otherwise the folder goes under the
			// app's internal files directory.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				directory = new File(Environment.getExternalStorageDirectory(), "tebianli");
			} else {
				directory = new File(getFilesDir(), "tebianli");
			}
			if (!directory.exists()) {
				directory.mkdir();
			}
			// The current time in milliseconds names the file, so each save gets a new name.
			String fileName = System.currentTimeMillis() + ".jpg";
			File file = new File(directory, fileName);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ToastUtil.showShort(this, "保存失败");
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.showShort(this, "保存失败");
				return true;
			}
			// KitKat and later scan just the one file; older versions broadcast a media-mounted
			// intent for the file path.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.parse("file://" + file.getAbsolutePath());
				mediaScanIntent.setData(contentUri);
				this.sendBroadcast(mediaScanIntent);
			} else {
				this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file.getAbsolutePath())));
			}
			ToastUtil.showShort(this, "保存成功");
			break;
		}
		// Every item is reported as handled, including one that fails to save.
		return true;
	}

}
