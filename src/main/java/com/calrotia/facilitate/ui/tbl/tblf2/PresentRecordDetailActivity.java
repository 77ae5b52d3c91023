/*
 * Shows one withdrawal record passed in the "present" intent extra. initView looks up the text
 * views and initData fills them, so initData must run after initView. The card number is masked,
 * and the status, settlement and withdrawal-type codes are turned into labels. When a fee is
 * present, the net amount is worked out as the amount minus the fee.
 */
package com.calrotia.facilitate.ui.tbl.tblf2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.QueryDeposit;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.view.TitleBarView;

@Annotations(contentViewId = R.layout.activity_presentrecord_history_detail, title = "提现详情")
public class PresentRecordDetailActivity extends BaseActivity {
    /**
     * Withdrawal record read from the intent in initData, and the single source for every field
     * shown.
     */
    private QueryDeposit deposit;
    private ImageView mImageViewBack;
    private TextView collectionName, collectionAccount, collectionBank, orderNum, tradeTime, tradeWay, tradeState,
            depositAmount, withdrawal, actualAmount, tradeType;

    @Override
    protected void initTitleBar(TitleBarView titleBarView) {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    @Override
    protected void initView() {

        collectionName = (TextView) findViewById(R.id.collection_name);
        collectionAccount = (TextView) findViewById(R.id.collection_account);
        collectionBank = (TextView) findViewById(R.id.collection_bank);
        orderNum = (TextView) findViewById(R.id.order_num);
        tradeTime = (TextView) findViewById(R.id.trade_time);
        tradeType = (TextView) findViewById(R.id.trade_type);
        tradeWay = (TextView) findViewById(R.id.trade_way);
        tradeState = (TextView) findViewById(R.id.trade_state);
        depositAmount = (TextView) findViewById(R.id.deposit_amount);
        withdrawal = (TextView) findViewById(R.id.withdrawal);
        actualAmount = (TextView) findViewById(R.id.actual_amount);
    }

    @Override
    protected void initData() {
        // The extra is only cast when present, and it must be a QueryDeposit; when the key is
        // absent, deposit keeps its earlier value.
        if (getIntent().getExtras().get("present") != null) {
            deposit = (QueryDeposit) getIntent().getExtras().get("present");
        }
        //商户名
        collectionName.setText(deposit.getMerchantName());
        //卡号
        String cardNum = deposit.getCardNo();
        // Keeps only the last four characters, so "6222020012345678" becomes "**** **** ****
        // 5678"; a card number shorter than four characters makes substring throw.
        cardNum = "**** **** **** " + cardNum.substring(cardNum.length() - 4);
        collectionAccount.setText(cardNum);
        //银行
        collectionBank.setText(deposit.getBankName());
        //订单号
        orderNum.setText(deposit.getId());
        //提现时间
        tradeTime.setText(deposit.getCreateTime());
        //提现金额
        depositAmount.setText(FormatMoney.fromatMoneyStrng2(deposit.getAmount()));
        //交易状态
        int state = Integer.parseInt(deposit.getStatus());
        // Status is parsed as an int, so a non-numeric value throws; codes 1 to 6, 71 and 72 get
        // labels, and any other code shows "其它" plus the number, e.g. 9 shows "其它9".
        if (state == 1) {
            tradeState.setText("申请中");
        } else if (state == 2) {
            tradeState.setText("待汇款");
        } else if (state == 3) {
            tradeState.setText("已汇款");
        } else if (state == 4) {
            tradeState.setText("已驳回");
        } else if (state == 5) {
            tradeState.setText("已取消");
        } else if (state == 6) {
            tradeState.setText("提现失败");
        }else if (state == 71) {
            tradeState.setText("模付成功");
        }else if (state == 72) {
            tradeState.setText("模付失败");
        }else {
            tradeState.setText("其它"+state);
        }
        //交易类型
        if (deposit.getType().equals("0")) {
            // Only type "0" and "1" are mapped; any other value leaves tradeWay with its layout
            // text.
            tradeWay.setText("T+0");
        } else if (deposit.getType().equals("1")) {
            tradeWay.setText("T+1");
        }
        //交易方式
        if (deposit.getDeposType().equals("1")) {
            // Only deposType "1", "4" and "5" are mapped, and they fill tradeType; other codes
            // leave it unchanged.
            tradeType.setText("余额提现");
        } else if (deposit.getDeposType().equals("4")) {
            tradeType.setText("分润提现");
        } else if (deposit.getDeposType().equals("5")) {
            tradeType.setText("自动消费提现");
        }
        //手续费
        if (deposit.getExpense() != null) {
            // Fee and net amount are shown only when expense is non-null; otherwise both views
            // keep their layout text.
            withdrawal.setText(FormatMoney.fromatMoneyStrng2(deposit.getExpense()));
            // The net is computed in double, e.g. "100.00" minus "0.50" gives 99.5, passed on as
            // "99.5"; both strings must parse as numbers.
            double money = Double.parseDouble(deposit.getAmount()) - Double.parseDouble(deposit.getExpense());
            actualAmount.setText(FormatMoney.fromatMoneyStrng2("" + money));
        }
    }

}
