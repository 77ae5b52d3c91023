// Stand-in for the itron reader SDK: CommandController, a simulated itron reader (audio jack or Bluetooth) with a
// PIN pad. Commands block and return a CommandReturn; state goes to the CommandStateChangedListener on the calling
// thread. The card is com.calrotia.stubs.TestCard; tracks come back in clear (BCD, "=" as D).
package com.itron.protol.android;

import android.content.Context;

import com.calrotia.stubs.TestCard;
import com.itron.android.bluetooth.DeviceInfo;
import com.itron.android.bluetooth.DeviceSearchListener;

public class CommandController {
    private final CommandStateChangedListener listener;
    private boolean open;
    private byte[] tmk, pik, mak, tdk;

    public CommandController(Context ctx, CommandStateChangedListener listener) {
        this.listener = listener;
    }

    public CommandStateChangedListener getlistener() {
        return listener;
    }

    /** Audio: opens the reader in the jack. */
    public void Init(byte[] checkKey) {
        open = true;
        listener.OnDevicePlug();
    }

    /** Bluetooth: reports the one reader in range. */
    public void searchDevices(DeviceSearchListener l) {
        l.discoverOneDevice(new DeviceInfo("ITRON-F2F-" + TestCard.sn().substring(TestCard.sn().length() - 4), "AA:BB:CC:DD:EE:FF"));
        l.discoverComplete();
    }

    /** Bluetooth: connects to the reader found by searchDevices; 0 when connected. */
    public int openDevice(String identifier) {
        open = "AA:BB:CC:DD:EE:FF".equalsIgnoreCase(identifier);
        if (open) listener.OnDevicePresent();
        return open ? 0 : 1;
    }

    public void ReleaseDevice() {
        if (open) listener.OnDeviceUnPresent();
        open = false;
    }

    public void Get_CommExit() {
    }

    private CommandReturn ret() {
        CommandReturn r = new CommandReturn();
        r.Return_Result = open ? 0 : 10;
        return r;
    }

    public CommandReturn Get_PsamNo() {
        CommandReturn r = ret();
        if (open) r.Return_PSAMNo = TestCard.unhex((TestCard.sn().length() % 2 == 0 ? "" : "F") + TestCard.sn());
        return r;
    }

    /** Firmware version as ASCII in Return_RecvData. */
    public CommandReturn Get_Version() {
        CommandReturn r = ret();
        if (open) r.Return_RecvData = "F2F-V2.0.1".getBytes();
        return r;
    }

    public CommandReturn Get_RenewMainKey(byte[] key) {
        CommandReturn r = ret();
        if (open && key.length >= 16) tmk = TestCard.sub(key, 0, 16);
        else r.Return_Result = 2;
        return r;
    }

    /** Each key is 16 bytes, optionally followed by its 4-byte check value. */
    public CommandReturn Get_RenewKey(byte[] pin, byte[] mac, byte[] des) {
        CommandReturn r = ret();
        if (open && pin.length >= 16 && mac.length >= 16 && des.length >= 16) {
            pik = TestCard.sub(pin, 0, 16);
            mak = TestCard.sub(mac, 0, 16);
            tdk = TestCard.sub(des, 0, 16);
        } else r.Return_Result = 2;
        return r;
    }

    public CommandReturn Get_CardTrack(int timeout) {
        CommandReturn r = ret();
        if (!open) return r;
        listener.OnWaitingcard();
        r.Return_Track2 = TestCard.trackBcd(TestCard.track2());
        if (TestCard.track3().length() > 0) r.Return_Track3 = TestCard.trackBcd(TestCard.track3());
        return r;
    }

    public CommandReturn Get_CardNo(int timeout) {
        CommandReturn r = ret();
        if (open) r.Return_CardNo = TestCard.pan().getBytes();
        return r;
    }

    public CommandReturn Get_EncTrack(int mode, int keyIndex, byte[] random, int timeout) {
        CommandReturn r = Get_CardTrack(timeout);
        if (r.Return_Track2 != null) r.Return_PSAMTrack = TestCard.des3(true, tdk, pad8(r.Return_Track2));
        return r;
    }

    /**
     * Card read with the PIN typed on the reader's pad: tracks in clear, the chip data of an IC card, the card
     * number encrypted under the track key and the PIN block under the PIN key.
     */
    public CommandReturn Get_ExtCtrlConOperator(int a, int b, int c, int d, byte flags, byte[] random, byte[] cash,
                                                byte[] extra, int timeout) {
        CommandReturn r = Get_CardTrack(timeout);
        if (!open) return r;
        if (TestCard.isIc()) {
            listener.onICWaitingOper();
            r.Return_ICData = TestCard.unhex(TestCard.ic55());
            r.Return_CardSeqNo = TestCard.unhex(("0" + TestCard.panSeq()).substring(TestCard.panSeq().length() % 2 == 0 ? 1 : 0));
        }
        r.Return_CardNo = TestCard.pan().getBytes();
        r.Return_ENCCardNo = TestCard.des3(true, tdk, pad8(r.Return_CardNo));
        listener.OnWaitingPin();
        r.Return_PSAMPIN = TestCard.encPinBlock(TestCard.pin(), TestCard.pan(), pik);
        r.Return_PSAMTrack = TestCard.des3(true, tdk, pad8(r.Return_Track2));
        r.Return_PSAMNo = Get_PsamNo().Return_PSAMNo;
        return r;
    }

    public CommandReturn Get_PIN(int mode, int keyIndex, byte[] cash, byte[] random, byte[] extra, int timeout) {
        CommandReturn r = ret();
        if (!open) return r;
        listener.OnWaitingPin();
        r.Return_PSAMPIN = TestCard.encPinBlock(TestCard.pin(), TestCard.pan(), pik);
        r.Return_PSAMNo = Get_PsamNo().Return_PSAMNo;
        return r;
    }

    public CommandReturn Get_MAC(int mode, int keyIndex, byte[] random, byte[] data) {
        CommandReturn r = ret();
        if (open) r.Return_PSAMMAC = mac(data);
        return r;
    }

    public CommandReturn Get_CheckMAC(int mode, int keyIndex, byte[] random, byte[] data) {
        return ret();
    }

    public CommandReturn Get_DataEnc(int mode, int keyIndex, byte[] random, byte[] data) {
        CommandReturn r = ret();
        if (open) r.Return_DataEnc = TestCard.des3(true, tdk, pad8(data));
        return r;
    }

    /** APDU pass-through to the chip: answers status 9000. */
    public CommandReturn Get_ThroughOrders(int mode, int type, byte[] data, int timeout) {
        CommandReturn r = ret();
        if (open) {
            r.Return_Order = type;
            r.Return_ThroughDate = TestCard.unhex("9000");
        }
        return r;
    }

    public CommandReturn updateHomeScreen(String info, String mode) {
        return ret();
    }

    public CommandReturn Set_PtrData(int mode, String[] lines, int timeout) {
        if (open) listener.OnPrinting();
        return ret();
    }

    public CommandReturn Cmd_Display(byte[] text, int seconds) {
        return ret();
    }

    /** Last block of a triple-DES CBC over the data under the MAC key. */
    private byte[] mac(byte[] data) {
        byte[] p = pad8(data);
        byte[] x = new byte[8];
        for (int i = 0; i < p.length; i += 8) {
            for (int j = 0; j < 8; j++) x[j] ^= p[i + j];
            x = TestCard.des3(true, mak, x);
        }
        return x;
    }

    private static byte[] pad8(byte[] b) {
        byte[] r = new byte[Math.max(8, (b.length + 7) / 8 * 8)];
        System.arraycopy(b, 0, r, 0, b.length);
        return r;
    }
}
