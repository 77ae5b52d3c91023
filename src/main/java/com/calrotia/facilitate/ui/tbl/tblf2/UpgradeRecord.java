/*
 * Shows the signed-in user's upgrade history as up to two rows, plus the level reached. initView
 * binds the views into fields. initData shows the dialog and posts the user id to the
 * upgrade-record URL through NetUtil.request. On success it parses the data into a list of
 * UpgradeRecorder and calls setView, which relies on the fields initView bound. Failure only
 * reveals the blank panel, and the dialog is dismissed on both paths.
 */
package com.calrotia.facilitate.ui.tbl.tblf2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.UpgradeRecorder;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_upgrade_record,title = "升级记录")
public class UpgradeRecord extends BaseActivity{
    /**
     * Holds the server records in response order; it is set only in onSuccess, so it stays null
     * until a response has been parsed.
     */
    private List<UpgradeRecorder> data;
    private TextView name1,name2;
    private TextView level11,level21;
    private TextView level12,level22;
    private TextView current;
    private TextView type1,type2;
    private TextView time1,time2;
    private LinearLayout ll;
    private FrameLayout blank;
    @Override
    protected void initView() {
        name1=(TextView) findViewById(R.id.name1);
        level11=(TextView) findViewById(R.id.level1_1);
        level12=(TextView) findViewById(R.id.level1_2);
        type1=(TextView) findViewById(R.id.type1);
        time1=(TextView) findViewById(R.id.time1);
        name2=(TextView) findViewById(R.id.name2);
        level21=(TextView) findViewById(R.id.level2_1);
        level22=(TextView) findViewById(R.id.level2_2);
        type2=(TextView) findViewById(R.id.type2);
        time2=(TextView) findViewById(R.id.time2);
        ll=(LinearLayout) findViewById(R.id.ll);
        blank=(FrameLayout) findViewById(R.id.blank);
        current=(TextView) findViewById(R.id.current);
    }
    @Override
    protected void initData() {
        mDialog.show();
        Map<String,String> map=new HashMap<>();
        map.put("userId",Setting.getUid());
        NetUtil.request(this, map, Constants.UPDATERECORD, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                data = gson.fromJson(result, new TypeToken<List<UpgradeRecorder>>(){}.getType());
                setView();
                mDialog.dismiss();
            }
            @Override

            public void onFailed(VolleyError error) {
                blank.setVisibility(View.VISIBLE);
                mDialog.dismiss();
            }
        });
    }

    /**
     * An empty list shows the blank panel with its own image and text. Otherwise row one comes
     * from the first record, and row two is filled only when there are exactly two records, so a
     * list of three or more shows only row one.
     */
    private void setView() {
        if (data.size()==0){
            blank.setVisibility(View.VISIBLE);
            ImageView iv = (ImageView) findViewById(R.id.blank_iv);
            iv.setImageResource(R.mipmap.wuxhb);
            TextView tv = (TextView) findViewById(R.id.blank_tv);
            tv.setText("没有升级记录");
        }else {
            name1.setText(Setting.getRealName());
            // A before-level of "1" is shown as level 1 to level 2; any other value is shown as
            // level 2 to level 3.
            if (data.get(0).getBeforeLvl().equals("1")){
                level11.setText(Resource.getLvl1());
                level12.setText(Resource.getLvl2());
            }else{
                level11.setText(Resource.getLvl2());
                level12.setText(Resource.getLvl3());
            }
            current.setText(level12.getText());
            // Way "conditions" gets the first label, and any other way gets the second.
            type1.setText(data.get(0).getWay().equals("conditions")?"推广":"缴费");
            time1.setText(data.get(0).getCreateTime());
            if (data.size()==2){
                ll.setVisibility(View.VISIBLE);
                name2.setText(Setting.getRealName());
                if (data.get(1).getBeforeLvl().equals("1")){
                    level21.setText(Resource.getLvl1());
                    level22.setText(Resource.getLvl2());
                }else{
                    level21.setText(Resource.getLvl2());
                    level22.setText(Resource.getLvl3());
                }
                type2.setText(data.get(1).getWay().equals("conditions")?"推广":"缴费");
                time2.setText(data.get(1).getCreateTime());
                // Row two's target becomes the current level only when its after-level is strictly
                // higher: "3" against "2" shows row two's target, while equal levels keep row
                // one's. Both values must parse as integers.
                if (Integer.parseInt(data.get(1).getAfterLvl())>Integer.parseInt(data.get(0).getAfterLvl())){
                    current.setText(level22.getText());
                }
            }
        }
    }
}
