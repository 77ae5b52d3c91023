/*
 * Lists profit-share records through BaseSearchActivity. initView sets the adapter, request URL
 * and starting date fields. initMap turns the date range, page and type filter into request
 * parameters. getData takes the filter chosen in a Message, maps it to a txntype code and calls
 * search(). Response JSON is parsed into ShareBenefit objects with Gson, and tapping a row opens
 * ShareBenefitDetailActivity.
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
import com.calrotia.facilitate.entity.ShareBenefit;
import com.calrotia.facilitate.ui.adapter.ShareBenefitAdapter;
import com.calrotia.facilitate.ui.base.BaseSearchActivity;
import com.calrotia.facilitate.util.AmountUtil;
import com.calrotia.facilitate.util.Setting;

import java.util.List;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_base_search, title = "分润记录")
public class ShareBenefitActivity extends BaseSearchActivity<ShareBenefitAdapter, ShareBenefit> {

    /**
     * txntype filter sent by initMap; "" is the value getData picks for filter index 0.
     */
    private String state = "";

    @Override
    protected void initView() {
        super.initView();

        adapter = new ShareBenefitAdapter(mContext, mHandler, R.layout.listview_sharebenefit_item);

        url = Constants.ShareBenefit;

        bDate = AmountUtil.getDate(29);
        eDate = AmountUtil.getDate(0);
    }

    @Override
    protected void initMap(Map map) {
        // Role "promter" sends the user id as userId; every other role sends the agency id
        // instead, and the role itself goes out as "code".
        if (Setting.getRole().equals("promter")) {
            map.put("userId", Setting.getUid());
        } else {
            map.put("userId", Setting.getAgencyId());
        }
        map.put("code", Setting.getRole());
        map.put("starttime", bDate);
        map.put("endtime", eDate);
        map.put("page", "" + page);
        map.put("txntype", state);
        // Page size is fixed at 15 records per request.
        map.put("pagenum", "15");
    }

    @Override
    protected void getData(Message msg) {
        bDate = msg.getData().getString("bDate");
        eDate = msg.getData().getString("eDate");
        // Filter index 0 to 3 maps to "", "8", "9" and "10", the same txntype codes
        // ShareBenefitDetailActivity labels; any other index leaves state at its previous value.
        switch (msg.getData().getInt("state")) {
            case 0:
                state = "";
                break;
            case 1:
                state = "8";
                break;
            case 2:
                state = "9";
                break;
            case 3:
                state = "10";
                break;
        }

        // Dates and state are all updated before search() runs, so the new range and type are in
        // place for it.
        search();
    }

    @Override
    protected void setBalance() {
        adapter.setBalance(halveBalance);
    }

    @Override
    protected List<ShareBenefit> changeJsonToArray(String string) {
        Gson gson = new Gson();
        return gson.fromJson(string, new TypeToken<List<ShareBenefit>>() {
        }.getType());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below 2 are ignored, and position p opens list entry p − 2, e.g. position 2
        // opens list.get(0).
        if (position >= 2) {
            Intent intent = new Intent(mContext, ShareBenefitDetailActivity.class);
            intent.putExtra("ShareBenefit", list.get(position - 2));
            mContext.startActivity(intent);
        }
    }
}
