/*
 * Configures the inherited search-list adapter for transaction queries: it fills the two condition
 * label lists, the pay-type icon table and the default time1/time2 dates. search() reads both date
 * fields, rejects a start later than the end, and otherwise posts the range and the two spinner
 * positions to the handler. Holder.initView looks up a row's views, and initData fills them from
 * data at the given index.
 */
package com.calrotia.facilitate.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.QueryOrder;
import com.calrotia.facilitate.ui.base.BaseSearchAdapter;
import com.calrotia.facilitate.util.AmountUtil;

/**
 * 交易查询adapter
 */
public class TransactionAdapter extends
		BaseSearchAdapter<TransactionAdapter.Holder, QueryOrder> {

	public TransactionAdapter(Context context, Handler handler, int type) {
		super(context, handler, type);
		String[] s = new String[] { "全部", "支付宝支付", "微信支付", "快捷支付", "京东" };
		for (String label : s) {
			list1.add(label);
		}
		// The order matters twice: these are the status spinner labels, and Holder.initData shows
		// list2[status + 1] as row text, so status 0 shows "待支付".
		String[] sl = new String[] { "全部", "待支付", "支付成功", "支付失败", "取消", "到账" };
		for (String label : sl) {
			list2.add(label);
		}
		imgs = new int[] { R.mipmap.alipay, R.mipmap.weixin,
				R.mipmap.kuaijie, R.mipmap.jigndongzhifu };
		time1 = AmountUtil.getDate(29);
		time2 = AmountUtil.getDate(0);
	}

	/**
	 * Dates come from the tv1 and tv2 header fields, not from time1 and time2, so these fields are
	 * overwritten with what the user sees.
	 */
	@Override
	protected void search() {
		time1 = tv1.getText().toString();
		time2 = tv2.getText().toString();
		// With dashes removed, each date compares as the integer yyyyMMdd; a positive difference
		// (start after end) shows an error toast and sends nothing.
		if ((new Integer(time1.replace("-", "")).intValue() - new Integer(time2
				.replace("-", "")).intValue()) > 0) {
			Toast.makeText(mContext, "查询时间有误", Toast.LENGTH_SHORT).show();
		} else {
			Message message = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("bDate", time1);
			bundle.putString("eDate", time2);
			// position1 and position2 are sent under the same "way" and "state" keys that
			// TextAdapter uses.
			bundle.putInt("way", position1);
			bundle.putInt("state", position2);
			message.setData(bundle);
			message.sendToTarget();
		}
	}

	@Override
	protected Holder getHolder() {
		return new Holder();
	}

	@Override
	protected void initHeadItem(View view) {
		((TextView) view.findViewById(R.id.condition1_text)).setText("交易类型：");
		((TextView) view.findViewById(R.id.condition2_text)).setText("交易状态：");
	}

	public class Holder extends BaseHolder {
		public TextView time1, time2, amount, status;
		public ImageView iv;

		@Override
		public void initView(View view) {
			time1 = (TextView) view.findViewById(R.id.time1);
			time2 = (TextView) view.findViewById(R.id.time2);
			iv = (ImageView) view.findViewById(R.id.pay_way);
			amount = (TextView) view.findViewById(R.id.amount);
			status = (TextView) view.findViewById(R.id.status);
		}

		@Override
		public void initData(int position) {
			// createTime must be at least 19 characters long: the first 10 give the date and
			// characters 11–18 give the time.
			time1.setText(data.get(position).getCreateTime()
					.substring(0, 10));
			time2.setText(data.get(position).getCreateTime()
					.substring(11, 19));
			int payType = new Integer(data.get(position).getPayType())
					.intValue();
			// Pay type 1→icon 0, 2→1, 4→2, 5→3.
			if (payType > 2)
				iv.setImageResource(imgs[payType - 2]);
			else
				iv.setImageResource(imgs[payType - 1]);
			status.setText(list2.get(new Integer(data
					.get(position).getStatus())+1));
			// The amount string is in hundredths: "12345" shows as "+123.45元", and "7" shows as
			// "+0.07元".
			String s = data.get(position).getAmount();
			if (s.length() > 2)
				s = s.substring(0, s.length() - 2) + "."
						+ s.substring(s.length() - 2);
			if (s.length() == 2)
				s = "0." + s;
			if (s.length() == 1)
				s = "0.0" + s;
			amount.setText("+" + s + "元");
		}
	}

}
