/*
 * Shows the app name, the installed version and the support phone number, each in its own
 * TextView.
 */
package com.calrotia.facilitate.ui.more;

import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.AppUtil;

/**
 * 关于我们：应用名称、版本号、客服电话
 */
@Annotations(contentViewId = R.layout.activity_about_us, title = "关于我们")
public class AboutUsActivity extends BaseActivity {

    /**
     * The version comes from AppUtil.getAppVersion for this context, and both the version and the
     * phone number get a label in front.
     */
    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.about_app_name)).setText(Resource.getAppName());
        ((TextView) findViewById(R.id.about_version)).setText("版本号：" + AppUtil.getAppVersion(mContext));
        ((TextView) findViewById(R.id.about_phone)).setText("客服电话：" + Resource.getPhone());
    }
}
