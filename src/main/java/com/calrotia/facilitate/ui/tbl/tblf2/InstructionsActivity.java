package com.calrotia.facilitate.ui.tbl.tblf2;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;

/**
 * 分润说明: static text from the layout.
 */
@Annotations(contentViewId = R.layout.activity_instructions, title = "分润说明")
public class InstructionsActivity extends BaseActivity {
}
