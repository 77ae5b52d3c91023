/*
 * Reads a pay code from a camera photo and hands the order on to payment. The camera app is
 * launched when initData runs and again from the capture button. onActivityResult takes the
 * returned bitmap, and decode turns it into text. On success the text becomes the order's
 * authcode, PayLodingAndIsOkActivity starts with the same order and settlement type, and this
 * screen finishes. A failed decode keeps the screen open with a prompt to shoot again.
 */
package com.calrotia.facilitate.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.PayLodingAndIsOkActivity;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码收款: photographs the customer's pay code with the camera app, decodes it with zxing, puts it in
 * order.authcode and goes on to PayLodingAndIsOkActivity with the same "order" and "settlementType".
 */
@Annotations(contentViewId = R.layout.activity_capture, title = "扫码收款")
public class CaptureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that lets onActivityResult tell the camera result apart from any other result.
     */
    private static final int REQUEST_CAPTURE = 1;
    private Order order;
    private String settlementType;

    @Override
    protected void initView() {
        // The order must be in the starting intent as the "order" extra; its amount is shown
        // formatted.
        order = (Order) getIntent().getExtras().get("order");
        settlementType = getIntent().getStringExtra("settlementType");
        ((TextView) findViewById(R.id.capture_amount)).setText(FormatMoney.fromatMoneyStrng2(order.getAmount()));
        findViewById(R.id.capture_btn).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        takePhoto();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.capture_btn) {
            takePhoto();
        }
    }

    private void takePhoto() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShort(mContext, "没有可用的相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns quietly when the result belongs to another request, when the user cancelled the
        // camera, or when no extras came back.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // When no output file is given, the camera app returns a small bitmap in the "data" extra,
        // and that bitmap is what gets decoded.
        String code = decode((Bitmap) data.getExtras().get("data"));
        if (code == null) {
            ToastUtil.showShort(mContext, "未识别到付款码，请重新拍摄");
            return;
        }
        order.setAuthcode(code);
        Intent intent = new Intent(mContext, PayLodingAndIsOkActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("settlementType", settlementType);
        startActivity(intent);
        // Finishing keeps back navigation from returning to the capture screen once payment has
        // started.
        finish();
    }

    /**
     * 解码图片中的条码/二维码, 识别不到时返回 null
     */
    public static String decode(Bitmap bitmap) {
        // Returns null both for a missing bitmap and for one in which no code is found.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Copies all width*height ARGB pixels into one row-major array with stride width; a
        // 160x120 bitmap gives 19200 ints. TRY_HARDER trades speed for a more thorough search.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
