/*
 * Shows one profit-share record from the "ShareBenefit" extra. initView looks up the views, and
 * initData fills them, so it has to run afterwards. Amounts are formatted by FormatMoney, and the
 * txntype codes 8, 9 and 10 are mapped to labels.
 */
package com.calrotia.facilitate.ui.tbl.tblf2;

import android.view.View;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.ShareBenefit;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.view.TitleBarView;

@Annotations(contentViewId = R.layout.activity_sharebenefit_detail, title = "分润详情")
public class ShareBenefitDetailActivity extends BaseActivity {

    private ShareBenefit data;
    private TextView totalAmount, order, time, amount, type, merchantNum, merchantName;

    @Override
    protected void initTitleBar(TitleBarView titleBarView) {
        titleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    @Override
    protected void initData() {
        // The key "ShareBenefit" must match the one ShareBenefitActivity uses in putExtra.
        data = (ShareBenefit) getIntent().getSerializableExtra("ShareBenefit");
        order.setText(data.getOrderNo());
        amount.setText(FormatMoney.fromatMoneyStrng2(data.getAmount()));
        time.setText(data.getCreattime());

        // Only "8", "9" and "10" are mapped, matching the filter codes in ShareBenefitActivity;
        // any other code leaves the type view unchanged.
        if (data.getTxntype().equals("8")) {
            type.setText("升级分润");
        } else if (data.getTxntype().equals("9")) {
            type.setText("消费分润");
        } else if (data.getTxntype().equals("10")) {
            type.setText("加盟分润");
        }

        // Merchant number and name come from the record's original mobile number and real name.
        merchantNum.setText(data.getOriginalMobileNo());
        merchantName.setText(data.getOriginalRealname());
        // totalAmount shows the original amount, while amount above shows this record's own
        // amount.
        totalAmount.setText(FormatMoney.fromatMoneyStrng2(data.getOriginalAmount()));
    }


    @Override
    protected void initView() {
        totalAmount = (TextView) findViewById(R.id.total_amount);
        order = (TextView) findViewById(R.id.order_num);
        time = (TextView) findViewById(R.id.order_time);
        amount = (TextView) findViewById(R.id.amount);
        type = (TextView) findViewById(R.id.type);
        merchantNum = (TextView) findViewById(R.id.merchant_number);
        merchantName = (TextView) findViewById(R.id.merchant_name);
    }

}
