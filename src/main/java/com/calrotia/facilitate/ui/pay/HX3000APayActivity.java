/*
 * Runs a card-reader screen that either takes a payment or queries a card balance for the Order
 * passed in the launching intent, using an HXPos audio card reader. Reader replies arrive through
 * the PosEvent callbacks and are turned into Messages, whose what code MessageHandler acts on. The
 * usual chain is: reader plugged in, serial number read, serial checked in the local tbl table,
 * work key fetched from the server and written to the reader if needed, card swiped, PIN dialog,
 * PIN block encrypted by the reader, and then either a balance POST or a jump to
 * TransactionDetails. Fields such as sn, workey, cardPan and cardType, and the Order itself, carry
 * state from one step to the next, so later handler cases depend on earlier ones having run.
 * MessageHandler has no case for what 1, so those messages only carry status text.
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.syberex.sdk.DESede;
import com.syberex.sdk.HXPos;
import com.syberex.sdk.PBOCUtil;
import com.syberex.sdk.Util;
import com.syberex.sdk.listener.OnStartRecordFail;
import com.syberex.sdk.listener.OnWarnAndHint;
import com.syberex.sdk.listener.PosEvent;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.FacilitateApplication;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.MySQLiteOpenHelper;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.CustomProgressBar;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements PosEvent so the SDK can report connect and received-data events here; onStart
 * registers this activity with hookMicPlugDetext(this).
 */
public class HX3000APayActivity extends Activity implements PosEvent {

    private static final String TAG = "HX3000APayActivity";
    private Context mContext; //上下文对象
    private RequestQueue requestQueue;    //请求队列
    //标题栏返回键
    private ImageView mImageViewBack;
    private TitleBarView mTitleBarView; //标题栏
    private EditText dlEditTextPass; //密码输入框
    //订单标题栏的订单id和金额
    private TextView mTextViewOrderID;
    private TextView mTextViewPrice;
    //请刷卡图标
    private ImageView mImageViewMsg;
    //消息文本通知
    private TextView mTextViewMsg;
    private CustomProgressBar mCustomProgressBar;
    private Button mButton;
    private LinearLayout mLinearLayoutOrderInfo;
    /**
     * Reader serial number: the first 10 characters of the reader's device number, set by the
     * 10002 handler case. It is the key for the tbl row and a request parameter.
     */
    private String sn;
    private File dbFile = new File("/sdcard/tebianli/tbl.db");
    /**
     * Work key text taken from the server's "wk" field; it is written to the reader and stored in
     * tbl once the reader confirms the update.
     */
    private String workey;
    /**
     * Order amount in hundredths as a decimal string; it is sent to the reader as ASCII bytes when
     * a swipe starts.
     */
    private String money;
    private String cardPan;
    /**
     * Hex text of the reader's posData.pan field, set by the 10076 case; pinblock XORs the PIN
     * block with its bytes.
     */
    private String url; //url
    private Map<String, String> map; //参数
    private Map<String, String> mapHeaders; //头部参数
    private Order order;
    private String enteredPin;
    /**
     * Card type as hex text from the 10069 case; the 10035 case reads it to choose between another
     * swipe and the PIN dialog.
     */
    private String cardType;
    /**
     * Replaced by the server's "cardbalance" value before showBalanceDialog displays it.
     */
    private String cardbalance = "\u00a50.00";
    /**
     * Last return code from an SDK send call; only getSn checks it.
     */
    int res = 0;
    /**
     * Set as a side effect of searchDatabase. insertOrUpdate uses it to choose between update and
     * insert, so searchDatabase must run first for the same sn.
     */
    private boolean snIsExist = false;
    //数据库定义
    private MySQLiteOpenHelper myOpenHelper;
    /**
     * Shared database handle from FacilitateApplication, used for the tbl table that records
     * per-serial work-key state.
     */
    private SQLiteDatabase mysql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_by_credit_card);
        mContext = this;
        mysql = FacilitateApplication.getInstanceMySql();
        // The launching intent must carry an Order under "order". findView, initTitleView and the
        // handler dereference order without checking it.
        if ((getIntent().getExtras().get("order")) != null) {
            order = (Order) getIntent().getExtras().get("order"); //获取订单详情
            // Converts a decimal amount to hundredths and rounds away floating-point error. For
            // example, "12.34" gives 12.34*100, about 1234.0, which rounds to 1234, so money
            // becomes "1234".
            money = "" + Math.round(Double.parseDouble(order.getAmount()) * 100);
        }
        // findView must run before HXPos.init because it creates mHandler, which the failure
        // branch below posts to.
        findView();//初始化控件
        initTitleView(); //初始化标题栏
        initNetPara(); //初始化网络参数
        // A null result means the phone cannot drive the audio reader. Later SDK calls go through
        // HXPos.getObj(), which closeHXSDK and onStart check for null.
        if (HXPos.init(this, 0) == null) { //获取实例化对象
            mHandler.sendMessage(mHandler.obtainMessage(1, "该手机不支持音频刷卡器"));
        }
        HXPos.debug = true; //是否开启debug开关
        HXPos.fskSendEvt = evtOnSend; //onSendFinish(),onLog(),onMusicPlay(),发送完成后的回调接口，onLog()log日志
        HXPos.evt_startRecordFail = evtStartRecFail; //启动录音失败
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
        mLinearLayoutOrderInfo = (LinearLayout) findViewById(R.id.pay_by_credit_card_order_title);
        // For a balance query (push card type "1") the order id and amount strip is hidden but
        // still occupies space, because INVISIBLE rather than GONE is used.
        if (order.getPushCardType() != null && order.getPushCardType().equals("1")) {
            mLinearLayoutOrderInfo.setVisibility(View.INVISIBLE);
        }
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mImageViewBack = (ImageView) mTitleBarView.findViewById(R.id.title_iv_left_back);
        mTextViewOrderID = (TextView) findViewById(R.id.pay_by_credit_card_exchange_text);
        mTextViewOrderID.setText(order.getOrderId());
        mTextViewPrice = (TextView) findViewById(R.id.pay_by_credit_card_moeny_text);
        mTextViewPrice.setText(FormatMoney.fromatMoney(Double.parseDouble(order.getAmount())));
        mTextViewMsg = (TextView) findViewById(R.id.pay_by_credit_card_message_text);
        mCustomProgressBar = (CustomProgressBar) findViewById(R.id.progress_being_connected);
        mImageViewMsg = (ImageView) findViewById(R.id.img_msg);
        // The swipe button is hidden at once. Swiping is started by the reader-connect path, not
        // by this button.
        mButton = (Button) findViewById(R.id.please_credit_card);
        mButton.setVisibility(View.GONE);
        mImageViewBack.setOnClickListener(listener);
        mButton.setOnClickListener(listener);
        // Looper.myLooper() here is the looper of the thread running onCreate, so handleMessage
        // and its view updates run on that thread.
        mHandler = new MessageHandler(Looper.myLooper()); //Looper当前线程调用
    }

    /**
     * Returns true when the reader needs a fresh work key. That is the case when no row exists for
     * sn, when column 3 of the row equals "1", or when column 1 differs from AppUtil.getNowData().
     * An exception thrown before any of these assignments leaves the result false, and the caller
     * then swipes without updating the key.
     */
    private boolean searchDatabase() { //查询数据库判断是否需要更新工作密钥
        boolean isUpdateWk = false;
        try {
            Cursor cur = mysql.rawQuery("SELECT * FROM tbl WHERE sn = ?", new String[]{sn});
            if(cur != null){
                LogUtil.e("HX3000APayActivity","查找到数据");
                // The assignment stores whether a row was found in snIsExist for insertOrUpdate,
                // and also drives this branch.
                if (snIsExist = cur.moveToNext()) {//查找首行数据，是否成功(如果找到数据就是true)
                    if (cur.getString(3).equals("1")) { //如果数据库里面有数据，就判断第3列是否等于1
                        isUpdateWk = true;
                    } else {
                        // A row whose column 1 matches today's value from AppUtil.getNowData()
                        // keeps its key. A different value forces a new download, so each serial
                        // fetches a key at most once per distinct value unless column 3 is "1".
                        if (!cur.getString(1).equals(AppUtil.getNowData())) //如果当前时间与查到的数据时间不同
                            isUpdateWk = true;
                    }
                } else { //如果数据库里面没有此序列号
                    isUpdateWk = true;
                }
            }else{//没有查询结果
                isUpdateWk = true;
            }
            cur.close();
        } catch (Exception e) {
            LogUtil.e("HX3000APayActivity","操作失败！");
        }
        return isUpdateWk;
    }

    //数据库查询是否有这sn对应的数据(存在就更新,不存在就插入)
    private void insertOrUpdate(){
        // Records that sn now holds workey. It stamps the current date text, sets istmk to "0" and
        // stores the logged-in user. Failures are only logged, so the swipe that follows in the
        // 10025 case still starts.
        try {
            /**使用ContentValues 封装数据**/
            ContentValues cv = new ContentValues();
            // The update branch leaves the sn column alone because the WHERE clause already
            // matches it; the insert branch has to supply it.
            if(snIsExist){//数据存在
                cv.put("time", AppUtil.getNowData()); //存入数据
                cv.put("wk",workey);
                cv.put("istmk","0");
                cv.put("phone",Setting.getLoginUser());
                mysql.update("tbl",cv,"sn = ?",new String[]{sn}); //执行修改操作
            }else{//不存在
                cv.put("sn",sn);
                cv.put("time", AppUtil.getNowData()); //存入数据
                cv.put("wk",workey);
                cv.put("istmk","0");
                cv.put("phone",Setting.getLoginUser());
                mysql.insert("tbl", null,cv); //新增数据操作
            }
        } catch (Exception e) {
            LogUtil.e("HX3000APayActivity","操作失败！");
        }
    }

    /**
     * The headers are built once, so an auth token that changes after this activity is created is
     * not picked up by its requests. The map object is reused for each POST body.
     */
    private void initNetPara() {
        requestQueue = Volley.newRequestQueue(mContext); //初始化请求队列
        mapHeaders = new HashMap<String, String>();
        mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext)); //应用版本号
        mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken()); //登陆状态
        map = new HashMap<String, String>();//post参数
    }

    private void initTitleView() {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        // Push card type "1" marks a balance query throughout this class: here for the title, and
        // in pushCard, the dialogs, the back key and the 10049 case for the flow.
        if (order.getPushCardType().equals("1")) {
            mTitleBarView.setTitleText("余额查询");
        } else {
            mTitleBarView.setTitleText(R.string.pay_by_credit_card);
        }
    }

    /**
     * Shows the PIN dialog after a swipe. Confirm either encrypts the PIN through the reader or,
     * for an empty PIN, skips straight to the 10049 step with an empty pin. Cancel leaves the
     * flow.
     */
    public void inputPassword() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog, null);
        TextView dlTextViewTitle = (TextView) view.findViewById(R.id.pay_dialog_tv_title);
        dlTextViewTitle.setText("请输入密码");
        LinearLayout llayout = (LinearLayout) view.findViewById(R.id.pay_dialog_card_number);
        llayout.setVisibility(View.VISIBLE);
        TextView textViewCardNumber = (TextView) llayout.findViewById(R.id.bank_card_number);
        textViewCardNumber.setText(order.getCardNumber());
        dlEditTextPass = (EditText) llayout.findViewById(R.id.bank_card_password);
        final Button buttonConfirm = (Button) view.findViewById(R.id.pay_dialog_btn_confirm);
        Button buttonCancel = (Button) view.findViewById(R.id.pay_dialog_btn_cancel);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Order gets sn again here, so it carries the serial even if the 10002 case
                // ran on an earlier Order state.
                enteredPin = dlEditTextPass.getText().toString().trim();
                order.setSn(sn);
                // An empty PIN bypasses pinblock and the reader's DES step. The 10049 case then
                // runs with "" as the pin.
                if (enteredPin.equals("") || enteredPin == null) {
                    order.setPin("");
                    sendMessage(mHandler.obtainMessage(10049, ""));
                } else {
                    // Asynchronous: the encrypted result comes back through onRecvData as command
                    // type 52, which posts 10049.
                    pinblock(enteredPin, cardPan);
                }
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling a balance query closes the screen. Cancelling a payment goes to
                // TradingOk with status "0".
                if (order.getPushCardType().equals("1")) {
                    finish();
                } else {
                    jumpTradingOkActivity(); //跳转到交易结果界面
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);  //点击外部不关闭
        dialog.show();
    }

    /**
     * POSTs uid and sn to Constants.UPDATE_WK. On code 200 it sends the returned key to the
     * reader, and the reader's reply (command type 15) then continues the flow. Other codes and
     * network errors show a toast and stop the flow.
     */
    private void getWorkey() {
        url = Constants.UPDATE_WK;
        // The shared map is cleared so that fields left from an earlier request are not sent with
        // this one.
        map.clear();
        map.put("uid", Setting.getUid());
        map.put("sn", sn);
        Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Map<String, Object> meta = GsonUtil.getMeta(response.toString()); //获取接口的meta
                        // Casting the meta code to Integer assumes GsonUtil.getMeta yields an
                        // Integer for "code"; code == 200 then unboxes it.
                        Integer code = (Integer) meta.get("code"); //获取code
                        if (code == 200) {
                            LogUtil.d(TAG, "工作秘钥msg：" + meta.get("msg"));
                            Map<String, Object> data = GsonUtil.getData(response.toString());
                            workey = (String) data.get("wk");
                            // The key is stored in tbl only after the reader confirms the write
                            // (10025), not here.
                            writeWk(workey);
                        } else {
                            ToastUtil.showShort(mContext, "获取工作密钥失败：" + meta.get("msg").toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.e(TAG, "error: " + error.getMessage());
                        ToastUtil.showShort(mContext, "服务器异常");
                    }
                }, map, mapHeaders);
        requestQueue.add(request);    //把请求放到请求队列
    }

    //单击事件
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title-bar back icon is handled. mButton shares this listener but its id has
            // no case.
            switch (v.getId()) {
                case R.id.title_iv_left_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * SDK log text passed to OnLogInfo is dropped.
     */
    @Override
    public void OnLogInfo(String message) {
    }

    /**
     * Called by the SDK when the reader is plugged in or removed. In audio mode, connecting starts
     * the chain by requesting the serial number; the reply arrives as command type 14.
     */
    @Override
    public void OnPosConnect(boolean connected) {
        mHandler.sendMessage(mHandler.obtainMessage(1, "连接状态:" + connected));
        if (connected) {
            // In comm mode 1 (labelled Bluetooth in the message) only a status message is sent,
            // and no serial read starts here.
            if (HXPos.getObj().getCommMode() == 1) {
                mHandler.sendMessage(mHandler.obtainMessage(1, "蓝牙连接上"));
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(10012, "音频刷卡器插入"));
                HXPos.getObj().SendReadNo();
                mCustomProgressBar.setVisibility(View.VISIBLE);
                mImageViewMsg.setVisibility(View.GONE);
            }
        } else {
            // On disconnect the reader is closed and the "please insert device" image replaces the
            // progress bar.
            HXPos.getObj().close();
            mCustomProgressBar.setVisibility(View.GONE);
            mImageViewMsg.setVisibility(View.VISIBLE);
            mImageViewMsg.setImageResource(R.mipmap.please_device);
            mHandler.sendMessage(mHandler.obtainMessage(10013, "刷卡器未插入"));
        }
    }

    /**
     * Decodes each reply from the reader and maps it to what codes for MessageHandler. Data for
     * the Order (tracks, PAN, field 55, PAN sequence number, card type) is posted before the 10035
     * completion message, and one handler handles them in that order, so the Order is filled
     * before the completion step reads it.
     */
    @Override
    public void onRecvData(int retCode, byte[] data) {
        // A non-zero retCode means the SDK could not decode the frame, so nothing else is parsed.
        if (retCode != 0) {
            mHandler.sendMessage(mHandler.obtainMessage(1, "刷卡器返回数据解码失败\n"));
            return;
        }
        // Frames of data type 84 are ignored without a message.
        if (HXPos.getObj().mFskDecode.GetDataType() == 84) {
            return;
        }
        //显示收到的原始数据
        mHandler.sendMessage(mHandler.obtainMessage(1, "RECV:" + Util.BinToHex(data, 0, data.length)));
        HXPos.PosData posData = HXPos.Parse(data);
        if (null == posData) {
            mHandler.sendMessage(mHandler.obtainMessage(1, "刷卡器返回数据格式错误\n"));
            return;
        }
        if (posData.batLeft != null) {
            // batLeft is decimal text. A value under 3700 produces a low-battery message; for
            // example "3650" triggers it and "3800" does not.
            int nBat = Integer.parseInt(Util.BytesToString(posData.batLeft));
            if (nBat < 3700)
                mHandler.sendMessage(mHandler.obtainMessage(1, "电量不足"));
        }
        switch (posData.cmdType) {
            case 107:  //停止刷卡
                if (posData.result == 0)
                    sendMessage(mHandler.obtainMessage(1, "停止刷卡成功"));
                break;
            case 45: //更新主密钥
                if (posData.result == 0)
                    sendMessage(mHandler.obtainMessage(10022, "更新主密钥成功"));
                else
                    sendMessage(mHandler.obtainMessage(10023, "更新主密钥失败"));
                break;
            case 15: //更新工作密钥
                if (posData.result == 0) {
                    sendMessage(mHandler.obtainMessage(10025, "更新工作密钥成功"));
                } else {
                    sendMessage(mHandler.obtainMessage(10026, "更新工作密钥失败"));
                }
                break;
            // Swipe command replies. Result 1 means waiting for a card, several codes report card
            // events or failures on screen through 10031, and 0 carries the card data.
            case 3: //刷卡命令执行完成
                if (posData.result == 1) { //等待用户刷卡或者插入IC卡
                    sendMessage(mHandler.obtainMessage(10030, "请刷卡/插卡"));
                    mCustomProgressBar.setVisibility(View.GONE);
                    mImageViewMsg.setVisibility(View.VISIBLE);
                    mImageViewMsg.setImageResource(R.mipmap.please_pushcard);
                } else if (posData.result == 100) { //IC卡插入
                    sendMessage(mHandler.obtainMessage(10031, "IC卡插入"));
                    mImageViewMsg.setImageResource(R.mipmap.ic_card_insert);
                } else if (posData.result == 23) //IC卡拔出
                    sendMessage(mHandler.obtainMessage(10031, "IC卡拔出"));
                else if (posData.result == 35) //IC卡读取失败
                    sendMessage(mHandler.obtainMessage(10031, "IC卡读取失败"));
                else if (posData.result == 22) //磁条刷卡失败，请重新刷卡
                    sendMessage(mHandler.obtainMessage(10031, "磁条刷卡失败，请重新刷卡"));
                else if (posData.result == 5) //刷卡指令超时，用户无操作
                    sendMessage(mHandler.obtainMessage(10031, "刷卡指令超时，用户无操作"));
                else if (posData.result == 0) { //执行命令成功
                    byte[] cdPlain = null;
                    // The first byte of cd2 is the count of track-2 digits, and the rest is the
                    // data. A count below 22 is rejected, so no track2 is posted for that swipe.
                    sendMessage(mHandler.obtainMessage(1, "磁道2数字个数："+posData.cd2[0]));
                    if (posData.cd2[0] < 22)
                        sendMessage(mHandler.obtainMessage(1, "磁道2长度错误，请重刷\n"));
                    else {
                            // The hex text posted as track2 skips the count byte. For example, a
                            // 17-byte cd2 yields the hex of bytes 1 to 16.
                            sendMessage(mHandler.obtainMessage(10033, Util.BinToHex(posData.cd2, 1, posData.cd2.length - 1)));  //磁道2发送--》track2
                            // decodeCD only posts the decrypted bytes as a what-1 message; the
                            // track2 stored in the Order stays the undecrypted hex.
                            decodeCD(posData.cd2, cdPlain);
                    }
                    // Track 3 is optional. When it is absent, an empty 10034 still arrives so the
                    // Order's track3 is set to "".
                    if(posData.cd3 != null) {
                        sendMessage(mHandler.obtainMessage(1, "磁道3数字个数："+posData.cd3[0]));
                        // A short track 3 only produces a warning. It is still posted as track3 on
                        // the next step.
                        if (posData.cd3[0] < 66)
                            sendMessage(mHandler.obtainMessage(1, "磁道3长度错误,请不要送磁道3数据\n"));

                        sendMessage(mHandler.obtainMessage(10034, Util.BinToHex(posData.cd3, 1, posData.cd3.length - 1)));   //磁道3发送--》track3
                        String str = Util.BinToHex(posData.cd3, 1, posData.cd3.length - 1);
                        str = str.replace('D', '=');
                        Util.BinToHex(str.getBytes(), 0, str.length());
                    }else{
                        sendMessage(mHandler.obtainMessage(10034, ""));  //磁道3为空发送--》track3
                    }
                    if (posData.cardValidDate != null) //卡有效期
                    {
                        sendMessage(mHandler.obtainMessage(1, "卡有效期：" + Util.BytesToString(posData.cardValidDate)));
                    }
                    if (posData.cardMingWen != null) //PAN明文
                        sendMessage(mHandler.obtainMessage(10004, Util.BytesToString(posData.cardMingWen)));   //pan--》cardNumber
                    // Field 55 (IC chip data) is always posted, as "" when absent, so the Order
                    // never keeps stale chip data from an earlier swipe.
                    if(posData.field55 != null)  //IC卡55域
                        sendMessage(mHandler.obtainMessage(10050, Util.B2Hex(posData.field55)));   //55域--》track55
                    else
                        sendMessage(mHandler.obtainMessage(10050, ""));   //55域--》track55
                    if (posData.userPDNo != null)  //用户设备编号
                        sendMessage(mHandler.obtainMessage(1, "用户设备编号:" + Util.BytesToString(posData.userPDNo)));
                    // The hex text sent here is what the 10035 case compares with "04". The check
                    // below treats a first byte of 4 as an IC card used by swiping.
                    if (posData.cardType != null) //磁条卡或IC卡
                        sendMessage(mHandler.obtainMessage(10069, Util.B2Hex(posData.cardType)));   //刷卡类型
                    if (posData.batLeft != null) //剩余电量
                        sendMessage(mHandler.obtainMessage(1, "剩余电量:" + Util.BytesToString(posData.batLeft)));
                    if (posData.hardNo != null) //汇兴设备编号
                        sendMessage(mHandler.obtainMessage(1, "汇兴设备编号:" + Util.B2Hex(posData.hardNo)));
                    // Hex of posData.pan becomes cardPan, the PAN input for pinblock.
                    if (posData.pan != null) //PAN密文
                        sendMessage(mHandler.obtainMessage(10076, Util.B2Hex(posData.pan)));
                    if (posData.t5f34 != null) //PANSEQ
                        sendMessage(mHandler.obtainMessage(10051, Util.B2Hex(posData.t5f34)));  //序列号--》panseq
                    if (posData.random != null) //加密随机数
                        sendMessage(mHandler.obtainMessage(1, "加密随机数:" + Util.B2Hex(posData.random)));
                    if (posData.cardType != null && posData.cardType[0] == 4) //IC卡以刷卡方式使用
                        sendMessage(mHandler.obtainMessage(1, "!!!IC卡刷卡使用!!!"));
                    // Posted last among the swipe results so that MessageHandler has already
                    // stored every card field when it decides the next step.
                    sendMessage(mHandler.obtainMessage(10035, "刷卡完成")); //刷卡完成
                } else
                    sendMessage(mHandler.obtainMessage(10018, "其他IC卡失败，失败代码:" + posData.result));
                break;
            // Serial read reply. Only the first 10 characters of userPDNo are used as sn, so that
            // text must be at least 10 characters long or substring throws.
            case 14: //读取序列号
                byte[] bEndData = posData.hardNo;
                String strData = Util.B2Hex(bEndData);
                sendMessage(mHandler.obtainMessage(10002, Util.BytesToString(posData.userPDNo).substring(0, 10)));  //序列号发送--》sn
                sendMessage(mHandler.obtainMessage(1, "剩余电量:" + Util.BytesToString(posData.batLeft)));
                break;
            case 22: //计算MAC
                if (posData.result == 0) {
                    sendMessage(mHandler.obtainMessage(1, "MAC:" + Util.B2Hex(posData.mac2)));
                } else
                    sendMessage(mHandler.obtainMessage(1, "计算mac失败"));
                break;
            // Reply to SendDES from pinblock. Its hex output becomes the pin through the same
            // 10049 path that an empty PIN uses.
            case 52: //DES加密
                if (posData.result == 0) {
                    sendMessage(mHandler.obtainMessage(10049, Util.B2Hex(posData.desData)));

                } else
                    sendMessage(mHandler.obtainMessage(1, "加密失败"));
                break;
            // PIN entry on the reader itself also posts 10049 with the encrypted PIN. Other
            // results are shown only as status text.
            case 5: //输入密码
                if (posData.result == 0) { //密码密文
                    sendMessage(mHandler.obtainMessage(10049, Util.B2Hex(posData.pin)));   //密文--》pin
                } else if (posData.result == 1)
                    sendMessage(mHandler.obtainMessage(1, "收到输入密码指令"));
                else if (posData.result == 6)
                    sendMessage(mHandler.obtainMessage(1, "输入密码用户取消"));
                else if (posData.result == 5)
                    sendMessage(mHandler.obtainMessage(1, "输入密码超时"));
                else
                    sendMessage(mHandler.obtainMessage(1, "输入密码错误" + posData.result));
                break;
            case 6: //输入金额
                if (posData.result == 0) {
                    sendMessage(mHandler.obtainMessage(1, "金额:" + Util.BytesToString(posData.money)));
                } else if (posData.result == 1)
                    sendMessage(mHandler.obtainMessage(1, "收到输入金额指令"));
                else if (posData.result == 6)
                    sendMessage(mHandler.obtainMessage(1, "输入金额用户取消"));
                else if (posData.result == 5)
                    sendMessage(mHandler.obtainMessage(1, "输入金额超时"));
                else
                    sendMessage(mHandler.obtainMessage(1, "输入金额错误" + posData.result));
                break;
            // End of an IC transaction. The GenAC2 data is parsed, and cid 64 or 0 produce the TC
            // and TLV messages or the card-declined message; other cid values produce nothing.
            case 31:  //IC卡交易结束
            {
                if (posData.result == 0) {
                    if (posData.gen_ac2_retData != null) {
                        PBOCUtil.GenAC2Res gac2 = PBOCUtil.ParseGenAC2(posData.gen_ac2_retData);
                        if (gac2.cid == 64) {
                            sendMessage(mHandler.obtainMessage(1, "交易TC值:" + Util.B2Hex(gac2.tc)));
                            String endDeal55 = PBOCUtil.MakeEndDealTLVData(posData.gen_ac2_retData);
                            sendMessage(mHandler.obtainMessage(1, "交易结束卡片返回TLV数据:" + endDeal55));
                        } else if (gac2.cid == 0)
                            sendMessage(mHandler.obtainMessage(1, "银行同意交易，卡片拒绝交易"));
                    }
                } else {
                    sendMessage(mHandler.obtainMessage(1, "ic卡交易结束错误:" + posData.result));
                }
            }
            break;
        }
    }
    //关闭pos设备并取消插拔监听
    private void closeHXSDK() {
        // HXPos.getObj() is null when init failed in onCreate, and both callers may run in that
        // state.
        if (HXPos.getObj() == null) return; //该手机不支持音频刷卡器
        HXPos.getObj().close();
        HXPos.getObj().unHookMicPlugDetect();
    }
    //停止
    @Override
    public void onStop() {
        // Closing the reader and unhooking plug detection here means that leaving the screen, for
        // example to TransactionDetails, releases the audio reader. onStart hooks it again.
        super.onStop();
        closeHXSDK();
        HXPos.logcat("on stop");

    }
    //开始监听刷卡器插拔
    @Override
    public void onStart() {
        super.onStart();
        // Re-registers this activity for plug events on every start, which pairs with the unhook
        // in onStop.
        if (HXPos.getObj() != null) HXPos.getObj().hookMicPlugDetext(this);
    }
    //销毁
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeHXSDK();
    }

    /**
     * Created in findView; it must exist before any SDK callback or HXPos.init failure posts to
     * it.
     */
    private Handler mHandler;

    private void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * Sends the serial-number request. The answer comes back asynchronously as command type 14,
     * and only the send status is checked here.
     */
    public void getSn() {
        res = HXPos.getObj().SendReadNo();
        if (res != 0)
            mHandler.sendMessage(mHandler.obtainMessage(1, "读取序列号指令发送失败"));
    }

    /**
     * Takes the master key as hex text; the reader's reply arrives as command type 45 and posts
     * 10022 or 10023.
     */
    public void writeTmk(String data) {
        HXPos.getObj().SendSaveTMKInPos(Util.HexToBin(data.trim()), 0);
    }

    public void writeWk(String data) {
        // Sends the work key as bytes decoded from hex. The return code is kept in res but not
        // checked; success is reported later as command type 15, which leads to 10025.
        res = HXPos.getObj().SendUpdateKey(222, Util.HexToBin(data.trim()), 0, 0, 0);
    }

    /**
     * Starts the swipe with the amount as ASCII digits. The two calls differ only in the last
     * argument: "01" for a balance query and "22" otherwise. The card data comes back as command
     * type 3.
     */
    public void pushCard(String amount) {
        if(order.getPushCardType().equals("1")){
            res = HXPos.getObj().SendSwipeCard2((byte) 0x23, HXPos.makeKeyIndex(0, 0, 2), null, true, true, false, amount.getBytes(), (byte) 2,"01");
        }else {
            res = HXPos.getObj().SendSwipeCard2((byte) 0x23, HXPos.makeKeyIndex(0, 0, 2), null, true, true, false, amount.getBytes(), (byte) 2,"22");
        }
        LogUtil.e("HX3000APayActivity","刷卡执行中");
    }


    /**
     * Runs each step of the payment chain on the activity's thread. The cases read and write the
     * activity's fields and the Order, so message order matters: for example, 10069 must be
     * handled before 10035 so that cardType is set.
     */
    class MessageHandler extends Handler {
        private long mLogCount = 0;

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message passes through this print, including what 1 status messages, which
            // have no case below.
            System.out.println("msgggggggggggggggg:" + "   " + msg.what);
            switch (msg.what) {
                case 10002: //获取sn
                    // After the serial is known, either refresh the work key (getWorkey, then the
                    // reader write, then 10025) or start the swipe at once.
                    sn = msg.obj + ""; //设置sn
                    order.setSn(sn);
                    if(searchDatabase()){ //查询数据库判断是否需要更新工作密钥
                        getWorkey();
                    }else{
                        LogUtil.e("HX3000APayActivity","直接刷卡");
                        pushCard(money);
                    }
                    break;
                case 10004:
                    order.setCardNumber(msg.obj.toString());
                    break;
                case 10012:
                    mTextViewMsg.setText(msg.obj.toString());
                    break;
                case 10013:
                    mTextViewMsg.setText(msg.obj.toString());
                    break;
                case 10018:
                    mTextViewMsg.setText(msg.obj.toString());
                    break;
                case 10025:
                    LogUtil.e("HX3000APayActivity","工作秘钥更新");
                    mTextViewMsg.setText(msg.obj.toString());
                    // Relies on snIsExist having been set by the searchDatabase call made in the
                    // 10002 case for the same sn.
                    insertOrUpdate();
                    pushCard(money);
                    LogUtil.e("HX3000APayActivity","工作秘钥更新完成刷卡");
                    break;
                case 10026:
                    mTextViewMsg.setText(msg.obj.toString());
                    break;
                case 10030:
                    mTextViewMsg.setText(msg.obj.toString());
                    break;
                case 10031:
                    mTextViewMsg.setText(msg.obj.toString());
                    break;
                case 10033:
                    order.setTrack2(msg.obj.toString());
                    break;
                case 10034:
                    order.setTrack3(msg.obj.toString()); //磁道3
                    break;
                case 10035: //刷卡完成
                    mTextViewMsg.setText(msg.obj.toString());
                    // When the card type text is "04" the swipe is started again instead of asking
                    // for a PIN. Any other value, or none, opens the PIN dialog.
                    if (cardType != null && cardType.equals("04")) {
                        pushCard(money);
                    } else { //加密密码
                        inputPassword();
                    }
                    break;
                // The final step of both flows: the encrypted PIN (or "") is stored, then a
                // balance query is sent or the Order goes on to TransactionDetails.
                case 10049:
                    mTextViewMsg.setText("密码加密完成");
                    order.setPin(msg.obj.toString());
                    if (order.getPushCardType().equals("1")) {
                        queryBalance();
                    } else {
                        Intent intent = new Intent(mContext, TransactionDetails.class); //跳转
                        intent.putExtra("order", order);
                        startActivity(intent);
                    }
                    break;
                case 10050:  //55域
                    order.setTrack55(msg.obj.toString()); //55域
                    break;
                case 10051: //PAN序列号
                    order.setPanSeqNo(msg.obj.toString());
                    break;
                case 10063:
                    mTextViewMsg.setText(msg.obj.toString());
                    break;
                case 10065:
                    mTextViewMsg.setText(msg.obj.toString());
                    break;
                case 10069:
                    cardType = msg.obj.toString(); //刷卡类型
                    LogUtil.e("HX3000APayActivity",cardType+"刷卡类型");
                    break;
                case 10076:
                    cardPan = msg.obj.toString();
                    break;
            }
        }
    }

    /**
     * Strips the leading count byte, decrypts the rest with the fixed key passed to
     * DESede.decrypt3, and posts the result as status text. The second parameter is not read, and
     * the count byte is returned, so a cdEncrypt of n bytes decrypts n-1 bytes.
     */
    private int decodeCD(byte[] cdEncrypt, byte[] cd) {
        int cdcnt = cdEncrypt[0];
        byte[] cdtemp = new byte[cdEncrypt.length - 1];
        System.arraycopy(cdEncrypt, 1, cdtemp, 0, cdtemp.length);
        byte[] bs = DESede.decrypt3(cdtemp, Util.HexToBin("22222222222222222222222222222222")); //解密TCD
        if (bs != null) {
            sendMessage(mHandler.obtainMessage(1, "明文磁道:" + Util.B2Hex(bs)));
        }
        return cdcnt;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like cancelling the PIN dialog: a balance query closes the screen, and a
        // payment goes to TradingOk with status "0". super.onKeyDown still runs afterwards.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (order.getPushCardType().equals("1")) {
                    finish();
                } else {
                    jumpTradingOkActivity(); //跳转到交易结果界面
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the order id and amount with status "0", then finishes, so returning from TradingOk
     * does not reopen this screen.
     */
    public void jumpTradingOkActivity() {
        Intent intent = new Intent(mContext, TradingOk.class);
        intent.putExtra("orderId", order.getOrderId()); //订单号
        intent.putExtra("money", order.getAmount());  //金额
        intent.putExtra("status", "0");  //交易状态
        startActivity(intent);
        finish();
    }

    /**
     * POSTs the track data, pin, PAN sequence number and chip data to Constants.CARDBALANCE_QUERY.
     * Null track3, serial and chip data are sent as "". Code 200 shows the balance, 9020 shows the
     * server message in a dialog, 401 sends the user to login, and other codes show a toast.
     */
    public void queryBalance() { //余额查询
        url = Constants.CARDBALANCE_QUERY;
        // The map is not cleared here. Keys put by getWorkey (uid, sn) are overwritten with the
        // same names.
        map.put("uid", Setting.getUid());
        map.put("sn", sn);
        map.put("track1", "");  //track1
        map.put("track2", order.getTrack2());   //track2
        if (order.getTrack3() != null) {
            map.put("track3", order.getTrack3());  //track3
        } else {
            map.put("track3", "");
        }
        map.put("pin", order.getPin());
        if (order.getPanSeqNo() != null) {
            map.put("serialNo", order.getPanSeqNo());
        } else {
            map.put("serialNo", "");
        }
        if (order.getTrack55() != null) {
            map.put("icData", order.getTrack55());
        } else {
            map.put("icData", "");
        }
        Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                Map<String, Object> meta = GsonUtil.getMeta(response.toString()); //获取接口的meta
                Integer code = (Integer) meta.get("code"); //获取code
                if (code == 200) {
                    LogUtil.d(TAG, "查询余额msg：" + meta.get("msg"));
                    Map<String, Object> data = GsonUtil.getData(response.toString());
                    // toString() assumes the response data contains "cardbalance"; the value is
                    // shown as the server sent it.
                    cardbalance = data.get("cardbalance").toString(); //余额
                    showBalanceDialog();
                } else if (code == 9020) {
                    ErrorMsgDialog(meta.get("msg").toString());
                } else if (code == 401) {
                    // On 401 the login screen is brought forward and this screen is finished, so
                    // the stale token is not reused here.
                    Intent loginIntent = new Intent(HX3000APayActivity.this.mContext, LoginActivity.class);//转到登录界面
                    ToastUtil.showShort(HX3000APayActivity.this.mContext, "认证已过期，请重新登录");
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(loginIntent);
                    finish();
                } else {
                    ToastUtil.showShort(mContext, meta.get("msg").toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("HX3000APayActivity", "error: " + error.getMessage());
                ToastUtil.showShort(mContext, "服务器异常");
            }
        }, map, mapHeaders);
        requestQueue.add(request);    //把请求放到请求队列
    }

    //余额查询结果dialog
    private void showBalanceDialog() {
        // Confirm closes both the dialog and the screen. Cancel only closes the dialog and leaves
        // this screen open.
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog, null);
        LinearLayout llayout = (LinearLayout) view.findViewById(R.id.layout_yue);
        llayout.setVisibility(View.VISIBLE);
        LinearLayout accountLayout = (LinearLayout) view.findViewById(R.id.collection_account_layout);
        accountLayout.setVisibility(View.GONE);
        TextView dlTextViewTitle = (TextView) view.findViewById(R.id.pay_dialog_tv_title);
        dlTextViewTitle.setText("查询结果");
        TextView textViewAccount = (TextView) view.findViewById(R.id.txt_yue);
        textViewAccount.setText(cardbalance);
        final Button buttonConfirm = (Button) view.findViewById(R.id.pay_dialog_btn_confirm);
        Button buttonCancel = (Button) view.findViewById(R.id.pay_dialog_btn_cancel);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);  //点击外部不关闭
        dialog.show();
    }

    //错误信息dialog
    private void ErrorMsgDialog(String strmsg) {
        // Both buttons finish the screen; the server's error text is the only content shown.
        final Dialog dialogmsg = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog, null);
        LinearLayout llayout = (LinearLayout) view.findViewById(R.id.error_msg);
        llayout.setVisibility(View.VISIBLE);
        LinearLayout accountLayout = (LinearLayout) view.findViewById(R.id.collection_account_layout);
        accountLayout.setVisibility(View.GONE);
        TextView dlTextViewTitle = (TextView) view.findViewById(R.id.pay_dialog_tv_title);
        dlTextViewTitle.setText("错误信息");
        TextView textViewAccount = (TextView) view.findViewById(R.id.text_error_msg);
        textViewAccount.setText(strmsg);
        final Button buttonConfirm = (Button) view.findViewById(R.id.pay_dialog_btn_confirm);
        Button buttonCancel = (Button) view.findViewById(R.id.pay_dialog_btn_cancel);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialogmsg.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialogmsg.dismiss();
            }
        });
        dialogmsg.setContentView(view);
        dialogmsg.setCanceledOnTouchOutside(false);  //点击外部不关闭
        dialogmsg.show();
    }

    /**
     * Builds an 8-byte PIN block and asks the reader to encrypt it with DES; the reply arrives as
     * command type 52. The PIN digits follow a two-character length prefix, the text is padded
     * with F to 16 hex characters, and the result is XORed byte by byte with the bytes of pandata.
     */
    public void pinblock(String pinnumber, String pandata) {
        String userpin = pinnumber;
        // For example, PIN "123456" becomes "06123456", padded to "06123456FFFFFFFF", which
        // HexToBin turns into 8 bytes. A PIN of ten or more digits gets a three-character prefix,
        // and the text is then not padded to an even 16.
        userpin = "0" + userpin.length() + userpin;
        if (userpin.length() < 16) {
            int bw = 16 - userpin.length();
            for (int i = 0; i < bw; i++) {
                userpin += "F";
            }
        }
        byte[] pin = Util.HexToBin(userpin);
        byte[] pan = Util.HexToBin(pandata);
        // XORs only as many leading bytes as pandata decodes to, so pandata must not be longer
        // than the PIN block. With 8 PAN bytes, all 8 PIN bytes are mixed.
        for (int i = 0; i < pan.length; i++)
            pin[i] ^= pan[i];
        res = HXPos.getObj().SendDES(0, 0, null, pin);
    }

    /**
     * Assigned to HXPos.fskSendEvt in onCreate. All three callbacks only post what-1 status
     * messages.
     */
    OnWarnAndHint evtOnSend = new OnWarnAndHint() {

        @Override
        public void onSendFinish() {
            mHandler.sendMessage(mHandler.obtainMessage(1, "发送完成"));
        }

        @Override
        public void onLog(String msg) {
            mHandler.sendMessage(mHandler.obtainMessage(1, msg));
        }

        @Override
        public void onMusicPlay() {
            mHandler.sendMessage(mHandler.obtainMessage(1, "请关闭音乐播放器"));
        }
    };
    /**
     * Assigned to HXPos.evt_startRecordFail in onCreate. A toast is the only response; the flow
     * does not retry.
     */
    OnStartRecordFail evtStartRecFail = new OnStartRecordFail() {
        @Override
        public void onStartRecordFail() {
            Toast.makeText(getApplicationContext(), "启动录音失败,请检查是否其他程序占用录音，请关闭程序重新启动", Toast.LENGTH_SHORT).show();
        }
    };
}
