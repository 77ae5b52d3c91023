/*
 * Lists share-benefit records with a type filter and a date range, built on BaseSearchAdapter. The
 * constructor picks the filter options by the current role and sets default dates, and search
 * checks the range before posting it to the handler passed in. Holder labels each record by its
 * transaction type and formats its amount as a two-decimal figure.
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
import com.calrotia.facilitate.entity.ShareBenefit;
import com.calrotia.facilitate.ui.base.BaseSearchAdapter;
import com.calrotia.facilitate.util.AmountUtil;
import com.calrotia.facilitate.util.Setting;

public class ShareBenefitAdapter extends
        BaseSearchAdapter<ShareBenefitAdapter.Holder, ShareBenefit> {

    public ShareBenefitAdapter(Context context, Handler handler, int id) {
        super(context, handler, id);
        String[] strings = null;
        // The "promter" role gets three options, without the last one; every other role gets all
        // four.
        if (Setting.getRole().equals("promter")){
            strings = new String[]{"全部", "升级分润", "消费分润"};
        }else{
            strings = new String[]{"全部", "升级分润", "消费分润", "加盟分润"};
        }
        for (String string : strings) {
            list1.add(string);
        }
        time1 = AmountUtil.getDate(29);
        time2 = AmountUtil.getDate(0);
    }

    @Override
    protected void search() {
        time1 = tv1.getText().toString();
        time2 = tv2.getText().toString();
        // yyyyMMdd digits left after removing the dashes compare in calendar order; a positive
        // difference means the start is after the end, so nothing is sent.
        if (new Integer(time1.replace("-", ""))
                - new Integer(time2.replace("-", "")) > 0) {
            Toast.makeText(mContext, "查询时间有误", Toast.LENGTH_SHORT).show();
            return;
        }
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("bDate", time1);
        bundle.putString("eDate", time2);
        // The filter's index is sent unchanged as the state value.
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
        ((TextView) headView.findViewById(R.id.condition1_text)).setText("分润类型：");
        headView.findViewById(R.id.condition2).setVisibility(View.GONE);
        ((TextView) headView.findViewById(R.id.null_msg)).setText("您还没有分润记录哦");
    }

    class Holder extends BaseSearchAdapter.BaseHolder {
        public TextView time;
        public TextView amount;
        public TextView status;

        @Override
        public void initView(View v) {
            time = (TextView) v.findViewById(R.id.time);
            amount = (TextView) v.findViewById(R.id.amount);
            status = (TextView) v.findViewById(R.id.status);
        }

        @Override
        public void initData(int i) {
            time.setText(data.get(i).getCreattime());
            String txnType = data.get(i).getTxntype();
            // Transaction types 8, 9 and 10 map to the three labels after "all"; any other value
            // leaves the status text as it was.
            if (txnType.equals("8")) {
                status.setText("升级分润");
            } else if (txnType.equals("9")) {
                status.setText("消费分润");
            } else if (txnType.equals("10")) {
                status.setText("加盟分润");
            }
            String amountText = data.get(i).getAmount();
            // The amount text is read as hundredths: 12345 becomes 123.45, 50 becomes 0.50 and 5
            // becomes 0.05. Once this first step has run, the shorter-length checks below never
            // fire.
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
            // Unlike the withdrawal list, no plus sign is put in front.
            amount.setText(amountText + "元");
        }
    }
}
