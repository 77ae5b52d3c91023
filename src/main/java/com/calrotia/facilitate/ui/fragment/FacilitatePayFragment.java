/*
 * Builds the pay screen: a pager of child fragments chosen from the user's role and panel
 * settings, sitting below an auto-scrolling advertisement carousel with dot indicators. initView
 * must run before initData, because initData configures mViewPager and tabLayout, which initView
 * finds. initData picks the child fragments, then getImage asks the server for the ad list. On
 * success each ad image is downloaded through Glide into the shared imageViews map; on failure
 * four bundled mipmaps fill that map instead. Either path ends in initPicturePage, which builds
 * the carousel adapter, the dots and the page listener, and starts an advance every five seconds.
 */
package com.calrotia.facilitate.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.Picture;
import com.calrotia.facilitate.ui.AdvertisementActivity;
import com.calrotia.facilitate.ui.base.BaseFragment;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Annotations(contentViewId=R.layout.facilitatepay_fragment)
public class FacilitatePayFragment extends BaseFragment{
    /**
     * Ad list parsed from the server; it stays null when the request fails, and initPicturePage
     * uses that to skip click handlers.
     */
    private List<Picture> pictures;
    private Picture picture;
    private RequestManager requestManager;
    /**
     * Virtual page count for the carousel: with 3 real images the pager still reports 10000 pages
     * and maps each one to position % 3, so swiping seems endless.
     */
    private int max = 10000;
    private int[] imageResId;
    private List<ImageView> dots;
    private RelativeLayout rlPicture;
    private ViewPager mViewPager;
    private ViewPager picturePager;
    private PagerAdapter adapter;
    /**
     * Carousel drawables keyed by the decimal string of their index ("0", "1", ...), so downloads
     * that finish out of order still land in the right slot.
     */
    private HashMap<String,Drawable> imageViews;
    private List<Fragment> fragments;
    private TabLayout tabLayout;
    private ArrayList<String> titles = new ArrayList<>();
    private AgentFinanceFragment agent;
    private PersonalFinanceFragment mFinanceFragment;
    private ConvenientServiceFragment mServiceFragment;
    @Override
    protected void initData(Context context) {
        requestManager = Glide.with(this);
        // Every request from this manager skips both the disk and the memory cache, so each ad
        // image is fetched again from the network.
        requestManager.setDefaultOptions(new RequestManager.DefaultOptions() {
            @Override
            public <T> void apply(GenericRequestBuilder<T, ?, ?, ?> requestBuilder) {
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
            }
        });
        imageResId = new int[]{R.mipmap.a, R.mipmap.b, R.mipmap.c, R.mipmap.d};
        fragments = new ArrayList<>();
        mFinanceFragment = new PersonalFinanceFragment();
        mServiceFragment = new ConvenientServiceFragment();
        // Only the "promter" role gets tabs; any other role value takes the else branch with a
        // single fragment.
        if (Setting.getRole().equals("promter")){//是不是推广员
            //根据Fragment的数量设置tab
            try {
                JSONArray array = new JSONArray(Setting.getPanel());
                // Panel entries whose englishName is neither "shouyintai" nor "jiesuanba" are
                // skipped. fragments and titles are appended together, so index i in one matches
                // index i in the other, which getPageTitle relies on.
                for (int i=0;i<array.length();i++){
                    String name = ((JSONObject) array.get(i)).getString("englishName");
                    if (name.equals("shouyintai")){//是不是收银台
                        fragments.add(mFinanceFragment);
                        titles.add(((JSONObject) array.get(i)).getString("name"));//把收银台对应的title添加到titles
                    }else if (name.equals("jiesuanba")){
                        fragments.add(mServiceFragment);
                        titles.add(((JSONObject) array.get(i)).getString("name"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }
                @Override
                public int getCount() {
                    return fragments.size();
                }
                @Override
                public CharSequence getPageTitle(int position) {
                    return titles.get(position);
                }
            });
            // One tab is generated for each fragment, labelled from the adapter's getPageTitle.
            tabLayout.setupWithViewPager(mViewPager);
        }else {//是不是代理商 没开启tab只显示代理商的界面
            // No titles are supplied and setupWithViewPager is not called, so the tab layout gets
            // no tabs in this branch.
            agent = new AgentFinanceFragment();
            fragments.add(agent);
            mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }
            });
        }
        getImage(context);
        imageViews = new HashMap<>();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        picturePager = (ViewPager) view.findViewById(R.id.vp);
        mViewPager = (ViewPager) view.findViewById(R.id.fragment_view_pager);
        rlPicture = (RelativeLayout) view.findViewById(R.id.dots);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);//设置tab平分
        tabLayout.setTabMode(TabLayout.MODE_FIXED);//设置tab不滑动
    }

    /**
     * Requests the ad list with no parameters; both callbacks end in initPicturePage once their
     * drawables are in imageViews.
     */
    private void getImage(final Context context){
        Map<String,String> params = new HashMap<>();
        NetUtil.request(getActivity(), params, Constants.AD_LIST, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<Picture>>(){}.getType();
                pictures = gson.fromJson(result,listType);
                for (int i = 0; i< pictures.size(); i++){
                    // The index is captured as a final string because the Glide callback runs
                    // later, after the loop variable has moved on.
                    final String index = i+"";
                    picture = pictures.get(i);
                    requestManager.load(picture.getImageurl()).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            imageViews.put(index,resource);
                            // The carousel is built only when the map holds as many entries as the
                            // list, that is, once the last download has arrived; an empty list
                            // never reaches this call.
                            if (imageViews.size() == pictures.size())
                                initPicturePage(imageViews.size(),context);
                        }
                    });
                }
            }
            @Override
            public void onFailed(VolleyError error) {
                // Fallback: the four bundled images go under keys "0" to "3", and pictures stays
                // null so no click target is set.
                for (int i = 0; i<imageResId.length; i++){
                    imageViews.put(i+"",mContext.getResources().getDrawable(imageResId[i]));
                }
                initPicturePage(imageViews.size(),context);
            }
        });
    }

    /**
     * size is the real image count, and every position is taken modulo size, so size must be above
     * zero.
     */
    private void initPicturePage(final int size, final Context context){
        adapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Example with size 3: position 4998 gives p = 0, 4999 gives 1 and 5000 gives 2.
                final int p = position % size;
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);//设置布局，占满父容器
                imageView.setImageDrawable(imageViews.get(p+""));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setId(p);
                container.addView(imageView);
                if (pictures!=null){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AdvertisementActivity.class);
                            // Passes the Picture at the wrapped index p as the "ad" extra, so
                            // Picture has to be Serializable or Parcelable for this putExtra
                            // overload.
                            intent.putExtra("ad",pictures.get(p));
                            startActivity(intent);
                        }
                    });
                }
                return imageView;
            }
            @Override
            public int getCount() {
                return max;
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, as returned by instantiateItem.
                return view == object;
            }
            /**
             * destroyItem():PagerAdapter 需要从ViewGroup中删除一个View，用于删除给定 position 的 view。
             */
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        picturePager.setAdapter(adapter);
        dots = new ArrayList<>();
        // Dots are created from size down to 1, each aligned right and bottom with a right margin
        // of 10*i dp. With size 3, the first dot added (dots index 0) sits 30 dp from the right
        // edge and the last one 10 dp, so index 0 is leftmost in the row.
        for (int i = size;i>0;i--){
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_normal));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            params.rightMargin = AppUtil.dip2px(context,10*i);
            params.width = AppUtil.dip2px(context,5);
            params.height = AppUtil.dip2px(context,5);
            imageView.setId(i);
            imageView.setLayoutParams(params);
            rlPicture.addView(imageView);
            dots.add(imageView);
        }
        picturePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Highlights the dot whose index equals position % size and resets the rest; for
                // example, position 5000 with size 4 focuses dot 0.
                for (int i = 0;i<size;i++){
                    if (i==position%size){
                        dots.get(i).setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_focused));
                    }else {
                        dots.get(i).setImageDrawable(mContext.getResources().getDrawable(R.drawable.dot_normal));
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // With max 10000 and size 3: 5000 - 5000 % 3 = 5000 - 2 = 4998, and 4998 % 3 = 0, so the
        // pager opens on the first image with thousands of pages available in each direction.
        picturePager.setCurrentItem(max / 2 - max / 2 % size);//设置当前到中间并把多出的max/2%size减掉
        // The Thread object is used only as a Runnable: postDelayed runs it on the view's UI
        // thread, and no new thread is started.
        picturePager.postDelayed(new Thread(){
            @Override
            public void run() {
                super.run();
                int p = picturePager.getCurrentItem();//得到当前选中的position
                picturePager.setCurrentItem(p+1);
                // Re-posts itself, so the carousel keeps advancing one page every 5000 ms.
                picturePager.postDelayed(this,5000);
            }
        },5000);
    }

    /**
     * Switches the child pager to the given index, which must fall within the fragments added in
     * initData.
     */
    public void setItem(int item){
        mViewPager.setCurrentItem(item);
    }
}
