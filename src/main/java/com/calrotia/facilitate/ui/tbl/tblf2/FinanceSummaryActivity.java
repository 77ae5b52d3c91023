/*
 * Lists finance summaries on the shared search screen of BaseSearchActivity. It fills the request
 * parameters and parses the reply into FinanceEntity rows. initView sets the adapter, the SUMMARY
 * endpoint and a range that starts and ends today. initMap copies that range, the page and the
 * doType filter into each request. getData replaces the range and the filter from a Message and
 * searches again.
 */
package com.calrotia.facilitate.ui.tbl.tblf2;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.FinanceEntity;
import com.calrotia.facilitate.ui.adapter.FinanceAdapter;
import com.calrotia.facilitate.ui.base.BaseSearchActivity;
import com.calrotia.facilitate.util.AmountUtil;
import com.calrotia.facilitate.util.Setting;

import java.util.List;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_base_search, title = "财务汇总")
public class FinanceSummaryActivity extends
        BaseSearchActivity<FinanceAdapter, FinanceEntity> {


    private String state = "1";

    @Override
    protected void initView() {
        super.initView();
        adapter = new FinanceAdapter(mContext, mHandler, R.layout.listview_finance_item);
        url = Constants.SUMMARY;
        //添加搜索日期下面显示日期信息
        bDate = AmountUtil.getDate(0);//初始为今天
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
        map.put("doType",state);
    }

    @Override
    protected void getData(Message msg) {
        bDate=msg.getData().getString("bDate");
        eDate=msg.getData().getString("eDate");
        // The picked index is stored plus one, so index 0 gives "1" and index 2 gives "3". The
        // initial "1" therefore matches index 0.
        state = (msg.getData().getInt("state")+1)+"";
        search();
    }

    @Override
    protected List<FinanceEntity> changeJsonToArray(String result) {
        Gson gson = new Gson();
        // A TypeToken is needed because a List's element type is erased at runtime. Without it
        // Gson would build plain maps instead of FinanceEntity objects.
        return gson.fromJson(result,new TypeToken<List<FinanceEntity>>(){}.getType());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
