/*
 * Shows the user's current level and the three rate tiers, one page each in a ViewPager, with a
 * tappable icon per tier above it. initData loads the three icons with Glide and, behind a
 * progress dialog, requests the level info; only that request's success starts the rates request,
 * whose success builds the pages and moves to the user's tier. refreshView keeps the icon sizes,
 * the condition text and currentPosition in step with the page shown, whether it changed by swipe,
 * icon tap or code. The upgrade button hands the current level and the matching price from the
 * level info to ToUpgradeActivity. If either request fails, blankLayout is shown instead and the
 * icons still mark the user's tier.
 */
package com.calrotia.facilitate.ui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.LevelInfo;
import com.calrotia.facilitate.entity.RateThreeLevel;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.ui.fragment.UpgradeFragment;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Annotations(title = "我的费率", contentViewId = R.layout.activity_update)
public class UpdateActivity extends BaseActivity implements View.OnClickListener{

    private TextView name;
    private TextView level;
    private TextView inform;
    private ImageView copper;
    private ImageView silver;
    private ImageView gold;
    private ViewPager viewPager;
    private Button upgrade;
    private ArrayList<Fragment> fragments;
    /**
     * Index of the page shown, 0 copper, 1 silver, 2 gold; lets onClick skip a jump to the page
     * already shown.
     */
    private int currentPosition = 0;
    private RequestManager requestManager;
    /**
     * Rates grouped by user level in getRate; each list becomes the fragment of one page.
     */
    private ArrayList<RateThreeLevel> goldRates=new ArrayList<>();
    private ArrayList<RateThreeLevel> silverRates=new ArrayList<>();
    private ArrayList<RateThreeLevel> copperRates=new  ArrayList<>();
    /**
     * Null until the level-info request succeeds; entry 0 is used for the step to silver and entry
     * 1 for the step to gold.
     */
    private List<LevelInfo> infoList;
    /**
     * Empty until getInfo succeeds, so a refreshView after a failed request shows an empty
     * condition line.
     */
    private String copperInfo="",silverInfo="",goldInfo="";
    /**
     * Pixel sizes of an unselected and a selected icon, set in initData from 35 dp and 50 dp.
     */
    int iconSize,selectedIconSize;
    FrameLayout blankLayout;
    ShimmerFrameLayout shimmerLayout;

    @Override
    protected void initView() {
        // initData loads icons through this manager, so it relies on initView having run first.
        requestManager = Glide.with(mContext);
        ((TextView) findViewById(R.id.jin)).setText(Resource.getLvl3());
        ((TextView) findViewById(R.id.yin)).setText(Resource.getLvl2());
        ((TextView) findViewById(R.id.tong)).setText(Resource.getLvl1());
        copper= (ImageView) findViewById(R.id.iv1);
        silver= (ImageView) findViewById(R.id.iv3);
        gold= (ImageView) findViewById(R.id.iv5);
        name= (TextView) findViewById(R.id.name);
        level= (TextView) findViewById(R.id.level);
        inform= (TextView) findViewById(R.id.info);
        upgrade= (Button) findViewById(R.id.upgrade);
        upgrade.setOnClickListener(this);
        copper.setOnClickListener(this);
        silver.setOnClickListener(this);
        gold.setOnClickListener(this);

        viewPager= (ViewPager) findViewById(R.id.vp);
        // With three pages, a limit of 2 keeps every page alive whichever one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes, icon taps and setCurrentItem calls that change the page all arrive here.
                refreshView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        shimmerLayout= (ShimmerFrameLayout) findViewById(R.id.shimmerContent);
        // The shimmer keeps running unless setState hides its layout for a level 3 user.
        shimmerLayout.startShimmerAnimation();

        blankLayout= (FrameLayout) findViewById(R.id.blank);
    }

    @Override
    protected void initTitleBar(TitleBarView titleBar) {
        titleBar.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    @Override
    protected void initData() {
        // Converts 35 dp to pixels for the device density; the result is what refreshView writes
        // into the icons' layout params.
        iconSize= AppUtil.dip2px(this,35);
        selectedIconSize= AppUtil.dip2px(this,50);
        String path1 = Resource.getLvl1icon();
        String path2 = Resource.getLvl2icon();
        String path3 = Resource.getLvl3icon();
        // Each load sets its bitmap on the matching icon whenever it is ready, independent of the
        // requests started below.
        requestManager.load(path1).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                copper.setImageBitmap(resource);
            }
        });
        requestManager.load(path2).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                silver.setImageBitmap(resource);
            }
        });
        requestManager.load(path3).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                gold.setImageBitmap(resource);
            }
        });
        // The dialog stays up through both requests; it is dismissed on rate success or on either
        // failure.
        mDialog.show();
        getInfo();
    }

    @Override
    protected void onStart() {
        // onStart runs on every return to this screen, so after ToUpgradeActivity saves a new
        // level the name and level text shown here are refreshed.
        super.onStart();
        setState();
    }

    private void setState(){
        // The stored real name is shown only when it is not empty; otherwise the layout's own text
        // stays.
        if (!Setting.getRealName().equals(""))
            name.setText(Setting.getRealName());
        int lvl = Integer.parseInt(Setting.getLvl());
        ImageView iv = (ImageView) findViewById(R.id.iv);
        iv.setImageResource(Resource.defaultIcon);
        // A level outside 1 to 3 matches no case and leaves the level text as it was.
        switch (lvl) {
            case 1:
                level.setText(Resource.getLvl1());
                break;
            case 2:
                level.setText(Resource.getLvl2());
                break;
            case 3:
                level.setText(Resource.getLvl3());
                break;
        }
        // At level 3, the top tier here, the shimmer layout is hidden.
        if(Setting.getLvl().equals("3")){
            shimmerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the level list with no parameters. On success the silver and gold texts are built
     * from entries 0 and 1: conditions fills the count and desc, divided by 100, the amount;
     * conditions "10" with desc "9900" gives "直推10人或直接付款99.0元".
     */
    private void getInfo(){
        NetUtil.request(this, new HashMap<String, String>(), Constants.MERRATELEVEL, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                infoList = gson.fromJson(result, new TypeToken<List<LevelInfo>>(){}.getType());
                copperInfo="快快升级，升级之后费率更低哦";
                silverInfo="升级条件：直推"+infoList.get(0).getConditions()+"人或直接付款"+(Double.parseDouble(infoList.get(0).getDesc())/100)+"元";
                goldInfo="升级条件：直推"+infoList.get(1).getConditions()+"人或直接付款"+(Double.parseDouble(infoList.get(1).getDesc())/100)+"元";

                // The rates request starts only after this success, so by the time pages exist and
                // the upgrade button can proceed, infoList is set.
                getRate();
            }

            @Override
            public void onFailed(VolleyError e) {
                blankLayout.setVisibility(View.VISIBLE);
                mDialog.dismiss();
                // The page index is the level minus one: a level 2 user gets the silver icon
                // enlarged even though no pages were built.
                refreshView(Integer.parseInt(Setting.getLvl()) - 1);
            }
        });

    }

    /**
     * Sends the uid to LEVEL_RATES and turns the returned list into the three pages.
     */
    private void getRate(){
        Map<String,String> map = new HashMap<>();
        map.put("uid", Setting.getUid());
        NetUtil.request(this,map,Constants.LEVEL_RATES , new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                List<RateThreeLevel> rates = gson.fromJson(result, new TypeToken<List<RateThreeLevel>>(){}.getType());
                // Rates whose userlvl is outside 1 to 3 are dropped; the lists are appended to, so
                // any repeated call adds to what earlier calls left.
                for (RateThreeLevel rate:rates){
                    switch (rate.getUserlvl()){
                        case 1:
                            copperRates.add(rate);
                            break;
                        case 2:
                            silverRates.add(rate);
                            break;
                        case 3:
                            goldRates.add(rate);
                            break;
                    }
                }
                // The order copper, silver, gold must match the page indices that refreshView and
                // onClick use.
                fragments = new ArrayList<Fragment>();
                fragments.add(UpgradeFragment.getInstance(copperRates));
                fragments.add(UpgradeFragment.getInstance(silverRates));
                fragments.add(UpgradeFragment.getInstance(goldRates));
                viewPager.setAdapter(new UpgradeFPAdapter(getSupportFragmentManager()));
                // A level 1 user lands on page 0, a level 3 user on page 2.
                viewPager.setCurrentItem(Integer.parseInt(Setting.getLvl()) - 1);
                // Also called directly, because moving to the page already shown (page 0 for a
                // level 1 user) reports no page selection.
                refreshView(Integer.parseInt(Setting.getLvl()) - 1);
                mDialog.dismiss();
            }

            @Override
            public void onFailed(VolleyError e) {
                blankLayout.setVisibility(View.VISIBLE);
                mDialog.dismiss();
                refreshView(Integer.parseInt(Setting.getLvl()) - 1);
            }
        });
    }

    /**
     * First sets all three icons to iconSize, then enlarges only the selected one to
     * selectedIconSize and shows its text; position 1 leaves copper and gold at 35 dp and makes
     * silver 50 dp. A position outside 0 to 2 leaves all three small and the info text unchanged.
     */
    private void refreshView(int position){
        ViewGroup.LayoutParams copperParams = copper.getLayoutParams();
        copperParams.height=iconSize;
        copperParams.width=iconSize;
        LogUtil.e("11","y"+iconSize);
        copper.setLayoutParams(copperParams);
        ViewGroup.LayoutParams silverParams = silver.getLayoutParams();
        silverParams.height=iconSize;
        silverParams.width=iconSize;
        LogUtil.e("11","y"+iconSize);
        silver.setLayoutParams(silverParams);
        ViewGroup.LayoutParams goldParams = gold.getLayoutParams();
        goldParams.height=iconSize;
        goldParams.width=iconSize;
        LogUtil.e("11","y"+iconSize);
        gold.setLayoutParams(goldParams);
        // Stored before the switch so later icon taps compare against the page now shown.
        currentPosition = position;
        switch (currentPosition) {
            case 0:
                inform.setText(copperInfo);
                ViewGroup.LayoutParams selectedCopperParams = copper.getLayoutParams();
                selectedCopperParams.height=selectedIconSize;
                selectedCopperParams.width=selectedIconSize;
                copper.setLayoutParams(selectedCopperParams);
                LogUtil.e("0","y"+selectedIconSize);
                break;
            case 1:
                inform.setText(silverInfo);
                ViewGroup.LayoutParams selectedSilverParams = silver.getLayoutParams();
                selectedSilverParams.height=selectedIconSize;
                selectedSilverParams.width=selectedIconSize;
                silver.setLayoutParams(selectedSilverParams);
                LogUtil.e("1","y"+selectedIconSize);
                break;
            case 2:
                inform.setText(goldInfo);
                ViewGroup.LayoutParams selectedGoldParams = gold.getLayoutParams();
                selectedGoldParams.height=selectedIconSize;
                selectedGoldParams.width=selectedIconSize;
                gold.setLayoutParams(selectedGoldParams);
                LogUtil.e("2","y"+selectedIconSize);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv1:
                if (currentPosition!=0)
                    viewPager.setCurrentItem(0);
                break;
            case R.id.iv3:
                if (currentPosition!=1)
                    viewPager.setCurrentItem(1);
                break;
            case R.id.iv5:
                if (currentPosition!=2)
                    viewPager.setCurrentItem(2);
                break;
            case R.id.upgrade:
                if (infoList == null) // the level prices have not come (yet)
                    break;
                Intent intent = new Intent(UpdateActivity.this,ToUpgradeActivity.class);
                intent.putExtra("level",Setting.getLvl());
                // The price of the next step: a level 1 user gets infoList entry 0, the same entry
                // whose amount silverInfo shows, and ToUpgradeActivity divides it by 100 for
                // display.
                intent.putExtra("balance",infoList.get(Integer.parseInt(Setting.getLvl())-1).getDesc());
                startActivity(intent);
                break;
        }
    }

    /**
     * Pages come from the fragments field, so this adapter is only set after getRate has filled
     * it.
     */
    class UpgradeFPAdapter extends FragmentPagerAdapter{

        public UpgradeFPAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
