/*
 * Pages through welcome texts and then leads to login. The texts come from the first_show_pages
 * string array, and the pager adapter builds one centred TextView per entry. The button below
 * moves to the next page, or on the last page opens LoginActivity and finishes. The page listener
 * switches the button label between "下一页" and "立即体验" as the user moves between pages.
 */
package com.calrotia.facilitate.ui;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.view.TitleBarView;

/**
 * 首次启动的介绍页，最后一页进入登录
 */
@Annotations(contentViewId = R.layout.activity_first_show, title = "欢迎使用")
public class FirstShowActivity extends BaseActivity {
    private ViewPager mViewPager;
    private Button mButton;
    private String[] pages;

    @Override
    protected void initTitleBar(TitleBarView view) {
        view.setCommonTitle(View.GONE, View.VISIBLE);
    }

    @Override
    protected void initView() {
        // pages must be loaded before the adapter is set, because getCount and instantiateItem
        // both read it.
        pages = getResources().getStringArray(R.array.first_show_pages);
        mViewPager = (ViewPager) findViewById(R.id.first_show_pager);
        mButton = (Button) findViewById(R.id.first_show_btn);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page view is built fresh and removed again in destroyItem, so the pager
                // holds only the pages it keeps alive.
                TextView textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(20);
                textView.setText(pages[position]);
                container.addView(textView);
                return textView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The label is changed only here, so until the first page change it shows the
                // layout's own text.
                mButton.setText(position == pages.length - 1 ? "立即体验" : "下一页");
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages: on page 1, next is 2 and the pager moves; on page 2, next is
                // 3, which is not below 3, so login opens.
                int next = mViewPager.getCurrentItem() + 1;
                if (next < pages.length) {
                    mViewPager.setCurrentItem(next);
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                    finish();
                }
            }
        });
    }
}
