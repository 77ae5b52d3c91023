/*
 * Drives a list whose first row is a search header (balance, date range, two quick-range buttons,
 * pay-way and status spinners, search button) and whose other rows each show one QueryOrder. The
 * header is re-inflated on every getView call, so the view fields tv1 to sp2 always point at the
 * newest header. The query values (bDate, eDate, way, state, wayPosition, status) live in the
 * adapter and are written back into each new header. Clicks and spinner picks only change that
 * state; the search button checks the range and posts it as a Bundle to the constructor's handler.
 */
package com.calrotia.facilitate.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.QueryOrder;
import com.calrotia.facilitate.util.DateUtil;
import com.calrotia.facilitate.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TextAdapter extends BaseAdapter {
	private Handler handler;
	private Context context;
	private View.OnClickListener listener;
	private TextView tv1, tv2, tv3;
	private Button bt1, bt2, search;
	/**
	 * Quick-range selection: 0 means none, 1 is bt1 (range from setDay(1)), 2 is bt2 (range from
	 * setDay(7)).
	 */
	private int status = 0;
	private List<QueryOrder> data;
	/**
	 * yyyy-MM-dd strings kept in the adapter so they survive header rebuilds; setDay, the date
	 * picker and the search click all write them.
	 */
	private String bDate = "", eDate = "";
	private List<String> list1 = new ArrayList<String>();
	private List<String> list2 = new ArrayList<String>();
	private Spinner sp1, sp2;
	private String money = "0.00";
	/**
	 * Raw position of the status spinner, sent unchanged as "state".
	 */
	private int state = 0;
	/**
	 * Pay-way code derived from the sp1 position in setSelectListener and sent as "way".
	 */
	private int way = 0;
	/**
	 * Icons indexed from the order's pay type in getView, so their order must match that mapping.
	 */
	private int[] imgs = new int[] { R.mipmap.alipay, R.mipmap.weixin,
			R.mipmap.kuaijie, R.mipmap.jigndongzhifu };
	private DatePickerPopWin pickerPopWin;
	private int wayPosition = 0;
	/**
	 * Tells the shared date picker which field to fill: "ed1" is the start date, anything else is
	 * the end date.
	 */
	private String tag;
	private Boolean isBlank = false;
	private String[] statusNames;

	public TextAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		initOnClickListener();
		initData();
	}

	/**
	 * One picker is built and reused for both date fields. Its callback reads tag, which
	 * showDateCon sets before showing the popup.
	 */
	private void initData() {
		pickerPopWin = new DatePickerPopWin.Builder(context,
				new DatePickerPopWin.OnDatePickedListener() {
					@Override
					public void onDatePickCompleted(int year, int month,
							int day, String dateDesc) {
						if(tag.equals("ed1")){
							tv2.setText(dateDesc);
							bDate = dateDesc;
						}else{
							tv3.setText(dateDesc);
							eDate = dateDesc;
						}
					}
				}).textConfirm("确认").textCancel("取消").btnTextSize(16)
				.viewTextSize(25).colorCancel(Color.parseColor("#999999"))
				.colorConfirm(Color.parseColor("#009900"))
				.minYear(1990) // min year in loop
				.maxYear(2550) // max year in loop
				.dateChose(DateUtil.formatDate(new Date())) // date chosen when the popwindow opens
				.build();
		
		// The position order here is what setSelectListener maps to pay codes, so reordering
		// changes the codes that are sent.
		String[] s = new String[] {"全部", "支付宝支付","微信支付","快捷支付","京东" };
		for (String label : s) {
			list1.add(label);
		}
		// Also used as row status text: status code n shows statusNames[n + 1], so code 0 shows
		// the second label.
		statusNames = new String[] { "全部","待支付","支付成功","支付失败","取消" };
		for (String label : statusNames) {
			list2.add(label);
		}
		// tv2 and tv3 are still null here, so only bDate and eDate get the default range.
		setDay(30);
	}

	private void initOnClickListener() {
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting status before setButtonSelected matters, because states 1 and 2 also
				// reset the date range through setDay.
				switch (v.getId()) {
				case R.id.bt1:
					status=1;
					setButtonSelected();
					break;
				case R.id.bt2:
					status=2;
					setButtonSelected();
					break;
				// Picking a start date always clears the quick-range buttons; picking an end date
				// clears them only when one is selected.
				case R.id.listview_serch_startdate:
					showDateCon("ed1");
					status=0;
					setButtonSelected();
					break;
				case R.id.listview_serch_enddate:
					showDateCon("ed2");
					if(status!=0){
						status=0;
						setButtonSelected();
					}
					break;
				}
			}
		};
	}

	/**
	 * Start = now + 1 day − i days, and end = start + i days (tomorrow). setDay(1) therefore gives
	 * today to tomorrow, and setDay(7) gives six days ago to tomorrow.
	 */
	private void setDay(int i) {
		long l = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
		long l2 = 1000L * 60 * 60 * 24 * i;
		l = l - l2;
		Date date1 = new Date(l);
		Date date2 = new Date(l + l2);
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		bDate = format1.format(date1);
		eDate = format1.format(date2);
		if (tv2 != null && tv3 != null) {
			tv2.setText(bDate);
			tv3.setText(eDate);
		}
		LogUtil.e("Adapter", l + "+" + (l + l2));
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header (type 0) and every other position is an order row (type 1), so
		// header and row views are recycled separately.
		return position==0?0:1;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public void setBalanceInquire(String balance) {
		this.money = balance;
	}

	public void setData(List<QueryOrder> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// One header row plus one row per order; with no data only the header is shown.
		return data==null||data.size()==0?1:data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		public TextView time1, time2, amount,status;
		public ImageView iv,arrow;
	}

	/**
	 * The tag must be stored before the popup opens, so that the pick callback writes to the right
	 * field. The context must be an Activity for the cast.
	 */
	void showDateCon(String tag) {
		this.tag = tag;
		pickerPopWin.showPopWin((Activity) context);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The header ignores convertView and is always inflated anew, so initView rebinds all
		// header fields and listeners.
		if (getItemViewType(position)==0) {
			convertView = View.inflate(context, R.layout.xlistview_serch_layout,
					null);
			initView(convertView);
			tv1.setText(money+"元");
			tv2.setText(bDate);
			tv3.setText(eDate);
			// Restores the spinner choices kept in wayPosition and state, because the header view
			// was rebuilt.
			sp1.setSelection(wayPosition);
			sp2.setSelection(state);
			search = (Button) convertView.findViewById(R.id.listview_serch_btn);
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-reads both dates from the header fields, so a date chosen in the picker
					// is the one used.
					if (!tv2.equals("") && !tv3.equals("")) {
						bDate = tv2.getText().toString();
						eDate = tv3.getText().toString();
						// Removing the dashes turns yyyy-MM-dd into the integer yyyyMMdd, so a
						// positive difference means the start is after the end and the query is
						// refused.
						if((new Integer(bDate.replace("-", "")).intValue()-new Integer(eDate.replace("-", "")).intValue())>0)
							Toast.makeText(context, "查询时间有误", Toast.LENGTH_SHORT).show();
						else{
						// The handler's target receives bDate and eDate as strings, and way and
						// state as ints.
						Message message = handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("bDate", bDate);
						bundle.putString("eDate", eDate);
						bundle.putInt("way", way);
						bundle.putInt("state", state);
						message.setData(bundle);
						message.sendToTarget();
					}}else
						Toast.makeText(context, "查询时间有误", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// Shifts past the header: list position 1 reads data index 0.
			int num=position-1;
			Holder holder;
			// A recycled view is reused only if it is a LinearLayout; anything else is replaced by
			// a freshly inflated row with a new Holder.
			if (convertView == null ||!(convertView instanceof LinearLayout)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_item, parent, false);
				holder = new Holder();
				holder.time1 = (TextView) convertView.findViewById(R.id.time1);
				holder.time2 = (TextView) convertView.findViewById(R.id.time2);
				holder.iv = (ImageView) convertView.findViewById(R.id.pay_way);
				holder.amount = (TextView) convertView
						.findViewById(R.id.amount);
				holder.status = (TextView) convertView
						.findViewById(R.id.status);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
				
			} else {
				holder = (Holder) convertView.getTag();
			}
			LogUtil.e("e", data.size() + "");
				// createTime must hold at least 19 characters in the form "yyyy-MM-dd HH:mm:ss":
				// characters 0–9 give the date and 11–18 give the time.
				holder.time1.setText(data.get(num).getCreateTime()
						.substring(0, 10));
				holder.time2.setText(data.get(num).getCreateTime()
						.substring(11, 19));
				int payType = new Integer(data.get(position - 1).getPayType())
						.intValue();
				// Pay types map to icon indexes as 1→0, 2→1, 4→2 and 5→3.
				if (payType > 2)
					holder.iv.setImageResource(imgs[payType - 2]);
				else
					holder.iv.setImageResource(imgs[payType - 1]);
				holder.status.setText(statusNames[new Integer(data.get(num).getStatus())+1]);
				// The amount is in hundredths, written as digits: "12345" shows as "123.45", "45"
				// as "0.45" and "5" as "0.05". After the first branch the length is at least 4, so
				// the later branches do not apply.
				String amount = data.get(num).getAmount();
				if (amount.length() > 2)
					amount = amount.substring(0, amount.length() - 2) + "."
							+ amount.substring(amount.length() - 2);
				if (amount.length() == 2)
					amount = "0." + amount;
				if (amount.length() == 1)
					amount = "0.0" + amount;
				holder.amount.setText("+" + amount + "元");
				
		}
		return convertView;
	}

	/**
	 * Binds the newly inflated header. Calling setButtonSelected here re-applies the quick range,
	 * so a selected bt1 or bt2 resets bDate and eDate on every rebuild.
	 */
	private void initView(View view) {
		tv1 = (TextView) view.findViewById(R.id.listview_serch_account);
		tv1.setText(money + " 元");
		tv2 = (TextView) view.findViewById(R.id.listview_serch_startdate);
		tv2.setOnClickListener(listener);
		tv3 = (TextView) view.findViewById(R.id.listview_serch_enddate);
		tv3.setOnClickListener(listener);
		bt1 = (Button) view.findViewById(R.id.bt1);
		bt1.setOnClickListener(listener);
		bt2 = (Button) view.findViewById(R.id.bt2);
		bt2.setOnClickListener(listener);
		if(isBlank){
		view.findViewById(R.id.blank).setVisibility(View.VISIBLE);
		}else
			view.findViewById(R.id.blank).setVisibility(View.GONE);
		setButtonSelected();
		// New ArrayAdapters are created per header; getView then restores the previous selections
		// from wayPosition and state.
		sp1 = (Spinner) view.findViewById(R.id.pay_way);
		sp2 = (Spinner) view.findViewById(R.id.pay_status);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, list1);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(adapter1);
		setSelectListener(sp1);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, list2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp2.setAdapter(adapter2);
		setSelectListener(sp2);
	}

	/**
	 * Keeps the two buttons mutually exclusive. In state 0 the current dates are left unchanged.
	 */
	private void setButtonSelected() {
		switch (status) {
		case 0:
			bt1.setSelected(false);
			bt2.setSelected(false);
			break;
		case 1:
			bt1.setSelected(true);
			bt2.setSelected(false);
			setDay(1);
			break;
		case 2:
			bt1.setSelected(false);
			bt2.setSelected(true);
			setDay(7);
			break;
		}
	}

	private void setSelectListener(final Spinner spinner) {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Spinner position maps to way as 0 → -1 (all), 1 and 2 unchanged, 3 → 4, 4 → 5,
				// matching the pay codes used for icons. wayPosition keeps the raw position so the
				// selection can be restored.
				if (spinner == sp1) {
					wayPosition = position;
					way = position;
					if (way == 0)
						way = -1;
					else if (way > 2)
						way = way + 1;
				} else {
					state = position;
				}
				LogUtil.e("position", position + "");
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * Takes effect only when the header is next inflated, because initView reads isBlank.
	 */
	public void isBlank(boolean b){
		this.isBlank=b;
	}
}
