/*
 * Runs the password reset screen: the user enters a phone number, requests an SMS code, then sends
 * that code with a new password. The code button checks for an 11-character number, posts to
 * FORGET_PASSWORD_CODE and, on success, starts a 120-second timer that disables the button. The
 * confirm button checks all three fields, DES-encodes the password with a key built from the phone
 * number, posts to FORGET_PASSWORD, and on success opens LoginActivity and closes this screen. The
 * "Type" extra only picks the title, and failures from either request are ignored here.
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
import com.bumptech.glide.RequestManager;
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
import com.calrotia.facilitate.view.TitleBarView;

import java.util.HashMap;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_forget_password)
public class ForgetPassword extends BaseActivity {
    private EditText mEditTextPhone;
    private EditText mEditTextVerificationCode;
    private EditText mEditTextNewPassword;
    private Button mButtonOk;
    private Button mButtonVeriCode;
    private String phoneNumber;
    private String verificationCode;
    private String newPassword;
    private MyCount myCount;
    private int type;
    private RequestManager requestManager;

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // Glide loads the login icon as a bitmap in the background and sets it on the logo view
        // once it is ready.
        requestManager = Glide.with(mContext);
        requestManager.load(Resource.getLoginIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                ((ImageView) findViewById(R.id.logo)).setImageBitmap(resource);
            }
        });

        mEditTextPhone = (EditText) findViewById(R.id.forget_count);
        mEditTextVerificationCode = (EditText) findViewById(R.id.forget_password_verification_code);
        mEditTextNewPassword = (EditText) findViewById(R.id.new_password);
        mButtonOk = (Button) findViewById(R.id.activity_forget_password_btn);
        mButtonVeriCode = (Button) findViewById(R.id.forget_btn_verification_code);
        mButtonOk.setOnClickListener(listener);
        mButtonVeriCode.setOnClickListener(listener);
    }

    @Override
    protected void initTitleBar(TitleBarView titleBar) {
        titleBar.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        // Type 0 uses the forgotten-password string and type 1 a literal change-login-password
        // title. Any other value, including the -1 default, leaves the title unset here.
        type = getIntent().getIntExtra("Type", -1);
        switch (type) {
            case 0:
                titleBar.setTitleText(R.string.forgotten_password);
                break;
            case 1:
                titleBar.setTitleText("修改登陆密码");
                break;
        }
    }

    private void getVerificationCode() {
        phoneNumber = mEditTextPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showShort(mContext, "请输入手机号");
        } else if (phoneNumber.length() != 11) {
            ToastUtil.showShort(mContext, "请输入正确手机号");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("mobileNo", phoneNumber);
            // The failure callback is empty, so on an error no message is shown and the button
            // stays clickable.
            NetUtil.request(this, map, Constants.FORGET_PASSWORD_CODE, new NetUtil.RequestListener() {
                @Override
                public void onSuccess(String result) {
                    startCountDown();
                }

                @Override
                public void onFailed(VolleyError error) {
                }
            });
        }
    }

    private void forgottenPassword() {
        phoneNumber = mEditTextPhone.getText().toString().trim();
        verificationCode = mEditTextVerificationCode.getText().toString().trim();
        newPassword = mEditTextNewPassword.getText().toString().trim();
        // The checks run in order and stop at the first one that fails, so each tap shows at most
        // one toast.
        if (phoneNumber == null || phoneNumber.equals("")) {
            ToastUtil.showShort(mContext, "请输入手机号");
        } else if (phoneNumber.length() != 11) {
            ToastUtil.showShort(mContext, "请输入正确手机号");
        } else if (verificationCode.equals("") || verificationCode == null) {
            ToastUtil.showShort(mContext, "请输入验证码");
        } else if (!AppUtil.checkLoginPassword(newPassword)) {
            ToastUtil.showShort(mContext, "请输入6-15密码(非中文)");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("mobileNo", phoneNumber);
            map.put("vcode", verificationCode);
            // The key is the phone number followed by a fixed suffix, so the encoded value depends
            // on both the password and the number.
            map.put("newPassword", DESUtil.encode(newPassword, phoneNumber + ".YOUR_KEY_SALT"));
            NetUtil.request(this, map, Constants.FORGET_PASSWORD, new NetUtil.RequestListener() {
                @Override
                public void onSuccess(String result) {
                    ToastUtil.showShort(mContext, "修改成功，请重新登录");
                    // finish() runs after LoginActivity starts, so Back does not return to this
                    // form.
                    initLogin();
                }

                @Override
                public void onFailed(VolleyError error) {

                }
            });
        }
    }

    private void initLogin() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void startCountDown() {
        // The timer is made once and then reused for later code requests rather than replaced.
        if (myCount == null) {
            // Counts down 120000 ms in 1000 ms steps, about one tick per second for two minutes.
            myCount = new MyCount(120000, 1000);
        }
        myCount.start();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.forget_btn_verification_code:
                    getVerificationCode();
                    break;
                case R.id.activity_forget_password_btn:
                    forgottenPassword();
                    break;
            }
        }
    };

    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the count ends, the button becomes clickable again and gets back its normal
            // background and label.
            mButtonVeriCode.setClickable(true);
            mButtonVeriCode.setBackgroundResource(R.drawable.bg_button);
            mButtonVeriCode.setText(R.string.get_validate_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button unclickable and shows whole seconds left. Integer
            // division drops the remainder, so 95400 ms left shows as 95.
            mButtonVeriCode.setClickable(false);
            mButtonVeriCode.setBackgroundResource(R.drawable.bg_button_fail);
            mButtonVeriCode.setText(getString(R.string.reacquire_verification_code) + "(" + millisUntilFinished / 1000 + ")" + getString(R.string.seconds));
        }
    }
}
