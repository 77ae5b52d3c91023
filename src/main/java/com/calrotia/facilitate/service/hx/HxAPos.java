/*
 * Wraps the HXPos card-reader SDK for one screen. The constructor initialises the SDK and
 * registers three listener objects. onStart installs microphone plug detection, and onStop and
 * onDestroy remove it. The public commands (serial number, key download) send requests whose
 * answers arrive later in onRecvData. Every event, reply and error becomes a Message on the
 * supplied Handler, mostly with what 1 carrying display text, and other what codes for connection,
 * serial-number and key-update results. The res field keeps the last send status from getSn and
 * writeWk.
 */
package com.calrotia.facilitate.service.hx;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.syberex.sdk.DESede;
import com.syberex.sdk.HXPos;
import com.syberex.sdk.PBOCUtil;
import com.syberex.sdk.Util;
import com.syberex.sdk.listener.OnStartRecordFail;
import com.syberex.sdk.listener.OnWarnAndHint;
import com.syberex.sdk.listener.PosEvent;
import com.calrotia.facilitate.util.LogUtil;

public class HxAPos {
    private static String TAG = "HxAPos";
    private Handler mHandler;
    /**
     * Return code of the most recent getSn or writeWk send, where zero means the SDK accepted the
     * command; onRecvData declares its own local res that hides this field.
     */
    int res = 0;
    private Context context;

    public HxAPos(Handler handler, Context context) {
        this.mHandler = handler;
        this.context = context;
        // Field initialisers such as hxListen run before this constructor body, so the listener
        // passed here is already built. A null result means the phone cannot drive the audio
        // reader, yet the object is still constructed and the hooks below are still set.
        if (HXPos.init2(hxListen, context, 0) == null) {
            LogUtil.e(TAG, "该手机不支持音频刷卡器");
        }
        HXPos.debug = true;
        HXPos.fskSendEvt = evtOnSend;
        HXPos.evt_startRecordFail = evtStartRecFail;
    }

    /**
     * Central SDK callback that reports connect and plug changes and decodes every reply frame,
     * dispatching on the command type of the parsed frame.
     */
    PosEvent hxListen = new PosEvent() {

        @Override
        public void OnLogInfo(String message) {
        }

        @Override
        public void OnPosConnect(boolean detect) {
            mHandler.sendMessage(mHandler.obtainMessage(1, "连接状态:" + detect));
            if (detect) {
                // comm mode 1: bluetooth, otherwise audio
                if (HXPos.getObj().getCommMode() == 1)
                    mHandler.sendMessage(mHandler.obtainMessage(1, "蓝牙连接上"));
                else {
                    mHandler.sendMessage(mHandler.obtainMessage(10012, "音频刷卡器插入"));
                    // An audio reader was just plugged in, so its serial number is requested at
                    // once; the reply is handled under command type 14 in onRecvData.
                    HXPos.getObj().SendReadNo();
                }
            } else {
                // On removal the SDK connection is closed before the removal is reported.
                HXPos.getObj().close();
                mHandler.sendMessage(mHandler.obtainMessage(1, "刷卡器未插入"));
            }
        }

        @Override
        public void onRecvData(int retCode, byte[] data) {
            // A non-zero retCode means the SDK could not decode the frame, so nothing further is
            // parsed.
            if (retCode != 0) {
                mHandler.sendMessage(mHandler.obtainMessage(1, "刷卡器返回数据解码失败\n"));
                return;
            }
            // Frames whose decoder data type is 84 are dropped silently, before the raw bytes are
            // even logged.
            if (HXPos.getObj().mFskDecode.GetDataType() == 84)
                return;

            mHandler.sendMessage(mHandler.obtainMessage(1, "RECV:" + Util.BinToHex(data, 0, data.length)));
            // Parse returns null when the bytes do not form a valid reply frame; everything after
            // this point reads fields of the parsed result.
            HXPos.PosData res = HXPos.Parse(data);
            if (null == res) {
                mHandler.sendMessage(mHandler.obtainMessage(1, "刷卡器返回数据格式错误\n"));
                return;
            }

            if (res.batLeft != null) {
                // batLeft holds the battery level as decimal text. For example "3650" parses to
                // 3650, which is under 3700 and triggers the low-battery message. Non-numeric text
                // would make parseInt throw NumberFormatException out of this callback.
                int bat = Integer.parseInt(Util.BytesToString(res.batLeft));
                if (bat < 3700)
                    mHandler.sendMessage(mHandler.obtainMessage(1, "电量不足"));
            }

            switch (res.cmdType) {
                case 14://读序列号
                {
                    String hardNo = Util.B2Hex(res.hardNo);
                    // The user device number goes out with what 10002 so that the receiving
                    // handler can tell it apart from plain status text.
                    mHandler.sendMessage(mHandler.obtainMessage(10002, Util.BytesToString(res.userPDNo)));

                    mHandler.sendMessage(mHandler.obtainMessage(1, "剩余电量:" + Util.BytesToString(res.batLeft)));

                }
                break;
                case 107:
                    if (res.result == 0x00)
                        mHandler.sendMessage(mHandler.obtainMessage(1, "停止刷卡成功"));
                    break;
                case 3://刷卡数据返回
                {
                    // Result 0x00 is a finished swipe carrying track and card fields; the other
                    // result values below are progress or failure notices that only produce a
                    // status message.
                    if (res.result == 0x00) {
                        byte[] cdPlain = null;
                        mHandler.sendMessage(mHandler.obtainMessage(1, "磁道2数字个数：" + res.cd2[0]));

                        // cd2[0] is the track 2 digit count and the rest of the array is the
                        // encrypted track; counts below 22 are rejected and not decrypted.
                        if (res.cd2[0] < 22) {
                            mHandler.sendMessage(mHandler.obtainMessage(1, "磁道2长度错误，请重刷\n"));
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(1, "磁道2：" + Util.BinToHex(res.cd2, 1, res.cd2.length - 1)));
                            decodeCD(res.cd2, cdPlain);
                        }

                        if (null != res.cd3) {
                            mHandler.sendMessage(mHandler.obtainMessage(1, "磁道3数字个数：" + res.cd3[0]));
                            // A short track 3 only produces a warning; its data is still shown and
                            // converted below.
                            if (res.cd3[0] < 66)
                                mHandler.sendMessage(mHandler.obtainMessage(1, "磁道3长度错误,请不要送磁道3数据\n"));
                            mHandler.sendMessage(mHandler.obtainMessage(1, "磁道3：" + Util.BinToHex(res.cd3, 1, res.cd3.length - 1)));

                            String track3Hex = Util.BinToHex(res.cd3, 1, res.cd3.length - 1);
                            // Every 'D' in the hex text becomes '=', so "1234D5678" turns into
                            // "1234=5678".
                            String track3 = track3Hex.replace('D', '=');

                            byte[] bData = track3.getBytes();
                            Util.BinToHex(bData, 0, track3.length());
                        }

                        if (null != res.cardValidDate)
                            mHandler.sendMessage(mHandler.obtainMessage(1, "卡有效期：" + Util.BytesToString(res.cardValidDate)));
                        if (null != res.cardMingWen)
                            mHandler.sendMessage(mHandler.obtainMessage(1, "卡号：" + Util.BytesToString(res.cardMingWen)));

                        if (null != res.field55) {
                            mHandler.sendMessage(mHandler.obtainMessage(1, "55域：" + Util.B2Hex(res.field55)));
                        }

                        if (null != res.userPDNo)
                            mHandler.sendMessage(mHandler.obtainMessage(1, "用户设备编号:" + Util.BytesToString(res.userPDNo)));

                        if (null != res.cardType)
                            mHandler.sendMessage(mHandler.obtainMessage(1, "卡片类型:(1-ic卡;2-磁条;4-ic卡刷卡)" + Util.B2Hex(res.cardType)));

                        if (null != res.batLeft)
                            mHandler.sendMessage(mHandler.obtainMessage(1, "剩余电量:" + Util.BytesToString(res.batLeft)));

                        if (null != res.hardNo)
                            mHandler.sendMessage(mHandler.obtainMessage(1, "汇兴设备编号:" + Util.B2Hex(res.hardNo)));

                        if (null != res.pan)
                            mHandler.sendMessage(mHandler.obtainMessage(1, "PAN:" + Util.B2Hex(res.pan)));

                        if (null != res.t5f34)
                            mHandler.sendMessage(mHandler.obtainMessage(1, "卡片序列号(23域):" + Util.B2Hex(res.t5f34)));

                        if (null != res.random)
                            mHandler.sendMessage(mHandler.obtainMessage(1, "加密随机数:" + Util.B2Hex(res.random)));

                        // The null test comes first so that the short-circuit && never indexes a
                        // missing cardType; a first byte of 4 matches the swiped-IC-card value
                        // listed in the card-type message.
                        if (null != res.cardType && res.cardType[0] == 4) {
                            mHandler.sendMessage(mHandler.obtainMessage(1, "!!!IC卡刷卡使用!!!"));
                        }
                    } else if (res.result == 0x01) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "刷卡器收到指令"));
                    } else if (res.result == 100) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "IC卡插入"));
                    } else if (res.result == 0x17) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "IC卡拔出"));
                    } else if (res.result == 0x23) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "IC卡读取失败"));
                    } else if (res.result == 0x16) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "磁条刷卡失败"));
                    } else if (res.result == 0x05) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "刷卡指令超时，用户无操作"));
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "其他IC卡失败，失败代码:" + (int) res.result + ""));

                    }
                }
                break;
                case 22:
                    if (res.result == 0)
                        mHandler.sendMessage(mHandler.obtainMessage(1, "MAC:" + Util.B2Hex(res.mac2)));
                    else
                        mHandler.sendMessage(mHandler.obtainMessage(1, "计算mac失败"));
                    break;
                case 31://标准银联流程交易
                {
                    if (res.result == 0x00) {
                        byte[] genAc2Data = res.gen_ac2_retData;
                        if (genAc2Data != null) {
                            PBOCUtil.GenAC2Res genAc2 = PBOCUtil.ParseGenAC2(genAc2Data);
                            // cid is the EMV cryptogram information byte from the second GENERATE
                            // AC response: 0x40 means the card produced a TC and 0x00 an AAC,
                            // meaning the card declined. Any other value produces no message.
                            if (genAc2.cid == 0x40) {
                                mHandler.sendMessage(mHandler.obtainMessage(1, "交易TC值:" + Util.B2Hex(genAc2.tc)));

                                //交易结束通知卡返回的TLV_55域
                                String str = PBOCUtil.MakeEndDealTLVData(res.gen_ac2_retData);
                                mHandler.sendMessage(mHandler.obtainMessage(1, "交易结束卡片返回TLV数据:" + str));
                            } else if (genAc2.cid == 0x00) {
                                mHandler.sendMessage(mHandler.obtainMessage(1, "银行同意交易，卡片拒绝交易"));
                            }
                        }
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "ic卡交易结束错误:" + (int) res.result + ""));
                    }
                }
                break;
                // Reply to writeTmk; success and failure use the distinct what codes 10022 and
                // 10023 rather than the status code 1.
                case 45:
                    if (res.result == 0x00)
                        mHandler.sendMessage(mHandler.obtainMessage(10022, "更新主密钥成功"));
                    else
                        mHandler.sendMessage(mHandler.obtainMessage(10023, "更新主密钥失败"));
                    break;
                // Reply to writeWk, reported with what 10025 on success and 10026 on failure.
                case 15:
                    if (res.result == 0x00)
                        mHandler.sendMessage(mHandler.obtainMessage(10025, "更新工作密钥成功"));
                    else
                        mHandler.sendMessage(mHandler.obtainMessage(10026, "更新工作密钥失败"));
                    break;
                // PIN entry reply: 0x00 carries the encrypted PIN, 0x01 acknowledges the command,
                // 0x06 is a user cancel and 0x05 a timeout; any other value is shown as an error
                // code.
                case 5:
                    if (res.result == 0x00)
                        mHandler.sendMessage(mHandler.obtainMessage(1, "密码密文:" + Util.B2Hex(res.pin)));
                    else if (res.result == 0x01) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "收到输入密码指令"));
                    } else if (res.result == 0x06) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "输入密码用户取消"));
                    } else if (res.result == 0x05)
                        mHandler.sendMessage(mHandler.obtainMessage(1, "输入密码超时"));
                    else
                        mHandler.sendMessage(mHandler.obtainMessage(1, "输入密码错误" + (int) res.result));
                    break;
                // Amount entry uses the same result scheme as PIN entry, with the amount returned
                // as text on result 0.
                case 6:
                    if (res.result == 0)
                        mHandler.sendMessage(mHandler.obtainMessage(1, "金额:" + Util.BytesToString(res.money)));
                    else if (res.result == 1) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "收到输入金额指令"));
                    } else if (res.result == 0x06) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, "输入金额用户取消"));
                    } else if (res.result == 0x05)
                        mHandler.sendMessage(mHandler.obtainMessage(1, "输入金额超时"));
                    else
                        mHandler.sendMessage(mHandler.obtainMessage(1, "输入金额错误" + (int) res.result));
                    break;
                case 52:
                    if (res.result == 0x00)
                        mHandler.sendMessage(mHandler.obtainMessage(1, "加密结果:" + Util.B2Hex(res.desData)));
                    else
                        mHandler.sendMessage(mHandler.obtainMessage(1, "加密失败"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by onStop and onDestroy: closes the reader connection, then removes the microphone
     * plug hook that onStart installed.
     */
    private void closeHXSDK() {
        HXPos.getObj().close();
        HXPos.getObj().unHookMicPlugDetect();
    }

    public void onStop() {
        closeHXSDK();
        HXPos.logcat("on stop");
    }

    public void onStart() {
        // Installs microphone plug detection; onStop and onDestroy remove it again through
        // closeHXSDK.
        HXPos.getObj().hookMicPlugDetext(context);

    }

    public void onDestroy() {
        closeHXSDK();
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds this object; that thread must have a Looper, or construction throws.
     */
    Handler HndDelayThread = new Handler();
    /**
     * When run, resends the serial-number request, and its reply is handled the same way as the
     * one from getSn.
     */
    Runnable RunReadKSN = new Runnable() {
        public void run() {
            HXPos.getObj().SendReadNo();
        }
    };


    /**
     * 获取序列号
     */
    public void getSn() {
        // Only the send status is checked here; the serial number itself arrives asynchronously in
        // onRecvData under command type 14.
        res = HXPos.getObj().SendReadNo();
        if (res != 0)
            mHandler.sendMessage(mHandler.obtainMessage(1, "读取序列号指令发送失败"));
    }

    /**
     * 下载主密钥
     */
    public void writeTmk(String tmk) {
        // The hex string is converted to bytes first. The send status is not kept, and the outcome
        // is reported later through command type 45.
        HXPos.getObj().SendSaveTMKInPos(Util.HexToBin(tmk), 0);
    }

    /**
     * 下载工作密钥
     */
    public void writeWk(String wk) {
        // Sends the working key with 222 as the first argument and the remaining arguments as
        // zero. The outcome arrives under command type 15, while res only records whether the send
        // was accepted.
        res = HXPos.getObj().SendUpdateKey(222, Util.HexToBin(wk), 0, 0, 0);
    }

    private int decodeCD(byte[] bkDatAndCd, byte[] cdPlain) {
        // The first byte is the track digit count and is returned unchanged. The ciphertext is
        // everything after it, so a 25-byte input yields a 24-byte block to decrypt.
        int iDataCdNum = bkDatAndCd[0];

        byte[] encryptedByAppKey = new byte[bkDatAndCd.length - 1];
        System.arraycopy(bkDatAndCd, 1, encryptedByAppKey, 0, encryptedByAppKey.length);

        byte[] appKey = Util.HexToBin("22222222222222222222222222222222");
        // Triple-DES decryption with the key built from the hex literal above; when it returns
        // null, no plaintext message is sent.
        cdPlain = DESede.decrypt3(encryptedByAppKey, appKey);
        if (null != cdPlain)
            mHandler.sendMessage(mHandler.obtainMessage(1, "明文磁道:" + Util.B2Hex(cdPlain)));

        return iDataCdNum;
    }

    /**
     * Registered as HXPos.fskSendEvt in the constructor; forwards send completion, SDK log lines
     * and a music-playing warning to the handler as status text.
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
     * Registered as HXPos.evt_startRecordFail in the constructor; shows a toast through the
     * application context when the SDK cannot start recording.
     */
    OnStartRecordFail evtStartRecFail = new OnStartRecordFail() {

        @Override
        public void onStartRecordFail() {
            Toast.makeText(context.getApplicationContext(), "启动录音失败,请检查是否其他程序占用录音，请关闭程序重新启动", Toast.LENGTH_SHORT).show();
        }

    };

}
