/*
 * Shows a breakdown of one receiving wallet handed over by the launching screen. Each line formats
 * a Wallet amount with AmountUtil and appends the yuan suffix, while tv2 always shows 0.00.
 */
package com.calrotia.facilitate.ui.tbl.tblf2;

import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.Wallet;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.AmountUtil;

@Annotations(contentViewId = R.layout.activity_cash_detail, title = "收款钱包详情")
public class CashDetailActivity extends BaseActivity {
    /**
     * Read once from the intent in initView and not refreshed while the screen is open.
     */
    private Wallet wallet;

    @Override
    protected void initView() {
        // The launching intent must carry a Wallet under "wallet"; if that extra is missing, the
        // first getter call throws a NullPointerException.
        wallet = (Wallet) getIntent().getSerializableExtra("wallet");
        ((TextView) findViewById(R.id.tv1)).setText(AmountUtil.formatAmount(wallet.getTotalBalance()) + "元");
        ((TextView) findViewById(R.id.tv2)).setText("0.00" + "元");
        // 微信入账
        ((TextView) findViewById(R.id.tv3)).setText(AmountUtil.formatAmount(wallet.getWXconsumption()) + "元");
        // 支付宝入账
        ((TextView) findViewById(R.id.tv4)).setText(AmountUtil.formatAmount(wallet.getZFBconsumption()) + "元");
        // 快捷支付入账
        ((TextView) findViewById(R.id.tv5)).setText(AmountUtil.formatAmount(wallet.getKJZFconsumption()) + "元");
        ((TextView) findViewById(R.id.tv6)).setText(AmountUtil.formatAmount(wallet.getXFTXwithdrawalCumulative()) + "元");
        ((TextView) findViewById(R.id.tv7)).setText(AmountUtil.formatAmount(wallet.getBalance()) + "元");
        // 冻结金额
        ((TextView) findViewById(R.id.tv8)).setText(AmountUtil.formatAmount(wallet.getFreezeBalance()) + "元");
        ((TextView) findViewById(R.id.tv9)).setText(AmountUtil.formatAmount(wallet.getPaymentAmt()) + "元");
        ((TextView) findViewById(R.id.jd)).setText(AmountUtil.formatAmount(wallet.getJDZFconsumption()) + "元");
    }
}
