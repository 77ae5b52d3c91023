/*
 * Signs a new user up in two server calls. The code button checks the phone number and requests an
 * SMS code from REGISTER_CODE. On success, a 120-second MyCount countdown locks that button and
 * shows the seconds left. The submit button checks phone, code and password, sends them with the
 * invite code to REGISTER, and on success opens LoginActivity and closes this screen. Both buttons
 * share one click listener that dispatches on the view id.
 */
package com.calrotia.facilitate.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.DESUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 免费注册：先取短信验证码，再提交手机号、验证码、登录密码和邀请码
 */
@Annotations(contentViewId = R.layout.activity_register, title = "免费注册")
public class RegisterActivity extends BaseActivity {
    private EditText mEditTextPhone;
    private EditText mEditTextCode;
    private EditText mEditTextPassword;
    private EditText mEditTextInvite;
    private Button mButtonCode;
    private MyCount myCount;

    @Override
    protected void initView() {
        // The logo is loaded as a bitmap asynchronously and set only when ready, so until then the
        // ImageView shows what the layout defines.
        Glide.with(mContext).load(Resource.getLoginIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                ((ImageView) findViewById(R.id.logo)).setImageBitmap(resource);
            }
        });
        mEditTextPhone = (EditText) findViewById(R.id.register_phone);
        mEditTextCode = (EditText) findViewById(R.id.register_code);
        mEditTextPassword = (EditText) findViewById(R.id.register_password);
        mEditTextInvite = (EditText) findViewById(R.id.register_invite);
        mButtonCode = (Button) findViewById(R.id.register_btn_code);
        // listener is a field initializer, so it is already assigned when initView runs.
        mButtonCode.setOnClickListener(listener);
        findViewById(R.id.register_btn).setOnClickListener(listener);
    }

    private void getVerificationCode() {
        String phone = mEditTextPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(mContext, "请输入手机号");
        } else if (phone.length() != 11) {
            ToastUtil.showShort(mContext, "请输入正确手机号");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("mobileNo", phone);
            NetUtil.request(this, map, Constants.REGISTER_CODE, new NetUtil.RequestListener() {
                @Override
                public void onSuccess(String result) {
                    // The timer is created once and reused, and start() runs the full 120 s again
                    // at 1 s ticks.
                    if (myCount == null) {
                        myCount = new MyCount(120000, 1000);
                    }
                    myCount.start();
                }

                @Override
                public void onFailed(VolleyError error) {
                }
            });
        }
    }

    private void register() {
        String phone = mEditTextPhone.getText().toString().trim();
        String code = mEditTextCode.getText().toString().trim();
        String password = mEditTextPassword.getText().toString().trim();
        // Checks run in order and stop at the first failure, so a tap shows at most one toast.
        if (phone.equals("")) {
            ToastUtil.showShort(mContext, "请输入手机号");
        } else if (phone.length() != 11) {
            ToastUtil.showShort(mContext, "请输入正确手机号");
        } else if (code.equals("")) {
            ToastUtil.showShort(mContext, "请输入验证码");
        } else if (!AppUtil.checkLoginPassword(password)) {
            ToastUtil.showShort(mContext, "请输入6-15密码(非中文)");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("mobileNo", phone);
            map.put("vcode", code);
            // The password is not sent as typed. It is DES-encoded with a key made of the phone
            // number plus a fixed suffix, so the same password gives different values for
            // different phones.
            map.put("password", DESUtil.encode(password, phone + ".YOUR_KEY_SALT"));
            // The invite code is optional and is sent as typed, even when empty.
            map.put("inviteCode", mEditTextInvite.getText().toString().trim());
            NetUtil.request(this, map, Constants.REGISTER, new NetUtil.RequestListener() {
                @Override
                public void onSuccess(String result) {
                    ToastUtil.showShort(mContext, "注册成功，请登录");
                    startActivity(new Intent(mContext, LoginActivity.class));
                    // Finishing removes the form from the back stack once the account exists.
                    finish();
                }

                @Override
                public void onFailed(VolleyError error) {
                }
            });
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.register_btn_code:
                    getVerificationCode();
                    break;
                case R.id.register_btn:
                    register();
                    break;
            }
        }
    };

    /**
     * Drives the code button during the wait. Each tick disables the button and shows the
     * remaining whole seconds, and onFinish restores its background, text and clickability.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mButtonCode.setClickable(true);
            mButtonCode.setBackgroundResource(R.drawable.bg_button);
            mButtonCode.setText(R.string.get_validate_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mButtonCode.setClickable(false);
            mButtonCode.setBackgroundResource(R.drawable.bg_button_fail);
            // Remaining seconds are truncated, so 119400 ms shows 119.
            mButtonCode.setText(getString(R.string.reacquire_verification_code) + "(" + millisUntilFinished / 1000 + ")" + getString(R.string.seconds));
        }
    }
}
