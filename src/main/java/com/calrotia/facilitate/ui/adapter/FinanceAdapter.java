/*
 * Offers daily or monthly summaries over a date range, chosen by two radio buttons in the shared
 * BaseSearchAdapter header. The checked button's id is kept in id, the date pickers write
 * yyyy-MM-dd text into time1/time2 and the two fields, and search checks the range against the
 * chosen mode before posting it to the handler. Daily queries send full dates with state 0;
 * monthly queries send yyyy-MM with state 1. Holder binds each row from the summary entity.
 */
package com.calrotia.facilitate.ui.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.FinanceEntity;
import com.calrotia.facilitate.ui.base.BaseSearchAdapter;
import com.calrotia.facilitate.util.AmountUtil;

public class FinanceAdapter extends
        BaseSearchAdapter<FinanceAdapter.Holder, FinanceEntity> {
    public FinanceAdapter(Context context, Handler handler, int id) {
        super(context, handler, id);
        time1 = AmountUtil.getDate(0);
        time2 = AmountUtil.getDate(0);
        // Starts in daily mode; onCheckedChanged replaces this with the id of whichever button the
        // user checks.
        this.id = R.id.rb1;
    }

    @Override
    protected void initHeadItem(View headView) {
        ((RadioButton) headView.findViewById(R.id.rb1)).setText("日汇总");
        ((RadioButton) headView.findViewById(R.id.rb2)).setText("月汇总");
        // Hides the balance and both condition rows and shows the title, so the radio buttons and
        // the date fields are the inputs left.
        headView.findViewById(R.id.balance).setVisibility(View.GONE);
        headView.findViewById(R.id.condition1).setVisibility(View.GONE);
        headView.findViewById(R.id.condition2).setVisibility(View.GONE);
        headView.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView) headView.findViewById(R.id.null_msg)).setText("您还没有汇总记录哦");
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.begin:
                DatePickerDialog dialog = new DatePickerDialog(mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int y,
                                                  int m, int d) {
                                // DatePicker reports months from 0, so one is added; month and day
                                // are zero-padded so the text stays yyyy-MM-dd, which the
                                // substring checks in search rely on.
                                m = m + 1;
                                time1 = y + "-" + (m < 10 ? ("0" + m) : m) + "-"
                                        + (d < 10 ? "0" + d : d);

                                // The field has to be updated as well, because search reads the
                                // dates back from tv1 and tv2, not from time1/time2.
                                tv1.setText(time1);
                            }
                        }, year, month, day);
                dialog.show();
                break;
            case R.id.end:
                dialog = new DatePickerDialog(mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int y,
                                                  int m, int d) {
                                // Same formatting as the start date, written to time2 and tv2.
                                m = m + 1;
                                time2 = y + "-" + (m < 10 ? ("0" + m) : m) + "-"
                                        + (d < 10 ? "0" + d : d);
                                tv2.setText(time2);
                            }
                        }, year, month, day);
                dialog.show();
                break;
            case R.id.search:
                search();
                break;
            default:
                break;
        }
    }

    @Override
    protected void search() {
        time1 = tv1.getText().toString();
        time2 = tv2.getText().toString();
        // Dashes are removed so the yyyyMMdd digits compare in calendar order; a start after the
        // end is rejected.
        if (new Integer(time1.replace("-", "")) - new Integer(time2.replace("-", "")) > 0) {
            Toast.makeText(mContext, "查询时间有误", Toast.LENGTH_SHORT).show();
            return;
        } else if (id == R.id.rb1 && !time1.substring(5, 7).equals(time2.substring(5, 7))) {
            Toast.makeText(mContext, "日汇总不能跨月", Toast.LENGTH_SHORT).show();
            return;
        } else if (id == R.id.rb2 && !time1.substring(0, 4).equals(time2.substring(0, 4))) {
            Toast.makeText(mContext, "月汇总不能跨年", Toast.LENGTH_SHORT).show();
            return;
        }
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // Monthly mode trims both dates to their yyyy-MM prefix.
        bundle.putString("bDate", id == R.id.rb1 ? time1 : time1.substring(0, 7));
        bundle.putString("eDate", id == R.id.rb1 ? time2 : time2.substring(0, 7));
        bundle.putInt("state", id == R.id.rb1 ? 0 : 1);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    protected Holder getHolder() {
        return new Holder();
    }

    class Holder extends BaseSearchAdapter.BaseHolder {
        public TextView time1;
        public TextView amount1;
        public TextView count1;
        public TextView amount2;
        public TextView count2;

        @Override
        public void initView(View v) {
            time1 = (TextView) v.findViewById(R.id.time1);
            amount1 = (TextView) v.findViewById(R.id.amount1);
            amount2 = (TextView) v.findViewById(R.id.amount2);
            count1 = (TextView) v.findViewById(R.id.count1);
            count2 = (TextView) v.findViewById(R.id.count2);
        }

        @Override
        public void initData(int i) {
            time1.setText(data.get(i).getPayTime());
            // Amounts go through AmountUtil.formatAmount and counts are shown as received, each
            // with its unit suffix.
            amount1.setText(AmountUtil.formatAmount(data.get(i).getAoamount()) + "元");
            count1.setText(data.get(i).getAocount() + "笔");
            amount2.setText(AmountUtil.formatAmount(data.get(i).getAdamount()) + "元");
            count2.setText(data.get(i).getAdcount() + "笔");
        }
    }
}
