/*
 * Turns the Bluetooth reader's callbacks into Handler messages and keeps only two pieces of state:
 * the connecting flag for the search and the last sale amount. The manager created in openDevice
 * is used by every later call, so openDevice must come first. Replies are dispatched on their
 * command byte, status-only answers on the cmd of onResult, and the card data map ends with a
 * completion message.
 */
package com.calrotia.facilitate.service.pos.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.androidos.robert.comm.api.CommunicationManagerBase;
import com.androidos.robert.comm.api.DeviceInfo;
import com.calrotia.facilitate.service.jhlpos.BlueCommangerCallback;
import com.calrotia.facilitate.service.pos.PayCard;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Drives a JHL Bluetooth POS over the CommunicationManagerBase link: the Bluetooth counterpart of
 * JhlAudioPosCard. openDevice searches, connects to the first reader found and reads its SN and
 * version; the PIN is typed on the reader's keypad. Every step goes to the UI as a Message with the
 * same what codes as JhlAudioPosCard (10002 sn, 10003 version, 10025 work key, 10004 card number,
 * 10032-10034 tracks, 10049 PIN block, 10050 field 55, 10051 PAN sequence, 10052 done).
 */
public class JhlBluetoothPosCard implements PayCard, BlueCommangerCallback {
    private static final String TAG = "JhlBluetoothPosCard";
    /**
     * Command codes matched against byte 0 of a reply or against the cmd of onResult.
     */
    private static final int WORKEY = 0x38; //写工作密钥
    private static final int MAINKEY = 0x34; //写主密钥
    private static final int BRUSHDATA = 0x12; //刷卡
    private static final int GETSNVERSION = 0x40; //获取SN、版本号
    private CommunicationManagerBase manager;
    private Context mContext;
    private Handler mMainMessageHandler;
    /**
     * Keeps onDeviceFound from connecting to a second reader while the first attempt runs; reset
     * by openDevice and by a failed connection.
     */
    private boolean connecting = false;
    /**
     * Kept from posCard for the swipe retry and the later Pin call.
     */
    private long mAmount = 0;

    public JhlBluetoothPosCard(Context context, Handler messageHandler) {
        mContext = context;
        mMainMessageHandler = messageHandler;
    }

    //搜索并连接蓝牙POS
    @Override
    public void openDevice(Object amount) {
        connecting = false;
        // A fresh manager for each openDevice, with this object receiving its callbacks.
        manager = new CommunicationManagerBase(mContext, this);
        showLogMessage(10005, "正在搜索蓝牙设备...");
        manager.searchDevices();
    }

    public void closeDevice() {
        if (manager != null) {
            manager.disconnect();
        }
    }

    //写入主密钥
    @Override
    public void writeMainKey(String mainKey) {
        showLogMessage(10008, "正在设置主密钥..");
        // The hex key is turned into bytes; the outcome arrives in onResult as MAINKEY.
        manager.WriteMainKey(JhlAudioPosCard.hexStr2Bytes(mainKey));
    }

    //写入工作密钥
    @Override
    public void writeWorkKey(String workKey) {
        showLogMessage(10009, "正在设置工作密钥..");
        manager.WriteWorkKey(JhlAudioPosCard.hexStr2Bytes(workKey));
    }

    //刷卡，密码在POS键盘输入
    @Override
    public void posCard(String amount) {
        // amount must be a whole-number string: "100" becomes 100, while "1.00" throws
        // NumberFormatException.
        mAmount = Long.parseLong(amount);
        // Starts card detection with 30000 and the amount; onSendOK reports when the command has
        // been sent.
        manager.MagnCard(30000, mAmount);
    }

    //手机输入的密码，仅在POS等待密码时有效
    @Override
    public void Pin(String pinKey) {
        // Sends the sale with the phone-typed PIN; the card data comes back in onReadCardData.
        manager.TRANS_Sale(15000, mAmount, pinKey);
        showLogMessage(10017, "正在加密数据...");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onDeviceFound(DeviceInfo device) {
        // Later finds during the same search are ignored.
        if (connecting) {
            return;
        }
        connecting = true;
        showLogMessage(10068, "正在连接设备 " + device.name);
        manager.connect(device.identifier);
    }

    @Override
    public void onConnected(boolean ok) {
        if (ok) {
            showLogMessage(10036, "正在获取SN号版本号...");
            manager.GetSnVersion();
        } else {
            // Clearing the flag lets the next found device be tried.
            connecting = false;
            showLogMessage(10006, "设备连接失败");
        }
    }

    @Override
    public void onDisconnected() {
        showLogMessage(10014, "蓝牙设备已断开");
    }

    @Override
    public void onSendOK(int packType) {
        if (packType == BRUSHDATA) {
            showLogMessage(10030, "请刷卡/插卡");
        }
    }

    @Override
    public void onReceive(byte[] reply) {
        // Byte 0 is the command code and byte 1 its status; other commands are ignored here.
        switch (reply[0]) {
            case GETSNVERSION:
                if (reply[1] == 0) {
                    // The SN is the 16 bytes from offset 3 and the version the 16 bytes from
                    // offset 20, each trimmed of padding spaces.
                    showLogMessage(10002, new String(reply, 3, 16).trim());
                    showLogMessage(10003, "Version:" + new String(reply, 20, 16).trim());
                } else {
                    showLogMessage(10048, "SN Failure:" + reply[1]);
                }
                break;
            case BRUSHDATA:
                if (reply[1] == 0) {
                    // Byte 2 holds the card number length and the number follows from byte 3: a
                    // length of 16 reads bytes 3 to 18.
                    showLogMessage(10004, new String(reply, 3, reply[2]));
                    showLogMessage(10016, "刷卡成功,请在POS上输入密码");
                } else {
                    showLogMessage(10018, "刷卡失败,请重新刷卡/插卡");
                    // A failed read restarts detection with the same amount, with no retry limit.
                    manager.MagnCard(30000, mAmount);
                }
                break;
        }
    }

    @Override
    public void onResult(int cmd, int result) {
        // Only the work key and main key results are reported; other commands are ignored.
        switch (cmd) {
            case WORKEY:
                if (result == 0) {
                    showLogMessage(10025, "工作密钥设置成功");
                } else {
                    showLogMessage(10026, "工作密钥设置失败,错误代码:" + result);
                }
                break;
            case MAINKEY:
                if (result == 0) {
                    showLogMessage(10022, "主密钥设置成功");
                } else {
                    showLogMessage(10023, "主密钥设置失败,错误代码:" + result);
                }
                break;
        }
    }

    @Override
    public void onReadCardData(Map card) {
        // The map arrives untyped; keys and values are treated as strings.
        Set<Map.Entry<String, String>> set = card.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            // Concatenation turns a null value into the text "null" instead of throwing.
            String value = "" + entry.getValue();
            if (key.equals("pinblock")) {
                showLogMessage(10049, value);
            } else if (key.equals("encrytrack1")) {
                showLogMessage(10032, value);
            } else if (key.equals("encrytrack2")) {
                showLogMessage(10033, value);
            } else if (key.equals("encrytrack3")) {
                showLogMessage(10034, value);
            } else if (key.equals("track55")) {
                showLogMessage(10050, value);
            } else if (key.equals("CardType")) {
                showLogMessage(10069, value);
            } else if (key.equals("PanSeqNo")) {
                showLogMessage(10051, value);
            }
        }
        // Sent after all entries, so the handler can treat 10052 as the end of the card data; keys
        // not listed above are dropped.
        showLogMessage(10052, "pinover");
    }

    @Override
    public void onTimeout() {
        showLogMessage(10029, "刷卡超时，请在未完成的订单内支付");
    }

    @Override
    public void onError(int code, String msg) {
        Log.e(TAG, "error " + code + ": " + msg);
    }

    //发送消息给主线程Handler
    private void showLogMessage(int what, String msg) {
        // The message is handled on the Handler's own thread, so UI updates leave the reader's
        // callback thread.
        Message updateMessage = mMainMessageHandler.obtainMessage();
        updateMessage.obj = msg;
        updateMessage.what = what;
        updateMessage.sendToTarget();
    }
}
