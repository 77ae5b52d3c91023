/*
 * Lists the saved merchant number, terminal number, sign-in date used as the batch, sign-in
 * account and current device in one TextView.
 */
package com.calrotia.facilitate.ui.more;

import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.Setting;

/**
 * 批次查询：本机保存的商户、终端和签到批次
 */
@Annotations(contentViewId = R.layout.activity_device_values, title = "批次查询")
public class PiciActivity extends BaseActivity {

    /**
     * Values are joined as they come, so a setting returned as null shows as the text "null".
     */
    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.values)).setText(
                "商户号：" + Setting.getMerchantNo()
                + "\n终端号：" + Setting.getTerminalNo()
                + "\n批次（签到日期）：" + Setting.getSignDate()
                + "\n签到账号：" + Setting.getSignUserNum()
                + "\n当前设备：" + Setting.getDefaultDevice());
    }
}
