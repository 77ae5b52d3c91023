/*
 * Lets the user pick which card-reader device to use for a balance query and then opens that
 * device's payment screen. The chosen device is kept as an index into a fixed list of device
 * names. The index starts from the value stored by Setting.getDefaultDevice(), is changed by the
 * selection dialog and written back through Setting.setDefaultDevice(). On confirm, the index
 * picks which activity is started, passing a fixed 0.01 Order with push-card type "1".
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.adapter.PayTypeAdapter;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BalanceQuerySelectDevice extends Activity {

    private Context mContext;
    private TitleBarView mTitleBarView;
    private ImageView mImageViewBack;
    private TextView mTextViewDeviceType;
    private Button mButtonOk;
    private ArrayList<String> mDeviceListType;
    private PayTypeAdapter mPayTypeAdapter;
    /**
     * Parsed once when the activity object is built, before onCreate. Integer.parseInt throws
     * NumberFormatException if the stored value is null or not a decimal integer. The value must
     * be 0 to 6 to index mDeviceListType in findView.
     */
    private int deviceNum = Integer.parseInt(Setting.getDefaultDevice());
    private EditText mEditText;
    private Order order;
    /**
     * Shared handler for the back icon, the device-type text and the confirm button. It is
     * assigned as a field initializer, so it already exists when findView registers it.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.title_iv_left_back:
                    finish();
                    break;

                case R.id.cobalance_query_device_type:

                    ShowSelectDeviceDialog();
                    break;

                case R.id.balance_query_btn_confirm:
                   initPayActivity();

                        break;



            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_query_select_device);
        mContext = this;
        order = new Order();
        findView();
        initTitle();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.device_type);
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

    private void findView() {

        // The order of these seven entries is the device index. Positions 0 to 6 must line up with
        // the cases in initPayActivity and with the index saved in Setting, so inserting or
        // reordering entries changes which activity a saved index opens.
        mDeviceListType = new ArrayList<>();
        mDeviceListType.add(getString(R.string.yfa));
        mDeviceListType.add(getString(R.string.acb));
        mDeviceListType.add(getString(R.string.hxa));
        mDeviceListType.add(getString(R.string.bbposm368));
        mDeviceListType.add(getString(R.string.bbposm380));
        mDeviceListType.add(getString(R.string.bbposm188));
        mDeviceListType.add(getString(R.string.ty));

        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mImageViewBack = (ImageView) mTitleBarView.findViewById(R.id.title_iv_left_back);


        mTextViewDeviceType = (TextView) findViewById(R.id.cobalance_query_device_type);
        // Shows the saved default device. An index outside 0..6 makes get throw
        // IndexOutOfBoundsException here, during onCreate.
        mTextViewDeviceType.setText(mDeviceListType.get(deviceNum));
        mButtonOk = (Button) findViewById(R.id.balance_query_btn_confirm);


        mImageViewBack.setOnClickListener(listener);
        mTextViewDeviceType.setOnClickListener(listener);
        mButtonOk.setOnClickListener(listener);

    }

    /**
     * A new dialog and adapter are built on every tap over the same mDeviceListType. A row's
     * position is therefore directly the device index. The dialog can only be closed by picking a
     * row or pressing back, because outside touches are disabled below.
     */
    private void ShowSelectDeviceDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pay_type_dialog_layout, null);//对话框的布局文件
        ListView paytypelist = (ListView) view.findViewById(R.id.pay_type_dialog_listview);//对话框中的listview，用来显示选择的项目
        Button btnBack = (Button) view.findViewById(R.id.pay_type_btn_back);//对话框中返回按钮
        TextView title = (TextView) view.findViewById(R.id.pay_type_dialog_title);
        title.setText("选择刷卡设备");
        paytypelist.setVisibility(View.VISIBLE);
        mPayTypeAdapter = new PayTypeAdapter(mContext, mDeviceListType);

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

                mTextViewDeviceType.setText(mDeviceListType.get(position));
                // Updating both the field and Setting means the confirm button uses the new device
                // now, and later visits open with it preselected. For example, tapping the fifth
                // row stores "4".
                deviceNum = position;
                Setting.setDefaultDevice(deviceNum+"");
                dialog.dismiss();
            }

        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 进入支付页面
     */
    private void initPayActivity(){

        // The same Order instance is reused on each confirm. So a key-board value set by cases 3
        // to 5 stays on it if the user then switches to another device without leaving the screen.
        order.setPushCardType("1");//订单支付类型
        order.setAmount("0.01");
        LogUtil.e("deviceNum",deviceNum+"");
        // Index to activity: 0 BBposPayActivity, 1 AiChuangBPayActivity, 2 HX3000APayActivity, 3
        // to 5 BBposPayM380Activity, 6 TYActivity. Any other value starts nothing.
        switch (deviceNum) {

            case 0:
                Intent intent = new Intent(mContext,BBposPayActivity.class);
                intent.putExtra("order",order);
                startActivity(intent);
                break;

            case 1:
                Intent intentACB = new Intent(mContext,AiChuangBPayActivity.class);
                intentACB.putExtra("order",order);
                startActivity(intentACB);
                break;
            case 2:
                Intent intentHXA = new Intent(mContext,HX3000APayActivity.class);
                intentHXA.putExtra("order",order);
                startActivity(intentHXA);
                break;
            // Cases 3, 4 and 5 open the same activity and differ only in setKeyBaroder: "0" for
            // indexes 3 and 4, "1" for index 5.
            case 3:
                Intent intentBBPosM368 = new Intent(mContext,BBposPayM380Activity.class);
                order.setKeyBaroder("0");
                intentBBPosM368.putExtra("order",order);
                startActivity(intentBBPosM368);
                break;
            case 4:
                Intent intentBBPosM380 = new Intent(mContext,BBposPayM380Activity.class);
                order.setKeyBaroder("0");
                intentBBPosM380.putExtra("order",order);
                startActivity(intentBBPosM380);
                break;
            case 5:
                Intent intentBBPosM188 = new Intent(mContext,BBposPayM380Activity.class);
                order.setKeyBaroder("1");
                intentBBPosM188.putExtra("order",order);
                startActivity(intentBBPosM188);
                break;
            case 6:
                Intent intentTY = new Intent(mContext,TYActivity.class);
                intentTY.putExtra("order",order);
                startActivity(intentTY);
                break;

        }
    }
}
