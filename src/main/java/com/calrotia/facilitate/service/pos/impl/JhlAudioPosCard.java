/*
 * Adapts an audio-jack card reader to PayCard and receives its replies as AudioCommangerCallback.
 * openDevice creates the AudioCommmanager and starts a polling thread that opens the reader and
 * asks for its SN and version. writeMainKey, writeWorkKey, posCard and Pin then send commands
 * through that same manager, so openDevice must run first. Replies arrive through onReceive,
 * onResult, onSendOK and onReadCardData, which decode them by command code. Each status goes to
 * the handler as a Message, with a status code in what and text in obj. The static mAmount carries
 * the amount from posCard to Pin and to the swipe retry.
 */
package com.calrotia.facilitate.service.pos.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrotia.facilitate.service.jhlpos.AudioCommangerCallback;
import com.calrotia.facilitate.service.jhlpos.AudioCommmanager;
import com.calrotia.facilitate.service.pos.PayCard;
import com.calrotia.facilitate.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JhlAudioPosCard implements PayCard, AudioCommangerCallback {
    /**
     * Stays null until openDevice runs, so any key, swipe or PIN call made before then throws
     * NullPointerException. Each openDevice call replaces it with a new manager.
     */
    private AudioCommmanager audioCommmanager = null;
    private Context applicationContext;
    /**
     * These codes are compared with the first reply byte in onReceive, with nType in onResult and
     * with nPackType in onSendOK. Every value is below 0x80, so a byte read from a reply can match
     * them directly.
     */
    private static final int CLEARAID = 0x3a; //清除AID参数
    private static final int CLEARPUBKEY = 0x39; //清除公钥
    private static final int SETAIDPAMR = 0x33; //设置AID参数
    private static final int IC_OPEN = 0x14;
    private static final int IC_GETSTATUS = 0x13; //检测IC卡是否插上
    private static final int IC_WRITEAPDU = 0x16;
    private static final int IC_CLOSE = 0x15;
    private static final int WORKEY = 0x38; //写工作密钥
    private final static int MAINKEY = 0x34; //写主密钥
    private static final int BRUSHDATA = 0x12; //刷卡
    private static final int Language = 0x00; //语言
    private static final int SETPUBKEYPARM = 0x32; //设置公钥参数
    private static final int GETENCARDDATA = 0x46; //获取加密数据格式
    private static final int GETCARDDATA = 0x20; //获取卡数据格式
    private static final int GETMAC = 0x37; //获取MAC
    private static final int Battery = 0x45; //获取电量
    private static final int GETSNVERSION = 0x40; //获取SN、版本号
    private static final int GETTERNO = 0x41; //获取商户终端号
    private static final int SETTERNO = 0x42; //设置商户终端号
    private static final int ProofIcParm = 0x23; //效验是否需要更新IC参数
    private static final int nencrymodem = 0; //加密模式
    private static final String TAG = "JhlAudioPosCard";
    private Handler mMainMessageHandler;
    private Context payContext;
    /**
     * Only CheckDeviceThread sets this to true, once the reader opens, and onDeviceUnplugged
     * clears it. The polling loop tries to open the reader only while it is false.
     */
    private boolean bOpenDevice = false;
    /**
     * Static, so the value is shared by every instance. It is 0 until posCard runs.
     */
    private static int mAmount = 0;

    /**
     * appContext is used for device detection and context only for toasts. messageHandler must be
     * non-null, because every status goes through it.
     */
    public JhlAudioPosCard(Context appContext, Handler messageHandler,Context context) {
        applicationContext = appContext;
        mMainMessageHandler = messageHandler;
        payContext=context;
    }


    //打开 POS 驱动
    @Override
    public void openDevice(Object amount) {
        audioCommmanager = new AudioCommmanager();
        // The thread does the detection and opening, so this method returns before the reader is
        // ready.
        new CheckDeviceThread().start();

    }

    //写入主密钥
    @Override
    public void writeMainKey(String mainKey) {
        byte[] sendBuf=null;
        // The key must be exactly 32 hex characters, which hexStr2Bytes turns into 16 bytes. Any
        // other length only shows a toast and sends nothing. The result arrives in onResult under
        // MAINKEY.
        if(mainKey.length()!=32){
            ToastUtil.showShort(payContext,"主密钥输入不正确");

        }else {
            sendBuf = hexStr2Bytes(mainKey);
            showLogMessage(10008, "正在设置主密钥..");
            audioCommmanager.WriteMainKey(sendBuf.length, sendBuf);

        }
    }

    //写入工作密钥
    @Override
    public void writeWorkKey(String workKey) {
        System.out.println("wwwwwwwwwwwwwwwwww workKey");
        // No length check is done here. An odd length drops the last character, and a non-hex
        // character makes Byte.decode throw NumberFormatException. The result arrives in onResult
        // under WORKEY.
        byte[] sendBuf = hexStr2Bytes(workKey);
        showLogMessage(10009, "正在设置工作密钥..");
        audioCommmanager.WriteWorkKey(sendBuf.length, sendBuf);
    }

    //刷卡
    @Override
    public void posCard(String amount) {

        // amount must be a decimal integer string, or parseLong throws NumberFormatException. The
        // int copy is what Pin and the swipe retry send.
        long nAmount = Long.parseLong(amount);
        mAmount=(int) nAmount;
        // The device answers in onReceive under BRUSHDATA, and on failure that handler sends the
        // same request again.
        audioCommmanager.MagnCard(30000, nAmount, 1);

    }

    //pin加密
    @Override
    public void Pin(String pinKey) {

        // Uses the amount from the last posCard call. The encrypted data comes back through
        // onReadCardData.
        audioCommmanager.TRANS_Sale(15000, mAmount, pinKey.length(), pinKey, 0);

        showLogMessage(10017, "正在加密数据...");
    }


    /**
     * Polls every 100 ms until a reader is found and opens, then requests the SN and version and
     * ends. There is no other way out of the loop.
     */
    class CheckDeviceThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Reset on every start, including restarts from onDeviceUnplugged, so the loop tries
            // to open the reader again.
            bOpenDevice = false;
            while (true) {
                boolean nFound = audioCommmanager.CheckDevice(applicationContext);

                if (nFound && !bOpenDevice) {
                    showLogMessage(10005, "检测到设备,正在打开设备...");
                    // Passing this object registers it as the callback, so from here on replies
                    // flow into onReceive, onResult and the other callbacks.
                    nFound = audioCommmanager.openDevice(JhlAudioPosCard.this);
                    // If opening fails, control falls through to the sleep and the next poll tries
                    // again.
                    if (nFound) {
                        if (nFound) {
                            bOpenDevice = true;
                            showLogMessage(10036, "正在获取SN号版本号...");
                            // The reply is decoded in onReceive under GETSNVERSION.
                            audioCommmanager.GetSnVersion();
                            return;
                        } else {
                            showLogMessage(10006, "Open Failed");
                            bOpenDevice = false;
                        }
                    }

                } else {
                    // Sent on every poll that finds no reader, which is up to ten times a second.
                    showLogMessage(10007, "未检测到设备");
                }

                try {
                    // An interrupt is only printed, so the loop keeps polling.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }




    @Override
    public void onSendOK(int nPackType) {
        // Only a BRUSHDATA send produces a status, the prompt to swipe or insert a card. Every
        // other send is only logged.
        switch (nPackType) {
            case BRUSHDATA:
                showLogMessage(10030, "请刷卡/插卡");
                break;

        }

        Log.d(TAG, "Send ok");
    }

    @Override
    public void onProgress(byte[] progress) {
        Log.e(TAG, "onProgress");
    }

    @Override
    public void onReceive(byte[] recvbuf) {
        // recvbuf[0] is the command code and recvbuf[1] the status, where 0 means success in each
        // case. Reply lengths are not checked, so a short or empty reply throws
        // ArrayIndexOutOfBoundsException.
        String strCard = "";
        StringBuilder sb = new StringBuilder();
        // The full reply is hex-dumped into sb; only its command and length go to the log. sb is
        // reused below, so the ProofIcParm and GETMAC output is appended after this dump.
        for (int i = 0; i < recvbuf.length; i++) {
            sb.append(String.format("%02x", recvbuf[i]));
        }
        Log.e("onReceive", String.format("%02x", recvbuf[0]) + ", " + recvbuf.length + " bytes");

        int nCardLen = 0;
        switch (recvbuf[0]) {
            case BRUSHDATA:
                if (recvbuf[1] == 0) {//交易成功，表示刷卡成功
                    // The length is read as a signed byte, so a value above 0x7f becomes negative
                    // and the loop copies nothing. The card bytes start at index 3. They are
                    // hex-encoded and then decoded back to text by hexStr2Str.
                    nCardLen = recvbuf[2];
                    for (int i = 0; i < nCardLen; i++) {
                        strCard += String.format("%02x", recvbuf[3 + i]);
                    }
                    showLogMessage(10004, hexStr2Str(strCard).toString());

                    showLogMessage(10016, "刷卡成功");


                }
                else {//刷卡失败，需要再次执行刷卡指令
                    showLogMessage(10018, "刷卡失败,请重新刷卡/插卡");
                    // Retries with the int amount saved by posCard.
                    audioCommmanager.MagnCard(30000, mAmount, 1);

                }
                break;

            case IC_GETSTATUS:
                if (recvbuf[1] == 0) {
                }
                break;

            case IC_OPEN:
                if (recvbuf[1] == 0) {
                    int len = 0;
                    String openATR = "";
                    len = recvbuf[2];
                    // Starting at index 2 includes the length byte itself. For example, len 3
                    // copies indexes 2 through 5, four bytes in all.
                    for (int i = 2; i < len + 3; i++) {
                        openATR += String.format("%02x", recvbuf[i]);
                    }
                }
                else {
                    if (recvbuf[1] == (byte) (0x13)) {

                    } else if (recvbuf[1] == (byte) (0x04)) {

                    }
                }
                break;
            case IC_WRITEAPDU:
                if (recvbuf[1] == 0) {
                    int len = 0;
                    String RESP = "";
                    len = recvbuf[2];
                    for (int i = 2; i < len + 3; i++) {
                        RESP += String.format("%02x", recvbuf[i]);
                    }
                }
                else {
                    if (recvbuf[1] == 0x04) {

                    } else if (recvbuf[1] == 0x05) {

                    }

                }
                break;
            case IC_CLOSE:
                if (recvbuf[1] == 0) {

                }
                break;

            case GETENCARDDATA:
                String strData = "";
                // Dumps the whole reply, including the command and status bytes.
                for (int i = 0; i < recvbuf.length; i++) {
                    strData += String.format("%02x", recvbuf[i]);
                }
                break;

            case ProofIcParm:
                if (recvbuf[1] == 0) {
                    for (int i = 2; i < recvbuf.length; i++) {
                        sb.append(String.format("%02x", recvbuf[i]));
                    }
                }
                break;
            case GETMAC:
                if (recvbuf[1] == 0) {
                    // The MAC is bytes 2 through 9, eight bytes, so the reply needs at least 10
                    // bytes. The status text is the full dump followed by these MAC bytes.
                    for (int i = 2; i < 10; i++) {
                        sb.append(String.format("%02x", recvbuf[i]));
                    }
                    showLogMessage(10019, sb.toString());
                }
                else {
                    showLogMessage(10020, "MAC failure:" + Integer.toString(recvbuf[1]));

                }
                break;
            case GETSNVERSION:
                String strDeviceSn = "";
                if (recvbuf[1] == 0) {
                    // The SN is bytes 3 through 18 and the version bytes 20 through 35, so the
                    // reply must be at least 36 bytes long. Bytes 2 and 19 are skipped.
                    for (int i = 3; i < 19; i++) {
                        strDeviceSn += String.format("%02x", recvbuf[i]);
                    }
                    showLogMessage(10002, hexStr2Str(strDeviceSn).toString());

                    strDeviceSn = "";
                    for (int i = 20; i < 36; i++) {
                        strDeviceSn += String.format("%02x", recvbuf[i]);
                    }
                    strDeviceSn = hexStr2Str(strDeviceSn);

                    showLogMessage(10003, "Version:" + strDeviceSn.toString());

                } else {
                    showLogMessage(10048, "SN Failure:" + Integer.toString(recvbuf[1]));
                }
                break;
            case GETTERNO:
                if (recvbuf[1] == 0) {
                    String strTerSn="";
                    try {
                        // Decodes the whole reply as GB2312. The substring then drops the first
                        // and last characters, which throws if the result has fewer than two
                        // characters.
                        strTerSn = new String(recvbuf,"GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    strTerSn = strTerSn.substring(1,strTerSn.length()-1);
                }
                break;
            case Battery:
                if (recvbuf[1] == 0) {
                    StringBuilder sbBattery = new StringBuilder();
                    // Reads only byte 2. Parsing base 16 gives 0 to 255; for example 0x5a gives
                    // 90.
                    for (int i = 2; i < 3; i++) {
                        sbBattery.append(String.format("%02x", recvbuf[i]));
                    }
                    int batteryValue = Integer.parseInt(sbBattery.toString(), 16);
                }
                break;
        }

    }

    @Override
    public void onTimeout() {
        showLogMessage(10029, "刷卡超时，请在未完成的订单内支付");
    }

    @Override
    public void onError(int flag, String error) {
    }


    @Override
    public void onResult(int nType, int result) {
        // nType is the command code and result 0 means success. A successful SETTERNO reads the
        // numbers back, and that reply is handled in onReceive under GETTERNO.
        switch (nType) {
            case SETTERNO:
                if (result == 0) {
                    showLogMessage(10027, "商户号终端号设置成功");
                    audioCommmanager.ReadTernumber();
                } else {
                    showLogMessage(10028, "商户号终端号设置失败,错误代码:" + Integer.toString(result));
                }
                break;

            case GETMAC:
                // Reported as a failure whatever the result is; a successful MAC comes through
                // onReceive instead.
                showLogMessage(10020, "MAC  获取失败,错误代码:" + Integer.toString(result));
                break;

            case WORKEY:

                if (result == 0) {
                    showLogMessage(10025, "工作密钥设置成功");
                } else {
                    showLogMessage(10026, "工作密钥设置失败,错误代码:" + Integer.toString(result));
                }
                break;
            case MAINKEY:
                if( result == 0) {
                    showLogMessage(10022,"主密钥设置成功");
                }
                else {
                    showLogMessage(10023,"主密钥设置失败,错误代码:" + Integer.toString(result));
                }
                break;


            default:
                break;

        }
    }

    @Override
    public void onDevicePlugged() {
        showLogMessage(10012, "检测到设备");
    }

    @Override
    public void onDeviceUnplugged() {
        showLogMessage(10013, "设备被拔出");
        // Clearing the flag and starting a new polling thread lets the reader reopen when it is
        // plugged in again.
        bOpenDevice = false;
        new CheckDeviceThread().start();
    }


    @Override
    public void onReadCardData(Map hashcard) {
        Message updateMessage;
        // Sends an empty text first, under the default what of 0.
        updateMessage = mMainMessageHandler.obtainMessage();
        updateMessage.obj = "";
        updateMessage.sendToTarget();
        // Keys are compared exactly. Each known key sends its value under its own status code, and
        // any other key is only logged. A null key throws NullPointerException.
        Set<Map.Entry<String, String>> set = hashcard.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();

            if (entry.getKey().equals("pinblock")) {
                showLogMessage(10049, "" + entry.getValue());
            }
            if (entry.getKey().equals("encrytrack1")) {
                showLogMessage(10032, "" + entry.getValue());
            }
            if (entry.getKey().equals("encrytrack2")) {
                showLogMessage(10033, "" + entry.getValue());
            }
            if (entry.getKey().equals("encrytrack3")) {
                showLogMessage(10034, "" + entry.getValue());
            }
            if (entry.getKey().equals("track55")) {
                showLogMessage(10050, "" + entry.getValue());
            }
            if (entry.getKey().equals("CardType")) {
                showLogMessage(10069, "" + entry.getValue());
            }
            if (entry.getKey().equals("PanSeqNo")) {
                showLogMessage(10051, "" + entry.getValue());
            }
            Log.d(TAG,entry.getKey());
        }

        // Sent after every entry has been reported, as the end marker.
        showLogMessage(10052, "pinover");
    }


    private void setTerid() {
        String order = "12345678987654321012345";
        // The string's bytes are sent as they are, not hex-decoded. The result is reported in
        // onResult under SETTERNO.
        byte[] sendBuf = order.getBytes();
        showLogMessage(10010, "正在设置终端号商户号..");
        audioCommmanager.WriteTernumber(sendBuf);
    }


    private void getMac() {
        String order = "12345678";
        byte[] sendBuf = order.getBytes();
        showLogMessage(10011, "正在获取MAC..");
        // Replaces the plain bytes with hex-decoded ones: the 8 characters become 4 bytes.
        sendBuf = hexStr2Bytes(order);
        audioCommmanager.GetMac(sendBuf.length, sendBuf);
    }
    //发送消息给主线程Handler
    private void showLogMessage(int what, String msg) {
        // The message is handled on the handler's own thread, so the reader callbacks and the
        // polling thread can all report through here.
        Message updateMessage = mMainMessageHandler.obtainMessage();
        updateMessage.obj = msg;
        updateMessage.what = what;
        updateMessage.sendToTarget();
    }




    /**
     * Each pair of hex digits becomes one byte, and the bytes are decoded with the platform
     * default charset. For example, "4142" gives the bytes 0x41 and 0x42. Lowercase input works
     * because of toUpperCase, and an odd last character is ignored. A non-hex character gives -1
     * from indexOf, which corrupts that byte instead of throwing.
     */
    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toUpperCase().toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    private static byte uniteBytes(String src0, String src1) {
        // Byte.decode throws NumberFormatException for a non-hex digit. For "A" and "5", 0x0A
        // shifted left by 4 gives 0xA0, and OR with 0x05 gives 0xA5.
        byte b0 = Byte.decode("0x" + src0).byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + src1).byteValue();
        byte ret = (byte) (b0 | b1);
        return ret;
    }

    /**
     * 十六进制字符串转换成字节数组,每两个字符转换为一个字节
     */
    public static byte[] hexStr2Bytes(String src) {
        int m = 0, n = 0;
        // Odd-length input drops its last character. For example, "0A1B" gives {0x0A, 0x1B}.
        int l = src.length() / 2;
        byte[] ret = new byte[l];
        for (int i = 0; i < l; i++) {
            m = i * 2 + 1;
            n = m + 1;
            ret[i] = uniteBytes(src.substring(i * 2, m), src.substring(m, n));
        }
        return ret;
    }

    private byte[] getBytes(char[] chars) {
        Charset cs = Charset.forName("UTF-8");
        CharBuffer cb = CharBuffer.allocate(chars.length);
        cb.put(chars);
        // flip sets the limit to the written length and the position to 0, so encode reads the
        // characters just put in.
        cb.flip();
        ByteBuffer bb = cs.encode(cb);

        return bb.array();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
