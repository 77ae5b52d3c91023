/*
 * Shows the signed-in user's team statistics and links to the team lists and to sharing the
 * promotion. initView binds the views, loads three level icons and, for any role other than
 * "promter", shows the agent section and relabels the rows. initData then picks the endpoint and
 * parameters by role and requests the figures. On success the JSON becomes a MyTeam that setView
 * writes into the labels and the three member bars. On failure a blank overlay is shown instead.
 */
package com.calrotia.facilitate.ui.tbl.tblf1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.MyTeam;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.AmountUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ShareUtil;

import java.util.HashMap;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_myteam, title = "我的团队")
public class MyTeamActivity extends BaseActivity implements View.OnClickListener {

    private TextView allIncome, myPartner, allPeople, jinTv, yinTv, tongTv, agent, allAgent;
    private ImageView jinIv, yinIv, tongIv;
    /**
     * Filled only by a successful response in initData and read by setView, so setView must not
     * run before that response arrives.
     */
    private MyTeam myTeam;
    private Button extend;
    private RequestManager requestManager;
    private LinearLayout list, agents, agentList;
    private FrameLayout blank;

    private View line;

    @Override
    protected void initView() {
        // One Glide request manager tied to this screen's context serves all three icon loads
        // below.
        requestManager = Glide.with(mContext);
        allIncome = (TextView) findViewById(R.id.all_income);
        myPartner = (TextView) findViewById(R.id.my_partner);
        list = (LinearLayout) findViewById(R.id.list);
        list.setOnClickListener(this);
        allPeople = (TextView) findViewById(R.id.all_people);
        jinTv = (TextView) findViewById(R.id.jin_tv);
        yinTv = (TextView) findViewById(R.id.yin_tv);
        tongTv = (TextView) findViewById(R.id.tong_tv);
        jinIv = (ImageView) findViewById(R.id.jin_iv);
        yinIv = (ImageView) findViewById(R.id.yin_iv);
        tongIv = (ImageView) findViewById(R.id.tong_iv);
        // Each load finishes asynchronously, and its callback looks up its ImageView only when the
        // bitmap arrives: level 1 goes to t_iv, level 2 to y_iv and level 3 to j_iv.
        requestManager.load(Resource.getLvl1icon()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                ((ImageView) findViewById(R.id.t_iv)).setImageBitmap(resource);
            }
        });

        requestManager.load(Resource.getLvl2icon()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                ((ImageView) findViewById(R.id.y_iv)).setImageBitmap(resource);
            }
        });

        requestManager.load(Resource.getLvl3icon()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                ((ImageView) findViewById(R.id.j_iv)).setImageBitmap(resource);
            }
        });
        blank = (FrameLayout) findViewById(R.id.blank);
        extend = (Button) findViewById(R.id.extend);
        extend.setOnClickListener(this);

        agents = (LinearLayout) findViewById(R.id.agent);
        agent = (TextView) findViewById(R.id.my_agent);

        agentList = (LinearLayout) findViewById(R.id.agent_list);
        agentList.setOnClickListener(this);
        allAgent = (TextView) findViewById(R.id.all_agent);

        line = findViewById(R.id.line);
        // Any role other than "promter" hides the divider, shows the agent block and rewrites the
        // three row labels to count promoters rather than members.
        if (!Setting.getRole().equals("promter")) {
            line.setVisibility(View.GONE);
            agents.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_a)).setText("直属推广人：");
            ((TextView) findViewById(R.id.tv_b)).setText("下属推广人列表");
            ((TextView) findViewById(R.id.tv_c)).setText("所有推广人：");
        }
    }

    @Override
    protected void initData() {
        // The dialog stays up for the whole request and is dismissed in both the success and the
        // failure callback.
        mDialog.show();

        String url;
        Map<String, String> map = new HashMap<>();
        // The same role test as in initView picks the request: "promter" asks by uid, any other
        // role asks by agencyId and sends the role as "code".
        if (Setting.getRole().equals("promter")) {
            url = Constants.MEMSTATISTICS;
            map.put("uid", Setting.getUid());
        } else {
            url = Constants.MEMSTATISTICS_AGENCY;
            map.put("agencyId", Setting.getAgencyId());
            map.put("code", Setting.getRole());
        }
        NetUtil.request(this, map, url, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // setView runs only after myTeam is assigned here, since every text and bar width
                // it sets is read from this object.
                myTeam = gson.fromJson(result, MyTeam.class);
                setView();
                mDialog.dismiss();
            }

            @Override
            public void onFailed(VolleyError error) {
                // On failure no figure is filled in, and the blank overlay covers the statistics.
                blank.setVisibility(View.VISIBLE);
                mDialog.dismiss();

            }
        });

    }

    private void setView() {
        // The total is formatted by AmountUtil and given a yuan suffix, and every count gets a "人"
        // (person) suffix.
        allIncome.setText(AmountUtil.formatAmount(myTeam.getTotalamt()) + "元");
        myPartner.setText(myTeam.getLevelmem() + "人");
        allPeople.setText(myTeam.getAllmem() + "人");
        jinTv.setText(myTeam.getGoldmem() + "人");
        yinTv.setText(myTeam.getSilvermem() + "人");
        tongTv.setText(myTeam.getCoppermem() + "人");

        agent.setText(myTeam.getLevelAgency() + "人");
        allAgent.setText(myTeam.getAllAgency() + "人");

        // Each level bar gets a width proportional to its share of all members
        double length = jinIv.getLayoutParams().width;
        // The counts arrive as strings and are parsed here; for example 5 gold members out of 20
        // with a 200-pixel bar gives 5 / 20 * 200 = 50.
        double jinL = Double.parseDouble(myTeam.getGoldmem()) / Double.parseDouble(myTeam.getAllmem()) * length;
        double yinL = Double.parseDouble(myTeam.getSilvermem()) / Double.parseDouble(myTeam.getAllmem()) * length;
        double tongL = Double.parseDouble(myTeam.getCoppermem()) / Double.parseDouble(myTeam.getAllmem()) * length;

        ViewGroup.LayoutParams params1 = jinIv.getLayoutParams();
        // The cast truncates, so a share of 33.9 pixels becomes 33.
        params1.width = (int) jinL;
        jinIv.setLayoutParams(params1);
        jinIv.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params2 = yinIv.getLayoutParams();
        params2.width = (int) yinL;
        yinIv.setLayoutParams(params2);
        yinIv.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params3 = tongIv.getLayoutParams();
        params3.width = (int) tongL;
        tongIv.setLayoutParams(params3);
        tongIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both list rows open MyMerchantActivity, and only the "type" extra tells it whether
            // to list promoters or agencies.
            case R.id.list:
                Intent intent = new Intent(mContext, MyMerchantActivity.class);
                intent.putExtra("type", "promoter");
                startActivity(intent);
                break;
            case R.id.agent_list:
                Intent agentIntent = new Intent(mContext, MyMerchantActivity.class);
                agentIntent.putExtra("type", "agency");
                startActivity(agentIntent);
                break;
            case R.id.extend:
                // Shares the promotion title, text, link and picture held in Setting.
                ShareUtil.share(this, Setting.getPromoteTitle(), Setting.getPromoteContent(), Setting.getPromoteUrl(), Setting.getPromotePicture());
                break;
            default:
                break;
        }
    }
}
