/*
 * Drives a card reader for a balance inquiry and shows the balance the server returns. onCreate
 * builds the loading dialog, the views and the main-thread MessageHandler, then creates the card
 * object with that handler and opens the device. Events come back to MessageHandler as integer
 * codes. Code 10003 runs updateWorkKey, whose server reply is written back with pc.writeWorkKey.
 * Code 10025 starts the card read with amount "0", and code 10004 opens the PIN dialog, which
 * passes the entry to pc.Pin. The track, PIN and IC codes fill the shared Order, and 10052 posts
 * it to the balance endpoint and shows the formatted result.
 */
package com.calrotia.facilitate.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.androidos.robert.comm.api.CommunicationManagerBase;
import com.androidos.robert.comm.api.DeviceInfo;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.entity.Order;
import com.calrotia.facilitate.service.PayCardThread;
import com.calrotia.facilitate.service.jhlpos.AudioCommmanager;
import com.calrotia.facilitate.service.pos.PayCard;
import com.calrotia.facilitate.service.pos.impl.JhlAudioPosCard;
import com.calrotia.facilitate.ui.adapter.PayTypeAdapter;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.FormatMoney;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 余额查询
 */

public class BalanceQuery extends Activity{
	private static final String DEBUG_TAG = "BalanceQuery";
	private Context mContext;
	private RequestQueue requestQueue;
	private Map<String, String> mapHeaders;
	private Map<String, String> map;
	private ImageView mImageViewBack;
	private TextView mTextViewOrderID;
	private TitleBarView mTitleBarView;
	private TextView mTextViewPrice;
	private Button mButtonOk;
	private Handler mMainMessageHandler;
	private Dialog dialog;
	private static final int nencrymodem = 0;
	private static int nMonery = 0;
	private TextView mTextViewMsg;
	private String cardNumber;
	private String money;
	private Button mButtonCreditCard;
	private PayTypeAdapter mPayTypeAdapter;
	private List<String> mListPayType;
	private EditText editTextPassword;
	private PayCardThread mPaycard;
	private TextView mTextViewDeviceMsg;
	private String enteredPin;
	private EditText m_editRecvData;
	private Order order;
	private String track1;
	private String track2;
	private String track3;
	private String track55;
	private String pin;
	private String panSeqNo;
	private String orderId;
	private Dialog dialogLoading;

	private PayCard pc;
	
	private static final int GETCARDDATA = 32;
	private static final int BRUSHDATA = 18;
    private static final int IC_GETSTATUS = 19;
    private static final int IC_OPEN = 20;
    private static final int IC_CLOSE = 21;
    private static final int IC_WRITEAPDU = 22;
    private static final int SETPUBKEYPARM = 50;
    private static final int SETAIDPAMR = 51;
    private static final int MAINKEY = 52;
    private static final int GETMAC = 55;
    private static final int WORKEY = 56;
    private static final int ClEARPUBKEY = 57;
    private static final int CLEARAID = 58;
    
    private static final int GETSNVERSION = 64;
    private static final int GETTERNO = 65;
    private static final int SETTERNO = 66;
    private static final int Battery = 0x45;
    private static final int Language = 0;
    private static final int ProofIcParm = 35;
    private static final int GETENCARDDATA = 70;
    /**
     * Turns pairs of hex digits into characters, for example "4142" gives "AB". An odd last character is
     * dropped. The bytes are decoded with the platform default charset.
     */
    public static String hexStr2Str(String hexStr)
    {
        // toUpperCase lets lowercase digits match the table. A character outside the table makes
        // indexOf return -1, and that value still goes into the arithmetic instead of throwing.
        String hexDigits = "0123456789ABCDEF"; 
        char[] hexs = hexStr.toUpperCase().toCharArray();  
        byte[] bytes = new byte[hexStr.length() / 2];   
        int n;   
        for (int i = 0; i < bytes.length; i++) {   
            n = hexDigits.indexOf(hexs[2 * i]) * 16;  
            n += hexDigits.indexOf(hexs[2 * i + 1]);  
            bytes[i] = (byte) (n & 0xff);  
        }   
        return new String(bytes);
    
       
    }
	
    /**
     * Byte.decode("0x" + digit) parses one hex digit as 0..15, and the first one is shifted into
     * the high nibble. For example, "4" and "1" give 0x40 | 0x01 = 0x41. For "F" the shift gives
     * 240, which casts to byte -16 and still ORs correctly. A non-hex digit makes Byte.decode
     * throw NumberFormatException.
     */
    private static byte uniteBytes(String src0, String src1) {  
	    byte b0 = Byte.decode("0x" + src0).byteValue();  
	    b0 = (byte) (b0 << 4);  
	    byte b1 = Byte.decode("0x" + src1).byteValue();  
	    byte ret = (byte) (b0 | b1);  
	    return ret;  
	}  
   
    public static byte[] hexStr2Bytes(String src) {  
	       
	    // Integer division drops an odd trailing character, so "0A1" gives the single byte 0x0A.
	    // An empty string gives an empty array.
	    int l = src.length() / 2;  
	    byte[] ret = new byte[l];  
	    for (int i = 0; i < l; i++) {  
	            ret[i] = uniteBytes(src.substring(i * 2, i * 2 + 1), src.substring(i * 2 + 1, i * 2 + 2));  
	    }  
	    return ret;  
	 }
    
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.balance_query);
	        order = new Order();
	        mContext = this;
	        // The loading dialog is built first because queryMoney calls dialogLoading.show() and
	        // expects it to exist.
	        showLoadingDialog();
	        // findView creates mMainMessageHandler, which payJhla hands to the card object. If
	        // payJhla ran first, the field would still be null when it is passed.
	        findView();
	        initTitleView();
	        initNetPara();
	        payJhla();
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        // Reports the page start to the analytics SDK. It is paired with the onPause call
	        // below so each visit is closed.
	        MobclickAgent.onResume(this);
	    }
	    @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }
	    

	    /**
	     * Fills the requestQueue, mapHeaders and map fields. updateWorkKey and queryMoney each
	     * build their own local queue, headers and parameters, which shadow these fields.
	     */
	    private void initNetPara(){
	        requestQueue = Volley.newRequestQueue(mContext);
	        mapHeaders=new HashMap<String, String>();
	        mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));        //添加版本号
	        mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
	       map = new HashMap<String, String>();
	    }
	    
	    private void payJhla() {
	    	// The handler passed here is the one whose message codes MessageHandler switches on.
	    	// Passing the application context and the Activity context separately keeps both
	    	// available to the card object.
	    	pc = new JhlAudioPosCard(getApplicationContext(),mMainMessageHandler,mContext);
	    	pc.openDevice(null);
	    }
	    
	    private void findView() {
	    	mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
	        mImageViewBack=(ImageView)mTitleBarView.findViewById(R.id.title_iv_left_back);
	        mButtonOk=(Button)findViewById(R.id.please_credit_card_by_yue);
	        mTextViewDeviceMsg = (TextView)findViewById(R.id.balance_query_msg_text);
	        mImageViewBack.setOnClickListener(listener);
	        mButtonOk.setOnClickListener(listener);
	        // Looper.myLooper() inside onCreate is the main looper, so handleMessage runs on the
	        // UI thread and may update views and show dialogs directly.
	        mMainMessageHandler = new MessageHandler(Looper.myLooper());
	    }
	    
	    private void initTitleView() {
	    	mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
	    	mTitleBarView.setTitleText(R.string.balance_inquiry);
	    }
	    
	    View.OnClickListener listener=new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// mButtonOk also uses this listener, but its id falls through to default, so only
	        	// the back icon does anything.
	        	switch (v.getId()) {
		        	case R.id.title_iv_left_back:
		                finish();
		                break;
		        	default:
		        		break;
		        }
	        }
	    };
	    class MessageHandler extends Handler {
	        private long mLogCount = 0;
	        public MessageHandler(Looper looper) {
	            super(looper);
	        }
	        @Override
	        public void handleMessage(Message msg) {
	        	// Every message, including 10001 from showLogMessage, first shows its obj text in
	        	// the status line. A message that arrives with a null obj would throw here before
	        	// the switch.
	        	mTextViewDeviceMsg.setText(msg.obj.toString());
	        	System.out.println("msgggggggggggggggg:   "+msg.what);
	            switch (msg.what) {
		            // Sends the value held in sn to the server and writes the returned work key
		            // back to the device.
		            case 10003:
		            	updateWorkKey();
		            	break;
		            case 10032:
						track1 = msg.obj.toString();
						order.setTrack1(track1);
						LogUtil.d(DEBUG_TAG, "order:track1 received");
						break;
					case 10033:
						track2 = msg.obj.toString();
						order.setTrack2(track2);
						LogUtil.d(DEBUG_TAG, "order:track2 received");
						break;
					case 10034:
						track3 = msg.obj.toString();
						order.setTrack3(track3);
						LogUtil.d(DEBUG_TAG, "order:track3 received");
						break;
					// The serial number must arrive before 10003, because updateWorkKey sends sn
					// as it stands at that moment.
					case 10002:
						sn = msg.obj.toString();
						order.setSn(sn);
						LogUtil.d(DEBUG_TAG, "order:sn:"+sn);
						break;
					case 10004:
						// strPan must be set before ShowPayDialog, because the dialog reads the
						// card number from this field.
						strPan = msg.obj.toString();
						LogUtil.d(DEBUG_TAG, "卡号order:strPan received");
						ShowPayDialog();
						break;
					case 10025:
						// A balance inquiry carries no amount, so the card read starts with "0".
						System.out.println("刷卡金额              ："+"0");
						pc.posCard("0");
						break;
					case 10049:
						// enteredPin is null until the PIN dialog has been confirmed once, and
						// empty if the user confirmed a blank field. In both cases the Order's pin
						// is "", otherwise it is the value from the device. The pin field keeps
						// the device value either way.
						if(enteredPin==null||enteredPin.equals("") ){
							pin = msg.obj.toString();
							order.setPin("");
							LogUtil.d(DEBUG_TAG, "order:pin received");
							break;
						}else{
							pin = msg.obj.toString();
							order.setPin(pin);
							LogUtil.d(DEBUG_TAG, "order:pin received");
							break;
						}
					case 10050:
						track55 = msg.obj.toString();
						order.setTrack55(track55);
						LogUtil.d(DEBUG_TAG, "order:track55 received");
						break;
					case 10051:
						panSeqNo = msg.obj.toString();
						order.setPanSeqNo(panSeqNo);
						LogUtil.d(DEBUG_TAG, "order:panseqno:"+panSeqNo);
						break;
					case 10052:
						// Reached after the track, PIN, IC and sequence-number codes have filled
						// the Order, which queryMoney reads as it is at this point.
						queryMoney();
						break;
					default:
						break;
	            }
	        }
	    }
	    

	    private byte[] getBytes(char[] chars) {
	        // Encodes with UTF-8 whatever the platform charset is.
	        Charset cs = Charset.forName("UTF-8");
	        CharBuffer cb = CharBuffer.allocate(chars.length);
	        cb.put(chars);
	        cb.flip();
	        ByteBuffer bb = cs.encode(cb);

	        // The whole backing array is returned. Only its first bb.limit() bytes come from the
	        // encoding, and the array's length follows the encoder's allocation.
	        return bb.array();

	    }
	    private void ShowPayDialog() {
			// Each call builds a new Dialog and overwrites the dialog field, so the listeners
			// below dismiss the most recently shown one.
			dialog = new Dialog(mContext, R.style.dialog);
			View view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog,
					null);
			LinearLayout llayout = (LinearLayout) view.findViewById(R.id.pay_dialog_card_number);
			llayout.setVisibility(View.VISIBLE);
			TextView textViewCardNumber = (TextView) llayout
					.findViewById(R.id.bank_card_number);
			textViewCardNumber.setText(strPan); 
			editTextPassword = (EditText) llayout.findViewById(R.id.bank_card_password);

			TextView tv_title = (TextView) llayout
					.findViewById(R.id.pay_dialog_tv_title);
			tv_title.setText(R.string.about_us);
			Button buttonConfirm = (Button) view.findViewById(R.id.pay_dialog_btn_confirm);
			Button buttonCancel = (Button) view.findViewById(R.id.pay_dialog_btn_cancel);
			buttonConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Trimming is done before the value is stored, so a PIN of only spaces counts
					// as empty in the 10049 branch.
					enteredPin = editTextPassword.getText().toString().trim();
					LogUtil.d(DEBUG_TAG, "strmm length:"+enteredPin.length());
					pc.Pin(enteredPin);
					dialog.dismiss();
				}
			});
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only closes the dialog. pc.Pin is not called and enteredPin keeps its
					// earlier value.
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	    private void showLogMessage(String str) {
	        // obtainMessage reuses a pooled Message targeted at the main handler. Code 10001 only
	        // reaches the status line, because it hits the default branch.
	        Message updateMessage = mMainMessageHandler.obtainMessage();
	        updateMessage.obj = str;
	        updateMessage.what = 10001;
	        updateMessage.sendToTarget();
	    }
	    /**
	     * Starts as "" so the PIN dialog shows an empty number rather than null if 10004 has not
	     * set it yet.
	     */
	    private String strPan ="";
	    private DeviceInfo mDeviceInfo = null;
	    private boolean bOpenDevice = false;
		private String sn;

		private AudioCommmanager audioCommmanager = null;
		private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
		private CommunicationManagerBase mManager = null;
	    
	    
	    /**
	     * 获取更新工作密钥数据
	     */
	    private void updateWorkKey() {
	    	showLogMessage("正在更新工作密钥..");
	    	// The form sends uid and the current sn, plus the version and token headers used by
	    	// every request here.
	    	RequestQueue requestQueue = Volley.newRequestQueue(mContext);
	        String url = Constants.UPDATE_WK;
	        LogUtil.d(DEBUG_TAG, "The url is: " + url);
	        Map<String, String> mapHeaders=new HashMap<String, String>();
	        mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));        //添加版本号
	        mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
	        Map<String, String> map=new HashMap<String, String>();
	        map.put("uid", Setting.getUid());
	        map.put("sn", sn);
	        NormalPostRequest request=new NormalPostRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
	        	@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(DEBUG_TAG, response.toString());
					Map<String, Object> meta = GsonUtil.getMeta(response.toString());
					// code is unboxed for the comparison, so the meta map must carry an integer
					// code. A non-200 reply and a network error are only logged, so the work key
					// is not written in either case and nothing is shown to the user.
					Integer code = (Integer) meta.get("code");
					if (code==200) {
						 LogUtil.d(DEBUG_TAG, "工作秘钥msg："+meta.get("msg"));
						 Map<String, Object> data = GsonUtil.getData(response.toString());
						 // The key string from data.wk goes unchanged to pc.writeWorkKey.
						 String workey = (String)data.get("wk");
						 pc.writeWorkKey(workey);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(DEBUG_TAG, "error: " +error.getMessage());
				}
			}, map, mapHeaders);
	        requestQueue.add(request);
	    }
	    
	    
		/**
		 * 查询余额
		 */
		private void queryMoney() {
			// Shown before the request is queued. Every path below dismisses it: success, a
			// non-200 reply and a network error.
			dialogLoading.show();
			RequestQueue requestQueue = Volley.newRequestQueue(mContext);
	        String url = Constants.CARDBALANCE_QUERY;
	        LogUtil.d(DEBUG_TAG, "银行卡余额url: " + url);
	        Map<String, String> mapHeaders=new HashMap<String, String>();
	        mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));        //添加版本号
	        mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
	        Map<String, String> map=new HashMap<String, String>();
	        map.put("uid", Setting.getUid());
	        map.put("sn", sn);
	        // track1 and serviceCode are always sent empty. Every other card field is taken from
	        // the Order filled by the handler codes 10033, 10034, 10049, 10051 and 10050.
	        map.put("track1", "");
	        map.put("track2", order.getTrack2());
	        map.put("track3", order.getTrack3());
	        map.put("pin", order.getPin());
	        map.put("serialNo", order.getPanSeqNo());
	        map.put("icData", order.getTrack55());
	        map.put("serviceCode", "");
	        // Sensitive values are printed only as "null" or "****", so the logs show which fields
	        // are present without their contents. serialNo is printed as it stands.
	        System.out.println("track1"+(order.getTrack1()==null ? "null" : "****"));
	        System.out.println("track2"+(order.getTrack2()==null ? "null" : "****"));
	        System.out.println("track3"+(order.getTrack3()==null ? "null" : "****"));
	        System.out.println("pin"+(order.getPin()==null ? "null" : "****"));
	        System.out.println("serialNo"+order.getPanSeqNo());
	        System.out.println("icData"+(order.getTrack55()==null ? "null" : "****"));
	        System.out.println();
	        NormalPostRequest request=new NormalPostRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
	        	@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(DEBUG_TAG, response.toString());
					Map<String, Object> meta = GsonUtil.getMeta(response.toString());
					Integer code = (Integer) meta.get("code");
					if (code==200) {
						dialogLoading.dismiss();
						Map<String, Object> data = GsonUtil.getData(response.toString());
						// The balance is read as a String and handed to showYue for parsing and
						// formatting.
						String yue = (String)data.get("cardbalance");
						showYue(yue);
					}else{
						dialogLoading.dismiss();
						// The server's msg is appended to "" so that a missing msg shows as the
						// text "null" rather than throwing.
						ToastUtil.showShort(mContext, meta.get("msg")+"");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(DEBUG_TAG, "error: " +error.getMessage());
					dialogLoading.dismiss();
					ToastUtil.showShort(mContext, "网络异常");
				}
			}, map, mapHeaders);
	        requestQueue.add(request);
		} 
		
		private void showYue(String yue) {
			// Reuses the pay_dialog layout, showing its balance section and hiding the account
			// section. The dialog is a local final because the listeners capture it.
			final Dialog dialog = new Dialog(mContext, R.style.dialog);
			View view = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog,
					null);
			LinearLayout llayout = (LinearLayout) view
					.findViewById(R.id.layout_yue);
			llayout.setVisibility(View.VISIBLE);
			LinearLayout accountLayout = (LinearLayout)view.findViewById(R.id.collection_account_layout);
			accountLayout.setVisibility(View.GONE);
			TextView tv_title = (TextView) view
					.findViewById(R.id.pay_dialog_tv_title);
			tv_title.setText("查询结果");
			TextView textViewAccount = (TextView) view
					.findViewById(R.id.txt_yue);
			// Double.parseDouble throws if the value is null or not numeric. A value such as
			// "12.5" is passed as a double to FormatMoney.fromatMoney for display.
			textViewAccount.setText(FormatMoney.fromatMoney(Double.parseDouble(yue)));
			Button buttonConfirm = (Button) view
					.findViewById(R.id.pay_dialog_btn_confirm);
			Button buttonCancel = (Button) view
					.findViewById(R.id.pay_dialog_btn_cancel);
			buttonConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Confirm closes the dialog and ends the Activity. Cancel below closes only
					// the dialog and leaves the screen open.
					BalanceQuery.this.finish();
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
		
		private void showLoadingDialog(){
			// Built but not shown, since queryMoney shows it. Touches outside do not dismiss it,
			// so it stays up until a response or error arrives.
			dialogLoading = new Dialog(mContext, R.style.dialog);
			View view = LayoutInflater.from(mContext).inflate(R.layout.loding_dialog,null);
			TextView tv = (TextView)view.findViewById(R.id.huaquan_txt);
			tv.setText("正在查询");
			dialogLoading.setContentView(view);
			dialogLoading.setCanceledOnTouchOutside(false);
		}
}
