/*
 * Collects payee name, payee phone (entered twice), amount and a payment category, then confirms
 * the details in a dialog. After confirmation it posts an order-creation request to the server.
 * The category dialog sets the visible category text and typeNo. showPayInfoDialog validates the
 * fields in a fixed order and shows a summary whose confirm button calls createOrder. When the
 * server answers with code 200, the returned orderId goes into an Order with push-card type "0",
 * which is handed to PayByCreditCardActivity. Touches that reach the activity hide the soft
 * keyboard.
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.adapter.PayTypeAdapter;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreditCardPayActivity extends Activity{

    private static final String TAG = "CreditCardPayActivity";

    private Context mContext;
    private EditText mEditTextPayingName;
    private EditText mEditTextPhoneNumber;// 手机号
    private EditText mEditTextPhoneNumberConfirm;// 确认手机号
    private EditText mEditTextPayingMoney;// 付款金额
    private TextView mTextViewPayType;// 付款分类
    private Button mButtonSubmit;// 完成
    private TitleBarView mTitleBarView;
    private ImageView mImageViewBack;
    private InputMethodManager imm;// 收键盘

    private List<String> mListPayType;// 付款分类数据源
    private PayTypeAdapter mPayTypeAdapter;// 付款分类选项适配器
    /**
     * Two-digit category code sent as "typeNo". It stays null until a row in the category dialog
     * is picked.
     */
    private String typeNo;// 付款分类编号

    private String advice;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paying_by_credit_card);
        mContext = this;
        findView();
        initTitleView();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void findView(){
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mImageViewBack = (ImageView) mTitleBarView.findViewById(R.id.title_iv_left_back);

        mEditTextPayingName = (EditText) findViewById(R.id.beneficiary_edit);// 收款人姓名
        mEditTextPhoneNumber = (EditText) findViewById(R.id.paying_phone_number_edit);// 手机号
        mEditTextPhoneNumberConfirm = (EditText) findViewById(R.id.paying_phone_number_confirm_edit);// 确认手机号
        mEditTextPayingMoney = (EditText) findViewById(R.id.paying_money_edit);// 输入付款金额
        mTextViewPayType = (TextView) findViewById(R.id.paying_type_text);
        mButtonSubmit = (Button) findViewById(R.id.paying_by_credit_card_btn_ok);

        mTextViewPayType.setOnClickListener(listener);
        mButtonSubmit.setOnClickListener(listener);
        mImageViewBack.setOnClickListener(listener);

        // Kept for onTouchEvent, which uses it to dismiss the keyboard.
        imm = (InputMethodManager) CreditCardPayActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    /**
     * 标题栏设置
     */
    private void initTitleView() {

        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.buysafe);

    }
    /**
     * Declared after findView in the source, but as a field initializer it is assigned when the
     * object is built, so it is non-null when findView registers it.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_iv_left_back:
                    finish();
                    break;
                case R.id.paying_type_text:
                    ShowPayTypeDialog();
                    break;
                case R.id.paying_by_credit_card_btn_ok:
                    showPayInfoDialog();
                    break;
            }
        }
    };

    /**
     * 显示支付类型选择框
     */
    private void ShowPayTypeDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pay_type_dialog_layout, null);//对话框的布局文件
        ListView paytypelist = (ListView) view.findViewById(R.id.pay_type_dialog_listview);//对话框中的listview，用来显示选择的项目
        Button btnBack = (Button) view.findViewById(R.id.pay_type_btn_back);//对话框中返回按钮
        // The four category names are rebuilt each time the dialog opens. Their positions define
        // the codes produced below.
        mListPayType = new ArrayList<>();
        mListPayType.add(getString(R.string.convenient_payment));
        mListPayType.add(getString(R.string.commodities));
        mListPayType.add(getString(R.string.daily));
        mListPayType.add(getString(R.string.general_consumer));
        paytypelist.setVisibility(View.VISIBLE);
        mPayTypeAdapter = new PayTypeAdapter(mContext, mListPayType);
         paytypelist.setAdapter(mPayTypeAdapter);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        paytypelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                dialog.dismiss();
                mTextViewPayType.setText(mListPayType.get(position));
                // The code comes from the row position: position 0 gives "01" and position 3 gives
                // "04". This is always two digits because the list has only four entries.
                typeNo = "0" + (position + 1);
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 点击完成弹出对话框，确认本次支付的信息
     */
    public void showPayInfoDialog() {

        // Checks run top to bottom and only the first failing one shows a toast. The summary
        // dialog opens only when every field passes. The phone comparison trims both entries, so
        // surrounding spaces don't cause a mismatch.
        if (mEditTextPayingName.getText().toString().equals("")){
            ToastUtil.showShort(mContext,"请输付款金额");
        } else if (mEditTextPhoneNumber.getText().toString().equals("")){
            ToastUtil.showShort(mContext,"请输入收款人手机号");
        }else if (mEditTextPhoneNumberConfirm.getText().toString().equals("")){
            ToastUtil.showShort(mContext,"请输入确认收款人手机号");
        }else if (!mEditTextPhoneNumberConfirm.getText().toString().trim().equals(mEditTextPhoneNumber.getText().toString().trim())){
            ToastUtil.showShort(mContext,"两次输入的手机号不一致");
        }else if (mEditTextPayingMoney.getText().toString().equals("") || mEditTextPayingMoney.getText().toString().equals(".")) {
            ToastUtil.showShort(mContext,"请输入付款金额");
        }else if (mTextViewPayType.getText().equals("") || mTextViewPayType.getText() == null) {
            ToastUtil.showShort(mContext,"请选择付款类型");
        } else {
            final Dialog dialog = new Dialog(mContext, R.style.dialog);
            View view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog, null);
            // 支付类型
             LinearLayout llPayType = (LinearLayout) view.findViewById(R.id.pay_dialog_pay_type);
            llPayType.setVisibility(View.VISIBLE);

            // 收款账户
            LinearLayout llPayeeName = (LinearLayout) view.findViewById(R.id.collection_account_layout);
            llPayeeName.setVisibility(View.VISIBLE);

            TextView textViewTitle = (TextView) view
                    .findViewById(R.id.pay_dialog_tv_title);
            TextView textViewAccount = (TextView) view
                    .findViewById(R.id.pay_dialog_tv_accout);
            TextView textViewAccountNumber = (TextView) view.findViewById(R.id.pay_dialog_tv_account_number);
            TextView textViewPayType = (TextView) view.findViewById(R.id.pay_dialog_tv_pay_type);
            // The amount is parsed and reformatted with FormatMoney. The same formatted string is
            // shown in the dialog and sent as "amount" in createOrder.
            final String money = FormatMoney.fromatMoneyString(Double.parseDouble(mEditTextPayingMoney.getText().toString()));

            final String payeeName = mEditTextPayingName.getText().toString().trim();
            final String payeeMobileNo = mEditTextPhoneNumber.getText().toString().trim();

            textViewAccount.setText(money);
            textViewAccountNumber.setText(mEditTextPhoneNumber.getText());
            textViewPayType.setText(mTextViewPayType.getText());

            Button buttonConfirm = (Button) view
                    .findViewById(R.id.pay_dialog_btn_confirm);
            Button buttonCancel = (Button) view
                    .findViewById(R.id.pay_dialog_btn_cancel);

            // typeNo is read when the button is clicked, not when the dialog is built.
            buttonConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                     createOrder(typeNo,money,payeeName,payeeMobileNo);
                     // The dialog closes at once; createOrder only queues the request, and its
                     // result arrives later on the response listeners.
                     dialog.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * 创建订单
     */
    private void createOrder( String typeNo,final String money,String payeeName,String payeeMobileNo) {

        // A new Volley request queue is created on every order attempt.
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        String url = com.calrotia.facilitate.Constants.BASE + "/order/create";
        LogUtil.d(TAG, "The url is: " + url);

        // 设置请求头数据
        Map<String, String> mapHeaders = new HashMap<>();
        // Headers carry the app version and the stored auth token, both read when the request is
        // built.
        mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));// 获取版本号
        mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());// 获取token

        // 设置请求数据
        Map<String, String> map = new HashMap<>();
        map.put("uid", Setting.getUid());// uid
        // The category number is fixed at "02" for this screen; only typeNo varies with the user's
        // choice.
        map.put("catNo", "02");
        map.put("typeNo", typeNo);
        map.put("amount", money);// 订单金额
        map.put("payeeName", payeeName);// 收款人姓名
        map.put("payeeMobileNo", payeeMobileNo);// 收款人手机号
        // NormalPostRequest receives the body map and header map as its last two arguments. The
        // two listeners handle the parsed JSON reply or a transport error.
        Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());

                // The status code is read from the response's meta section and cast to Integer.
                // The comparison with 200 unboxes it, so a missing code makes this line throw
                // NullPointerException.
                Integer code = (Integer) GsonUtil.getMeta(response.toString()).get("code");// 状态码
                if (code == 200) {
                    Order order = new Order();
                    order.setOrderId(GsonUtil.getData(response.toString()).get("orderId") + "");
                    // Commas are removed from the formatted amount before it goes into the Order,
                    // so the payment screen gets a plain number string.
                    order.setAmount(money.replace(",", ""));
                    // Push-card type "0" here versus "1" on the balance-query screen is what the
                    // order carries to the payment activity.
                    order.setPushCardType("0");
                    Intent intent = new Intent(mContext,PayByCreditCardActivity.class);
                    intent.putExtra("order",order);
                    startActivity(intent);
                } else {
                    ToastUtil.showShort(mContext,"未能创建订单");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors are only logged; the user gets no toast in this case.
                LogUtil.e(TAG, "error: " + error.getMessage());
            }
        }, map, mapHeaders);
        requestQueue.add(request);

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity's onTouchEvent only receives touches that no child view consumed. A press
        // on empty space therefore hides the keyboard of the focused field. The window-token check
        // avoids calling the manager when nothing has focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(CreditCardPayActivity.this.getCurrentFocus().getWindowToken(),
                        0);
            }
        }
        return super.onTouchEvent(event);
    }
}
