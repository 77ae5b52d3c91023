/*
 * Lists withdrawal records with a status filter and a date range, built on BaseSearchAdapter. The
 * constructor fills the filter options and default dates, initHeadItem relabels the shared header,
 * and search checks the two date fields before posting the query to the handler passed in. Holder
 * binds each row: it splits the creation time, masks the card number, turns a status code into its
 * label and renders an amount held as hundredths as a two-decimal figure.
 */
package com.calrotia.facilitate.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.QueryDeposit;
import com.calrotia.facilitate.ui.base.BaseSearchAdapter;
import com.calrotia.facilitate.util.AmountUtil;

public class DepositAdapter extends
        BaseSearchAdapter<DepositAdapter.Holder, QueryDeposit> {

    public DepositAdapter(Context context, Handler handler, int id) {
        super(context, handler, id);
        // Filter options in display order; after the leading "all" entry they follow the labels
        // getStatus gives for codes 1 to 6, 71 and 72.
        list1.add("全部");
        list1.add("申请中");
        list1.add("待汇款");
        list1.add("已汇款");
        list1.add("已驳回");
        list1.add("已取消");
        list1.add("提现失败");
        list1.add("模付成功");
        list1.add("模付失败");
        time1 = AmountUtil.getDate(29);
        time2 = AmountUtil.getDate(0);
    }

    @Override
    protected void search() {
        time1 = tv1.getText().toString();
        time2 = tv2.getText().toString();
        // Removing the dashes from yyyy-MM-dd text leaves yyyyMMdd digits, whose numeric order
        // matches calendar order, so a positive difference means the start date is after the end
        // date and no query is sent.
        if (new Integer(time1.replace("-", "")) - new Integer(time2.replace("-", "")) > 0) {
            Toast.makeText(mContext, "查询时间有误", Toast.LENGTH_SHORT).show();
            return;
        }
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("bDate", time1);
        bundle.putString("eDate", time2);
        // position1 is sent unchanged as the state value; no mapping to the getStatus codes
        // happens here.
        bundle.putInt("state", position1);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    protected Holder getHolder() {
        return new Holder();
    }

    @Override
    protected void initHeadItem(View headView) {
        ((TextView) headView.findViewById(R.id.condition1_text)).setText("提现状态：");
        headView.findViewById(R.id.condition2).setVisibility(View.GONE);
        ((TextView) headView.findViewById(R.id.null_msg)).setText("您还没有提现记录哦");
    }

    class Holder extends BaseSearchAdapter.BaseHolder {
        public TextView time1;
        public TextView time2;
        public TextView tv;
        public TextView amount;
        public TextView status;

        @Override
        public void initView(View v) {
            time1 = (TextView) v.findViewById(R.id.time1);
            time2 = (TextView) v.findViewById(R.id.time2);
            tv = (TextView) v.findViewById(R.id.content);
            amount = (TextView) v.findViewById(R.id.amount);
            status = (TextView) v.findViewById(R.id.status);
        }

        @Override
        public void initData(int i) {
            // Expects a creation time of at least 19 characters, with the date in characters 0–9
            // and the clock time in 11–18, as in yyyy-MM-dd HH:mm:ss.
            time1.setText(data.get(i).getCreateTime().substring(0, 10));
            time2.setText(data.get(i).getCreateTime().substring(11, 19));
            String bank = data.get(i).getBankName();
            String cardNum = data.get(i).getCardNo();
            // Keeps only the last four characters, so a number ending 1234 shows as "**** 1234";
            // fewer than four characters makes substring throw.
            cardNum = "**** " + cardNum.substring(cardNum.length() - 4);
            String name = data.get(i).getMerchantName();
            tv.setText(bank + " \n   " + name + " | " + cardNum);
            String statusCode = data.get(i).getStatus();
            status.setText(getStatus(Integer.parseInt(statusCode)));
            String amountText = data.get(i).getAmount();
            // The amount text is treated as hundredths, and a point goes before the last two
            // digits, so 12345 becomes 123.45. After this step the text has at least four
            // characters, so the two checks below act only on shorter input: 50 becomes 0.50 and 5
            // becomes 0.05.
            if (amountText.length() > 2) {
                amountText = amountText.substring(0,
                        amountText.length() - 2)
                        + "."
                        + amountText.substring(amountText.length() - 2);
            }
            if (amountText.length() == 2) {
                amountText = "0." + amountText;
            }
            if (amountText.length() == 1) {
                amountText = "0.0" + amountText;
            }
            amount.setText("+" + amountText + "元");
        }

        /**
         * Any code without a case falls back to the generic label; a non-numeric status string
         * already fails in parseInt before this is called.
         */
        public String getStatus(Integer status) {
            String statusStr;
            switch (status) {
                case 1:
                    statusStr = "申请中";
                    break;
                case 2:
                    statusStr = "待汇款";
                    break;
                case 3:
                    statusStr = "已汇款";
                    break;
                case 4:
                    statusStr = "已驳回";
                    break;
                case 5:
                    statusStr = "已取消";
                    break;
                case 6:
                    statusStr = "提现失败";
                    break;
                case 71:
                    statusStr = "模付成功";
                    break;
                case 72:
                    statusStr = "模付失败";
                    break;
                default:
                    statusStr = "其他";
                    break;
            }
            return statusStr;
        }
    }
}
