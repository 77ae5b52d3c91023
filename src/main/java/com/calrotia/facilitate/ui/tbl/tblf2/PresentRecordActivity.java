/*
 * Lists withdrawal records on the shared search screen of BaseSearchActivity and parses each reply
 * into QueryDeposit rows. initView sets the adapter, the DEPOSIT_LIST endpoint and a date range
 * ending today. initMap sends the range, page, role and state with every request. getData maps the
 * picked state index to a server value and searches again. Tapping a row opens its record in
 * PresentRecordDetailActivity.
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
import com.calrotia.facilitate.entity.QueryDeposit;
import com.calrotia.facilitate.ui.adapter.DepositAdapter;
import com.calrotia.facilitate.ui.base.BaseSearchActivity;
import com.calrotia.facilitate.util.AmountUtil;
import com.calrotia.facilitate.util.Setting;

import java.util.List;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_base_search, title = "提现记录")
public class PresentRecordActivity extends
        BaseSearchActivity<DepositAdapter, QueryDeposit> {


    /**
     * Sent as the state parameter; "-1" is also what getData produces for picker index 0.
     */
    private String state = "-1";

    @Override
    protected void initView() {
        super.initView();
        adapter = new DepositAdapter(mContext,mHandler, R.layout.listview_present_item);
        url = Constants.DEPOSIT_LIST;
        //添加搜索日期下面显示日期信息
        bDate = AmountUtil.getDate(29);//初始为30天以前
        eDate = AmountUtil.getDate(0);//初始为今天

    }

    @Override
    protected void initMap(Map map) {
        //推广员通过uid查询，其他通过agencyId查询
        if (Setting.getRole().equals("promter")) {
            map.put("userId",Setting.getUid());
        } else {
            map.put("userId",Setting.getAgencyId());
        }
        map.put("code",Setting.getRole());
        map.put("bdate",bDate);
        map.put("edate",eDate);
        map.put("page",page+"");
        map.put("state",state);
    }

    @Override
    protected void getData(Message msg) {
        bDate = msg.getData().getString("bDate");
        eDate = msg.getData().getString("eDate");
        int i = msg.getData().getInt("state");
        // 0对应-1，其余不变
        if (i==0) i=-1;
        if (i>=7) i=i+64;
        state=i+"";
        search();
    }

    @Override
    protected void setBalance() {
        // Passes the inherited total to the adapter.
        adapter.setBalance(total);
    }

    @Override
    protected List<QueryDeposit> changeJsonToArray(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result,new TypeToken<List<QueryDeposit>>(){}.getType());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 open nothing. From position 2 on, a row maps to list index position
        // minus 2, so position 2 opens the first record.
        if (position >= 2) {
            Intent intent = new Intent(mContext, PresentRecordDetailActivity.class);
            intent.putExtra("present",list.get(position-2));
            mContext.startActivity(intent);
        }
    }
}
