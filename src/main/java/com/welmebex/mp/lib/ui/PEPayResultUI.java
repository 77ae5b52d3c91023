/*
 * Shows the outcome of an overseas payment from the PEWildPayMsg passed in the intent. While
 * showing it, the screen reports the matching code through PayEasePay.report, which also closes
 * the pay page. BaseUI.onCreate runs loadViewLayout before processLogic, so msg is read from the
 * intent before it is used; the intent must carry the visaPayReturnMsg extra.
 */
package com.welmebex.mp.lib.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmebex.mp.lib.domain.PEWildPayMsg;
import com.welmebex.mp.lib.pay.PayEasePay;
import com.welmebex.mp.lib.utils.Constant;
import com.welmebex.mp.pay.R;

/**
 * 支付结果：pstatus 1 成功，3 失败，其余为已提交待确认；结果同时发给商户
 */
public class PEPayResultUI extends BaseUI {

	private ImageView peIvStatus;
	private TextView peTvStatus, peTvOid, peTvAmount;
	private Button refreshBtn;
	private PEWildPayMsg msg;

	@Override
	public void onClick(View v) {
		// The refresh button is the only listener; it closes this screen, the result having been
		// reported already.
		exit();
	}

	@Override
	protected void findViewById() {
		peIvStatus = (ImageView) findViewById(R.id.peIvStatus);
		peTvStatus = (TextView) findViewById(R.id.peTvStatus);
		peTvOid = (TextView) findViewById(R.id.peTvOid);
		peTvAmount = (TextView) findViewById(R.id.peTvAmount);
		refreshBtn = (Button) findViewById(R.id.refresh_btn);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.payease_ui_mp_result);
		msg = (PEWildPayMsg) getIntent().getSerializableExtra("visaPayReturnMsg");
	}

	@Override
	protected void processLogic() {
		peTvOid.setText(msg.getOid());
		peTvAmount.setText(msg.getAmount());
		if ("1".equals(msg.getPstatus())) {
			peIvStatus.setImageResource(R.drawable.payease_success);
			peTvStatus.setText(R.string.pay_success);
			// report sends only if this order has not reported yet, so showing this screen again
			// sends nothing.
			PayEasePay.report(Constant.PAY_SUCCESS);
		} else if ("3".equals(msg.getPstatus())) {
			peIvStatus.setImageResource(R.drawable.payease_fail);
			peTvStatus.setText(R.string.pay_failed);
			PayEasePay.report(Constant.PAY_FAILED);
		} else {
			peIvStatus.setImageResource(R.drawable.payease_what);
			peTvStatus.setText(R.string.pay_unknown);
			// Any pstatus other than 1 or 3, null included, is reported as submitted.
			PayEasePay.report(Constant.PAY_SUBMITED);
		}
	}

	@Override
	protected void setListener() {
		refreshBtn.setOnClickListener(this);
	}
}
