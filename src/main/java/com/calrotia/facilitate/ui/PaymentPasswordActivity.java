/*
 * Lets the user set a payment password. The two entries are checked in order; if they pass, a
 * hashed form is sent with the uid to the server, and on success the app moves to MainActivity.
 */
package com.calrotia.facilitate.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.MD5Util;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_pay_password, title = "设置支付密码")
public class PaymentPasswordActivity extends BaseActivity {
    private EditText mEditTextPayPassword;
    private EditText mEditTextPayPassword2;
    private Button mButtonOK;
    private String password1;
    private String password2;

    /**
     * Handles both the confirm button and the title back icon. Going back opens LoginActivity and
     * closes this screen instead of returning to the previous one.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pay_password_btn:
                    setPayPassword();
                    break;
                case R.id.title_iv_left_back:
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        mEditTextPayPassword = (EditText) findViewById(R.id.pay_password_edit1);
        mEditTextPayPassword2 = (EditText) findViewById(R.id.pay_password_edit2);
        mButtonOK = (Button) findViewById(R.id.pay_password_btn);
        mButtonOK.setOnClickListener(listener);
    }

    private void setPayPassword() {
        // Both entries are trimmed, so surrounding spaces neither count toward the length nor
        // cause a mismatch.
        password1 = mEditTextPayPassword.getText().toString().trim();
        password2 = mEditTextPayPassword2.getText().toString().trim();
        // Checks stop at the first failure in this order: empty first entry, first entry under 6
        // characters (for example "12345"), empty second entry, then mismatch.
        if (password1.equals("") || password1 == null) {
            ToastUtil.showShort(mContext, getString(R.string.set_pay_password));
        } else if (password1.length() < 6) {
            ToastUtil.showShort(mContext, getString(R.string.input_pay_password_error));
        } else if (password2.equals("") || password2 == null) {
            ToastUtil.showShort(mContext, getString(R.string.input_confirm_pay_password));
        } else if (!password1.equals(password2)) {
            ToastUtil.showShort(mContext, getString(R.string.the_two_passwords_do_not_match));
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", Setting.getUid());
            // The password passes through MD5Util.md5s twice, and only that result is sent, not
            // the typed text.
            map.put("transPassword", MD5Util.md5s(MD5Util.md5s(password2)));
            NetUtil.request(this, map, Constants.SET_TRANS_PASSWORD, new NetUtil.RequestListener() {
                @Override
                public void onSuccess(String result) {
                    toMain();
                }

                @Override
                public void onFailed(VolleyError error) {

                }
            });
        }
    }

    /**
     * finish() removes this screen from the back stack, so it is not returned to from
     * MainActivity.
     */
    private void toMain() {
        Toast.makeText(mContext, "设置支付密码成功", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
