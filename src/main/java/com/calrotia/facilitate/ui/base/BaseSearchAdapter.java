/*
 * Serves a list whose first row is a search header (date range, quick-range radio buttons, two
 * spinners, balance and a search button) and whose other rows are data items bound through a
 * subclass-supplied BaseHolder. The header is rebuilt on every getView call for row 0, so its
 * state lives in fields (time1, time2, id, position1, position2, balance) that the listeners write
 * and the rebuild reads back. Subclasses fill list1 and list2, supply initHeadItem, getHolder and
 * search, and hand over rows with setData; search runs when the button is tapped and works from
 * the stored fields.
 */
package com.calrotia.facilitate.ui.base;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.util.AmountUtil;
import com.calrotia.facilitate.util.Setting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BaseSearchAdapter<T extends BaseSearchAdapter.BaseHolder, V> extends BaseAdapter implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    protected Context mContext;
    protected int mLayout;
    protected Handler mHandler;
    protected List<V> data;
    /**
     * Holder of the most recently bound data row; it is reassigned on each data-row getView, so it
     * points only at the last row drawn.
     */
    protected T t;

    /**
     * Entries of the first spinner; a new ArrayAdapter is built over this same list at each header
     * rebuild, so changes show on the next rebuild.
     */
    protected List<String> list1 = new ArrayList<>();

    protected List<String> list2 = new ArrayList<>();

    protected int[] imgs;

    protected TextView tv1;
    protected TextView tv2;
    protected TextView amount;

    private RadioGroup rg;
    private Spinner sp1;
    private Spinner sp2;
    private Button button;

    /**
     * Begin and end dates as text, set by the date pickers or the radio buttons and written back
     * into tv1 and tv2 on rebuild; null until one of them sets a value.
     */
    protected String time1;
    protected String time2;
    private String balance = "";
    /**
     * Id of the checked quick-range radio button, or -1 when none is checked or a date was picked
     * by hand.
     */
    protected int id = -1;

    /**
     * Taken once in the constructor, with the month zero-based as Calendar returns it; every date
     * picker opens on this date, not on the last chosen one.
     */
    protected int year;
    protected int month;
    protected int day;

    /**
     * Spinner selections kept across header rebuilds; both start at 0, the first entry.
     */
    protected int position1 = 0;
    protected int position2 = 0;

    public BaseSearchAdapter(Context context, Handler handler, int layout) {
        mContext = context;
        mHandler = handler;
        mLayout = layout;
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int getCount() {
        // Row 0 is always the header, so a null list still yields one row and n items yield n + 1
        // rows.
        if (data == null) {
            return 1;
        }
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every row; holders reach their items by the index passed to initData.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the recycler from handing the header view to a data row or a
        // data-row view to the header.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // The header is inflated anew each time instead of reusing convertView, so every
            // widget reference and listener below is rebound from the saved fields.
            convertView = View.inflate(mContext, R.layout.adapter_base_search, null);

            // The balance view stays visible only when the role equals "promter"; any other role
            // hides it.
            if (!Setting.getRole().equals("promter")) {
                convertView.findViewById(R.id.balance).setVisibility(View.GONE);
            }

            // Runs before the shared widgets are wired, so subclasses set up their own header
            // views on the freshly inflated layout.
            initHeadItem(convertView);

            amount = (TextView) convertView.findViewById(R.id.amount);

            // balance starts as an empty string, so before setBalance the amount shows only the
            // suffix.
            amount.setText(balance + "元");

            tv1 = (TextView) convertView.findViewById(R.id.begin);

            tv1.setText(time1);

            tv1.setOnClickListener(this);

            tv2 = (TextView) convertView.findViewById(R.id.end);

            tv2.setText(time2);

            tv2.setOnClickListener(this);

            rg = (RadioGroup) convertView.findViewById(R.id.select_time);

            // The checked id is restored before the listener is attached, so restoring it does not
            // run onCheckedChanged and overwrite time1 and time2.
            if (id != -1) {
                rg.check(id);
            }

            rg.setOnCheckedChangeListener(this);

            sp1 = (Spinner) convertView.findViewById(R.id.sp1);

            ArrayAdapter adapter1 = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, list1);

            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            sp1.setAdapter(adapter1);

            // Restores the saved choice; the listener below keeps position1 current for the next
            // rebuild and for search.
            sp1.setSelection(position1);

            sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    position1 = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            sp2 = (Spinner) convertView.findViewById(R.id.sp2);

            ArrayAdapter adapter2 = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, list2);

            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            sp2.setAdapter(adapter2);
            sp2.setSelection(position2);

            sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    position2 = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            button = (Button) convertView.findViewById(R.id.search);

            button.setOnClickListener(this);

            // A non-null but empty list stretches the header to fill the window below the title
            // bar and shows the blank view; a null list does not. Example: a visible frame 1800 px
            // tall and a title bar 150 px tall give a header 1650 px tall. mContext must be an
            // Activity whose window holds R.id.title_bar.
            if (data != null && data.size() == 0) {
                Rect outRect = new Rect();
                ((Activity)mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                int mScreen =  outRect.height();
                ((Activity)mContext).getWindow().findViewById(R.id.title_bar).getDrawingRect(outRect);
                int mTitleBar = outRect.height();
                mHeight =  mScreen - mTitleBar;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
                convertView.setLayoutParams(params);
                convertView.findViewById(R.id.blank).setVisibility(View.VISIBLE);
            }

        } else {
            if (convertView != null) {
                // A recycled data-row view already carries its holder as the tag, so only new
                // views are inflated and given a holder.
                t = (T) convertView.getTag();
            } else {
                convertView = View.inflate(mContext, mLayout, null);
                t = getHolder();
                t.initView(convertView);
                convertView.setTag(t);
            }
            // Shifts past the header: row 1 binds item 0, row n binds item n - 1.
            t.initData(position - 1);
        }

        return convertView;
    }

    private int mHeight;

    protected abstract void initHeadItem(View convertView);

    /**
     * Holders find their views once in initView and fill them per row in initData, which receives
     * the item index already shifted past the header.
     */
    public abstract static class BaseHolder {
        public abstract void initView(View convertView);

        public abstract void initData(int position);
    }

    protected abstract T getHolder();

    /**
     * Only stores the list; rows reflect it after the adapter is notified or the list redraws.
     */
    public void setData(List<V> data) {
        this.data = data;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    protected abstract void search();

    @Override
    public void onClick(View v) {
        DatePickerDialog dialog;
        final DatePickerDialog.OnDateSetListener listener;
        switch (v.getId()) {
            case R.id.begin:
                // A hand-picked date clears the quick-range selection and resets id, so a rebuilt
                // header does not re-check a button that no longer matches the dates.
                rg.clearCheck();
                id = -1;
                listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so the month is incremented, and month
                        // and day are padded to two digits: month index 2 and day 5 print as 03
                        // and 05.
                        monthOfYear++;
                        time1 = year + "-" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                        tv1.setText(time1);
                    }
                };
                // Opens on the constructor's date, whatever was chosen before.
                dialog = new DatePickerDialog(mContext, listener, year, month, day);

                dialog.show();
                break;
            case R.id.end:
                rg.clearCheck();
                id = -1;
                listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        monthOfYear++;
                        time2 = year + "-" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                        tv2.setText(time2);
                    }
                };
                dialog = new DatePickerDialog(mContext, listener, year, month, day);

                dialog.show();
                break;
            case R.id.search:
                // Subclasses read time1, time2, position1 and position2 to build the query.
                search();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stored so a rebuilt header re-checks the same button; clearCheck arrives here with -1,
        // which falls to default and leaves the dates unchanged.
        id = checkedId;
        switch (checkedId) {
            // Both quick ranges take their dates from AmountUtil.getDate and write them into the
            // fields and the header labels at once.
            case R.id.rb1://今天
                time1 = AmountUtil.getDate(0);
                time2 = AmountUtil.getDate(0);
                tv1.setText(time1);
                tv2.setText(time2);
                break;
            case R.id.rb2://最近七天
                time1 = AmountUtil.getDate(6);
                time2 = AmountUtil.getDate(0);
                tv1.setText(time1);
                tv2.setText(time2);
                break;
            default:
                break;
        }
    }
}
