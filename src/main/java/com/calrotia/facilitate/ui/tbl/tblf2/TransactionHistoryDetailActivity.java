/*
 * Shows one order from the "qorder" extra, with its type, status and pay-type codes mapped to
 * labels and a net amount worked out from the fee. The cancel button acts on the current status. A
 * pending order ("0") is cancelled by posting status "3", after which the screen finishes with
 * RESULT_OK and no data. Status "4" posts to the automatic-withdrawal endpoint instead. The search
 * button fetches the current status, shows it, stores it in qorder and returns it in a result
 * intent. TransactionHistory reads that result to update its row.
 */
package com.calrotia.facilitate.ui.tbl.tblf2;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.QueryOrder;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录详情
 */
@Annotations(contentViewId = R.layout.activity_transaction_history_detail, title = "交易详情")
public class TransactionHistoryDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by initData and onClick; a search refresh overwrites its status, so later cancel taps
     * branch on the refreshed value.
     */
    private QueryOrder qorder;
    private TextView mTextViewName, mTextViewID, mTextViewTypeName,
            mTextViewOrderId, mTextViewCardNum, mTextViewType, mTextViewTime,
            mTextViewMoney, mTextViewOrderStatus, cancel, poundage, actualAmount;
    private ImageView mImageViewBack;

    @Override
    protected void initTitleBar(TitleBarView titleBarView) {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        // initData sets the visibility and text of cancel, so it has to be looked up before
        // initData runs.
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
    }

    @Override
    protected void initView() {

        mTextViewName = (TextView) findViewById(R.id.qiandan_name);
        mTextViewID = (TextView) findViewById(R.id.qiandan_id);
        mTextViewTypeName = (TextView) findViewById(R.id.qiandan_xiaofei_type);
        mTextViewOrderId = (TextView) findViewById(R.id.qiandan_orderid);
        mTextViewCardNum = (TextView) findViewById(R.id.qiandan_cardnum);
        mTextViewType = (TextView) findViewById(R.id.qiandan_pay_type);
        mTextViewTime = (TextView) findViewById(R.id.qiandan_time);
        mTextViewMoney = (TextView) findViewById(R.id.qiandan_amount);
        mTextViewOrderStatus = (TextView) findViewById(R.id.qiandan_state);
        poundage = (TextView) findViewById(R.id.poundage);
        actualAmount = (TextView) findViewById(R.id.actual_amount);
        // Clicks on the search view go to onClick's R.id.search branch.
        findViewById(R.id.search).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (getIntent().getExtras().get("qorder") != null) {
            qorder = (QueryOrder) getIntent().getExtras().get("qorder");
        }

        String typeName = "";

        // Unmatched type codes leave typeName as "", so the view shows blank.
        if (qorder.getTypeNo().equals("01")) {
            typeName = "便民缴费";
        } else if (qorder.getTypeNo().equals("02")) {
            typeName = "大宗商品";
        } else if (qorder.getTypeNo().equals("03")) {
            typeName = "日用百货";
        } else if (qorder.getTypeNo().equals("04")) {
            typeName = "一般消费";
        } else if (qorder.getTypeNo().equals("05")) {
            typeName = "充值";
        } else if (qorder.getTypeNo().equals("sale")) {
            typeName = "消费";
        } else if (qorder.getTypeNo().equals("query")) {
            typeName = "余额查询";
        } else if (qorder.getTypeNo().equals("reversal_sale")) {
            typeName = "消费冲正";
        } else if (qorder.getTypeNo().equals("sale_void")) {
            typeName = "消费撤销";
        } else if (qorder.getTypeNo().equals("reversal_sale_void")) {
            typeName = "消费撤销冲正";
        } else if (qorder.getTypeNo().equals("refund")) {
            typeName = "退货";
        }

        mTextViewTypeName.setText(typeName);

        String status = "";

        // Only status "0" and "4" make the cancel button visible; for "4" its text becomes "到账",
        // and unmatched codes show an empty status.
        if (qorder.getStatus().equals("0")) {
            status = "待支付";
            cancel.setVisibility(View.VISIBLE);
        } else if (qorder.getStatus().equals("1")) {
            status = "支付成功";
        } else if (qorder.getStatus().equals("2")) {
            status = "支付失败";
        } else if (qorder.getStatus().equals("3")) {
            status = "取消";
        } else if (qorder.getStatus().equals("4")) {
            status = "到账";
            cancel.setVisibility(View.VISIBLE);
            cancel.setText("到账");
        }
        mTextViewOrderStatus.setText(status);

        mTextViewName.setText(qorder.getUsername());
        mTextViewID.setText(qorder.getAccount());
        mTextViewOrderId.setText(qorder.getOrderNo());
        mTextViewCardNum.setText(qorder.getPayAccount());

        String paytype = "";

        // Pay type codes "1" to "5" are labelled, and any other code shows blank.
        if (qorder.getPayType().equals("1")) {
            paytype = "支付宝";
        } else if (qorder.getPayType().equals("2")) {
            paytype = "微信";
        } else if (qorder.getPayType().equals("3")) {
            paytype = "刷卡";
        } else if (qorder.getPayType().equals("4")) {
            paytype = "快捷";
        } else if (qorder.getPayType().equals("5")) {
            paytype = "现金";
        }

        mTextViewType.setText(paytype);
        // Drops the last two characters of createTime, e.g. "12:30:45.0" becomes "12:30:45"; a
        // value shorter than two characters makes substring throw.
        mTextViewTime.setText(qorder.getCreateTime().substring(0, qorder.getCreateTime().length() - 2));
        mTextViewMoney.setText(FormatMoney.fromatMoneyStrng2(qorder.getAmount()));

        // With a fee, net = amount − fee, e.g. "200" and "1.2" give 198.8, formatted from "198.8";
        // without one, both views keep their layout text.
        if (qorder.getDeductFeesAmount() != null) {
            poundage.setText(FormatMoney.fromatMoneyStrng2(qorder.getDeductFeesAmount()));
            double money = Double.parseDouble(qorder.getAmount()) - Double.parseDouble(qorder.getDeductFeesAmount());
            actualAmount.setText(FormatMoney.fromatMoneyStrng2(money + ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // The branch follows qorder's current status, which a search refresh may already
                // have changed.
                if (qorder.getStatus().equals("0")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("orderNo", qorder.getOrderNo());
                    map.put("userId", Setting.getUid());
                    // A pending order is cancelled by posting status "3" for its order number to
                    // EASEPAY_SECOND.
                    map.put("status", "3");

                    NetUtil.request(this, map, Constants.EASEPAY_SECOND, new NetUtil.RequestListener() {
                        @Override
                        public void onSuccess(String response) {
                            ToastUtil.showShort(mContext, "修改成功");
                            // RESULT_OK with no data makes TransactionHistory set the row's status
                            // to "3".
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailed(VolleyError error) {
                        }
                    });
                } else if (qorder.getStatus().equals("4")) {
                    // For status "4", the same parameters go to AutomaticWithdrawal; the response
                    // text is only shown as a toast, and no result is set.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("orderNo", qorder.getOrderNo());
                    map.put("userId", Setting.getUid());
                    map.put("status", "3");

                    NetUtil.request(this, map, Constants.AutomaticWithdrawal, new NetUtil.RequestListener() {
                        @Override
                        public void onSuccess(String response) {
                            ToastUtil.showShort(mContext, response);
                        }

                        @Override
                        public void onFailed(VolleyError error) {

                        }
                    });
                }
                break;
            case R.id.search:
                // The dialog is shown before the request, and each callback path, success, JSON
                // error or failure, dismisses it.
                mDialog.show();

                HashMap<String, String> map = new HashMap<>();
                map.put("orderNo", qorder.getOrderNo());
                NetUtil.request(this, map, Constants.SEARCHTRANSACTION, new NetUtil.RequestListener() {
                    @Override
                    public void onSuccess(String response) {
//                        0：待支付；1：支付成功；2：支付失败；3：取消；4：到账
                        try {
                            JSONObject object = new JSONObject(response);
                            // A response without "status" throws JSONException, so the label,
                            // qorder and result all stay unchanged.
                            String status = object.getString("status");
                            if (status.equals("0")) {
                                status = "待支付";
                                cancel.setVisibility(View.VISIBLE);
                            } else if (status.equals("1")) {
                                status = "支付成功";
                            } else if (status.equals("2")) {
                                status = "支付失败";
                            } else if (status.equals("3")) {
                                status = "取消";
                            } else if (status.equals("4")) {
                                status = "到账";
                                cancel.setVisibility(View.VISIBLE);
                                cancel.setText("到账");
                            }
                            mTextViewOrderStatus.setText(status);
                            // The raw code is stored back into qorder so the cancel button's next
                            // tap branches on it.
                            qorder.setStatus(object.getString("status"));
                            mDialog.dismiss();
                            // The result carries the raw code, so the list row is updated when
                            // this screen closes; a later successful cancel replaces it with
                            // RESULT_OK and no data.
                            setResult(RESULT_OK, new Intent().putExtra("status", object.getString("status")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        mDialog.dismiss();
                    }
                });
                break;
        }
    }
}
