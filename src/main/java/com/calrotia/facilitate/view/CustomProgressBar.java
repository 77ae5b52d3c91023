/*
 * Shows a looping frame animation as a loading indicator, built from the being_connected layout
 * inflated into this RelativeLayout. Both constructors run the same setup, which installs
 * frame_loding as the ImageView background and starts it.
 */
package com.calrotia.facilitate.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrotia.facilitate.R;

/**
 * @describe：加载进度动画
 */
public class CustomProgressBar extends RelativeLayout {

    private Context mContext;
    private AnimationDrawable mAnimation;
    private ImageView iv;
    private RelativeLayout rl;

    public CustomProgressBar(Context context) {
        super(context);
        mContext = context;
        initCustomProgressBar();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initCustomProgressBar();
    }

    private void initCustomProgressBar() {
        LayoutInflater.from(mContext).inflate(R.layout.being_connected, this);
        rl = (RelativeLayout) findViewById(R.id.ra_layout);
        iv = (ImageView) rl.findViewById(R.id.loadingIv);
        iv.setBackgroundResource(R.drawable.frame_loding);
        // The cast holds only because the background was just set from frame_loding, which must be
        // an animation-list drawable.
        mAnimation = (AnimationDrawable) iv
                .getBackground();
        // Posting defers start() until the view is attached and its message queue runs the action.
        iv.post(new Runnable() {
            public void run() {
                mAnimation.start();
            }
        });
    }

}
