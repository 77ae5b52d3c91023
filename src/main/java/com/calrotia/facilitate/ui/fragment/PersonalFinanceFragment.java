/*
 * Builds a grid of feature entries from the stored panel configuration and routes taps to the
 * matching screen. initData parses the JSON array from Setting.getPanel, takes the "listal" string
 * of the panel whose englishName is "shouyintai", and turns it into EnterItem objects with Gson.
 * Each item's Chinese name and image path go to MyGridAdapter in list order, so grid position i is
 * items.get(i). onItemClick reads the tapped item's module string to choose an action. Most
 * actions are wrapped in checkRealName, while the QR code, share and cloud-store entries run
 * directly.
 */
package com.calrotia.facilitate.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.EnterItem;
import com.calrotia.facilitate.listener.HandlerControl;
import com.calrotia.facilitate.ui.adapter.MyGridAdapter;
import com.calrotia.facilitate.ui.base.BaseFragment;
import com.calrotia.facilitate.ui.me.MyQrCode;
import com.calrotia.facilitate.ui.tbl.tblf1.CreditCardCollectionsActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.MyBankCardActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.MyTeamActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.PayByAlipayActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.QuickPayActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.ShopingMallActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.FacilityManagementActivity;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ShareUtil;
import com.calrotia.facilitate.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Annotations(contentViewId = R.layout.fragment_personal_finance)
public class PersonalFinanceFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView mGridView;
    private MyGridAdapter mGridAdapter;
    private ArrayList<EnterItem> items;
    private IWXAPI api;

    @Override
    protected void initView(View view) {
        mGridView = (GridView) view.findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Context context) {

        try {
            // Setting.getPanel must hold JSON array text. A JSONException jumps to the catch
            // below, so the adapter is never set.
            JSONArray array = new JSONArray(Setting.getPanel());
            String data = null;
            // The loop does not break, so if several panels are named "shouyintai" the last one
            // wins. If none match, data stays null.
            for (int i = 0; i < array.length(); i++) {
                if (((JSONObject) array.get(i)).getString("englishName").equals("shouyintai")) {
                    data = ((JSONObject) array.get(i)).getString("listal");
                }
            }
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the generic List<EnterItem> type so Gson can build
            // typed elements.
            items = gson.fromJson(data, new TypeToken<List<EnterItem>>() {
            }.getType());

            //先初始化数据
            // 标题
            ArrayList<String> titles = new ArrayList<>();
            // titles and urls are filled in the same order as items, which keeps adapter positions
            // aligned with items for onItemClick.
            ArrayList<String> urls = new ArrayList<>();
            // Gson gives null for a missing or empty listal: the grid stays empty.
            if (items != null && items.size() > 0) {
                for (EnterItem item : items) {
                    titles.add(item.getChineseName());
                    urls.add(item.getImgPath());
                }
            }

            // Passing an empty array lets toArray allocate one of the right size. For example,
            // three items give a three-element array.
            String[] img_text = titles.toArray(new String[]{});
            mGridAdapter = new MyGridAdapter(img_text, urls, mContext);
            mGridView.setAdapter(mGridAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The WeChat API handle is created here and used later only by the "yundian" entry to send
        // the authorization request.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps at positions not covered by items are ignored.
        if (position < items.size()) {
            // Modules with no matching case fall through to default and do nothing.
            switch (items.get(position).getModule()) {

                case "weixin"://扫码，微信
                    // The navigation is wrapped in a HandlerControl, and checkRealName decides
                    // when its control() body runs.
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intent = new Intent(mContext, PayByAlipayActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;

                case "zhifub"://扫码,支付宝
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intent = new Intent(mContext, PayByAlipayActivity.class);
                            // This differs from the "weixin" entry only by the isApliPay extra set
                            // to true on the same activity.
                            intent.putExtra("isApliPay", true);
                            startActivity(intent);
                        }
                    });
                    break;

                case "jdkuaijie"://快捷收款，极速刷卡
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            ToastUtil.showShort(mContext, "正在开发中...");
                        }
                    });
                    break;

                case "kuaijie"://快捷收款，储蓄卡
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intent = new Intent(mContext, QuickPayActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;

                case "tuandui"://团队管理
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intent = new Intent(mContext, MyTeamActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;

                case "yundian"://云店
                    // The test is on a fixed string literal, so which branch runs is set by the
                    // literal and not by runtime state. As written, the string does not contain
                    // "9108", so this entry shows the in-development toast.
                    if ("http://app.example:9127".contains("9108")) {
                        String openId = Setting.getWxOpenId();
                        LogUtil.e("openId", openId);
                        // An empty string or "0" both count as having no WeChat openId, which
                        // starts a WeChat authorization request with scope snsapi_userinfo. The
                        // return skips the mall screen until an openId is stored.
                        if (Setting.getWxOpenId().equals("") || Setting.getWxOpenId().equals("0")) {
                            api.registerApp("YOUR_WECHAT_APP_ID");
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "rhshoping_wx_login";
                            api.sendReq(req);//微信授权登录
                            return;
                        } else {
                            Intent intentWxSc = new Intent(mContext, ShopingMallActivity.class);
                            startActivity(intentWxSc);
                        }
                    } else {
                        ToastUtil.showShort(mContext, "正在开发中...");
                    }
                    break;

                case "yinhangka"://提现管理
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intent = new Intent(mContext, MyBankCardActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;

                case "mendiansyt"://我的二维码
                    // The QR-code screen opens with type 0 and without the real-name check.
                    Intent intent = new Intent(mContext, MyQrCode.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    break;

                case "tuiguangsj"://推广分享
                    // Same promotion share as the share row in MoreFragment.
                    ShareUtil.share(getActivity(), Setting.getPromoteTitle(), Setting.getPromoteContent(), Setting.getPromoteUrl(), Setting.getPromotePicture());
                    break;

                case "shuakazf"://刷卡收款
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intentPay = new Intent(mContext, CreditCardCollectionsActivity.class);
                            startActivity(intentPay);
                        }
                    });
                    break;

                case "shebeigl"://设备管理
                    checkRealName(new HandlerControl() {
                        @Override
                        public void control() {
                            Intent intentManagement = new Intent(mContext, FacilityManagementActivity.class);
                            startActivity(intentManagement);
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    }
}
