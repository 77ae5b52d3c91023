/*
 * Shows six profit-wallet amounts from the Wallet in the "wallet" extra, each formatted by
 * AmountUtil.formatAmount and followed by "元".
 */
package com.calrotia.facilitate.ui.tbl.tblf2;

import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.Wallet;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.AmountUtil;

@Annotations(contentViewId = R.layout.activity_profit_detail, title = "分润钱包详情")
public class ProfitDetailActivity extends BaseActivity {

    private Wallet wallet;

    @Override
    protected void initView() {
        // The wallet is read in initView, where every view is also filled; getSerializableExtra
        // gives null when the extra is absent, and the getter calls below would then throw.
        wallet = (Wallet) getIntent().getSerializableExtra("wallet");

        ((TextView) findViewById(R.id.tv1)).setText(AmountUtil.formatAmount(wallet.getTotalHalveBalance()) + "元");
        ((TextView) findViewById(R.id.tv2)).setText(AmountUtil.formatAmount(wallet.getUpgradeFenRun()) + "元");
        ((TextView) findViewById(R.id.tv3)).setText(AmountUtil.formatAmount(wallet.getDistributionFenRun()) + "元");

        ((TextView) findViewById(R.id.tv4)).setText(AmountUtil.formatAmount(wallet.getFRTXwithdrawalCumulative()) + "元");
        ((TextView) findViewById(R.id.tv5)).setText(AmountUtil.formatAmount(wallet.getHalveBalance()) + "元");
        ((TextView) findViewById(R.id.tv6)).setText(AmountUtil.formatAmount(wallet.getFreezeHalveBalance()) + "元");

    }
}
