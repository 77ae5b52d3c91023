/*
 * Changes the pay password in two steps. First, the verification-code button requests a code, and
 * only a successful reply starts a 120-second countdown that disables the button. Then submit
 * checks the inputs in order and posts old and new passwords along with the code. How the
 * passwords are encoded depends on the stored role.
 */
package com.calrotia.facilitate.ui.me;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.DESUtil;
import com.calrotia.facilitate.util.MD5Util;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改支付密码
 */
@Annotations(title = "修改支付密码", contentViewId = R.layout.activity_change_pay_password)
public class PayPassword extends BaseActivity implements View.OnClickListener {

	private EditText mEditTextOldPassword;
	private EditText mEditTextNewPassword;
	private EditText mEditTextVerCode;
	private Button mButtonVerCode;
	private Button mButtonOk;
	private String oldPassword;
	private String newPassword;
	private String verCode;
	/**
	 * Created on the first countdown and reused afterwards.
	 */
	private MyCount countDown;
	private static final String TAG = "VCODE";
	private ImageView imageView;

	private RequestManager requestManager;

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initView() {
		// Glide loads the login icon as a bitmap and sets it on the logo once it is ready.
		requestManager = Glide.with(mContext);
		imageView = (ImageView) findViewById(R.id.logo);

		mEditTextOldPassword = (EditText) findViewById(R.id.activity_change_pay_password_old_password);
		mEditTextNewPassword = (EditText) findViewById(R.id.activity_change_pay_password_new_password);
		mEditTextVerCode = (EditText) findViewById(R.id.activity_change_pay_password_verification_code);
		mButtonVerCode = (Button) findViewById(R.id.activity_change_pay_password_btn_verification_code);
		mButtonOk = (Button) findViewById(R.id.activity_change_pay_password_btn);
		mButtonVerCode.setOnClickListener(this);
		mButtonOk.setOnClickListener(this);

		requestManager.load(Resource.getLoginIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				imageView.setImageBitmap(resource);
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		Map<String, String> map = new HashMap<>();
		map.put("uid", Setting.getId());
		// The user's role is sent under the key "code".
		map.put("code", Setting.getRole());
		NetUtil.request(this, map, com.calrotia.facilitate.Constants.BASE + "/deposit/pwdedit/vcode", new NetUtil.RequestListener() {
			@Override
			public void onSuccess(String result) {
				// The countdown starts only after the server accepts the request, so a failure
				// leaves the button usable.
				startCountDown();
			}

			@Override
			public void onFailed(VolleyError error) {
			}
		});
	}

	/**
	 * 开始修改
	 */
	protected void getChangePassword() {
		// Inputs are trimmed, and the checks run in order: old password present, new password
		// present, new differs from old, new is at least 6 characters, code present. The first
		// failing check shows a toast and stops.
		oldPassword = mEditTextOldPassword.getText().toString().trim();
		if (TextUtils.isEmpty(oldPassword)) {
			ToastUtil.showShort(mContext, "请输入原来密码");
		} else {
			newPassword = mEditTextNewPassword.getText().toString().trim();
			if (TextUtils.isEmpty(newPassword)) {
				ToastUtil.showShort(mContext, "密码不能为空");
			} else if (oldPassword.equals(newPassword)) {
				ToastUtil.showShort(mContext, "新密码不能和原密码相同");
			} else if (newPassword.length() < 6) {
				ToastUtil.showShort(mContext, "密码长度过短");
			} else {
				verCode = mEditTextVerCode.getText().toString().trim();
				if (TextUtils.isEmpty(verCode)) {
					ToastUtil.showShort(mContext, "验证码不能为空");
				} else {
					Map<String, String> map = new HashMap<>();
					map.put("vcode", verCode);
					map.put("code", Setting.getRole());

					// For role "promter", the uid comes from getUid and both passwords are
					// MD5-hashed twice. Every other role sends the agency id and mobile number,
					// with passwords DES-encoded under a key built from the login user plus a
					// fixed suffix.
					if (Setting.getRole().equals("promter")) {
						map.put("uid", Setting.getUid());
						map.put("newPwd", MD5Util.md5s(MD5Util.md5s(newPassword)));
						map.put("oldPwd", MD5Util.md5s(MD5Util.md5s(oldPassword)));
					} else {
						map.put("uid", Setting.getAgencyId());
						map.put("mobileNo", Setting.getLoginUser());
						map.put("newPwd", DESUtil.encode(newPassword, Setting.getLoginUser() + ".DES_KEY_PLACEHOLDER"));
						map.put("oldPwd", DESUtil.encode(oldPassword, Setting.getLoginUser() + ".DES_KEY_PLACEHOLDER"));
					}

					NetUtil.request(this, map, com.calrotia.facilitate.Constants.BASE + "/deposit/password/change", new NetUtil.RequestListener() {
						@Override
						public void onSuccess(String result) {
							ToastUtil.showShort(mContext, "更改支付密码成功");
							finish();
						}

						@Override
						public void onFailed(VolleyError error) {
						}
					});
				}
			}
		}
	}

	/**
	 * 验证码倒计时
	 */
	public void startCountDown() {
		if (countDown == null) {
			// Runs for 120000 ms with a tick every 1000 ms.
			countDown = new MyCount(1000 * 120, 1000);
		}
		// Calling start again restarts the countdown from the full 120 seconds.
		countDown.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_change_pay_password_btn_verification_code:
				getVerificationCode();
				break;
			case R.id.activity_change_pay_password_btn:
				getChangePassword();
				break;
			default:
				break;
		}
	}

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables the button and restores its original background and label.
			mButtonVerCode.setClickable(true);
			mButtonVerCode.setBackgroundResource(R.drawable.bg_button);
			mButtonVerCode.setText(R.string.get_validate_code);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mButtonVerCode.setClickable(false);
			mButtonVerCode.setBackgroundResource(R.drawable.bg_button_fail);
			// Integer division floors the remaining time; for example, 119400 ms shows as 119.
			mButtonVerCode.setText(getString(R.string.reacquire_verification_code) + "(" + millisUntilFinished / 1000 + ")" + getString(R.string.seconds));
		}
	}

}
