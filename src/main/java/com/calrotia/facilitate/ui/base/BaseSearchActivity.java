/*
 * Runs a paged list screen. initView sets up an XListView with load-more only. initData shows the
 * loading dialog, then either fetches the user's balances first (role "promter") or goes straight
 * to search. search sends the subclass's parameters to url, converts the reply with
 * changeJsonToArray and appends it to list for the adapter, advancing page on each success.
 * Scrolling to the bottom repeats search for more rows. A message sent to mHandler clears the
 * list, resets page to 1 and hands the message to getData to start over.
 */
package com.calrotia.facilitate.ui.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.util.AmountUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询基类
 */

public abstract class BaseSearchActivity<T extends BaseSearchAdapter, V> extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView listView;
    /**
     * adapter and url are used by initData and search but not assigned in this class, so a
     * subclass must set them before BaseActivity.onCreate reaches initData.
     */
    protected T adapter;
    /**
     * Starts at 1 and grows by one after each successful search; mHandler resets it, and initMap
     * can read it when filling the request.
     */
    protected int page = 1;
    protected String url;
    protected List<V> list = new ArrayList<>();
    protected String bDate;
    protected String eDate;
    protected String total;
    protected String balance;
    protected String halveBalance;


    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            list.clear();
            page = 1;
            getData(msg);
        }
    };

    @Override
    protected void initTitleBar(TitleBarView view) {
        view.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE,View.GONE);
    }

    @Override
    protected void initView() {
        listView = (XListView) findViewById(R.id.list_view);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
    }

    /**
     * Called from BaseActivity.onCreate after initView, so listView has already been found.
     */
    protected void initData() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        mDialog.show();
        if(Setting.getRole().equals("promter")){
            getUserInfo();
        }else{
            search();
        }
    }

    private void getUserInfo() {
        Map<String,String> map = new HashMap<>();
        map.put("uid",Setting.getUid());
        NetUtil.request(this, map, Constants.USER_INFO, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String balance = json.getString("balance");
                    String halveBalance = json.getString("halveBalance");
                    BaseSearchActivity.this.balance = AmountUtil.formatAmount(balance);
                    BaseSearchActivity.this.halveBalance = AmountUtil.formatAmount(halveBalance);
                    // The total is summed from the raw strings before formatting, e.g. "10.5" and
                    // "4.5" give "15.0", which is then passed to formatAmount.
                    total = AmountUtil.formatAmount(Double.parseDouble(balance)+Double.parseDouble(halveBalance)+"");
                    setBalance();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // search runs even when parsing fails; in that case setBalance is skipped and the
                // balance fields keep their earlier values.
                search();
            }

            @Override
            public void onFailed(VolleyError error) {
                // On network failure no search is made; the blank view is shown and the dialog
                // closed.
                findViewById(R.id.blank).setVisibility(View.VISIBLE);
                mDialog.dismiss();
            }
        });
    }

    protected void setBalance(){

    }

    protected void search() {
        Map<String, String> map = new HashMap<>();
        initMap(map);
        NetUtil.request(BaseSearchActivity.this, map, url, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                listView.stopLoadMore();
                // This local list holds one reply; the field reached through
                // BaseSearchActivity.this gathers all of them.
                List<V> list = BaseSearchActivity.this.changeJsonToArray(result);
                BaseSearchActivity.this.list.addAll(list);
                // A reply with fewer than 15 items is treated as the last, so load-more is
                // switched off; 15 or more keeps it on for another search.
                if (list.size() < 15) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                page++;
                // The adapter gets the whole accumulated list each time, not only the new rows.
                adapter.setData(BaseSearchActivity.this.list);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();
            }

            @Override
            public void onFailed(VolleyError error) {
                // On failure page is not advanced and the rows already loaded are kept.
                listView.stopLoadMore();
                mDialog.dismiss();
                ToastUtil.showShort(mContext,"获取数据失败！");
            }
        });
    }

    protected abstract void initMap(Map map);

    protected abstract List<V> changeJsonToArray(String result);

    protected abstract void getData(Message msg);

    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onLoadMore() {
        search();
    }

    @Override
    public void onRefresh() {

    }
}
