/*
 * Lists transaction orders through BaseSearchActivity, filtered by date range, order state and pay
 * type. getData maps the chosen filter indexes to the codes initMap sends, then calls search().
 * Tapping a row opens TransactionHistoryDetailActivity for a result. The tapped position is kept
 * in a field, so onActivityResult can write the returned status into that row and refresh the
 * adapter.
 */
package com.calrotia.facilitate.ui.tbl.tblf2;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.QueryOrder;
import com.calrotia.facilitate.ui.adapter.TransactionAdapter;
import com.calrotia.facilitate.ui.base.BaseSearchActivity;
import com.calrotia.facilitate.util.AmountUtil;
import com.calrotia.facilitate.util.Setting;

import java.util.List;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_base_search, title = "交易记录")
public class TransactionHistory extends BaseSearchActivity<TransactionAdapter, QueryOrder> {

    /**
     * Both filters start at "-1", the same value getData produces for filter index 0.
     */
    private String state = "-1";
    private String way = "-1";
    /**
     * Tapped list position, kept so onActivityResult can find the row to update.
     */
    private int position;

    @Override
    protected void initView() {
        super.initView();

        adapter = new TransactionAdapter(mContext, mHandler, R.layout.listview_item);

        url = Constants.ORDER_INDEX;

        bDate = AmountUtil.getDate(29);
        eDate = AmountUtil.getDate(0);
    }

    @Override
    protected void initMap(Map map) {
        map.put("userId", Setting.getUid());
        map.put("bdate", bDate);
        map.put("edate", eDate);
        map.put("page", "" + page);
        map.put("state", state);
        map.put("payType", way);
    }

    @Override
    protected void getData(Message msg) {
        bDate = msg.getData().getString("bDate");
        eDate = msg.getData().getString("eDate");
        // The state index is shifted down by one, so index 0 gives "-1", 1 gives "0" and 3 gives
        // "2".
        state = "" + (msg.getData().getInt("state") - 1);

        int payType = msg.getData().getInt("way");
        // Index 0 becomes -1, 1 and 2 stay as they are, and higher indexes move up by one, so 3
        // gives 4 and 4 gives 5; no index produces pay type 3.
        if (payType == 0) {
            payType = -1;
        } else if (payType > 2) {
            payType = payType + 1;
        }
        way = "" + payType;
        search();
    }

    @Override
    protected void setBalance() {
        adapter.setBalance(balance);
    }

    @Override
    protected List<QueryOrder> changeJsonToArray(String string) {
        Gson gson = new Gson();
        return gson.fromJson(string, new TypeToken<List<QueryOrder>>() {
        }.getType());
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (position >= 2) {
            Intent intent = new Intent(mContext, TransactionHistoryDetailActivity.class);
            intent.putExtra("qorder", list.get(position - 2));
            this.position = position;
            // The row position also serves as the request code.
            startActivityForResult(intent, position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK and no data, the detail screen has cancelled the order, so the row
        // becomes "3"; with data, it carries the status its refresh returned.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                list.get(position - 2).setStatus("3");
            } else {
                list.get(position - 2).setStatus(data.getStringExtra("status"));
            }
            adapter.notifyDataSetChanged();
        }
    }
}
