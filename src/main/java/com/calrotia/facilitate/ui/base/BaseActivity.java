/*
 * Base class for the app's activities. In onCreate it reads the Annotations marker for a layout
 * and title, registers the activity with the application, locks portrait, builds a loading dialog
 * and wires an optional title bar. It then calls the initTitleBar, initView and initData hooks in
 * that order, after the layout and dialog exist. Later lifecycle methods report to MobclickAgent,
 * dismiss the dialog on stop and unregister the activity on destroy.
 */
package com.calrotia.facilitate.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.transition.Explode;
import android.util.DisplayMetrics;
import android.view.View;

import com.calrotia.facilitate.FacilitateApplication;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    public Context mContext;
    protected String TAG;
    private int id;
    protected String title;
    protected ProgressDialog mDialog;
    protected TitleBarView mTitleBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the annotation no layout is set here and title stays null, so the title bar
        // lookup below finds nothing and initTitleBar is skipped.
        if (getClass().isAnnotationPresent(Annotations.class)) {
            Annotations params = getClass().getAnnotation(Annotations.class);
            id = params.contentViewId();
            title = params.title();
            setContentView(id);
        }
        // TAG is the fully qualified class name; onDestroy passes the same key to deleteActivity,
        // so registration and removal pair up.
        TAG = getClass().getName();
        ((FacilitateApplication)getApplication()).addActivity(TAG,this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setEnterTransition(new Explode().setDuration(300));
            getWindow().setExitTransition(new Explode().setDuration(300));
        }
        // Neither back nor an outside touch closes this dialog, so code that shows it must dismiss
        // it; onStop does so if it is still showing.
        mDialog = new ProgressDialog(mContext);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage("加载中...");
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // Only layouts containing R.id.title_bar get this setup; initTitleBar runs last so a
        // subclass can override the defaults set here.
        if (null != mTitleBarView) {
            mTitleBarView.setTitleText(title);
            mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE);
            mTitleBarView.findViewById(R.id.title_iv_left_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            initTitleBar(mTitleBarView);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
        initData();
    }

    protected void initTitleBar(TitleBarView view) {

    }

    protected void initView() {

    }

    protected void initData() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((FacilitateApplication)getApplication()).deleteActivity(TAG,this);
    }

    /**
     * 获取屏幕宽度
     */
    public int getScreenWidth() {
        // Width in pixels of the default display.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
