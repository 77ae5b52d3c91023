/*
 * Shows in one TextView whether IC card parameters need syncing, together with the sign-in date,
 * terminal number and current device from Setting.
 */
package com.calrotia.facilitate.ui.more;

import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.Setting;

/**
 * IC卡参数：签到时下发的IC卡参数同步标志
 */
@Annotations(contentViewId = R.layout.activity_device_values, title = "IC卡参数")
public class ICDateActivity extends BaseActivity {

    /**
     * Only the flag value "1" reads as needing sync; any other value, null included, shows that no
     * sync is needed.
     */
    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.values)).setText(
                "IC卡参数同步：" + ("1".equals(Setting.getNeedSynICData()) ? "需要同步" : "无需同步")
                + "\n签到日期：" + Setting.getSignDate()
                + "\n终端号：" + Setting.getTerminalNo()
                + "\n当前设备：" + Setting.getDefaultDevice());
    }
}
