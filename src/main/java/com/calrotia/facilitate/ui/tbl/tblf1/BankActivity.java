/*
 * Lists the supported banks. The class annotation carries the screen title and the layout id,
 * initView binds the ListView, and initData fills it with fifteen fixed names through a plain
 * ArrayAdapter.
 */
package com.calrotia.facilitate.ui.tbl.tblf1;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;

import java.util.ArrayList;

/**支持银行
 */
@Annotations(title = "支持银行列表",contentViewId = R.layout.activity_banks)
public class BankActivity extends BaseActivity {

	private ListView lv;
	private ArrayList<String> list;
	@Override
	protected void initView() {
		lv = (ListView) findViewById(R.id.lv);
		
	}

	@Override
	protected void initData() {
		list = new ArrayList<>();
		list.add("工商银行");
		list.add("农业银行");
		list.add("中国银行");
		list.add("建设银行");
		list.add("交通银行");
		list.add("邮储银行");
		list.add("中信银行");
		list.add("光大银行");
		list.add("华夏银行");
		list.add("民生银行");
		list.add("平安银行");
		list.add("北京银行");
		list.add("上海银行");
		list.add("兴业银行");
		list.add("广发银行");
		// The ListView must already be bound by initView, and the rows appear in insertion order.
		lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, list));
	}

}
