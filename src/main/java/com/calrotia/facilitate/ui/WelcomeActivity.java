/*
 * Shows the splash image with a fade-in and asks the update library whether a newer build exists.
 * If there is none, or the user declines it, initConfigure loads startup configuration from the
 * server and stores its values. It then calls init, which after 1.5 s opens either the first-run
 * screen or login. Image downloads for the configuration run on a separate thread alongside that
 * navigation.
 */
package com.calrotia.facilitate.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Annotations(contentViewId = R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {

	private ImageView mImageView;
	private RequestManager requestManager;
	 /**
	  * Read from Setting in initData before the update check; init uses it to choose the next
	  * screen.
	  */
	 private boolean isFirstIn = false;
	@Override
	protected void initData() {
        isFirstIn = Setting.getIsFirstIn();
		checkForUpdate();
	}

	@Override
	protected void initView() {
        // Kept as a field so the download thread in initConfigure can use this Glide request
        // manager.
        requestManager = Glide.with(mContext);
		mImageView = (ImageView) findViewById(R.id.activity_welcome_iv_welcome);
		mImageView.setImageResource(Resource.getAppDrawable("welcome"));
		// Fades from 70% to full opacity over 1000 ms.
		final AlphaAnimation animation = new AlphaAnimation(0.7f, 1f);
		animation.setDuration(1000);
		mImageView.setAnimation(animation);
	
	}

	private void init() {
		   // Although a Thread, it is only passed to postDelayed as a Runnable. Its run method
		   // executes on the main thread after 1500 ms, and the thread itself is never started.
		   Thread th = new Thread() {
	            @Override
	            public void run() {
	                if (isFirstIn) {
	                    Intent intent = new Intent(mContext, FirstShowActivity.class);
	                    startActivity(intent);
	                    // The first-run flag is cleared only on this path, so later launches go to
	                    // LoginActivity.
	                    Setting.setIsFirstIn(false);
	                } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                    }
	                finish();
	            }
	        };
	        mImageView.postDelayed(th, 1500);
	}

	/**
	 * 初始化配置项
	 */
	private void initConfigure() {
		Map<String,String> map=new HashMap<String,String>();
		NetUtil.request(WelcomeActivity.this, map, Constants.EnterItem, new NetUtil.RequestListener() {

			@Override
			public void onSuccess(String result) {
				try {
					final JSONObject object=new JSONObject(result);
					// If any of these four keys is missing, getString throws. That skips init
					// below and shows the failure toast, leaving the app on this screen.
					Setting.setPanel(object.getString("pannel"));
					Setting.setWallet(object.getString("wallet"));
					Setting.setT0(object.getString("isT0"));
					Resource.setPhone(object.getString("telephone"));
					// Downloads run off the main thread because each get() blocks until its file
					// is fetched. init below does not wait for them, so Resource paths may still
					// be unset when the next screen opens.
					new Thread(){
						@Override
						public void run() {
							super.run();
							try {
								JSONArray array=object.getJSONArray("listoi");
									for (int i = 0; i < array.length(); i++) {
										// The type field selects which Resource slot receives the
										// downloaded file's path; for example, type "3" sets
										// Status02. Types outside 1 to 6 are skipped.
										switch (Integer.parseInt(((JSONObject) array.get(i)).getString("type"))) {
											case 1:
												Resource.setStatus00(requestManager.load(((JSONObject) array.get(i)).getString("imgPath")).downloadOnly(666,66).get().getAbsolutePath());
												break;
											case 2:
												Resource.setStatus01(requestManager.load(((JSONObject) array.get(i)).getString("imgPath")).downloadOnly(666,66).get().getAbsolutePath());
												break;
											case 3:
												Resource.setStatus02(requestManager.load(((JSONObject) array.get(i)).getString("imgPath")).downloadOnly(666,66).get().getAbsolutePath());
												break;
											case 4:
												Resource.setStatus11(requestManager.load(((JSONObject) array.get(i)).getString("imgPath")).downloadOnly(666,66).get().getAbsolutePath());
												break;
											case 5:
												Resource.setStatus12(requestManager.load(((JSONObject) array.get(i)).getString("imgPath")).downloadOnly(666,66).get().getAbsolutePath());
												break;
											case 6:
												Resource.setStatus13(requestManager.load(((JSONObject) array.get(i)).getString("imgPath")).downloadOnly(666,66).get().getAbsolutePath());
												break;
										}
									}
								// Fetched after the list, so an exception from any earlier
								// download ends the try block and this icon is not fetched.
								Resource.setLoginIcon(requestManager.load(object.getString("dengLogo")).downloadOnly(180,70).get().getAbsolutePath());
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
							}.start();
					init();

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "初始化失败");
				}

			}

			@Override
			public void onFailed(VolleyError error) {
				// NetUtil has shown the failure; go on with the configuration stored last time.
				init();
			}
		});
	}

	/**
	 * 检查版本进行更新
	 */
	private void checkForUpdate() {
		PgyUpdateManager.register(WelcomeActivity.this,
				new UpdateManagerListener() {
					@Override
					public void onUpdateAvailable(final String result) {
						LogUtil.e(TAG, result);
						// 将新版本信息封装到AppBean中
						final AppBean appBean = getAppBeanFromString(result);
						// The dialog cannot be cancelled, so the user must pick a button. The
						// message text depends only on whether NetUtil.checkWifi reports Wi-Fi.
						new AlertDialog.Builder(mContext).setTitle("更新")
								.setMessage(NetUtil.checkWifi(mContext)?"发现新版本，当前处于WIFI网络，是否安装？":"发现新版本，当前处于移动网络，是否安装？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
                                                                int which) {
												// This path does not call initConfigure, so the app
												// stays on the welcome screen while the download
												// proceeds.
												startDownloadTask(WelcomeActivity.this,
														appBean.getDownloadURL());
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                initConfigure();
											}
										}).setCancelable(false).show();

					}

					@Override
					public void onNoUpdateAvailable() {
                        // With no newer build, configuration loading starts at once.
                        initConfigure();
					}
				});
	}

}
