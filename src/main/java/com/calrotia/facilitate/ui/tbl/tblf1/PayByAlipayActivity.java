/*
 * Lets the user take a card-free payment through Alipay or WeChat, as chosen by the "isApliPay"
 * intent extra. The amount is shown in a disabled field that setText fills. Two toggle pairs
 * choose T0 or T1 settlement and which of the two scan modes to use. commit turns the amount into
 * whole cents and, for "sao", hands the order to the scanner screen. Otherwise it asks the server
 * for a QR order through createQrCode and then opens the matching QR screen with startQrCode.
 */
package com.calrotia.facilitate.ui.tbl.tblf1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.CaptureActivity;
import com.calrotia.facilitate.ui.base.BasePayActivity;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Annotations(contentViewId = R.layout.activity_base_pay)
public class PayByAlipayActivity extends BasePayActivity {

    /**
     * Read once in onCreate. True selects the Alipay title, endpoint, response keys and QR screen,
     * and false selects the WeChat ones.
     */
    private Boolean isAliPay;
    private Order order;
    private LinearLayout beisao, sao;
    private TextView beisaoTv, saoTv, t0TypeTV, t1TypeTV;
    private EditText editText;
    private ImageView beisaoIv, saoIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is read before the base class's onCreate runs, so the flag already holds its
        // value by then; a missing extra defaults to false, the WeChat path.
        isAliPay = getIntent().getBooleanExtra("isApliPay", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        findViewById(R.id.payType).setVisibility(View.VISIBLE);
        t0TypeTV = (TextView) findViewById(R.id.t0TypeTV);
        t1TypeTV = (TextView) findViewById(R.id.t1TypeTV);
        t0TypeTV.setOnClickListener(this);
        t1TypeTV.setOnClickListener(this);
        // T0 settlement and the "beisao" mode start selected, and these selection states are what
        // commit and createQrCode read later.
        t0TypeTV.setSelected(true);
        findViewById(R.id.saoma).setVisibility(View.VISIBLE);
        editText = (EditText) findViewById(R.id.amount);
        // The field only displays the amount; its text comes through setText rather than from
        // typing.
        editText.setEnabled(false);
        beisao = (LinearLayout) findViewById(R.id.beisao);
        beisaoIv = (ImageView) findViewById(R.id.beisao_img);
        beisaoTv = (TextView) findViewById(R.id.beisao_text);

        sao = (LinearLayout) findViewById(R.id.sao);
        saoIv = (ImageView) findViewById(R.id.sao_img);
        saoTv = (TextView) findViewById(R.id.sao_text);
        beisao.setOnClickListener(this);
        sao.setOnClickListener(this);
        beisaoTv.setSelected(true);
        beisaoIv.setSelected(true);
    }

    @Override
    protected void initData() {
        String payType;
        // This pay net type encodes Alipay as "0" and WeChat as "1", unlike the payType sent in
        // createQrCode, which uses "1" and "2".
        if (isAliPay) {
            payType = "0";
        } else {
            payType = "1";
        }
        order = new Order();
        order.setPayNetType(payType);
        order.setTypeNo("04");
        order.setTypeName(getString(R.string.type_payment));
    }

    @Override
    protected void initTitleBar(TitleBarView titleBar) {
        titleBar.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        if (isAliPay) {
            titleBar.setTitleText(R.string.ali_pay);
        } else {
            titleBar.setTitleText(R.string.weixin_pay);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, and the cases below only toggle selection
        // states.
        super.onClick(view);
        switch (view.getId()) {
            // Each pair acts like a radio group: selecting one side always clears the other, so
            // exactly one of each pair stays selected.
            case R.id.t0TypeTV:
                t0TypeTV.setSelected(true);
                t1TypeTV.setSelected(false);
                break;
            case R.id.t1TypeTV:
                t0TypeTV.setSelected(false);
                t1TypeTV.setSelected(true);
                break;
            case R.id.beisao:
                beisaoTv.setSelected(true);
                beisaoIv.setSelected(true);
                saoTv.setSelected(false);
                saoIv.setSelected(false);

                break;
            case R.id.sao:
                beisaoTv.setSelected(false);
                beisaoIv.setSelected(false);
                saoTv.setSelected(true);
                saoIv.setSelected(true);

                break;
            default:
                break;
        }
    }

    @Override
    protected void setText(String string) {
        // The base class's money string is passed through formatMoney before it is shown.
        editText.setText(formatMoney(string));
    }

    @Override
    protected void commit() {

        // An empty amount counts as zero; otherwise yuan are rounded to cents, so "12.345" becomes
        // 1234.5, which rounds to 1235.
        double cents = Math.round(Double.parseDouble(money.equals("") ? "0" : money) * 100);
        if (cents == 0) {
            ToastUtil.showShort(mContext, "请输入付款金额");
            return;
        }
        // The "sao" mode sets pay terrace "1" and hands the order to CaptureActivity, while
        // "beisao" sets "2" and requests a QR code from the server.
        if (saoTv.isSelected()) {
            order.setPayTerrace("1");
            order.setAmount("" + (int) cents);
            Intent i = new Intent(mContext, CaptureActivity.class);
            i.putExtra("order", order);
            // The settlement choice travels as an extra rather than inside the order.
            i.putExtra("settlementType", t0TypeTV.isSelected() ? "T0" : "T1");
            startActivity(i);
            finish();
        } else {
            order.setPayTerrace("2");
            order.setAmount("" + (int) cents);
            createQrCode();
        }

    }


    private void createQrCode() {
        // The dialog is dismissed in onFailed or on an unreadable answer. On success this screen
        // finishes after opening the QR screen.
        mDialog.show();

        String url;
        Map<String, String> map = new HashMap<>();
        map.put("uid", Setting.getUid());
        map.put("amount", order.getAmount());
        map.put("typeNo", order.getTypeNo());
        // payWay is always "beSwept" here, because this request runs only for the "beisao" mode.
        map.put("payWay", "beSwept");
        map.put("settlementType", t0TypeTV.isSelected() ? "T0" : "T1");
        // The flag picks both the payType code and the endpoint.
        if (isAliPay) {
            map.put("payType", "1");
            url = Constants.ALIPAY_PREPAY;
        } else {
            map.put("payType", "2");
            url = Constants.TENPAY_CREATEORDER;
        }


        NetUtil.request(this, map, url, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The two services answer with different keys: Alipay sends orderNo, qrCode
                    // and url, and WeChat sends out_trade_no, code_url and url. A missing key
                    // throws JSONException and is handled below.
                    if (isAliPay) {
                        order.setOrderId(json.get("orderNo").toString());
                        order.setPayModeCode(json.get("qrCode").toString());
                        order.setUrl(json.get("url").toString());
                    } else {
                        order.setPayModeCode(json.get("code_url").toString());
                        order.setOrderId(json.getString("out_trade_no"));
                        order.setUrl(json.getString("url"));
                    }
                    startQrCode();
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
    }

    /**
     * The QR screen receives the order filled in by createQrCode, and this screen finishes so that
     * going back skips it.
     */
    private void startQrCode() {
        Intent i;
        if (isAliPay) {
            i = new Intent(mContext, QrCodeActivity.class);
        } else {
            i = new Intent(mContext, QrCodeActivityByWeChat.class);
        }
        i.putExtra("order", order);
        startActivity(i);
        finish();
    }
}
