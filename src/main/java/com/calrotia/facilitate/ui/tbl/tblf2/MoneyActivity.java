/*
 * Shows the signed-in user's wallet and routes to the withdrawal and detail screens, with a
 * different set of views for each role. For the role "promter", initView shows content1, reads the
 * enabled modules from the stored wallet setting, and wires two withdrawal buttons and two detail
 * links. For any other role it binds the agency figures and a single withdrawal button. Each
 * onStart shows the progress dialog and calls query. query picks the endpoint by role, parses the
 * reply into wallet and fills the views that initView bound. onClick routes taps and gates
 * withdrawals on checkCardNum, and the title bar's dot icon opens ChooseWindow.
 */
package com.calrotia.facilitate.ui.tbl.tblf2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.EnterItem;
import com.calrotia.facilitate.entity.Wallet;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.ui.me.ModifyMeRealNameActivity;
import com.calrotia.facilitate.util.AmountUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Annotations(contentViewId = R.layout.activity_user_money, title = "钱包")
public class MoneyActivity extends BaseActivity implements View.OnClickListener {

    private TextView account;
    private TextView agencyWithdrawsAll;
    private TextView agencyWithdrawsCurrent;

    private TextView withdrawsAll; // 提现总金额 推广员
    private TextView withdrawsCurrent; // 提现冻结金额 推广员
    private TextView shareAll; // 分润总金额 推广员
    private TextView shareCurrent; // 分润冻结金额 推广员
    private TextView agencyShareTotal; // 分润总金额 代理商
    private TextView agencyDistributionFenRun; // 荐卡满贯奖励 代理商
    private TextView agencyUpgradeFenRun; // 升级奖励 代理商
    private TextView agencyJoinInFenRun; // 注册奖励 代理商
    private TextView agencyWithdrawnTotal; // 累计提现 代理商
    private TextView agencyShare; // 分润 代理商
    private TextView agencyShareFrozen; // 分润 代理商

    private FrameLayout blank;
    private TextView profit_tv;
    private TextView cash_tv;
    private Button bt1; // 提现按钮
    private Button bt2; // 提现到账号按钮
    private Button bt;
    /**
     * The wallet most recently parsed by query; it is passed to the detail screens as an extra.
     */
    private Wallet wallet;
    /**
     * Minimum withdrawal amount in yuan, shown in the promoter notes.
     */
    private double minMoney;
    /**
     * Modules enabled for a promoter. It stays the empty list if the stored wallet JSON cannot be
     * read.
     */
    private ArrayList<EnterItem> items = new ArrayList<>();

    @Override
    protected void initView() {
        blank = (FrameLayout) findViewById(R.id.blank);
        // The setting is divided by 100, so a stored "5000" gives 50.0 and each note reads
        // 注：提现金额最低50.0元. parseDouble throws NumberFormatException on a non-numeric setting.
        minMoney=Double.parseDouble(Setting.getLinesWithdrawal())/100;
        if (Setting.getRole().equals("promter")) { // 推广员
            // 从本地获取进件项
            try {
                // The stored wallet is a JSON array, and only its first object is read. Its listal
                // field holds a second JSON string, which Gson turns into EnterItem objects. A
                // JSONException is logged and leaves items unchanged.
                JSONArray ja = new JSONArray(Setting.getWallet());
                JSONObject jo = (JSONObject) ja.get(0);
                String listal = jo.getString("listal");
                Gson gson = new Gson();
                items = gson.fromJson(listal, new TypeToken<List<EnterItem>>(){}.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Hides the agency block and shows content1 instead of content2, so the promoter views
            // bound below are the ones on screen.
            findViewById(R.id.agency_account).setVisibility(View.GONE);
            findViewById(R.id.content2).setVisibility(View.GONE);
            findViewById(R.id.content1).setVisibility(View.VISIBLE);
            bt1 = (Button) findViewById(R.id.bt1);
            bt2 = (Button) findViewById(R.id.bt2);
            bt1.setOnClickListener(this);
            bt2.setOnClickListener(this);
            withdrawsAll = (TextView) findViewById(R.id.withdrawsAll);
            withdrawsCurrent = (TextView) findViewById(R.id.withdrawsCurrent);
            shareAll = (TextView) findViewById(R.id.shareAll);
            shareCurrent = (TextView) findViewById(R.id.shareCurrent);
            cash_tv = (TextView) findViewById(R.id.cash_tv);
            profit_tv = (TextView) findViewById(R.id.profit_tv);
            cash_tv.setOnClickListener(this);
            profit_tv.setOnClickListener(this);

            // Each tixian item makes the shoukuan section visible and each fenren item makes the
            // fenrun section visible. Other modules, and repeats of the same module, change
            // nothing more.
            if (items.size()>0) {
                for (EnterItem it:items) {
                    if (it.getModule().equals("tixian")) { // 收款
                        findViewById(R.id.shoukuan).setVisibility(View.VISIBLE);
                    } else if (it.getModule().equals("fenren")) { // 分润
                        findViewById(R.id.fenrun).setVisibility(View.VISIBLE);
                    }
                }
            }

            ((TextView)findViewById(R.id.money1)).setText("注：提现金额最低"+minMoney+"元");
            ((TextView)findViewById(R.id.money2)).setText("注：提现金额最低"+minMoney+"元");
            ((TextView)findViewById(R.id.money3)).setText("注：提现金额最低"+minMoney+"元");
        } else { // 若为代理商
            // In this branch bt1, bt2, cash_tv and profit_tv stay unbound. query's agency path
            // writes only to the views bound below.
            account = (TextView) findViewById(R.id.account);
            agencyWithdrawsAll = (TextView) findViewById(R.id.agency_withdrawsAll);
            agencyWithdrawsCurrent = (TextView) findViewById(R.id.agency_withdrawsCurrent);
            // The field names and view ids do not line up. agencyShareTotal is R.id.tv1, and the
            // six fields after it are R.id.tv3 to R.id.tv8. R.id.tv2 is not bound.
            agencyShareTotal = (TextView) findViewById(R.id.tv1);
            agencyDistributionFenRun = (TextView) findViewById(R.id.tv3);
            agencyUpgradeFenRun = (TextView) findViewById(R.id.tv4);
            agencyJoinInFenRun = (TextView) findViewById(R.id.tv5);
            agencyWithdrawnTotal = (TextView) findViewById(R.id.tv6);
            agencyShare = (TextView) findViewById(R.id.tv7);
            agencyShareFrozen = (TextView) findViewById(R.id.tv8);
            bt = (Button) findViewById(R.id.bt);
            bt.setOnClickListener(this);
        }


    }

    @Override
    protected void initTitleBar(TitleBarView view) {
        // Only promoters get the third title element and its click handler; for other roles the
        // title bar is not changed here.
        if (Setting.getRole().equals("promter")) {
            view.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
            findViewById(R.id.title_iv_right_dian).setOnClickListener(this);
        }
    }

    /**
     * Fetches the wallet for the current role and fills the views bound by initView. Both
     * callbacks dismiss the dialog shown in onStart.
     */
    private void query() {
        Map<String,String> map = new HashMap<>();
        String url;
        if (Setting.getRole().equals("promter")) {
            url = Constants.WALLET;
            map.put("uid", Setting.getUid());
        } else {
            url = Constants.WALLET_AGENCY;
            map.put("agencyId", Setting.getAgencyId());
            map.put("role", Setting.getRole());
        }
        NetUtil.request(MoneyActivity.this, map, url, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // The role test below must take the same branch as initView, because each branch
                // writes only to the views that branch bound.
                wallet = gson.fromJson(result,Wallet.class);

                if (Setting.getRole().equals("promter")) {
                    // 推广员
                    withdrawsAll.setText(AmountUtil.formatAmount(wallet.getBalance())+"元");//提现总金额
                    withdrawsCurrent.setText(AmountUtil.formatAmount(wallet.getFreezeBalance())+"元");//提现冻结总金额
                    shareAll.setText(AmountUtil.formatAmount(wallet.getHalveBalance())+"元");//分润总金额
                    shareCurrent.setText(AmountUtil.formatAmount(wallet.getFreezeHalveBalance())+"元");//分润冻结总金额
                    // 账户状态（1：正常；0：已锁定）
                    if (wallet.getAccountStatus().equals("0")) {
                        bt1.setEnabled(false);
                        bt2.setEnabled(false);
                    }
                } else { // 代理商
                    // account, agencyWithdrawsAll and agencyShare all show halveBalance.
                    // agencyWithdrawsCurrent and agencyShareFrozen both show freezeHalveBalance.
                    account.setText(AmountUtil.formatAmount(wallet.getHalveBalance())+"元");
                    agencyWithdrawsAll.setText(AmountUtil.formatAmount(wallet.getHalveBalance())+"元");
                    agencyWithdrawsCurrent.setText(AmountUtil.formatAmount(wallet.getFreezeHalveBalance())+"元");
                    agencyShareTotal.setText(AmountUtil.formatAmount(wallet.getTotalHalveBalance())+"元");//分润总金额
                    agencyDistributionFenRun.setText(AmountUtil.formatAmount(wallet.getDistributionFenRun())+"元");//荐卡满贯奖励
                    agencyUpgradeFenRun.setText(AmountUtil.formatAmount(wallet.getUpgradeFenRun())+"元");//升级奖励
                    agencyJoinInFenRun.setText(AmountUtil.formatAmount(wallet.getJoinInFenRun())+"元");//注册奖励
                    agencyWithdrawnTotal.setText(AmountUtil.formatAmount(wallet.getFRTXwithdrawalCumulative())+"元");//累计提现
                    agencyShare.setText(AmountUtil.formatAmount(wallet.getHalveBalance())+"元");//分润总金额
                    agencyShareFrozen.setText(AmountUtil.formatAmount(wallet.getFreezeHalveBalance())+"元");//分润冻结总金额
                }
                // Closed only after the figures are filled; the failure callback closes it too, so
                // both outcomes end with the dialog dismissed.
                mDialog.dismiss();
            }

            @Override
            public void onFailed(VolleyError error) {
                // On failure the blank frame is made visible, and agencies also have their account
                // block hidden.
                blank.setVisibility(View.VISIBLE);
                if (!Setting.getRole().equals("promter")) {
                    findViewById(R.id.agency_account).setVisibility(View.GONE);
                }
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on first display and on each return from another activity. The figures are
        // therefore fetched again after a withdrawal or detail screen closes.
        mDialog.show();
        query();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt1:// 提现
                // checkCardNum returns true, and shows its own prompt, only for a promoter with no
                // bound bank card. Otherwise BalanceOfCashActivity opens with Type 0 here, and
                // with Type 1 for bt and bt2.
                if (!checkCardNum()) {
                    Intent intent = new Intent(this, BalanceOfCashActivity.class);
                    intent.putExtra("Type", 0);
                    startActivity(intent);
                }
                break;
            // bt is the agency button and bt2 the promoter one; both open the same Type 1
            // withdrawal screen.
            case R.id.bt:// 提现到账户
            case R.id.bt2:// 提现到账户
                if (!checkCardNum()) {
                    Intent intent1 = new Intent(this, BalanceOfCashActivity.class);
                    intent1.putExtra("Type", 1);
                    startActivity(intent1);
                }
                break;
            case R.id.cash_tv:// 收款明细
                Intent intent2 = new Intent(this, CashDetailActivity.class);
                // Passes the wallet from the most recent successful query.
                intent2.putExtra("wallet", wallet);
                startActivity(intent2);
                break;
            case R.id.profit_tv:// 分润明细
                Intent intent3 = new Intent(this, ProfitDetailActivity.class);
                intent3.putExtra("wallet", wallet);
                startActivity(intent3);
                break;
            case R.id.title_iv_right_dian:
                ChooseWindow chooseWindow = new ChooseWindow(mContext);
                // Shown over the view with id rl, with Gravity.FILL and no offset. The popup's
                // width and height come from its constructor.
                chooseWindow.showAtLocation((View) findViewById(R.id.rl), Gravity.FILL , 0, 0);
                break;
            case R.id.title_iv_left_back:
                finish();
                break;
        }
    }

    /**
     * Popup menu built from popupwindow_choose, with three entries that open history screens and
     * one that only closes the popup.
     */
    class ChooseWindow extends PopupWindow implements View.OnClickListener {
        private LinearLayout ll1,ll2,ll3,ll4;
        public ChooseWindow(Context context) {
            super();
            // Inflated with a null parent, so the root's layout params are not applied. The width
            // and height are set explicitly below instead.
            View v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_choose, null);
            ll1 = (LinearLayout) v.findViewById(R.id.ll1);
            ll2 = (LinearLayout) v.findViewById(R.id.ll2);
            ll3 = (LinearLayout) v.findViewById(R.id.ll3);
            ll4 = (LinearLayout) v.findViewById(R.id.ll4);
            ll1.setOnClickListener(this);
            ll2.setOnClickListener(this);
            ll3.setOnClickListener(this);
            ll4.setOnClickListener(this);

            setContentView(v);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable, so the popup receives key events, which lets the back key dismiss it.
            setFocusable(true);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll1:
                    // Each entry that opens a screen dismisses the popup after starting it.
                    Intent intent1 = new Intent(mContext, TransactionHistory.class);
                    startActivity(intent1);
                    dismiss();
                    break;
                case R.id.ll2:
                    Intent intent2 = new Intent(mContext, ShareBenefitActivity.class);
                    startActivity(intent2);
                    dismiss();
                    break;
                case R.id.ll3:
                    Intent intent3 = new Intent(mContext, PresentRecordActivity.class);
                    startActivity(intent3);
                    dismiss();
                    break;
                case R.id.ll4:
                    dismiss();
                    break;
            }
        }
    }

    /**
     * 检测是否绑定银行卡
     * @return true 未绑定
     */
    private boolean checkCardNum() {
        // Only promoters are checked, so for any other role this returns false and shows nothing.
        // The stored card count is compared as the string "0".
        boolean noCard = false;
        if (Setting.getBankCardCount().equals("0") && Setting.getRole().equals("promter")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("你尚未绑定银行卡，是否前去绑定银行卡？");
            builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Type 0 is sent to the screen the prompt offers for binding a card. Any
                    // withdrawal must be started again after returning.
                    Intent intent = new Intent(mContext, ModifyMeRealNameActivity.class);
                    intent.putExtra("type",0);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("以后再说",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            // The dialog does not block, so the caller gets true at once and skips the withdrawal
            // screen, whichever button the user then picks.
            noCard = true;

        }
        return noCard;
    }
}
