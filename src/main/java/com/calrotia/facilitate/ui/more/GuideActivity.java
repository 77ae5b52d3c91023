/*
 * Shows the static beginner's guide, filling the me_guide_text format string with the app name and
 * the support phone number.
 */
package com.calrotia.facilitate.ui.more;

import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;

/**
 * 新手指南：静态的使用说明，填入应用名称和客服电话
 */
@Annotations(contentViewId = R.layout.activity_guide, title = "新手指南")
public class GuideActivity extends BaseActivity {

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.guide_text)).setText(getString(R.string.me_guide_text, Resource.getAppName(), Resource.getPhone()));
    }
}
