/*
 * A reusable title bar inflated from common_title_bar into this RelativeLayout. Its child views
 * are looked up once in initView and kept in fields. Callers show or hide them through the
 * setCommonTitle overloads, which each take View visibility constants. Other setters change the
 * title text, the player-area labels and the inner bar's background. Every setter dereferences a
 * field set in initView, so it relies on the layout containing each looked-up id.
 */
package com.calrotia.facilitate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.calrotia.facilitate.R;

/**
 * @describe：公共标题栏
 */
public class TitleBarView extends RelativeLayout {

    private Context mContext;
    /**
     * The inner bar view, which receives the background set through setBackgroundResource.
     */
    private RelativeLayout title_bar;
    private ImageView mImageViewBack;
    private ImageView mImageViewScan;
    private ImageView mImageViewFkm;
    private ImageView mImageViewAdd;
    private ImageView mImageViewDian;
    /**
     * Message icon that can carry a badge, from the BGABadgeView library.
     */
    private BGABadgeImageView mMessage;
    private TextView titleTxt;
    private TextView titleAccounts;

    /**
     * Player-mode area holding the hide and screen labels. It is toggled as a whole by
     * setPlayerTitle.
     */
    private LinearLayout titlePlayerLayout;
    private TextView titlePlayerHide;
    private TextView titlePlayerScreen;

    public TitleBarView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below search them.
        LayoutInflater.from(mContext).inflate(R.layout.common_title_bar, this);

        title_bar = (RelativeLayout)findViewById(R.id.title_bar);

        mImageViewBack = (ImageView) findViewById(R.id.title_iv_left_back);
        mImageViewScan = (ImageView) findViewById(R.id.title_iv_left_scan);
        mImageViewFkm = (ImageView) findViewById(R.id.title_iv_right_fkm);
        mImageViewAdd = (ImageView) findViewById(R.id.title_iv_right_add);
        mImageViewDian = (ImageView) findViewById(R.id.title_iv_right_dian);
        mMessage = (BGABadgeImageView) findViewById(R.id.message);
        titleAccounts = (TextView) findViewById(R.id.title_accounts);
        titleTxt = (TextView) findViewById(R.id.title_txt);

        titlePlayerLayout = (LinearLayout) findViewById(R.id.title_player_layout);
        titlePlayerHide = (TextView) findViewById(R.id.title_player_hide);
        titlePlayerScreen = (TextView) findViewById(R.id.title_player_screen);
    }

    /**
     * Each argument is passed straight to setVisibility, so it should be View.VISIBLE,
     * View.INVISIBLE or View.GONE. This overload touches only the back icon and the title text.
     */
    public void setCommonTitle(int vTitleLeftBack, int vTitleTxt) {
        mImageViewBack.setVisibility(vTitleLeftBack);
        titleTxt.setVisibility(vTitleTxt);
    }

    /**
     * Same as the two-argument form, plus the right-hand dian icon.
     */
    public void setCommonTitle(int vTitleLeftBack , int vTitleTxt, int vTitleDian) {
        mImageViewBack.setVisibility(vTitleLeftBack);
        titleTxt.setVisibility(vTitleTxt);
        mImageViewDian.setVisibility(vTitleDian);
    }

    /**
     * Sets the back icon, accounts text, title text and scan icon. Later overloads extend this
     * with more icons.
     */
    public void setCommonTitle(int vTitleLeftBack, int vTitleAccounts, int vTitleTxt, int vTitleTradingRecord, int vTitleScan) {
        mImageViewBack.setVisibility(vTitleLeftBack);
        titleAccounts.setVisibility(vTitleAccounts);
        titleTxt.setVisibility(vTitleTxt);
        mImageViewScan.setVisibility(vTitleScan);
    }

    /**
     * Adds the fkm and add icons to the five-argument form's views.
     */
    public void setCommonTitle(int vTitleLeftBack, int vTitleAccounts, int vTitleTxt, int vTitleTradingRecord, int vTitleScan, int vTitleFkm, int vTitleAdd) {
        mImageViewBack.setVisibility(vTitleLeftBack);
        titleAccounts.setVisibility(vTitleAccounts);
        titleTxt.setVisibility(vTitleTxt);
        mImageViewScan.setVisibility(vTitleScan);
        mImageViewFkm.setVisibility(vTitleFkm);
        mImageViewAdd.setVisibility(vTitleAdd);
    }

    /**
     * Adds the fkm icon to the five-argument form but leaves the add icon as it was.
     */
    public void setCommonTitle(int vTitleLeftBack, int vTitleAccounts, int vTitleTxt, int vTitleTradingRecord, int vTitleScan, int vTitleFkm) {
        mImageViewBack.setVisibility(vTitleLeftBack);
        titleAccounts.setVisibility(vTitleAccounts);
        titleTxt.setVisibility(vTitleTxt);
        mImageViewScan.setVisibility(vTitleScan);
        mImageViewFkm.setVisibility(vTitleFkm);
    }

    /**
     * Shows or hides the whole player area in one call instead of each label.
     */
    public void setPlayerTitle(int vTitlePlayer){
        titlePlayerLayout.setVisibility(vTitlePlayer);
    }

    /**
     * Takes a string resource id, while the overload below takes literal text.
     */
    public void setTitlePlayerHide(int txtRes){
        titlePlayerHide.setText(txtRes);
    }
    public void setTitlePlayerHide(String text){
        titlePlayerHide.setText(text);
    }

    public void setTitlePlayerScreen(int txtRes){
        titlePlayerScreen.setText(txtRes);
    }
    public void setTitlePlayerScreen(String text){
        titlePlayerScreen.setText(text);
    }
    public void setTitleText(int txtRes){
        titleTxt.setText(txtRes);
    }
    public void setTitleText(String text){
        titleTxt.setText(text);
    }
    @Override
    public void setBackgroundResource(int color){
        title_bar.setBackgroundResource(color);
    }

    /**
     * The widest overload, setting every icon plus the message badge view. Any view not passed
     * keeps its current visibility.
     */
    public void setCommonTitle(int vTitleLeftBack, int vTitleAccounts, int vTitleTxt, int vTitleTradingRecord, int vTitleScan, int vTitleFkm, int vTitleAdd, int vTitleDian,int message) {
        mImageViewBack.setVisibility(vTitleLeftBack);
        titleAccounts.setVisibility(vTitleAccounts);
        titleTxt.setVisibility(vTitleTxt);
        mImageViewScan.setVisibility(vTitleScan);
        mImageViewFkm.setVisibility(vTitleFkm);
        mImageViewAdd.setVisibility(vTitleAdd);
        mImageViewDian.setVisibility(vTitleDian);
        mMessage.setVisibility(message);
    }

    public interface onImageViewClickListener {
        public void onImageViewClick();
    }


    public interface onAddClickListener {
        public void onAddClick();
    }

    public interface onHideClickListener {
        public void onHideClick();
    }

    public interface onScreenClickListener {
        public void onScreenClick();
    }
}
