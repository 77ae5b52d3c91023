/*
 * Drives a card payment for one order through an audio-jack card reader, from device detection to
 * the signature screen. Plugging in a headset-jack device starts a chain of worker threads:
 * initialise the driver, read the device serial, fetch a working-key string from the server, load
 * three keys into the reader, then wait for a swipe or chip card. A magnetic card fills the
 * order's track fields directly; a chip card runs the EMV flow through SimpleTransferListener,
 * which fills the field-55 data. Both paths then show a PIN dialog that encrypts the PIN and
 * passes the order on for signing. Worker threads report progress through
 * appendInteractiveInfoAndShow, which marshals text onto the UI thread.
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.service.newlandpos.ByteUtils;
import com.calrotia.facilitate.service.newlandpos.DeviceController;
import com.calrotia.facilitate.service.newlandpos.DeviceControllerImpl;
import com.calrotia.facilitate.service.newlandpos.TransferListener;
import com.calrotia.facilitate.ui.HandWriteSignatureActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NewLandAPosPayActivity extends Activity {
    private String TAG = NewLandAPosPayActivity.class.getName();
    private Context mContext;
    private TitleBarView mTitleBarView;
    private ImageView mImageViewBack;
    private TextView mTextViewMsg, mTextViewOrderID, mTextViewPrice;
    private Button mButton;
    private Order order;
    /**
     * EMV tags that onRequestOnline passes to setExternalInfoPackage to build the TLV package
     * stored as the order's field-55 hex.
     */
    private static List<Integer> L_55TAGS = new ArrayList<>();
    static {
        L_55TAGS.add(0x9F26);// 应用密文
        L_55TAGS.add(0x9F27);// 密文信息数据
        L_55TAGS.add(0x9F10);// 发卡行应用数据
        L_55TAGS.add(0x9F37);// 不可预知数
        L_55TAGS.add(0x9F36);// 应用交易计数器
        L_55TAGS.add(0x95);  // 95终端验证结果
        L_55TAGS.add(0x9A);  // 终端交易日期
        L_55TAGS.add(0x9C);  // 9C交易类型
        L_55TAGS.add(0x9F02);// 授权金额
        L_55TAGS.add(0x5F2A);// 5F2a交易货币代码
        L_55TAGS.add(0x82);  // 82应用交互特征
        L_55TAGS.add(0x9F1A);// 9f1a终端国家代码
        L_55TAGS.add(0x9F03);// 其他金额
        L_55TAGS.add(0x9F33);// 终端性能
        L_55TAGS.add(0x9F34);// 9f34 持卡人认证方法结果
        L_55TAGS.add(0x9F35);// 终端类型
        L_55TAGS.add(0x9F1E);// IFD序列号
        L_55TAGS.add(0x84);// 84DF名称
        L_55TAGS.add(0x9F09);// 应用版本号
        L_55TAGS.add(0x9F41);// 交易序列计数器
        L_55TAGS.add(0x9F63);// 卡产品标识信息
    }
    /**
     * Driver class name handed to controller.init together with the audio-port connection
     * parameters.
     */
    private static final String ME11_DRIVER_NAME = "com.newland.me.ME11Driver";
    private DeviceController controller = DeviceControllerImpl.getInstance();
    /**
     * Accumulated progress log, newest line first; written from worker threads and shown by the UI
     * thread.
     */
    private String deviceInteraction = "";
    /**
     * Start of the chip-card flow in milliseconds, set in pushCard; onEmvFinished overwrites it
     * with the elapsed time.
     */
    private long mTime;
    private Boolean processing = false;
    private EditText dlEditTextPass;
    private String enteredPin;
    /**
     * Hex key string from the server; setWorkey reads characters 0 to 120 of it, so it must hold
     * at least 120 hex digits.
     */
    private String workey;
    /**
     * Device serial (CSN) read in getDeviceInfo; sent with the key request and copied into the
     * order when the PIN is confirmed.
     */
    private String sn;
    /**
     * Timestamp pattern whose 14-digit output pushCard trims to 12 digits before passing it to the
     * reader.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    private String url;
    /**
     * Request headers (app version and auth token) and a body map that getWorkey clears and
     * refills on each call.
     */
    private Map<String, String> mapHeaders, map;
    private RequestQueue requestQueue;
    private String deviceToConnect;
    private HeadsetPlugReceiver headsetPlugReceiver;
    private String strPin;
    /**
     * Card number from either the magnetic swipe or the EMV data; used for masking and as input to
     * PIN encryption.
     */
    private String cardNum;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_by_credit_card);
        mContext = NewLandAPosPayActivity.this;

        // 交易金额订单信息
        if (getIntent().getExtras().get("order") != null) {
            order = (Order) getIntent().getExtras().get("order");
        }

        // findView must run before initTitle because it assigns mTitleBarView. The request queue
        // must exist before the receiver is registered, because a plug event leads to getWorkey.
        findView();
        initTitle();
        initNetPara();
        registerHeadsetPlugReceiver();
    }

    private void initMe11Controller() {
        // Uses audio-port connection parameters, matching the headset-jack detection in
        // HeadsetPlugReceiver.
        initMe11DeviceController(new AudioPortV100ConnParams());
    }

    /**
     * Me11设备初始化
     *
     * @param params 参数
     */
    private void initMe11DeviceController(final DeviceConnParams params) {

        // On a close event, a successful close and a failed close each write their own message; a
        // failed close also appends the exception message.
        controller.init(mContext, ME11_DRIVER_NAME, params, new DeviceEventListener<ConnectionCloseEvent>() {

            @Override
            public void onEvent(ConnectionCloseEvent event, Handler handler) {
                if (event.isSuccess()) {
                    mTextViewMsg.setText("设备被客户主动断开！");
                }
                if (event.isFailed()) {
                    mTextViewMsg.setText("设备链接异常断开！" + event.getException().getMessage());
                }
            }

            @Override
            public Handler getUIHandler() {
                return null;
            }

        });
        // Shows the driver version, then getDeviceInfo starts the serial → key → swipe chain on a
        // worker thread.
        mTextViewMsg.setText("驱动版本号：" + controller.getCurrentDriverVersion());
        // 初始化之后 直接进行设备信息获取 获取sn
        getDeviceInfo();
    }

    public void processingUnLock() {
        // Writes PBOC_LOCK = false into the "setting" preferences; commit writes synchronously.
        SharedPreferences setting = getSharedPreferences("setting", 0);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean("PBOC_LOCK", false);
        editor.commit();
    }

    /**
     * 加载工作密钥
     */
    private void setWorkey() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connects, then slices the key string by hex-digit offsets: PIN key 0–32 with
                    // 32–40, data key 80–112 with 112–120, and MAC key 40–72 with 72–80. Each
                    // 32-digit part becomes 16 bytes and each 8-digit part becomes 4 bytes. Any
                    // exception, including a string that is too short, ends in the failure message
                    // and no swipe starts.
                    connectDevice();
                    // 更新pin
                    controller.updateWorkingKey(WorkingKeyType.PININPUT, ISOUtils.hex2byte(workey.substring(0, 32)), ISOUtils.hex2byte(workey.substring(32, 40)));
                    // 更新数据加密密钥
                    controller.updateWorkingKey(WorkingKeyType.DATAENCRYPT, ISOUtils.hex2byte(workey.substring(80, 112)), ISOUtils.hex2byte(workey.substring(112, 120)));
                    // 更新mac密钥
                    controller.updateWorkingKey(WorkingKeyType.MAC, ISOUtils.hex2byte(workey.substring(40, 72)), ISOUtils.hex2byte(workey.substring(72, 80)));
                    // Only after all three keys load does the flow move on to waiting for a card.
                    appendInteractiveInfoAndShow("工作密钥装载成功!");
                    // 密钥装载完成后直接进行刷卡动作 刷卡也是异步操作
                    pushCard();
                } catch (Exception ex) {
                    appendInteractiveInfoAndShow("工作密钥装载失败!" + ex);
                }
            }
        }).start();
    }

    /**
     * 获取设备信息
     */
    private void getDeviceInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each worker connects first; connectDevice rethrows failures as
                    // RuntimeException, so this catch reports them.
                    connectDevice();
                    DeviceInfo deviceInfo = controller.getDeviceInfo_me11();
                    sn = deviceInfo.getCSN();
                    // Starts the asynchronous key request; its success callback calls setWorkey,
                    // which continues the chain.
                    getWorkey(); //获取工作秘钥
                    appendInteractiveInfoAndShow("SN" + sn);
                } catch (Exception e) {
                    appendInteractiveInfoAndShow("获取设备信息失败!原因:" + e.getMessage());
                }
            }
        }).start();
    }

    private void showPinDialog() {
        // Built on demand from either card path via the "inputPassword" marker. It shows the
        // masked card number and reads the PIN typed into the dialog.
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog, null);
        TextView textViewInfo = (TextView) view
                .findViewById(R.id.pay_dialog_tv_title);
        textViewInfo.setText("请输入密码");
        LinearLayout llayout = (LinearLayout) view.findViewById(R.id.pay_dialog_card_number);
        llayout.setVisibility(View.VISIBLE);
        TextView textViewCardNumber = (TextView) llayout
                .findViewById(R.id.bank_card_number);
        textViewCardNumber.setText(maskCardNo(cardNum));
        dlEditTextPass = (EditText) llayout
                .findViewById(R.id.bank_card_password);
        Button buttonConfirm = (Button) view
                .findViewById(R.id.pay_dialog_btn_confirm);
        Button buttonCancel = (Button) view
                .findViewById(R.id.pay_dialog_btn_cancel);

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The serial is copied into the order here, before either branch hands the order
                // to the signature screen.
                enteredPin = dlEditTextPass.getText().toString().trim();
                order.setSn(sn);
                // Four or more characters are encrypted; an empty entry continues without a PIN. A
                // length of one to three matches neither branch, so the dialog just closes.
                if (enteredPin.length() > 3) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                byte[] pinBlock;
                                // Key index 2 is passed to the controller as it stands. Encryption
                                // runs off the UI thread because it talks to the device.
                                WorkingKey wk = new WorkingKey(2);
                                LogUtil.d(TAG, "loggggggggggggggggggggggggggggggggggg");
                                LogUtil.d(TAG, "wk class:" + wk.toString());
                                pinBlock = controller.encrypt(wk, enteredPin, cardNum); //加密
                                String pinBlockHex = "";
                                // Converts the encrypted PIN block to uppercase hex, two digits
                                // per byte; for example, bytes 0x0A, 0xFF become "0AFF".
                                for (int i = 0; i < pinBlock.length; i++)
                                    pinBlockHex += String.format("%02X", pinBlock[i]);
                                order.setPin(pinBlockHex);
                                // Runs on the worker thread; startActivity passes the order, now
                                // holding the serial and PIN block.
                                goSignature();
                            } catch (Exception e) {
                                appendInteractiveInfoAndShow("pin加密失败！" + e.getMessage());
                            }
                        }
                    }).start();
                } else if (enteredPin.equals("")) {
                    order.setPin("");
                    goSignature();
                }
                // Runs right after the encryption thread starts, so the dialog closes without
                // waiting for the result.
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }



    /**
     * 卡号脱敏显示，仅保留前六位和后四位
     */
    private static String maskCardNo(String cardNo) {
        // Null and numbers of ten characters or fewer are returned unchanged, because nothing
        // would be left to hide between the first six and last four.
        if (cardNo == null || cardNo.length() <= 10) {
            return cardNo;
        }
        StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
        // For a 16-character number this appends 6 stars (indices 6 to 11), giving six digits, six
        // stars and four digits.
        for (int i = 6; i < cardNo.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
    }

    /**
     * 跳转签名页
     */
    private void goSignature() {
        // Hands off the filled order; the track, PIN and serial fields set earlier travel with it.
        Intent intent = new Intent(mContext, HandWriteSignatureActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
    }

    /**
     * 开始刷卡
     */
    private void pushCard() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connectDevice(); // 连接设备
                    appendInteractiveInfoAndShow("请刷卡或插卡...");
                    Date curDate = new Date();//获取当前系统时间
                    // The 14-digit timestamp loses its two century digits in substring(2), and the
                    // 12 remaining digits are converted from a hex string to bytes for the swipe
                    // call.
                    String strDate = formatter.format(curDate);
                    LogUtil.e(TAG, "datedatedatedatedate" + strDate);
                    System.out.println("datedatedatedatedate" + strDate);
                    // 刷卡 返回null表示刷卡撤销
                    ME11SwipResult swipRslt = controller.swipCard_me11(ByteUtils.hexString2ByteArray(strDate.substring(2)), 30000L, TimeUnit.MILLISECONDS);
                    if (swipRslt == null) {
                        appendInteractiveInfoAndShow("刷卡撤销");
                    } else {
                        ModuleType[] moduleType = swipRslt.getReadModels();
                        // Only the first reported read module decides the path: magnetic stripe or
                        // chip.
                        if (moduleType[0] == ModuleType.COMMON_SWIPER) {// 磁条卡
                            byte[] firstTrack = swipRslt.getFirstTrackData();
                            byte[] secondTrack = swipRslt.getSecondTrackData();
                            byte[] thirdTrack = swipRslt.getThirdTrackData();
                            String track2 = "";
                            String track3 = "";
                            if (secondTrack != null) {
                                // An odd-length track gets an "F" appended so its digit count is
                                // even, and the first "=" in track 2 becomes "D". For example, a
                                // 37-character track 2 becomes 38 characters.
                                if (secondTrack.length % 2 == 0) {
                                    track2 = new String(secondTrack, "UTF-8").replaceFirst("=", "D");
                                } else {
                                    track2 = new String(secondTrack, "UTF-8").replaceFirst("=", "D") + "F";
                                }
                            }
                            if (thirdTrack != null) {
                                if (thirdTrack.length % 2 == 0) {
                                    track3 = new String(thirdTrack, "UTF-8");
                                } else {
                                    track3 = new String(thirdTrack, "UTF-8") + "F";
                                }
                            }
                            // Track 1 is stored as hex with the dump's spaces removed, or as an
                            // empty string when absent.
                            order.setTrack1(firstTrack == null ? "" : Dump.getHexDump(firstTrack).replaceAll(" ", ""));
                            order.setTrack2(track2);
                            order.setTrack3(track3);
                            cardNum = swipRslt.getAccount().getAcctNo();
                            // Magnetic cards have no card sequence number or field-55 data, so
                            // these are cleared to empty strings.
                            order.setPanSeqNo("");
                            order.setTrack55("");
                            appendInteractiveInfoAndShow("刷卡成功"
                                    + "\n卡号:" + maskCardNo(cardNum));
                            // Marker string that appendInteractiveInfoAndShow turns into the PIN
                            // dialog.
                            appendInteractiveInfoAndShow("inputPassword");
                        } else if (moduleType[0] == ModuleType.COMMON_ICCARD) {// IC卡
                            appendInteractiveInfoAndShow("检测到IC卡插入,开启PBOC流程...");
                            // Timing starts here; onRequestOnline and onEmvFinished measure from
                            // this value.
                            mTime = System.currentTimeMillis();
                            // The amount string is parsed as a BigDecimal; further steps arrive as
                            // SimpleTransferListener callbacks.
                            controller.startEmv(new BigDecimal(order.getAmount()), new SimpleTransferListener());// 执行IC卡的emv流程
                        }
                    }
                } catch (Exception e) {
                    appendInteractiveInfoAndShow("刷卡失败！" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 初始化网络请求参数
     */
    private void initNetPara() {
        requestQueue = Volley.newRequestQueue(mContext);
        mapHeaders = new HashMap<String, String>();
        // Headers are built once and reused by every key request.
        mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
        mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
        map = new HashMap<String, String>();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The pay button restarts the swipe step directly, without reloading keys.
            switch (v.getId()) {
                case R.id.title_iv_left_back:
                    finish();
                    break;
                case R.id.please_credit_card:// 开启刷卡交易
                    pushCard();
                    break;
                default:
                    break;
            }
        }
    };

    private void findView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mImageViewBack = (ImageView) mTitleBarView
                .findViewById(R.id.title_iv_left_back);
        mTextViewOrderID = (TextView) findViewById(R.id.pay_by_credit_card_exchange_text);
        mTextViewOrderID.setText(order.getOrderId());
        mTextViewPrice = (TextView) findViewById(R.id.pay_by_credit_card_moeny_text);
        // The amount string is parsed twice: as a double here for display, and as a BigDecimal
        // when EMV starts.
        mTextViewPrice.setText(FormatMoney.fromatMoney(Double.parseDouble(order.getAmount())));
        mImageViewBack.setOnClickListener(listener);
        mTextViewMsg = (TextView) findViewById(R.id.pay_by_credit_card_message_text);
        mButton = (Button) findViewById(R.id.please_credit_card);
        mButton.setOnClickListener(listener);
    }

    /**
     * 设置titile
     */
    private void initTitle() {
        // Visibility flags passed to the title bar's five configurable parts.
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE,
                View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.buysafe);
    }


    /**
     * 添加互动信息并且展示
     */
    private void appendInteractiveInfoAndShow(final String string) {
        // Prepends, so the newest message shows at the top; the string is built on the calling
        // thread before it is posted.
        deviceInteraction = string + "\n" + deviceInteraction;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextViewMsg.setText(deviceInteraction);
            }
        });

        // The "inputPassword" marker is also written to the log text before the dialog is posted
        // to the UI thread.
        if (string.equals("inputPassword")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPinDialog();
                }
            });
        }
    }

    /**
     * 注册耳机插拔广播
     */
    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        // The headset-plug broadcast stands in for detecting the audio-jack reader.
        filter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetPlugReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver();
    }

    /**
     * 取消注册
     */
    private void unregisterReceiver() {
        unregisterReceiver(headsetPlugReceiver);
    }

    /**
     * 广播接受 耳机插入广播或者拔出广播
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                // State 0 means unplugged and state 1 means plugged. Only a plug event starts
                // driver initialisation, so each new plug reruns the whole key-loading chain.
                if (intent.getIntExtra("state", 0) == 0) {
                    mTextViewMsg.setText("请插入设备");
                } else if (intent.getIntExtra("state", 0) == 1) {
                    mTextViewMsg.setText("有设备插入");
                    initMe11Controller();
                }
            }
        }
    }

    /**
     * 连接设备
     */
    public void connectDevice() {
        // Called at the start of each worker thread.
        appendInteractiveInfoAndShow("设备连接中...");
        try {
            controller.connect();
            appendInteractiveInfoAndShow("设备连接成功...");
        } catch (Exception e1) {
            e1.printStackTrace();
            appendInteractiveInfoAndShow("设备链接异常断开...");
            // Wraps the checked exception so each caller's catch block can show its own failure
            // text.
            throw new RuntimeException(e1.getMessage(), e1);
        }

    }


    private void getWorkey() {
        url = Constants.UPDATE_WK;
        // Reuses the shared body map, so its previous contents are cleared first.
        map.clear();
        map.put("uid", Setting.getUid());
        map.put("sn", sn);
        Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Map<String, Object> result = GsonUtil.getMeta(response
                                .toString());
                        Integer code = (Integer) result.get("code");
                        // The status code is read from the response's meta section, and the key
                        // string from its data section under "wk".
                        if (code == 200) {
                            LogUtil.d(TAG, "工作秘钥msg：" + result.get("msg"));
                            result = GsonUtil.getData(response.toString());
                            workey = (String) result.get("wk");
                            // Volley delivers responses on the main thread, so setWorkey does its
                            // device work on a new thread.
                            setWorkey();
                        } else {
                            ToastUtil.showShort(mContext, "获取工作密钥失败");
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "error: " + error.getMessage());
                ToastUtil.showShort(mContext, "服务器异常");
            }
        }, map, mapHeaders);
        // Failures only show a toast; the chain stops until the device is plugged in again.
        requestQueue.add(request);
    }

    /**
     * IC卡执行emv流程的监听器
     */
    private class SimpleTransferListener implements TransferListener {
        /**
         * Final EMV callback. It reports the card, computes the elapsed time and then prompts for
         * the PIN.
         */
        @Override
        public void onEmvFinished(boolean success, EmvTransInfo context) throws Exception {
            System.out.println("emv交易结束");
            appendInteractiveInfoAndShow("emv交易结束:");
            appendInteractiveInfoAndShow(">>>>交易完成，卡号:" + maskCardNo(context.getCardNo()) + ",卡序列号:"
                    + context.getCardSequenceNumber());
            // For example, 2345 elapsed milliseconds is shown as "2.345s".
            mTime = System.currentTimeMillis() - mTime;
            appendInteractiveInfoAndShow("交易耗时:" + mTime / 1000 + "." + mTime % 1000 + "s");
            appendInteractiveInfoAndShow("inputPassword");
        }

        @Override
        public void onError(EmvTransController controller, Exception e) {
            // Only reports the failure; the order keeps whatever fields were set earlier.
            System.out.println("emv交易失败");
            appendInteractiveInfoAndShow("emv交易失败");
        }

        @Override
        public void onFallback(EmvTransInfo info) throws Exception {
            System.out.println("交易降级");
            appendInteractiveInfoAndShow("交易降级");
        }

        @Override
        public void onRequestOnline(EmvTransController controller, EmvTransInfo context) throws Exception {
            // Time from EMV start to this online-request callback, shown as "标准流程耗时".
            long tTime = System.currentTimeMillis() - mTime;
            System.out.println("开启联机交易");
            appendInteractiveInfoAndShow("开启联机交易：");
            appendInteractiveInfoAndShow(">>>>请求在线交易处理");
            appendInteractiveInfoAndShow("\t\t95：" + (context.getTerminalVerificationResults() == null ? "无返回"
                    : Dump.getHexDump(context.getTerminalVerificationResults())));
            appendInteractiveInfoAndShow("\t\t9f26:" + (context.getAppCryptogram() == null ? "无返回"
                    : Dump.getHexDump(context.getAppCryptogram())));
            appendInteractiveInfoAndShow("\t\t9f34:"
                    + (context.getCvmRslt() == null ? "无返回" : Dump
                    .getHexDump(context.getCvmRslt())));
            appendInteractiveInfoAndShow(">>>>卡号:" + maskCardNo(context.getCardNo()) + ",卡序列号:"
                    + context.getCardSequenceNumber());
            // Builds the TLV package from the field-55 tag list; its packed hex is logged and also
            // stored as the order's track55.
            TLVPackage tlvPackage = context.setExternalInfoPackage(L_55TAGS);
            appendInteractiveInfoAndShow(">>>>55域打包集合:" + ISOUtils.hexString(tlvPackage.pack()));
            cardNum = context.getCardNo();
            order.setPanSeqNo(context.getCardSequenceNumber());
            order.setTrack1("");
            // Track-2 equivalent data is stored as spaceless hex, or the literal "无返回" when the
            // card supplies none.
            order.setTrack2(context.getTrack_2_eqv_data() == null ? "无返回"
                    : Dump.getHexDump(context.getTrack_2_eqv_data()).replaceAll(" ", ""));
            order.setTrack3("");
            order.setTrack55(ISOUtils.hexString(tlvPackage.pack()));
            appendInteractiveInfoAndShow("标准流程耗时:" + tTime / 1000 + "." + tTime % 1000 + "s");
            SecondIssuanceRequest request = new SecondIssuanceRequest();
            // Completes second issuance with response code "00", using no server reply;
            // onEmvFinished follows.
            request.setAuthorisationResponseCode("00");
            controller.secondIssuance(request);
        }

        @Override
        public void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) throws Exception {
            // This callback, and the application-selection and confirmation callbacks below it,
            // cancel the EMV flow rather than prompting the user.
            System.out.println("错误的事件返回，不可能要求密码输入");
            appendInteractiveInfoAndShow("错误的事件返回，不可能要求密码输入！");
            controller.cancelEmv();
        }

        @Override
        public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) throws Exception {
            System.out.println("错误的事件返回，不可能要求应用选择！");
            appendInteractiveInfoAndShow("错误的事件返回，不可能要求应用选择！");
            controller.cancelEmv();
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) throws Exception {
            appendInteractiveInfoAndShow("错误的事件返回，不可能要求交易确认！");
            controller.cancelEmv();

        }

        /**
         * Left empty; magnetic swipes are handled in pushCard.
         */
        @Override
        public void onSwipMagneticCard(SwipResult swipRslt) {
        }

        @Override
        public void onOpenCardreaderCanceled() {
            // Called when the user cancels card reading; only logs the message.
            appendInteractiveInfoAndShow("用户撤销刷卡操作！");
        }
    }

}
