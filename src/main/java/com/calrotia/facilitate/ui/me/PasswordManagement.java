/*
 * Offers two entries for changing passwords. The login password entry opens ForgetPassword with
 * the "Type" extra set to 1, and the pay password entry opens PayPassword.
 */
package com.calrotia.facilitate.ui.me;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.ForgetPassword;
import com.calrotia.facilitate.ui.base.BaseActivity;

@Annotations(title = "密码管理", contentViewId = R.layout.activity_me_password_management)
public class PasswordManagement extends BaseActivity implements View.OnClickListener {

	//修改登陆密码
	private TextView mTextViewLoginPassword;
	//修改支付密码
	private TextView mTextViewPayPassword;

	@Override
	protected void initView() {
		mTextViewLoginPassword = (TextView) findViewById(R.id.password_manage_login_password);
		mTextViewPayPassword = (TextView) findViewById(R.id.password_manage_pay_password);
		mTextViewLoginPassword.setOnClickListener(this);
		mTextViewPayPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.password_manage_login_password:
				Intent intentLoginPassword = new Intent(mContext, ForgetPassword.class);
				// The value 1 selects the change-login-password mode in ForgetPassword.
				intentLoginPassword.putExtra("Type", 1);
				startActivity(intentLoginPassword);
				break;
			case R.id.password_manage_pay_password:
				Intent intentPayPassword = new Intent(mContext, PayPassword.class);
				startActivity(intentPayPassword);
				break;
			default:
				break;
		}
	}
}
