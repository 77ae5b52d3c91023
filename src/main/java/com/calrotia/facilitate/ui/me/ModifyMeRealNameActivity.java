/*
 * Runs one screen that either binds a bank card or takes the user through three tiers of identity
 * and card certification, chosen from the intent extra "type" and the stored realname status.
 * initTitleBar reads both values first. initView then shapes the layout and derives the level
 * string from them, and initData prefills the form from Setting or from a server call whose image
 * paths are downloaded through Glide. Each image view records which of four slots it feeds in
 * pictureIndex before opening the camera, and onActivityResult uses that index to store the
 * picture in the matching Imagefile field. The OK button dispatches on type and level to one of
 * four submit methods, which check fields and slots, post the data, and close the screen on
 * success.
 */
package com.calrotia.facilitate.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.ImageUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.MD5Util;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的认证
 * Level1是首次绑定银行卡
 * Level2是实名认证
 * Level3是信用卡认证
 * */
@Annotations(contentViewId = R.layout.me_real_name)
public class ModifyMeRealNameActivity extends BaseActivity {
    private Button mButtonOk;
    private ImageView mImageViewIdCard;
    private ImageView mImageViewIdCardTails;
    private ImageView mImageViewIdCardByHand;
    /**
     * Fourth image slot, used for the hand-held photo in the second tier and for the back of the
     * card in the third tier; its picture ends up in Imagefile4.
     */
    private ImageView fourthImageView;
    private EditText mEditTextRelName, mEditTextIdNum, bankPhone;
    private EditText bankName;
    private EditText bankNum;
    /**
     * level is set only in the certification branch of initView, to "V0", "V1" or "V2", and
     * initData and the OK handler dispatch on it with equals.
     */
    private String name, bankNumStr, idNum, level,phone;
    private String bankNameStr;
    /**
     * Read from the intent in initTitleBar: 0 means bank card binding, and any other value,
     * including the default -1, takes the certification branch in initView.
     */
    private int type;
    /**
     * Upload slots one to four, filled from camera, album or crop results in onActivityResult, or
     * from prefetched server images; the submit methods refuse to send until the slots they need
     * are non-null.
     */
    private File Imagefile1, Imagefile2, Imagefile3,Imagefile4;
    /**
     * Values parsed from the certification responses, or read back from the form just before a
     * submit.
     */
    private String realName,idnumber;
    /**
     * Parsed from Setting.getRealnameStatus in initTitleBar; ranges 1-3, 4-6 and 7-9 select the
     * title and, in initView, the level (anything below 4 counts as the first range).
     */
    private int realnameLevel;
    private LinearLayout bankPhoneLayout;
    private LinearLayout firstExtraLayout;
    private LinearLayout handLayout;
    private LinearLayout detailLayout;
    private LinearLayout secondExtraLayout;

    /**
     * Relative image paths returned by the server, with backslashes turned into slashes, later
     * joined to imageUrl to build the Glide request URLs.
     */
    private String frontImageUrl;
    private String backImageUrl;
    private String handImageUrl;
    private String fourthImageUrl;
    private ImageView image1;
    private ImageView image2;

    private TextView frontLabel;
    private TextView backLabel;
    private TextView holderNameLabel;
    private TextView cardNumberLabel;
    private TextView handLabel;

    /**
     * Base prefix put in front of every relative image path before loading.
     */
    private String imageUrl = Constants.IMAGE_URL;
    /**
     * Which slot (1 to 4) the last camera launch was for; onActivityResult reads it to decide
     * which view and Imagefile field receive the result, so it must be set before the camera
     * opens.
     */
    private int pictureIndex;
    /**
     * Created in initData with caching turned off; updateUi and updateV3 load through it, so
     * initData must run before any server response arrives.
     */
    private RequestManager requestManager;

    /**
     * Bitmap most recently decoded from the camera output URI; it is replaced on each camera
     * result.
     */
    Bitmap bitmap;

    /**
     * Bank names matched exactly against the typed bank name in submitV1 to pick the bindCardId
     * value.
     */
    private String[]banks={"中国工商银行","中国农业银行","中国银行","中国建设银行","交通银行","招商银行"
            ,"中国民生银行","中国光大银行","兴业银行","中国邮政储蓄银行","中信银行","广发银行",
            "平安银行","北京银行","上海银行","杭州银行","浦发银行","华夏银行","深圳发展银行"};
     /**
      * Reads type and realnameLevel, which initTitleBar must already have set, to decide which
      * rows are visible, how labels read and whether the name and ID fields can be edited. It also
      * sets level for the certification case and wires every click and focus listener.
      */
     @Override
    protected void initView() {
        mButtonOk = (Button) findViewById(R.id.real_name_btn_ok);
        mImageViewIdCard = (ImageView) findViewById(R.id.add_idcard);
        mImageViewIdCardTails = (ImageView) findViewById(R.id.add_idcardtails);
        mImageViewIdCardByHand = (ImageView) findViewById(R.id.add_idcardbyhand);
        fourthImageView = (ImageView) findViewById(R.id.add_byhand);
        mEditTextRelName = (EditText) findViewById(R.id.real_name);
        mEditTextIdNum = (EditText) findViewById(R.id.real_name_id_number);
        bankPhone=(EditText)findViewById(R.id.bank_phone_number);
        bankName = (EditText) findViewById(R.id.bank_name);
        bankNum = (EditText) findViewById(R.id.bank_number);
        bankPhoneLayout = ((LinearLayout) findViewById(R.id.bank_phone));
        firstExtraLayout = ((LinearLayout) findViewById(R.id.ll));
        handLayout = ((LinearLayout) findViewById(R.id.ll1));
        detailLayout = ((LinearLayout) findViewById(R.id.ll4));
        secondExtraLayout = ((LinearLayout)findViewById(R.id.ll2));
        frontLabel = (TextView)findViewById(R.id.text1);
        backLabel = (TextView)findViewById(R.id.text2);
        holderNameLabel = (TextView)findViewById(R.id.tv1);
        cardNumberLabel = (TextView)findViewById(R.id.tv2);
        handLabel = (TextView)findViewById(R.id.tv3);
        image1 = (ImageView)findViewById(R.id.image1);
        image2 = (ImageView)findViewById(R.id.image2);
        // Bank card mode: name and ID number are shown greyed out from stored values and cannot be
        // edited, so only the card fields and two card photos are entered.
        if (type == 0) {
            findViewById(R.id.warn).setVisibility(View.VISIBLE);
            mEditTextRelName.setEnabled(false);
            mEditTextIdNum.setEnabled(false);
            mEditTextRelName.setTextColor(getResources().getColor(R.color.font_gray));
            mEditTextIdNum.setTextColor(getResources().getColor(R.color.font_gray));
            mEditTextRelName.setText(Setting.getRealName());
            mEditTextIdNum.setText(Setting.getIdNumber());

            // The second photo slot shows the back of the bank card here instead of an ID card
            // image.
            backLabel.setText("银行卡反面");
            image2.setImageResource(R.mipmap.bank_card_tails);

            findViewById(R.id.ll3).setVisibility(View.GONE);
            bankNum.requestFocus();

        } else {
            // Certification mode: level is chosen from realnameLevel, e.g. status 5 gives "V1" and
            // the ID card layout, and status 8 gives "V2" and the credit card layout.
            mEditTextRelName.requestFocus();
            // Statuses 0 to 3, and any negative value, take the first tier, which asks for the
            // reserved phone number and hides the extra photo rows.
            if (realnameLevel < 4) {
                level = "V0";
                bankPhoneLayout.setVisibility(View.VISIBLE);
                firstExtraLayout.setVisibility(View.GONE);
            }else if (realnameLevel == 4 || realnameLevel == 5 || realnameLevel == 6) {
                level = "V1";
                handLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);

                frontLabel.setText("身份证正面");
                backLabel.setText("身份证反面");
                image1.setImageResource(R.mipmap.idcard);
                image2.setImageResource(R.mipmap.idcard_tails);
            }else if (realnameLevel == 7 || realnameLevel == 8 || realnameLevel == 9) {
                level = "V2";
                secondExtraLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.ll5).setVisibility(View.GONE);
                findViewById(R.id.ll3).setVisibility(View.GONE);
                findViewById(R.id.ll6).setVisibility(View.GONE);
                findViewById(R.id.view1).setVisibility(View.GONE);
                findViewById(R.id.view2).setVisibility(View.GONE);
                findViewById(R.id.view3).setVisibility(View.GONE);

                frontLabel.setText("信用卡正面");
                holderNameLabel.setText("信用卡开户姓名");
                cardNumberLabel.setText("信用卡号");
                handLabel.setText("手持信用卡");
            }
        }

        // One shared listener handles the OK button and all four photo slots by switching on the
        // view id.
        mButtonOk.setOnClickListener(listener);
        mImageViewIdCard.setOnClickListener(listener);
        mImageViewIdCardTails.setOnClickListener(listener);
        mImageViewIdCardByHand.setOnClickListener(listener);
        fourthImageView.setOnClickListener(listener);
        // When the bank name field gains focus and a card number has been typed, setBankName looks
        // up the bank from the number and fills the field in.
        bankName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    if (!TextUtils.isEmpty(bankNum.getText()))
                       setBankName();

            }
        });

     }
    /**
     * Sets up an uncached Glide manager, then, only when type is exactly 1, prefills the form for
     * the current level; for type 0 the fields were already filled in initView.
     */
    @Override
    protected void initData() {
        requestManager = Glide.with(this);
        // Skipping the memory cache and disk cache makes every load go to the network, so a newly
        // uploaded image stored under the same path is not replaced by an older copy.
        requestManager.setDefaultOptions(new RequestManager.DefaultOptions() {
            @Override
            public <T> void apply(GenericRequestBuilder<T, ?, ?, ?> requestBuilder) {
                requestBuilder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
            }
        });

        // level is only non-null in certification mode, and this branch is reached only when type
        // is 1.
        if (type == 1) {
            if (level.equals("V0"))
                getV1Info();
            else if (level.equals("V1"))
                getRealNameCert();
            else if (level.equals("V2"))
                getV3Info();
        }
    }

    /**
     * Fetches the user's stored second-tier certification by uid; when a record exists it keeps
     * the name, ID number and four image paths, fills the card fields from Setting and calls
     * updateUi to show everything.
     */
    private void getRealNameCert() {
        Map<String, String> map = new HashMap<String,String>();
        map.put("uid", Setting.getUid());

        NetUtil.request(this, map, Constants.USER_GET_REALNAME_CERT,
                new NetUtil.RequestListener() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            // getString throws JSONException if a key is missing; that is caught
                            // below, and nothing on screen changes in that case.
                            JSONObject dataObj=new JSONObject(result);
                            realName=dataObj.getString("realname");
                            idnumber=dataObj.getString("idcard");
                            // A JSON null value is read by getString as the text "null", which
                            // here means no record exists: the name and ID are cleared and no
                            // images are loaded.
                            if (realName.equals("null")){
                                realName="";
                                idnumber="";
                            }else{
                                frontImageUrl=dataObj.getString("ida");
                                backImageUrl=dataObj.getString("idb");
                                handImageUrl=dataObj.getString("idc");
                                fourthImageUrl=dataObj.getString("ide");
                                // Paths may arrive with backslashes, e.g. "a\b.png", which become
                                // "a/b.png" so they can be appended to imageUrl as a URL path.
                                if (frontImageUrl.contains("\\"))
                                    frontImageUrl=frontImageUrl.replace("\\","/");
                                if (backImageUrl.contains("\\"))
                                    backImageUrl=backImageUrl.replace("\\","/");
                                if (handImageUrl.contains("\\"))
                                    handImageUrl=handImageUrl.replace("\\","/");
                                if (fourthImageUrl.contains("\\"))
                                    fourthImageUrl=fourthImageUrl.replace("\\","/");
                                // Card number and bank name come from local settings, not from
                                // this response.
                                bankNum.setText(Setting.getDefaultBankCard());
                                bankName.setText(Setting.getBankCardName());
                                updateUi();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Network failures are ignored, so the form stays empty or keeps what initView
                    // put there.
                    @Override
                    public void onFailed(VolleyError error) {

                    }
                });
    }

    /**
     * First-tier prefill needs no request: for statuses 2 and 3 the name, ID, card number and bank
     * name already stored in Setting are copied into the form; for status 1 or below the form
     * stays empty.
     */
    private void getV1Info() {
        if (realnameLevel==2||realnameLevel==3){
            mEditTextRelName.setText(Setting.getRealName());
            mEditTextIdNum.setText(Setting.getIdNumber());
            bankNum.setText(Setting.getDefaultBankCard());
            bankName.setText(Setting.getBankCardName());
        }
    }

    /**
     * Fetches the stored third-tier credit card record by user id; when accountName is not JSON
     * null it fills the name and card number and loads the first and fourth images through
     * updateV3.
     */
    private void getV3Info() {
        Map<String,String> map=new HashMap<String, String>();
        map.put("userId", Setting.getUid());
        NetUtil.request(this, map, Constants.GETV3,
                new NetUtil.RequestListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject dataObj=new JSONObject(result);
                            realName=dataObj.getString("accountName");
                            bankNumStr=dataObj.getString("accountNo");
                            // As in getRealNameCert, the text "null" means no record, so the
                            // fields are cleared and no images are requested.
                            if (realName.equals("null")){
                                realName="";
                                bankNumStr="";
                            }else{
                                mEditTextRelName.setText(realName);
                                bankNum.setText(bankNameStr);
                                frontImageUrl=dataObj.getString("credita");
                                fourthImageUrl=dataObj.getString("creditb");
                                if (frontImageUrl.contains("\\"))
                                    frontImageUrl=frontImageUrl.replace("\\","/");
                                if (fourthImageUrl.contains("\\"))
                                    fourthImageUrl=fourthImageUrl.replace("\\","/");
                                bankNum.setText(bankNumStr);
                                updateV3();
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

    /**
     * Fills the name and ID fields, then loads all four stored images. Each finished download is
     * shown in its slot and also written back to a PNG file in the matching Imagefile field, so
     * the user can resubmit without taking the photos again.
     */
    private void updateUi() {
        mEditTextRelName.setText(realName);
        mEditTextIdNum.setText(idnumber);

        // Request URL is imageUrl, then the relative path, then an "img" query parameter that
        // MD5Util.md5ImgUrl computes from that same path.
        String frontUrl = imageUrl+frontImageUrl+"?img="+MD5Util.md5ImgUrl(frontImageUrl);
        String backUrl = imageUrl+backImageUrl+"?img="+MD5Util.md5ImgUrl(backImageUrl);
        String handUrl = imageUrl+handImageUrl+"?img="+MD5Util.md5ImgUrl(handImageUrl);
        String fourthUrl = imageUrl+fourthImageUrl+"?img="+MD5Util.md5ImgUrl(fourthImageUrl);

        // The target callbacks run only when a bitmap is ready; if a download fails, the slot and
        // its Imagefile field stay as they were, and submitV2 then asks for the missing photo.
        requestManager.load(frontUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                mImageViewIdCard.setImageBitmap(resource);
                mImageViewIdCard.setScaleType(ImageView.ScaleType.FIT_XY);
                try {
                    // bmpToPng failure is only printed, leaving Imagefile1 unchanged, so a later
                    // submit may still find the slot empty.
                    Imagefile1 = AppUtil.bmpToPng(resource);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Same load-show-store pattern for the back image into slot two.
        requestManager.load(backUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                mImageViewIdCardTails.setImageBitmap(resource);
                mImageViewIdCardTails.setScaleType(ImageView.ScaleType.FIT_XY);
                try {
                    Imagefile2 = AppUtil.bmpToPng(resource);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Same pattern for the hand-held image into slot three.
        requestManager.load(handUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                mImageViewIdCardByHand.setImageBitmap(resource);
                mImageViewIdCardByHand.setScaleType(ImageView.ScaleType.FIT_XY);
                try {
                    Imagefile3 = AppUtil.bmpToPng(resource);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Same pattern for the fourth image into slot four.
        requestManager.load(fourthUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                fourthImageView.setImageBitmap(resource);
                fourthImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                try {
                    Imagefile4 = AppUtil.bmpToPng(resource);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Third-tier counterpart of updateUi that loads only the front card image into slot one and
     * the second card image into slot four, matching the two files submitV3 requires.
     */
    private void updateV3() {
        String frontUrl = imageUrl+frontImageUrl+"?img="+MD5Util.md5ImgUrl(frontImageUrl);
        String fourthUrl = imageUrl+fourthImageUrl+"?img="+MD5Util.md5ImgUrl(fourthImageUrl);
        requestManager.load(frontUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                mImageViewIdCard.setImageBitmap(resource);
                mImageViewIdCard.setScaleType(ImageView.ScaleType.FIT_XY);
                try {
                    Imagefile1 = AppUtil.bmpToPng(resource);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        requestManager.load(fourthUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                fourthImageView.setImageBitmap(resource);
                fourthImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                try {
                    Imagefile4 = AppUtil.bmpToPng(resource);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Runs before the other setup steps read its fields: it stores type and, in certification
     * mode, parses realnameLevel and sets the matching title.
     */
    @Override
    protected void initTitleBar(TitleBarView view) {
        // A missing extra yields -1, which is treated like any non-zero type, i.e. certification
        // mode.
        type = getIntent().getIntExtra("type",-1);
        if (type == 0){
            view.setTitleText("绑定银行卡");
        } else {
            // The status string must be a plain integer, because Integer.parseInt throws
            // NumberFormatException on anything else.
            realnameLevel =Integer.parseInt(Setting.getRealnameStatus());
            // Statuses outside 1 to 9 match no case and leave the title unchanged.
            switch(realnameLevel){
                case 1:
                case 2:
                case 3:
                    view.setTitleText("V1认证");
                    break;
                case 4:
                case 5:
                case 6:
                    view.setTitleText("V2认证");
                    break;
                case 7:
                case 8:
                case 9:
                    view.setTitleText("V3认证");
                    break;
            }
        }
    }

     /**
      * Sends the typed card number to the bank lookup endpoint and writes the name from the first
      * element of the returned JSON array into both bankNameStr and the bank name field.
      */
     private void setBankName() {
        Map<String ,String>map=new HashMap<String,String >();
        map.put("cardNo",bankNum.getText().toString());
        NetUtil.request(this, map, Constants.BANK,
                new NetUtil.RequestListener() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONArray matches=new JSONArray(result);
                            // An empty array makes get(0) throw JSONException, which is caught, so
                            // the bank name field keeps whatever it held.
                            bankNameStr=((JSONObject)matches.get(0)).getString("name");
                            bankName.setText(bankNameStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(VolleyError error) {

                    }
                });
    }

    /**
     * Photo slots record their index in pictureIndex before opening the camera so that
     * onActivityResult knows where the picture belongs; the OK button picks the submit path from
     * type and level.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.add_idcard:
                    pictureIndex = 1;
                    ImageUtil.openCameraImage(ModifyMeRealNameActivity.this);
                    break;
                case R.id.add_idcardtails:
                    pictureIndex = 2;
                    ImageUtil.openCameraImage(ModifyMeRealNameActivity.this);
                    break;
                case R.id.add_idcardbyhand:
                    pictureIndex = 3;
                    ImageUtil.openCameraImage(ModifyMeRealNameActivity.this);
                    break;
                case R.id.add_byhand:
                    pictureIndex = 4;
                    ImageUtil.openCameraImage(ModifyMeRealNameActivity.this);
                    break;
                case R.id.real_name_btn_ok:
                    // Type 0 always goes to submitInfor, whatever the level.
                    if (type==0){
                        submitInfor();
                    }else{
                        // V0, V1 and V2 map to submitV1, submitV2 and submitV3 in that order.
                        if (level.equals("V0"))
                            submitV1();
                        else if (level.equals("V1"))
                            submitV2();
                        else if (level.equals("V2"))
                            submitV3();
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Sends the first-tier data (name, ID number, card number, reserved phone and bank name) as a
     * plain request with no images, stopping at the first empty field with a toast that names it.
     */
    private void submitV1() {
         realName= mEditTextRelName.getText().toString().trim();
         idNum = mEditTextIdNum.getText().toString().trim();
         bankNumStr = bankNum.getText().toString().trim();
         phone = bankPhone.getText().toString().trim();
         bankNameStr = bankName.getText().toString().trim();
        // Checks run in form order, so only the first missing field is reported each time.
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showShort(this.mContext, "请输入认证人姓名");
            return;
        }
        if (TextUtils.isEmpty(idNum)) {
            ToastUtil.showShort(this.mContext, "请输入认证人身份证号码");
            return;
        }
        if (TextUtils.isEmpty(bankNumStr)) {
            ToastUtil.showShort(this.mContext, "请输入银行卡号");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this.mContext, "请输入银行卡预留手机号");
            return;
        }
        if (TextUtils.isEmpty(bankNameStr)) {
            ToastUtil.showShort(this.mContext, "请输入开户银行");
            return;
        }
        // The progress dialog is shown only after every check passes, and both callbacks dismiss
        // it.
        mDialog.show();
        HashMap<String,String>map=new HashMap<String, String>();
        map.put("userId", Setting.getUid());
        map.put("realname",realName);
        map.put("idNo",idNum);
        map.put("accountNo",bankNumStr);
        map.put("mobileNo",phone);
        map.put("bankBranch",bankNameStr);
        // Exact match after trimming: "招商银行" is in the list and sends "Zapp", while a partial name
        // such as "招商" sends "Sapp".
        if(Arrays.asList(banks).contains(bankNameStr)){
            map.put("bindCardId", "Zapp");
        }else {
            map.put("bindCardId", "Sapp");
        }
        NetUtil.request(this,map,Constants.V1,new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                mDialog.dismiss();
                 ToastUtil.showShort(mContext,"审核提交成功");
                finish();
            }

            @Override
            public void onFailed(VolleyError error) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Uploads the four second-tier photos together with name, ID number and card data taken from
     * Setting, not from the form, so edits to those fields have no effect here.
     */
    private void submitV2() {
        // All four slots must be filled, from the camera, a prior result or a prefetched server
        // image; otherwise only a toast is shown and nothing is sent.
        if (Imagefile1!=null&&Imagefile2!=null&&Imagefile3!=null
                &&Imagefile4!=null) {
             mDialog.show();
            RequestParams params = new RequestParams();
            // Version and auth token go in the headers, and the four files are sent as body
            // parameters ida to ide.
            params.addHeader("MPOS-VER", AppUtil.getAppVersion(mContext));
            params.addHeader("MPOS-AUTH-TOKEN", Setting.getAuthToken());
            params.addBodyParameter("uid", Setting.getUid());
            params.addBodyParameter("userId", Setting.getUid());
            params.addBodyParameter("realname",Setting.getRealName());
            params.addBodyParameter("accountName", Setting.getRealName());
            params.addBodyParameter("accountNo", Setting.getDefaultBankCard());
            params.addBodyParameter("bankBranch", Setting.getBankCardName());
            params.addBodyParameter("oemid", "YOUR_OEM_ID");
            params.addBodyParameter("idNo", Setting.getIdNumber());
            params.addBodyParameter("ida", Imagefile1);
            params.addBodyParameter("idb",Imagefile2);
            params.addBodyParameter("idc",Imagefile3);
            params.addBodyParameter("ide",Imagefile4);
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,
                    Constants.V2,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                           mDialog.dismiss();
                            // Reads the response's meta block: code 200 closes the screen, 401
                            // sends the user to the login screen and closes this one, and any
                            // other code shows the server's msg and logs the body.
                            Map<String, Object> meta = GsonUtil.getMeta(responseInfo.result.toString());
                            Integer code = (Integer) meta.get("code");
                            if (code == 200) {
                                ToastUtil.showShort(mContext, "审核提交成功");
                                ModifyMeRealNameActivity.this.finish();
                            } else if (code == 401) {
                                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                ToastUtil.showShort(mContext, "认证已过期，请重新登录");
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                ModifyMeRealNameActivity.this.startActivity(loginIntent);
                                ModifyMeRealNameActivity.this.finish();
                            } else {
                                ToastUtil.showShort(mContext, meta.get("msg") + "");
                                Log.e(TAG, responseInfo.result);
                            }
                        }

                        // Transport failures dismiss the dialog and show the library's message;
                        // nothing is retried.
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            mDialog.dismiss();
                            ToastUtil.showShort(mContext,msg);
                            Log.e(TAG, error.toString());
                        }

                    });
        }else {
            ToastUtil.showShort(mContext,"请完整添加证件照");
        }
    }
    /**
     * Third-tier submit: the credit card holder name and number are taken from the form, and the
     * card photos from slots one and four.
     */
    private void submitV3() {
        realName= mEditTextRelName.getText().toString().trim();
        bankNumStr = bankNum.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showShort(this.mContext, "请输入信用卡开户姓名");
            return;
        }
        if (TextUtils.isEmpty(bankNumStr)) {
            ToastUtil.showShort(this.mContext, "请输入信用卡号");
            return;
        }
        // Only slots one and four are required here; slots two and three are neither checked nor
        // sent.
        if (Imagefile1!=null&&Imagefile4!=null){
             mDialog.show();
            RequestParams params = new RequestParams();
            params.addHeader("MPOS-VER", AppUtil.getAppVersion(mContext));
            params.addHeader("MPOS-AUTH-TOKEN", Setting.getAuthToken());
            params.addBodyParameter("uid", Setting.getUid());
            params.addBodyParameter("userId", Setting.getUid());
            params.addBodyParameter("accountName", realName);
            params.addBodyParameter("accountNo", bankNumStr);
            // Slot one is sent as carda and slot four as cardb.
            params.addBodyParameter("carda",Imagefile1);
            params.addBodyParameter("cardb",Imagefile4);
            params.addBodyParameter("oemid", "YOUR_OEM_ID");
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,
                    Constants.V3,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                             mDialog.dismiss();
                            Log.e(TAG, responseInfo.result);
                            Map<String, Object> meta = GsonUtil.getMeta(responseInfo.result.toString());
                            Integer code = (Integer) meta.get("code");
                            if (code == 200) {
                                ToastUtil.showShort(mContext, "审核提交成功");
                                ModifyMeRealNameActivity.this.finish();
                            } else if (code == 401) {
                                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                ToastUtil.showShort(mContext, "认证已过期，请重新登录");
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                ModifyMeRealNameActivity.this.startActivity(loginIntent);
                                ModifyMeRealNameActivity.this.finish();
                            } else {
                                ToastUtil.showShort(mContext, meta.get("msg") + "");
                                Log.e(TAG, responseInfo.result);
                            }
                        }


                        @Override
                        public void onFailure(HttpException error, String msg) {
                             mDialog.dismiss();
                            ToastUtil.showShort(mContext,msg);
                            Log.e(TAG, error.toString());
                        }

                    });
        }else{
            ToastUtil.showShort(mContext,"请完整添加证件照");
        }
    }
    /**
     * Bank card binding submit, called from the OK button when type is 0. It checks name, ID, bank
     * name and card number, then the required photos, and then uploads to the endpoint chosen by
     * type.
     */
    private void submitInfor() {
        name = mEditTextRelName.getText().toString().trim();
        idNum = mEditTextIdNum.getText().toString().trim();
        bankNameStr = bankName.getText().toString().trim();
        bankNumStr = bankNum.getText().toString().trim();
        // trim never returns null, so in practice this catches only an empty field.
        if (name == null || name.equals("")) {
            ToastUtil.showShort(this.mContext, "请输入认证人姓名");
            return;
        }
        if (idNum == null || idNum.equals("")) {
            ToastUtil.showShort(this.mContext, "请输入认证人身份证号码");
            return;
        }
        if (TextUtils.isEmpty(bankNameStr)||TextUtils.isEmpty(bankNumStr)) {
            ToastUtil.showShort(this.mContext, "请输入银行卡信息");
            return;
        }
        // Bank card mode requires two photos (card front and back); the other branch requires
        // three ID photos.
        if (type == 0) {
            if (Imagefile1 == null || Imagefile2 == null) {
                ToastUtil.showShort(mContext, "请完整添加银行卡证件照");
                return;
            }
        } else {
            if (Imagefile1 == null || Imagefile2 == null || Imagefile3 == null) {
                ToastUtil.showShort(mContext, "请完整添加身份证件照");
                return;
            }
        }
         // The dialog appears only after all checks pass, and both callbacks dismiss it.
         mDialog.show();
        RequestParams params = new RequestParams();
        params.addHeader("MPOS-VER", AppUtil.getAppVersion(mContext));
        params.addHeader("MPOS-AUTH-TOKEN", Setting.getAuthToken());
        params.addBodyParameter("uid", Setting.getUid());
        params.addBodyParameter("accountName", name);
        params.addBodyParameter("accountNo", bankNumStr);
        params.addBodyParameter("bankBranch", bankNameStr);
        params.addBodyParameter("oemid", "YOUR_OEM_ID");
        // Filled below: BANKCARD_ADD with carda and cardb for type 0, otherwise
        // UPDATE_REALNAME_CERT with the name, ID number and three ID images.
        String url = "";
        if (type == 0) {
            params.addBodyParameter("carda", Imagefile1);
            params.addBodyParameter("cardb", Imagefile2);
            url = Constants.BANKCARD_ADD;
        } else {
            params.addBodyParameter("realname", name);
            params.addBodyParameter("idNo", idNum);
            params.addBodyParameter("ida", Imagefile1);
            params.addBodyParameter("idb", Imagefile2);
            params.addBodyParameter("idc", Imagefile3);
            url = Constants.UPDATE_REALNAME_CERT;
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                         mDialog.dismiss();
                        LogUtil.d(TAG, "responseValue:  " + responseInfo.result);
                        Map<String, Object> meta = GsonUtil.getMeta(responseInfo.result.toString());
                        Integer code = (Integer) meta.get("code");
                        // On code 200 the non-zero branch also saves the name, ID number and
                        // status "1" in Setting, so the next opening of the screen reads the new
                        // status.
                        if (code == 200) {
                            if (type == 0) {
                                ToastUtil.showShort(mContext, "添加银行卡成功");
                            } else {
                                Setting.setRealName(name);
                                Setting.setIdNumber(idNum);
                                Setting.setRealnameStatus("1");
                                ToastUtil.showShort(mContext, meta.get("msg") + "");
                            }
                            ModifyMeRealNameActivity.this.finish();
                        } else if (code == 401) {
                            Intent loginIntent = new Intent(mContext, LoginActivity.class);
                            ToastUtil.showShort(mContext, "认证已过期，请重新登录");
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            ModifyMeRealNameActivity.this.startActivity(loginIntent);
                            ModifyMeRealNameActivity.this.finish();
                        } else {
                            ToastUtil.showShort(mContext, meta.get("msg") + "");
                        }
                    }


                    // Failures are only logged with the exception code and message; no toast is
                    // shown.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                         mDialog.dismiss();
                        LogUtil.e(TAG, error.getExceptionCode() + ":" + msg);
                    }

                });
    }



    /**
     * Routes a returned image into the slot recorded in pictureIndex, updating both the image view
     * and the Imagefile field that the submit methods check.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns early, so the slot keeps its previous picture and the Intent,
        // which may be absent, is not read.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // 5002 reads the picked image from the result Intent, 5001 reads from the fixed camera
        // output URI, and 5003 uses the fixed crop URI.
        switch (requestCode) {
            // picked from the album
            case 5002:
                // Only indices one to three are handled in this case; an album result for slot
                // four leaves Imagefile4 unchanged.
                if (pictureIndex == 1) {
                    Bitmap bitmap = AppUtil.getBitmapFromUri(data.getData(), this);
                    mImageViewIdCard.setImageBitmap(bitmap);
                    try {
                        Imagefile1 = AppUtil.bmpToPng(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (pictureIndex == 2) {
                    Bitmap bitmap = AppUtil.getBitmapFromUri(data.getData(), this);
                    mImageViewIdCardTails.setImageBitmap(bitmap);
                    try {
                        Imagefile2 = AppUtil.bmpToPng(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (pictureIndex == 3) {
                    Bitmap bitmap = AppUtil.getBitmapFromUri(data.getData(), this);
                    mImageViewIdCardByHand.setImageBitmap(bitmap);
                    try {
                        Imagefile3 = AppUtil.bmpToPng(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // taken with the camera
            case 5001:
                if (pictureIndex == 1) {
                    // The camera result is read from Constants.IMAGE_URI_FROM_CAMERA rather than
                    // from data, and FIT_XY stretches it to fill the slot.
                    this.bitmap = AppUtil.getBitmapFromUri(Constants.IMAGE_URI_FROM_CAMERA, this);
                    mImageViewIdCard.setImageBitmap(this.bitmap);
                    mImageViewIdCard.setScaleType(ImageView.ScaleType.FIT_XY);
                    try {
                        Imagefile1 = AppUtil.bmpToPng(this.bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (pictureIndex == 2) {
                    this.bitmap = AppUtil.getBitmapFromUri(Constants.IMAGE_URI_FROM_CAMERA, this);
                    mImageViewIdCardTails.setImageBitmap(this.bitmap);
                    mImageViewIdCardTails.setScaleType(ImageView.ScaleType.FIT_XY);
                    try {
                        Imagefile2 = AppUtil.bmpToPng(this.bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (pictureIndex == 3) {
                    this.bitmap = AppUtil.getBitmapFromUri(Constants.IMAGE_URI_FROM_CAMERA, this);
                    mImageViewIdCardByHand.setImageBitmap(this.bitmap);
                    mImageViewIdCardByHand.setScaleType(ImageView.ScaleType.FIT_XY);
                    try {
                        Imagefile3 = AppUtil.bmpToPng(this.bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if (pictureIndex == 4) {
                    this.bitmap = AppUtil.getBitmapFromUri(Constants.IMAGE_URI_FROM_CAMERA, this);
                    fourthImageView.setImageBitmap(this.bitmap);
                    fourthImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    try {
                        Imagefile4 = AppUtil.bmpToPng(this.bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // cropped image
            case 5003:
                try {
                    // When the crop URI is null nothing changes; otherwise the URI string is
                    // parsed back into a java.net.URI so a File can be built from it.
                    if (Constants.CROP_IMAGE_URI != null) {
                        if (pictureIndex == 1) {
                            mImageViewIdCard.setImageURI(Constants.CROP_IMAGE_URI);
                            // As in the album case, only slots one to three take a cropped image.
                            Imagefile1 = new File(new URI(Constants.CROP_IMAGE_URI.toString()));
                        } else if (pictureIndex == 2) {
                            mImageViewIdCardTails.setImageURI(Constants.CROP_IMAGE_URI);
                            Imagefile2 = new File(new URI(Constants.CROP_IMAGE_URI.toString()));
                        } else if (pictureIndex == 3) {
                            mImageViewIdCardByHand.setImageURI(Constants.CROP_IMAGE_URI);
                            Imagefile3 = new File(new URI(Constants.CROP_IMAGE_URI.toString()));
                        }
                    }
                } catch (URISyntaxException e) {
                    // A malformed crop URI is only printed, and the slot keeps its earlier file.
                    e.printStackTrace();
                }
                break;
        }
    }
}
