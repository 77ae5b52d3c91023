/*
 * Collects a card payment. The user picks a consumption type and a card-reader device from two
 * spinners, the amount arrives through setText from BasePayActivity, and commit checks it. A
 * nonzero amount triggers createOrder, which posts to Constants.ORDER_CREATE and stores the
 * returned orderId on the Order; initPayActivity then opens the activity for the chosen device
 * with that Order. The Order is built once in initData and is changed by the spinner listeners and
 * later steps. The device index is saved through Setting, so the next visit preselects it.
 */
package com.calrotia.facilitate.ui.tbl.tblf1;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.base.BasePayActivity;
import com.calrotia.facilitate.ui.pay.AiChuangBPayActivity;
import com.calrotia.facilitate.ui.pay.BBposPayActivity;
import com.calrotia.facilitate.ui.pay.BBposPayM380Activity;
import com.calrotia.facilitate.ui.pay.HX3000APayActivity;
import com.calrotia.facilitate.ui.pay.TYActivity;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡刷卡收款
 */
@Annotations(title = "刷卡支付",contentViewId = R.layout.activity_base_pay)
public class CreditCardCollectionsActivity extends BasePayActivity implements View.OnClickListener {

	/**
	 * Display-only amount field; it is disabled, so its text arrives only through setText.
	 */
	private EditText editText;

	@Override
	protected void initTitleBar(TitleBarView bar) {
       bar.setCommonTitle(View.VISIBLE, View.GONE,View.VISIBLE, View.GONE, View.GONE);
	}

	/**
	 * Device labels, whose positions are the device codes used by the switch in initPayActivity
	 * and stored in Setting.
	 */
	private List<String> mDeviceListType;
	/**
	 * Index into mDeviceListType; values 0 to 6 start a payment in initPayActivity, and any other
	 * value does nothing.
	 */
	private int device;
	private List<String> mListPayType;
	private Order order;
	
	private Spinner typeSpinner;
	private Spinner deviceSpinner;
	/**
	 * Position in the type spinner; it starts at the index of the entry named "一般消费", or 0 if no
	 * entry matches.
	 */
	private int type;
	@Override
	protected void initView() {
		findViewById(R.id.spinner).setVisibility(View.VISIBLE);
		editText = (EditText) findViewById(R.id.amount);
		editText.setEnabled(false);
		((TextView)findViewById(R.id.condition1_text)).setText("消费类型");
		((TextView)findViewById(R.id.condition2_text)).setText("刷卡设备");
		typeSpinner = (Spinner) findViewById(R.id.sp1);
		deviceSpinner = (Spinner) findViewById(R.id.sp2);
	}

	@Override
	protected void setText(String money) {
		editText.setText(formatMoney(money));
	}

	@Override
	protected void initData() {
		mDeviceListType = new ArrayList<>();
		mDeviceListType.add(getString(R.string.yfa));
		mDeviceListType.add(getString(R.string.acb));
		mDeviceListType.add(getString(R.string.hxa));
		mDeviceListType.add(getString(R.string.bbposm368));
		mDeviceListType.add(getString(R.string.bbposm380));
		mDeviceListType.add(getString(R.string.bbposm188));
		mDeviceListType.add(getString(R.string.ty));
		mListPayType = new ArrayList<>();
		// Builds the type names from Constants.FeilvData in order; if several entries share the
		// matched name, the last index wins.
		for (int i = 0; i < Constants.FeilvData.size(); i++) {
			mListPayType.add(Constants.FeilvData.get(i).getName());
			if(Constants.FeilvData.get(i).getName().equals("一般消费")){
				type = i;
			}
		}
		// Throws NumberFormatException if the stored default is not an integer string.
		device = Integer.parseInt(Setting.getDefaultDevice());
		order = new Order();
		// Initial typeNo; the type spinner's listener replaces it once the spinner reports its
		// selection.
		order.setTypeNo("04");
		order.setCatNo("01");
		order.setUid(Setting.getUid());
		order.setTypeName(getString(R.string.type_payment));
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,mListPayType);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setSelection(type);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				type = position;
				// Maps position to a code: 0 gives "01" and 3 gives "04", but position 9 gives
				// "010", which has three characters.
				order.setTypeNo("0"+(position+1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		ArrayAdapter<String> deviceAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,mDeviceListType);
		deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		deviceSpinner.setAdapter(deviceAdapter);
		deviceSpinner.setSelection(device);
		deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				device = position;
				// Saves the choice so initData preselects it on the next visit.
				Setting.setDefaultDevice("" + device);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}
	
	
	@Override
	protected void commit() {
		// money comes from BasePayActivity. An empty or zero value shows a prompt instead of
		// creating an order, and any other non-numeric text makes parseDouble throw.
		double amount = money.equals("") ? 0 : Double.parseDouble(money);
		if(amount == 0) {
			ToastUtil.showShort(mContext,"请输入付款金额");
		}else{
			order.setAmount(money);
			createOrder();
		}
	}

	/**
	 * The server creates the order before any device screen opens; catNo is fixed to "01" to match
	 * the Order built in initData.
	 */
	private void createOrder() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Setting.getUid());
		params.put("catNo", "01");
		params.put("typeNo", order.getTypeNo());
		params.put("amount",money);
		// The dialog is dismissed here only on failure or an unparsable reply; on success it stays
		// up while the payment screen opens.
		mDialog.show();
		NetUtil.request(this, params, Constants.ORDER_CREATE,
				new NetUtil.RequestListener() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					order.setOrderId(obj.getString("orderId"));
					initPayActivity();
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

	
	private void initPayActivity() {
		order.setPushCardType("0");
		// Device positions 3, 4 and 5 all open BBposPayM380Activity and differ only in keyBaroder:
		// "0" for 3 and 4, and "1" for 5.
		switch (device) {
		case 0:
			Intent intentBBPos = new Intent(mContext, BBposPayActivity.class);
			intentBBPos.putExtra("order", order);
			startActivity(intentBBPos);
			break;
		case 1:
			Intent intentAiChuangB = new Intent(mContext,
					AiChuangBPayActivity.class);
			intentAiChuangB.putExtra("order", order);
			startActivity(intentAiChuangB);
			break;
		case 2:
			Intent intentHX3000Pos = new Intent(mContext,
					HX3000APayActivity.class);
			intentHX3000Pos.putExtra("order", order);
			startActivity(intentHX3000Pos);
			break;
		case 3:
			Intent intentBBPOSM368Device = new Intent(mContext,
					BBposPayM380Activity.class);
			order.setKeyBaroder("0");
			intentBBPOSM368Device.putExtra("order", order);
			startActivity(intentBBPOSM368Device);
			break;
		case 4:
			Intent intentBBPOSM380Device = new Intent(mContext,
					BBposPayM380Activity.class);
			order.setKeyBaroder("0");
			intentBBPOSM380Device.putExtra("order", order);
			startActivity(intentBBPOSM380Device);
			break;
		case 5:
			Intent intentBBPOSM188Device = new Intent(mContext,
					BBposPayM380Activity.class);
			order.setKeyBaroder("1");
			intentBBPOSM188Device.putExtra("order", order);
			startActivity(intentBBPOSM188Device);
			break;
		case 6:
			Intent intentTY = new Intent(mContext, TYActivity.class);
			intentTY.putExtra("order", order);
			startActivity(intentTY);
			break;
		default:
			break;
		}
	}

}
