/*
 * Builds the "more" settings screen and handles each of its entries. initView binds the rows and
 * routes every click to onClick, which switches on the view id. Depending on the row, it opens an
 * info screen, dials customer service, checks for an app update through the Pgyer SDK, shares the
 * promotion, or logs out. Logout is two steps: first the server's exit request, and only after it
 * succeeds, clearing of stored identity and the push alias, then a jump to the login screen.
 */
package com.calrotia.facilitate.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.FacilitateApplication;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.base.BaseFragment;
import com.calrotia.facilitate.ui.more.AboutUsActivity;
import com.calrotia.facilitate.ui.more.FeedBackActivity;
import com.calrotia.facilitate.ui.more.GuideActivity;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ShareUtil;
import com.calrotia.facilitate.util.ToastUtil;

import java.util.HashMap;

@Annotations(contentViewId = R.layout.more_fragment)
public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTextAboutUs;
    private TextView mTextCheckForUpdate;
    private TextView mTextFeedBack;
    private TextView mTextGuide;
    private TextView mTextPhone;
    private TextView mTextFenXiang;
    private Button mButtonExit;
    private LinearLayout mLinearLayout;

    @Override
    protected void initView(View view) {
        mTextAboutUs = (TextView) view.findViewById(R.id.more_text_about_us);
        mTextCheckForUpdate = (TextView) view.findViewById(R.id.more_text_check_for_update);
        mTextFeedBack = (TextView) view.findViewById(R.id.more_text_feedback);
        mTextGuide = (TextView) view.findViewById(R.id.more_text_guide);
        mTextPhone = (TextView) view.findViewById(R.id.more_text_custom_service);
        mTextFenXiang = (TextView) view.findViewById(R.id.more_text_fx);
        // The whole customer-service row is the click target, not just the phone-number text
        // inside it.
        mLinearLayout = (LinearLayout) view.findViewById(R.id.more_linearlayout_custom_service);
        mButtonExit = (Button) view.findViewById(R.id.exit_btn);

        mTextAboutUs.setOnClickListener(this);
        mTextCheckForUpdate.setOnClickListener(this);
        mTextFeedBack.setOnClickListener(this);
        mTextGuide.setOnClickListener(this);
        mButtonExit.setOnClickListener(this);
        mLinearLayout.setOnClickListener(this);
        mTextFenXiang.setOnClickListener(this);

        // The number shown here is read back in onClick to build the tel: URI, so the displayed
        // text is exactly what gets dialed.
        mTextPhone.setText(Resource.getPhone());
    }

    /**
     * 退出登录
     */
    private void logout() {
        // The request sends an empty parameter map, so it carries no fields of its own.
        NetUtil.request(mContext, new HashMap<String, String>(), Constants.EXIT, new NetUtil.RequestListener() {

            @Override
            public void onSuccess(String result) {
                // Local login data is cleared only after the server confirms the exit.
                clearPersonalLoginInformation();
            }

            // On failure nothing happens: the user stays logged in and sees no message.
            @Override
            public void onFailed(VolleyError error) {

            }
        });
    }

    /**
     * 清空个人登录信息并跳转到登录页
     */
    private void clearPersonalLoginInformation() {
        //注销推送绑定别名
        try {
            ((FacilitateApplication) getActivity().getApplication()).getPushAgent().deleteAlias(Setting.getId(), Setting.getAliasType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The alias deletion above reads Setting.getId and getAliasType, so it must run before
        // these values are blanked. A push failure is swallowed so that clearing still proceeds.
        Setting.setAgencyId("");
        Setting.setUid("");
        Setting.setId("");
        Setting.setAliasType("");
        // Unread-message counters are reset to "0" rather than to an empty string.
        Setting.setSystemMsg("0");
        Setting.setCustomMsg("0");
        // Finishing the host first means pressing back on the login screen does not return here.
        getActivity().finish();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 检查App更新
     */
    private void checkForUpdate() {
        // The listener below is called with the result of the update check: onUpdateAvailable with
        // the version data string, or onNoUpdateAvailable.
        PgyUpdateManager.register(getActivity(), new UpdateManagerListener() {

            @Override
            public void onUpdateAvailable(final String result) {

                // 将新版本信息封装到AppBean中
                final AppBean appBean = getAppBeanFromString(result);
                // The prompt wording depends on NetUtil.checkWifi, telling the user whether the
                // download would use Wi-Fi or mobile data. setCancelable(false) forces a choice
                // between the two buttons.
                new AlertDialog.Builder(mContext)
                        .setMessage(NetUtil.checkWifi(mContext) ? "发现新版本，当前处于WIFI网络，是否安装？" : "发现新版本，当前处于移动网络，是否安装？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The download uses the URL taken from the AppBean parsed out of
                                // the update result.
                                startDownloadTask(
                                        getActivity(),
                                        appBean.getDownloadURL());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog, and no update happens.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();
            }

            @Override
            public void onNoUpdateAvailable() {

                ToastUtil.showShort(getActivity(), "未检测到新版本");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_text_about_us: {
                Intent intentAboutUs = new Intent(mContext, AboutUsActivity.class);
                startActivity(intentAboutUs);
            }
            break;

            case R.id.more_text_feedback: {
                Intent intentFeedBack = new Intent(mContext, FeedBackActivity.class);
                startActivity(intentFeedBack);
            }
            break;

            case R.id.more_text_guide: {
                Intent intentGuide = new Intent(mContext, GuideActivity.class);
                startActivity(intentGuide);
            }
            break;

            case R.id.more_linearlayout_custom_service: {
                // ACTION_CALL places the call directly instead of opening the dialer, which on
                // Android needs the CALL_PHONE permission. trim drops any surrounding whitespace
                // from the displayed number.
                Intent intent = new Intent(
                        Intent.ACTION_CALL,
                        Uri.parse("tel:"
                                + mTextPhone.getText().toString().trim()));
                startActivity(intent);
            }
            break;

            case R.id.more_text_check_for_update: {
                checkForUpdate();
            }
            break;

            case R.id.exit_btn: {
                logout();
            }
            break;

            case R.id.more_text_fx:
                // Shares the promotion title, content, URL and picture stored in Setting, the same
                // call the grid's share entry in PersonalFinanceFragment makes.
                ShareUtil.share(getActivity(), Setting.getPromoteTitle(), Setting.getPromoteContent(), Setting.getPromoteUrl(), Setting.getPromotePicture());
                break;

            default:
                break;
        }
    }
}
