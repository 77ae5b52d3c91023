/*
 * Collects a written feedback message and lets the user attach up to four pictures. initView wires
 * the four picture views to this activity's onClick, which records the tapped slot in position and
 * opens the local image picker. The chosen image comes back through onActivityResult, where the
 * request code (5001 camera, 5002 gallery, 5003 crop) and the stored position decide which view
 * shows it. The submit button checks that the text is not blank, then sendFeedBack posts the user
 * id and text through NetUtil. Because onClick sets position, it must run before the picker's
 * result arrives, and onActivityResult reads that shared field.
 */
package com.calrotia.facilitate.ui.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.ImageUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@Annotations(contentViewId = R.layout.activity_feedback, title = "我要反馈")
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEditText;
    private Button mButtonSubmit;
    private ImageView mImageViewBack;
    private String mText;
    private ImageView imgv1;
    private ImageView imgv2;
    private ImageView imgv3;
    private ImageView imgv4;
    /**
     * Slot from 1 to 4 that was tapped last; onActivityResult reads it to place a gallery picture.
     */
    private int position;
    /**
     * Counts pictures picked through slot 4 only, and picks which view each such picture fills.
     */
    private int picCount = 0;

    @Override
    protected void initView() {
        mEditText = (EditText) findViewById(R.id.activity_feedback_edit);
        mButtonSubmit = (Button) findViewById(R.id.activity_feedback_btn_ok);

        TextView textView = (TextView) findViewById(R.id.phone);
        // The support phone number comes from Resource and is shown under the form.
        textView.setText("客服电话：" + Resource.getPhone());

        imgv1 = (ImageView) findViewById(R.id.feed_pic1);
        imgv2 = (ImageView) findViewById(R.id.feed_pic2);
        imgv3 = (ImageView) findViewById(R.id.feed_pic3);
        imgv4 = (ImageView) findViewById(R.id.feed_pic4);
        // All four picture views go to this activity's onClick, which stores position before
        // opening the picker.
        imgv1.setOnClickListener(this);
        imgv2.setOnClickListener(this);
        imgv3.setOnClickListener(this);
        imgv4.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.feed_pic1:
                        position = 1;
                        ImageUtil.openLocalImage(FeedBackActivity.this);
                        break;
                    case R.id.feed_pic2:
                        position = 2;
                        ImageUtil.openLocalImage(FeedBackActivity.this);
                        break;
                    case R.id.feed_pic3:
                        position = 3;
                        ImageUtil.openLocalImage(FeedBackActivity.this);
                        break;
                    case R.id.feed_pic4:
                        position = 4;
                        ImageUtil.openLocalImage(FeedBackActivity.this);
                        break;
                    case R.id.activity_feedback_btn_ok:
                        // Text made only of whitespace counts as empty, but mText keeps the
                        // untrimmed input.
                        if (mEditText.getText().toString().trim().equals("")) {
                            ToastUtil.showShort(mContext, "请先输入您的反馈意见");
                        } else {
                            mText = mEditText.getText().toString();
                            sendFeedBack();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends the uid and feedback text as request parameters. On success the edit box is cleared.
     * The failure callback does nothing, so the typed text stays in place.
     */
    public void sendFeedBack() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Setting.getUid());
        map.put("content", mText);
        NetUtil.request(FeedBackActivity.this, map, Constants.FEEDBACK_CREATE,
                new NetUtil.RequestListener() {
                    @Override
                    public void onSuccess(String result) {
                        mEditText.setText("");
                        ToastUtil.showShort(mContext, "已经收到您的反馈哦");
                    }

                    @Override
                    public void onFailed(VolleyError error) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than a cancel is handled; a cancelled picker leaves every view
        // unchanged.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // 如果是调用相机拍照时
                case 5001:
                    // A camera result always goes to the first view, whatever position holds, and
                    // is also written out through AppUtil.bmpToPng; an IOException there is only
                    // printed.
                    Bitmap bitmap = AppUtil.getBitmapFromUri(Constants.IMAGE_URI_FROM_CAMERA, this);
                    imgv1.setImageBitmap(bitmap);
                    try {
                        AppUtil.bmpToPng(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // 从相册选取图片
                case 5002:

                    // The gallery result's URI comes from data.getData() and is decoded to a
                    // bitmap before placement.
                    Bitmap pickedBitmap = AppUtil.getBitmapFromUri(data.getData(), this);
                    if (position == 1) {
                        imgv1.setImageBitmap(pickedBitmap);
                    } else if (position == 2) {
                        imgv2.setImageBitmap(pickedBitmap);
                    } else if (position == 3) {
                        imgv3.setImageBitmap(pickedBitmap);
                    } else if (position == 4) {
                        // A pick through slot 4 fills the next view in order: with picCount 0 it
                        // goes to view 1, with 1 to view 2, with 2 to view 3, and from 3 on to
                        // view 4. Each of the first three is made visible. Example: three picks
                        // through slot 4 fill views 1, 2 and 3 and leave picCount at 3.
                        if (picCount == 0) {
                            imgv1.setVisibility(View.VISIBLE);
                            imgv1.setImageBitmap(pickedBitmap);
                        }else if (picCount == 1) {
                            imgv2.setVisibility(View.VISIBLE);
                            imgv2.setImageBitmap(pickedBitmap);
                        }else if (picCount == 2) {
                            imgv3.setVisibility(View.VISIBLE);
                            imgv3.setImageBitmap(pickedBitmap);
                        }else if (picCount >= 3) {
                            imgv4.setImageBitmap(pickedBitmap);
                        }
                        picCount ++;
                    }

                    break;
                // 取得裁剪后的图片
                case 5003:
                    // The cropped image is shown in the first view only when
                    // Constants.CROP_IMAGE_URI has been set.
                    if(Constants.CROP_IMAGE_URI != null){
                        imgv1.setImageURI(Constants.CROP_IMAGE_URI);
                    }

                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Handles taps on the four picture views: it records the slot number and then opens the local
     * image picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_pic1:
                position = 1;
                ImageUtil.openLocalImage(FeedBackActivity.this);
                break;
            case R.id.feed_pic2:
                position = 2;
                ImageUtil.openLocalImage(FeedBackActivity.this);
                break;
            case R.id.feed_pic3:
                position = 3;
                ImageUtil.openLocalImage(FeedBackActivity.this);
                break;
            case R.id.feed_pic4:
                position = 4;
                ImageUtil.openLocalImage(FeedBackActivity.this);
                break;
            default:
                break;
        }
    }

}
