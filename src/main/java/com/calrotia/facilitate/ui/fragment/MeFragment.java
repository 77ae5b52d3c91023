/*
 * Shows the account page: user name, phone, balance, bank card count, merchant name, a status
 * badge and an invitation code, plus entries that open other screens. initView finds the views and
 * wires the clicks. initData fills what is already stored in Setting and, for the "promter" role,
 * calls setState. Each onStart fetches fresh account data, writes it back into Setting, refreshes
 * the money and card texts, and calls setState again. The role decides both which request is sent
 * and which parts of the layout are visible.
 */
package com.calrotia.facilitate.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.listener.HandlerControl;
import com.calrotia.facilitate.ui.AdvertisementActivity;
import com.calrotia.facilitate.ui.base.BaseFragment;
import com.calrotia.facilitate.ui.me.MyQrCode;
import com.calrotia.facilitate.ui.me.PasswordManagement;
import com.calrotia.facilitate.ui.me.UpdateActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.MyBankCardActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.FacilityManagementActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.MoneyActivity;
import com.calrotia.facilitate.util.AmountUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ShareUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Annotations(contentViewId=R.layout.me_fragment)
public class MeFragment extends BaseFragment implements View.OnClickListener{

    private TextView mTextUserName, mTextUserPhone, mTextUserMoney, mTextUserBankCards, yaoqing, merchantName;
    private RequestManager requestManager;
    private CircleImageView iv;
    private ImageView state;
    /**
     * Invitation code from the "yiaoqing" key of the "promter" response; it is null until that
     * response has been read, and it is used both in setState and when sharing.
     */
    private String yaoqingma;

    @Override
    protected void initView(View view) {
        // Glide requests are bound to mContext; here they load the status badge image.
        requestManager = Glide.with(mContext);
        mTextUserName = (TextView) view.findViewById(R.id.me_username);
        mTextUserPhone = (TextView) view.findViewById(R.id.me_phonenumber);
        iv = (CircleImageView) view.findViewById(R.id.iv);
        state = (ImageView) view.findViewById(R.id.state);
        mTextUserMoney = (TextView) view.findViewById(R.id.me_money);
        mTextUserBankCards = (TextView) view.findViewById(R.id.me_bank_cards);
        yaoqing = (TextView) view.findViewById(R.id.yaoqing_tv);
        merchantName = (TextView) view.findViewById(R.id.merchant_name_tv);
        view.findViewById(R.id.me_money_pro).setOnClickListener(this);
        view.findViewById(R.id.me_bank_cards_pro).setOnClickListener(this);
        view.findViewById(R.id.real_name).setOnClickListener(this);
        view.findViewById(R.id.upgrade).setOnClickListener(this);
        view.findViewById(R.id.upgrade_record).setOnClickListener(this);
        view.findViewById(R.id.password_management1).setOnClickListener(this);
        view.findViewById(R.id.facility_management).setOnClickListener(this);//设备管理
        view.findViewById(R.id.password_management2).setOnClickListener(this);
        view.findViewById(R.id.yaoqing).setOnClickListener(this);
        //隐藏钱包和银行卡入口
        view.findViewById(R.id.me_money_pro).setVisibility(View.GONE);
        view.findViewById(R.id.me_bank_cards_pro).setVisibility(View.GONE);
    }


    @Override
    protected void initData(Context context) {
        iv.setImageDrawable(getResources().getDrawable(Resource.defaultIcon));
        mTextUserPhone.setText(Setting.getLoginUser());
        // Non-"promter" roles get the identity section and ll2, lose ll1 and the status badge, and
        // reach setState only after a later fetch.
        if (!Setting.getRole().equals("promter")){
            mView.findViewById(R.id.identity).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.ll1).setVisibility(View.GONE);
            mView.findViewById(R.id.state).setVisibility(View.GONE);
            mView.findViewById(R.id.ll2).setVisibility(View.VISIBLE);
            mTextUserName.setText(Setting.getRealName());
        }else setState();
    }

    /**
     * Chooses the endpoint and parameters by role: "promter" sends uid to USER_INFO, while any
     * other role sends agencyId, plus the role string as code, to AGENCY_INFO.
     */
    private void getUserInfo(){
        Map<String,String> params = new HashMap<>();
        String url;
        if (Setting.getRole().equals("promter")){
            url = Constants.USER_INFO;
            params.put("uid",Setting.getUid());
        }else{
            url = Constants.AGENCY_INFO;
            params.put("agencyId",Setting.getAgencyId());
            params.put("code",Setting.getRole());
        }
        NetUtil.request(getActivity(), params, url, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The role is read again when the response arrives, so the parsing branch
                    // follows the current Setting value.
                    if (Setting.getRole().equals("promter")){
                        Setting.setRealName(object.getString("realname"));
                        Setting.setIdNumber(object.getString("idcard"));
                        // Stored money is balance plus halveBalance. For example, "12.5" and "3"
                        // give the string "15.5". A non-numeric or empty value throws
                        // NumberFormatException, which the catch below takes like a missing key.
                        Setting.setMoney(Double.parseDouble(object.getString("balance"))+Double.parseDouble(object.getString("halveBalance"))+"");
                        Setting.setLvl(object.getString("lvl"));
                        Setting.setMessage(object.getString("message"));
                        Setting.setSettleAccountStatus(object.getString("settleAccountStatus"));
                        Setting.setRealnameStatus(object.getString("realnameStatus"));
                        Setting.setBankCardCount(object.getString("bankCardCount"));
                        Setting.setRealnameStatusMsg(object.getString("realnameStatusMsg"));
                        //实名认证通过刷新相应信息
                        if (object.getString("realnameStatus").equals("2")){
                            mTextUserName.setText(Setting.getRealName());
                        }
                        Setting.setDefaultBankCard(object.getString("bankNO"));
                        Setting.setBankCardName(object.getString("bankNAME"));
                        Setting.setRealNameLevel(object.getString("realnameLevel"));
                        yaoqingma = object.getString("yiaoqing");
                        Setting.setMerchantName(object.getString("merchantName"));
                    }else{
                        // Agency money is halveBalance alone; "3" is stored as "3.0" because a
                        // double is turned into a string.
                        Setting.setMoney(Double.parseDouble(object.getString("halveBalance"))+"");
                        Setting.setBankCardCount(object.getString("bankCardCount"));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                // A missing key or a bad number stops the remaining setters, but these views are
                // still refreshed from whatever Setting now holds, including older values.
                mTextUserMoney.setText(AmountUtil.formatAmount(Setting.getMoney())+"元");
                mTextUserBankCards.setText(Setting.getBankCardCount());
                setState();
            }
            // On failure nothing changes, so the screen keeps the stored values that initData
            // showed.
            @Override
            public void onFailed(VolleyError error) {
            }
        });
    }

    /**
     * Reads only Setting and yaoqingma, so it can run both before any fetch and after each one.
     */
    private void setState() {
        if (!Setting.getRealName().equals("")){//实名认证的时候显示出来
            mTextUserName.setText(Setting.getRealName());
        }
        mView.findViewById(R.id.merchant_name).setVisibility(View.VISIBLE);
        // The merchant label falls back in order: the stored merchant name, otherwise the real
        // name followed by 的小店, otherwise an empty string.
        merchantName.setText(Setting.getMerchantName().equals("")?(Setting.getRealName().equals("")?"":Setting.getRealName()+"的小店"):Setting.getMerchantName());
        String url = null;
        // Badge URL: level "1" depends on realnameStatus ("1", "2" and "3" give status00, 01 and
        // 02, anything else gives status11); levels "2" and "3" give status12 and status13; any
        // other level leaves url null.
        if (Setting.getLvl().equals("1")){
            if (Setting.getRealnameStatus().equals("1")){
                url = Resource.getStatus00();
            }else if (Setting.getRealnameStatus().equals("2")){
                url = Resource.getStatus01();
            }else if (Setting.getRealnameStatus().equals("3")){
                url = Resource.getStatus02();
            }else url = Resource.getStatus11();
        }else if (Setting.getLvl().equals("2")){
            url = Resource.getStatus12();
        }else if (Setting.getLvl().equals("3")){
            url = Resource.getStatus13();
        }
        // The badge is loaded as a Bitmap into a SimpleTarget and set by hand on the state view.
        requestManager.load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                state.setImageBitmap(resource);
            }
        });
        yaoqing.setText(yaoqingma);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the account data is fetched again each time the fragment becomes
        // visible.
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        // The upgrade, wallet, bank card and upgrade-record entries run through checkRealName with
        // a HandlerControl whose control() opens the target screen; the real-name, invitation,
        // password and device entries act at once. The wallet and bank card rows are hidden in
        // initView, so their cases are reached only if those rows are shown again.
        switch (v.getId()) {
            case R.id.upgrade://升级等级
                checkRealName(new HandlerControl() {
                    @Override
                    public void control() {
                        Intent upgrade = new Intent(mContext, UpdateActivity.class);
                        startActivity(upgrade);
                    }
                });
                break;
            case R.id.me_money_pro://我的钱包
                checkRealName(new HandlerControl() {
                    @Override
                    public void control() {
                        Intent intentMoneypro = new Intent(mContext, MoneyActivity.class);
                        startActivity(intentMoneypro);
                    }
                });
                break;
            case R.id.me_bank_cards_pro://我的银行卡
                checkRealName(new HandlerControl() {
                    @Override
                    public void control() {
                        Intent intentMyBankCardspro = new Intent(mContext, MyBankCardActivity.class);
                        startActivity(intentMyBankCardspro);
                    }
                });
                break;
            case R.id.real_name://实名认证
                Intent intent = new Intent(mContext, AdvertisementActivity.class);
                intent.putExtra("title","实名认证");
                startActivity(intent);
                break;
            case R.id.upgrade_record://升级记录
                checkRealName(new HandlerControl() {
                    @Override
                    public void control() {
                        Intent intent = new Intent(mContext, MyQrCode.class);
                        intent.putExtra("type",1);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.yaoqing://邀请
                // Shares the promotion title, URL and picture from Setting, with text made of 邀请码：
                // followed by yaoqingma; Java string concatenation turns a null code into the text
                // "null".
                ShareUtil.share(getActivity(), Setting.getPromoteTitle(),"邀请码："+yaoqingma,Setting.getPromoteUrl(),Setting.getPromotePicture());
                break;
            case R.id.password_management1://密码管理
            // Both password entries open the same screen.
            case R.id.password_management2:
                Intent intentPasswordManage = new Intent(mContext, PasswordManagement.class);
                startActivity(intentPasswordManage);
                break;
            case R.id.facility_management://设备管理
                Intent intentFacilityManagement = new Intent(mContext, FacilityManagementActivity.class);
                startActivity(intentFacilityManagement);
        }
    }
}
