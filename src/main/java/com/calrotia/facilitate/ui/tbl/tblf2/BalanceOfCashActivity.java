/*
 * Withdrawal screen that pays either the account balance (Type 0) or the shared-profit balance
 * (other Type values) to the default bank card. Each onStart calls initData, which loads the
 * withdrawable amount and the card list. On submit, the entered amount is checked and
 * calculateAccountMoney asks the server for the fee. calculation then works out the net amount,
 * inputPassword shows a password dialog, and applyCash files the request. The steps hand data on
 * through the fields money, counterFee, formatMoney, password, bankCardId and time.
 */
package com.calrotia.facilitate.ui.tbl.tblf2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.MyBankCardActivity;
import com.calrotia.facilitate.util.AmountUtil;
import com.calrotia.facilitate.util.DESUtil;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.MD5Util;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Annotations(contentViewId = R.layout.activity_withdrawals_clearing)
public class BalanceOfCashActivity extends BaseActivity implements View.OnClickListener {

    private ImageView icon;
    private TextView bank1;
    private TextView cardType;
    private TextView cardNum;
    private TextView allAmount;
    private RelativeLayout rl1, rl2;
    private EditText drawCash;
    private Button button;
    private String formatMoney;
    private RadioGroup choosetime;
    private TextView times;
    /**
     * Minimum withdrawal in yuan, taken from a setting stored in cents.
     */
    private double minMoney;
    /**
     * Holds the server balance after loading, then the typed amount once submit runs; the later
     * steps read the typed amount.
     */
    private String money;
    private ArrayList<String> banks = new ArrayList<>();
    private ArrayList<Map<String, Object>> bankCards;
    private int position = 0;
    private String cardNumber;  //银行卡号
    private String bankCardId;
    private String password;
    /**
     * Settlement timing sent as the request type, 0 or 1: the radio group picks it, and it is
     * forced to 1 when T0 is "0".
     */
    private int time; //提现时间
    private String T0; //判断是否是实时到账
    private int type; // 余额提现和分润提现

    /**
     * Kept as text in yuan, after the server's cents value is divided by 100.
     */
    private String counterFee;   //接口请求回来的手续费

    @Override
    protected void initView() {
        T0 = Setting.getT0();
        // A missing extra gives -1, which takes the profit branches below, except that
        // calculateAccountMoney then sends no type.
        type = getIntent().getIntExtra("Type", -1);   // 余额提现和分润提现
        time = type;
        if (T0.equals("0")) {
            time = 1;
        }
        // A setting of "1000" gives a minimum of 10.0.
        minMoney = Double.parseDouble(Setting.getLinesWithdrawal()) / 100;
        icon = (ImageView) findViewById(R.id.icon);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        bank1 = (TextView) findViewById(R.id.bank1);
        cardNum = (TextView) findViewById(R.id.card_num);
        cardType = (TextView) findViewById(R.id.card_type);
        choosetime = (RadioGroup) findViewById(R.id.rg);
        choosetime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb1:
                        time = 0;
                        break;
                    case R.id.rb2:
                        time = 1;
                        break;
                }
                LogUtil.e(TAG,""+time);
            }
        });
        allAmount = (TextView) findViewById(R.id.all_amount);
        drawCash = (EditText) findViewById(R.id.draw_cash);
        drawCash.requestFocus();
        button = (Button) findViewById(R.id.submit);
        button.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);

        drawCash.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input to two decimals: "12.345" has its dot at index 2 and 6 - 1 - 2 = 3
                // digits after it, so it becomes "12.34"; each setText here re-enters this watcher
                // with the corrected text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        drawCash.setText(s);
                        drawCash.setSelection(s.length());
                    }
                }

                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    drawCash.setText(s);
                    drawCash.setSelection(2);
                }

                // A leading zero may only be followed by a dot: "05" is cut back to "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        drawCash.setText(s.subSequence(0, 1));
                        drawCash.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (type == 0) {    // 余额提现
            mTitleBarView.setTitleText("余额提现");
            if (T0.equals("0")) {
                choosetime.setVisibility(View.GONE);
                findViewById(R.id.time).setVisibility(View.VISIBLE);
            } else if (T0.equals("1")) {
                choosetime.setVisibility(View.VISIBLE);
                findViewById(R.id.time).setVisibility(View.GONE);
            }
            findViewById(R.id.tv3).setVisibility(View.VISIBLE);
        } else {
            mTitleBarView.setTitleText("分润提现");
            choosetime.setVisibility(View.GONE);
            findViewById(R.id.time).setVisibility(View.VISIBLE);
            findViewById(R.id.tv3).setVisibility(View.GONE);
        }
        // Hidden until setView has parsed the card list.
        findViewById(R.id.root).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {

        // Both requests are started here, and each callback fills its own views.
        getAccountMoney();

        String url = "";
        Map<String, String> params = new HashMap<>();
        // Role "promter" lists the user's own cards; any other role queries agency cards with the
        // agency ID and role code.
        if (Setting.getRole().equals("promter")) {
            url = Constants.BANKCARD_LIST;
            params.put("uid", Setting.getUid());
        } else {
            url = Constants.BANKCARD_AGENCY;
            params.put("uid", Setting.getAgencyId());
            params.put("code", Setting.getRole());
        }
        NetUtil.request(this, params, url, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                setView(result);
            }

            @Override
            public void onFailed(VolleyError error) {

            }
        });

    }

    private void setView(String result) {
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++){
                // Text from the first "(" onward is dropped, so "Name(Debit)" shows as "Name".
                String bank = array.getJSONObject(i).get("bankName").toString();

                if (bank.contains("(")) {
                    bank = bank.substring(0, bank.indexOf("("));
                }
                banks.add(bank);
                // Only cards flagged as default fill the card views and bankCardId; if several are
                // flagged the last one wins, and if none is, the earlier values stay.
                if (array.getJSONObject(i).get("isDefaultSettleAccount").toString().equals("true")) {
                    bank1.setText(bank);
                    cardNumber = array.getJSONObject(i).get("accountNo").toString();
                    // Shows only the last four digits, which needs accountNo to have at least four
                    // characters.
                    cardNum.setText("尾号" + cardNumber.substring(cardNumber.length() - 4));
                    bankCardId = array.getJSONObject(i).get("id").toString();
                }
            }
            // Reached only when the whole array parsed; a JSONException leaves the screen hidden.
            findViewById(R.id.root).setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取账户余额
     */
    private void getAccountMoney() {
        String url = "";
        Map<String, String> params = new HashMap<>();
        if (Setting.getRole().equals("promter")) {
            url = Constants.USER_INFO;
            params.put("uid", Setting.getUid());
        } else {
            url = Constants.AGENCY_INFO;
            params.put("uid", Setting.getAgencyId());
            params.put("code", Setting.getRole());
        }

        NetUtil.request(this, params, url, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String available;
                    // Type 0 reads balance and any other type reads halveBalance; commas are
                    // stripped from the formatted text so parseDouble works, e.g. "1,234.56"
                    // becomes "1234.56".
                    if (type == 0) {
                        money = object.get("balance").toString();
                        available = AmountUtil.formatAmount(money).replace(",", "");
                    } else {
                        money = object.get("halveBalance").toString();
                        available = AmountUtil.formatAmount(money).replace(",", "");
                    }
                    allAmount.setText(available);

                    // Below the minimum, the amount field shows a notice instead of an amount, and
                    // both input and submit are disabled, so no withdrawal can start.
                    if (Double.parseDouble(available) < minMoney) {
                        drawCash.setText("您的余额不足" + minMoney + "元，没有达到提现额度");
                        drawCash.setEnabled(false);
                        button.setEnabled(false);
                    } else {
                        drawCash.setText(available);
                        drawCash.setSelection(available.length());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(VolleyError error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl1:
                chooseBank();
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    private void submit() {

        // The typed amount is compared with the displayed available amount, and an equal amount
        // passes.
        if (drawCash.getText() != null) {
            money = drawCash.getText().toString().trim();
            if (money.length() < 1) {
                Toast.makeText(mContext, "请输入金额", Toast.LENGTH_SHORT).show();
            } else if (Double.parseDouble(money) > Double.parseDouble(allAmount.getText().toString())) {
                Toast.makeText(mContext, "提现金额大于可到账金额", Toast.LENGTH_SHORT).show();
            } else {
                // The progress dialog stays up until the fee request fails or inputPassword
                // dismisses it.
                mDialog.show();
                calculateAccountMoney();
            }
        }
    }

    private void chooseBank() {
        Intent intent = new Intent(this, MyBankCardActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    private void calculateAccountMoney() {
        Map<String, String> params = new HashMap<>();
        if (Setting.getRole().equals("promter")) {
            params.put("uid", Setting.getUid());
        } else {
            params.put("uid", Setting.getAgencyId());
        }
        // The role code is sent for every role here, unlike in the listing requests.
        params.put("code", Setting.getRole());
        params.put("amount", money);

        // Type 0 sends the chosen timing, type 1 always sends 1, and any other type sends no type.
        if (type == 0) {
            params.put("type",time+"");
        }else if(type == 1){
            params.put("type","1");
        }
        NetUtil.request(this, params, Constants.CALC_TRANS_FEE, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                // The server fee is in cents: "250" becomes 2.5.
                counterFee = (Double.parseDouble(result) / 100) + "";
                calculation();
            }

            @Override
            public void onFailed(VolleyError error) {
                mDialog.dismiss();
            }
        });
    }

    private void calculation() {
        Double fee = Double.parseDouble(counterFee);
        Double amount = Double.parseDouble(money);
        // Net amount shown in the dialog: 100 minus a 2.5 fee gives 97.5 before formatting.
        Double net = amount - fee;
        formatMoney = FormatMoney.formatMoneyToString(net);
        inputPassword();
    }

    private void applyCash() {
        mDialog.show();
        Map<String, String> params = new HashMap<>();
        if (Setting.getRole().equals("promter")) {
            params.put("uid", Setting.getUid());
            // Promter passwords are hashed twice with MD5; other roles send a DES encoding keyed
            // on the login user name plus a fixed suffix, along with the mobile number.
            params.put("transPassword", MD5Util.md5s(MD5Util.md5s(password)));
        } else {
            params.put("uid", Setting.getAgencyId());
            params.put("transPassword", DESUtil.encode(password, Setting.getLoginUser() + ".DES_KEY_SUFFIX"));
            params.put("mobileNo", Setting.getLoginUser());
        }
        params.put("code", Setting.getRole());
        params.put("bankCardId", bankCardId);
        // Converted to cents with rounding: 100.1 * 100 is 10009.999999999998 as a double and
        // rounds to 10010.
        params.put("amount", "" + Math.round(Double.parseDouble(money) * 100));

        // Balance withdrawals use deposType 1 with the chosen timing; all others use deposType 4
        // with type 1.
        if (type == 0) {
            params.put("deposType", "1");
            params.put("type", time + "");
        }else {
            params.put("deposType", "4");
            params.put("type", "1");
        }

        NetUtil.request(this, params, Constants.DEPOSIT_CREATE, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                // Once the request succeeds, the balance is refreshed and the screen closes; a
                // failure only hides the progress dialog.
                getAccountMoney();
                mDialog.dismiss();
                finish();
            }

            @Override
            public void onFailed(VolleyError error) {
                mDialog.dismiss();
            }
        });
    }

    public void inputPassword() {
        mDialog.dismiss();
        // The fee and net amount come from calculation, so this must run after the fee request
        // succeeds.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_balancecash_password, null);
        TextView tv_dialog_balancecash_time = (TextView) view.findViewById(R.id.tv_dialog_balancecash_time);
        // The arrival label is fixed text, whatever timing was chosen.
        tv_dialog_balancecash_time.setText("次日到账");
        TextView tv_dialog_balancecash_money = (TextView) view.findViewById(R.id.tv_dialog_balancecash_money);
        tv_dialog_balancecash_money.setText("¥" + formatMoney);
        final EditText editText = (EditText) view.findViewById(R.id.et_dialog_balancecash_password);
        Button pay_dialog_balancecash_cancel = (Button) view.findViewById(R.id.pay_dialog_balancecash_cancel);
        Button pay_dialog_balancecash_confirm = (Button) view.findViewById(R.id.pay_dialog_balancecash_confirm);
        TextView charge = (TextView) view.findViewById(R.id.charge);
        charge.setText("¥" + FormatMoney.formatMoneyToString(Double.parseDouble(counterFee)));
        pay_dialog_balancecash_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is read and trimmed only on confirm; cancel leaves password alone
                // and sends no request.
                password = editText.getText().toString().trim();
                dialog.dismiss();
                applyCash(); //调用提现申请接口
            }
        });
        pay_dialog_balancecash_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The keyboard is requested once the dialog is shown, so it appears with the password
        // field.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.setContentView(view);
        // Touching outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

}
