/*
 * Hosts the app's main screen. Three bottom badge buttons switch the fragment shown in fl_content,
 * and the title bar is set up again for each tab and for the stored role. initView builds the
 * buttons and adds the payment fragment. initData then shows a safety notice, lights the
 * unread-message dots from the counts held in Setting, registers a local receiver that keeps those
 * dots up to date, and requests a certification value. initData uses badge2 and message, so it
 * relies on initView having assigned them first.
 */
package com.calrotia.facilitate.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.ui.fragment.FacilitatePayFragment;
import com.calrotia.facilitate.ui.fragment.MeFragment;
import com.calrotia.facilitate.ui.fragment.MoreFragment;
import com.calrotia.facilitate.ui.me.MessageActivity;
import com.calrotia.facilitate.ui.me.MyQrCode;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Two Back presses within this many milliseconds close the activity; see onBackPressed.
     */
    private static final int BACK_PRESSED_INTERVAL = 2000;//返回键间隔
    /**
     * Starts at 0, so the first Back press is always far more than 2000 ms later and only shows
     * the hint.
     */
    private long currentBackPressedTime = 0;//返回键按压时间
    /**
     * lastButton is whichever of badge1 to badge3 is drawn as selected; a switch clears its
     * selected state before pointing it at the new button.
     */
    private BGABadgeImageView lastButton,badge1,badge2,badge3;//底部按钮
    private FragmentManager fm;
    private FragmentTransaction transaction;
    /**
     * The fragment now shown in fl_content. onClick hides it before showing or adding the next
     * one, and compares against it so a tap on the current tab is ignored.
     */
    private Fragment lastFragment;
    /**
     * meFragment and moreFragment stay null until their tab is first chosen, and onClick checks
     * for that before adding them.
     */
    private MeFragment meFragment;//我的
    private MoreFragment moreFragment;//更多
    private FacilitatePayFragment fpFragment;//便民支付
    private BGABadgeImageView message;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in initData and unregistered in onDestroy through localBroadcastManager.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void initData() {
        // 设置一个setTitle
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("安全提示");
        // 为对话框设置内容
        builder.setMessage("        请警惕各类诈骗，严禁通过网络给陌生人进行信用卡套现，千万不要信陌生人的任何诱导，陌生人提供的均为复制卡，伪卡诈骗行为，给多少钱都不要套，如出现风险将承担一切法律责任及经济赔偿！切记！");
        // 设置确定按钮
        builder.setPositiveButton("好的，我知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The real-name check runs only for the "promter" role and only after the notice
                // is dismissed, so its prompt appears once the notice has closed.
                if(Setting.getRole().equals("promter")){
                    checkRealName();
                }
            }
        });
        builder.create().show();
        // Counts are stored as strings. A dot is shown if either is anything but exactly "0"; for
        // example, system "0" and custom "3" shows both dots.
        String systemMsgCount=Setting.getSystemMsg();
        String customMsgCount=Setting.getCustomMsg();
        if(!systemMsgCount.equals("0")||!customMsgCount.equals("0")){
            badge2.showCirclePointBadge();
            message.showCirclePointBadge();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calrotia.facilitate.receiver");
        localBroadcastManager = LocalBroadcastManager.getInstance(MainActivity.this);
        // Runs for local broadcasts with action com.calrotia.facilitate.receiver. It rereads the
        // counts from Setting rather than from the intent, so a sender must update Setting before
        // broadcasting.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String systemMsgCount=Setting.getSystemMsg();
                String customMsgCount=Setting.getCustomMsg();
                if(systemMsgCount.equals("0")&&customMsgCount.equals("0")){
                    badge2.hiddenBadge();
                    message.hiddenBadge();
                }else if(!badge2.isShowBadge()){
                    badge2.showCirclePointBadge();
                    message.showCirclePointBadge();
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, filter);
        // The response is not awaited; the certification is stored whenever it arrives.
        getCertification();
    }

    @Override
    protected void initView() {
        badge1=(BGABadgeImageView)findViewById(R.id.badge1);
        badge2=(BGABadgeImageView)findViewById(R.id.badge2);
        badge3=(BGABadgeImageView)findViewById(R.id.badge3);
        message=(BGABadgeImageView)findViewById(R.id.message);
        message.setOnClickListener(this);
        // badge1 starts selected to match fpFragment, which is added below.
        lastButton = badge1;
        badge1.setSelected(true);
        badge1.setOnClickListener(this);
        badge2.setOnClickListener(this);
        badge3.setOnClickListener(this);
        fpFragment = new FacilitatePayFragment();
        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
        // Only fpFragment is added here; the other tabs are added on first use.
        transaction.add(R.id.fl_content, fpFragment).commit();
        lastFragment = fpFragment;
        if(Setting.getRole().equals("promter")){
            mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
        }else {
            mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE,View.GONE,View.GONE,View.GONE);
        }
        mTitleBarView.setTitleText(Resource.getAppName());
        // Both title icons send their clicks to this activity's onClick.
        mTitleBarView.findViewById(R.id.title_iv_right_fkm).setOnClickListener(this);
        mTitleBarView.findViewById(R.id.title_iv_left_scan).setOnClickListener(this);
    }
    /**
     *获取凭证
     */
    private void getCertification() {
        // The request carries an empty map. The raw response string is saved as it is, and on
        // failure this code leaves the stored value unchanged.
        Map<String, String> map = new HashMap<>();
        NetUtil.request(this, map, Constants.CERTIFICATION, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                Setting.setCertfication(result);
            }
            @Override
            public void onFailed(VolleyError error) {
            }
        });
    }

    /**
     * 设置警告
     */
    private void checkRealName() {
       // Statuses below 4, such as 0 to 3, count as not yet verified. The stored status must be an
       // integer string, or parseInt throws NumberFormatException.
       if (Integer.parseInt(Setting.getRealnameStatus()) < 4) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("还没有实名认证");
            builder.setMessage("是否前去实名认证？");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(mContext,
                            AdvertisementActivity.class);
                    intent.putExtra("title", "实名认证");
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
    /**
     * 返回键监听,如果按下会退键就退出程序
     */
    public void onBackPressed() {
        // Example: a press at 10000 ms and another at 11500 ms differ by 1500, which is not over
        // 2000, so the activity finishes. A second press at 12500 ms instead restarts the window
        // and shows the hint again.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis();
            ToastUtil.showShort(this, "再按一次返回键退出程序");
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           case R.id.badge1:
                // fpFragment is always added by initView, so returning to it needs only show, not
                // add.
                if (lastFragment != fpFragment) {
                    transaction = fm.beginTransaction();
                    transaction.hide(lastFragment).show(fpFragment).commit();
                    lastFragment = fpFragment;
                    lastButton.setSelected(false);
                    lastButton = badge1;
                    lastButton.setSelected(true);
                    if (Setting.getRole().equals("promter")) {
                        mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE,
                                View.VISIBLE, View.GONE, View.GONE,View.GONE);
                    } else {
                        mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }
                    mTitleBarView.setTitleText(Resource.getAppName());

                    // Called only when switching back to this tab, not on the first display from
                    // initView.
                    fpFragment.setItem(0);
                }
                break;
            case R.id.badge2:
                if (lastFragment != meFragment) {
                    transaction = fm.beginTransaction();
                    if (meFragment == null) {
                        meFragment = new MeFragment();
                        transaction.hide(lastFragment).add(R.id.fl_content, meFragment).commit();
                    } else {
                        // An existing MeFragment is removed in the same transaction and replaced
                        // by a new instance, so this tab is rebuilt on every visit. The more tab
                        // is only shown again.
                        transaction.remove(meFragment);
                        meFragment = new MeFragment();
                        transaction.hide(lastFragment).add(R.id.fl_content, meFragment).commit();
                    }
                    lastFragment = meFragment;
                    lastButton.setSelected(false);
                    lastButton = badge2;
                    lastButton.setSelected(true);
                    mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                    mTitleBarView.setTitleText("我的");
                }
                break;
            case R.id.badge3:
                if (lastFragment != moreFragment) {
                    transaction = fm.beginTransaction();
                    if (moreFragment == null) {
                        moreFragment = new MoreFragment();
                        transaction.hide(lastFragment).add(R.id.fl_content, moreFragment).commit();
                    } else {
                        // Already added on an earlier visit, so it is shown again with its state
                        // kept.
                        transaction.hide(lastFragment).show(moreFragment).commit();
                    }
                    lastFragment = moreFragment;
                    lastButton.setSelected(false);
                    lastButton = badge3;
                    lastButton.setSelected(true);
                    mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    mTitleBarView.setTitleText("更多");
                }
                break;
            case R.id.title_iv_right_fkm:
                Intent intent=new Intent(this, MyQrCode.class);
                intent.putExtra("type",0);
                startActivity(intent);
                break;
            case R.id.message:
                Intent messageIntent=new Intent(this, MessageActivity.class);
                startActivity(messageIntent);
                break;
            default:
                break;
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initData.
        localBroadcastManager.unregisterReceiver(receiver);
        localBroadcastManager=null;
    }
}
