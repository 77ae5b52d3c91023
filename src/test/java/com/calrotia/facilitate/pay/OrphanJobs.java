package com.calrotia.facilitate.pay;

import android.app.Activity;
import android.content.Intent;

import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.HandWriteSignatureActivity;
import com.calrotia.facilitate.ui.pay.TradingOk;
import com.calrotia.facilitate.util.Setting;

import org.json.JSONObject;

/** Screens that nothing in the app starts: started with the Intent their code reads. */
public abstract class OrphanJobs extends ReaderJobs {
    static final String SN = "8160000000000001";

    /** An order of the promoter (ORDER_CREATE) for the amount in yuan, as the pay screens read it under "order". */
    static Intent order(String yuan) {
        try {
            String r = post(Constants.ORDER_CREATE, "uid", Setting.getUid(), "catNo", "01", "typeNo", "01", "amount", yuan);
            Order o = new Order();
            o.setOrderId(new JSONObject(r).getJSONObject("data").getString("orderId"));
            o.setAmount(yuan);
            o.setPushCardType("0");
            return new Intent().putExtra("order", o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The reader's screen went straight to the signature: sign, ORDER_PAY, the result. */
    static TradingOk signedPay(Activity reader) {
        HandWriteSignatureActivity sign = next(reader, HandWriteSignatureActivity.class);
        click(sign, R.id.handwrite_signature_btn_confirm);
        return next(sign, TradingOk.class);
    }

    static void plugHeadset(Activity a) {
        a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
    }
}
