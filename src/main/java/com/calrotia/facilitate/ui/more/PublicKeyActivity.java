/*
 * Shows terminal, merchant, batch and sign-in data from Setting, together with the check values of
 * the TMK and of the payment, MAC and encryption keys.
 */
package com.calrotia.facilitate.ui.more;

import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.Setting;

/**
 * 公钥：终端、商户、批次、签到和各密钥校验值
 */
@Annotations(contentViewId = R.layout.activity_device_values, title = "公钥")
public class PublicKeyActivity extends BaseActivity {

    /**
     * Only check values are displayed, never the keys themselves. Lines appear in the fixed order
     * below, and a null value shows as the text "null".
     */
    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.values)).setText(
                "终端号：" + Setting.getTerminalNo()
                + "\n商户号：" + Setting.getMerchantNo()
                + "\n批次（签到日期）：" + Setting.getSignDate()
                + "\n签到账号：" + Setting.getSignUserNum()
                + "\nTMK校验值：" + Setting.getTmkCheckValue()
                + "\n支付密钥校验值：" + Setting.getPKCV()
                + "\nMAC密钥校验值：" + Setting.getMKCV()
                + "\n加密密钥校验值：" + Setting.getEKCV());
    }
}
