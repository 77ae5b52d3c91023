/*
 * Drives an itron CommandController and turns each CommandReturn into calls on one
 * CommunicationListener: results become coded onShowMessage strings, and failures become onError
 * or onTimeout. The inner StateListener is handed to the controller at construction, so reader
 * state events reach that same listener. The mk flag, fixed in the constructor, decides whether
 * each card read carries fresh random bytes.
 */
package com.calrotia.facilitate.service.aichuang;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.itron.android.bluetooth.DeviceSearchListener;
import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.protol.android.CommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommandStateChangedListener;
import com.itron.protol.android.CommunicationListener;

import java.security.SecureRandom;

/**
 * Bluetooth (F2F) counterpart of ReaderCommands. The command methods block, so they run on worker threads;
 * each result goes to the CommunicationListener as onShowMessage with a 5-digit code and the payload:
 * 10002 KSN, 10003 version, 10022/10023 main key, 10025/10026 work key, 10033 track 2, 10034 track 3,
 * 10050 IC field 55, 10051 PAN sequence, 10049 PIN block, 10052 card read done.
 */
public class BluetoothReaderCommands {
	static Logger logger = Logger.getInstance(BluetoothReaderCommands.class);
	public CommandController cmdctrl;
	private CommunicationListener listener;
	/**
	 * When true, every readCard draws 3 new bytes from SecureRandom; when false, the read sends
	 * null in their place.
	 */
	private boolean mk;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public BluetoothReaderCommands(Context ctx, CommunicationListener listener, boolean mk) {
		this.listener = listener;
		this.mk = mk;
		cmdctrl = new CommandController(ctx, new StateListener());
	}

	/** Reader states, passed on to the CommunicationListener. */
	class StateListener implements CommandStateChangedListener {
		/**
		 * The four reader errors map to fixed codes: CRC 2, connect 3, key 4 and no answer 5;
		 * onError below passes other codes through unchanged.
		 */
		public void OnCheckCRCErr() {
			listener.onError(2, "CRC错误");
		}

		public void OnConnectErr() {
			listener.onError(3, "连接错误");
		}

		/**
		 * Plug, presence, printing, card-number and KSN events are dropped without a callback.
		 */
		public void OnDevicePlug() {
		}

		public void OnDevicePresent() {
		}

		public void OnDeviceUnPlug() {
		}

		public void OnDeviceUnPresent() {
		}

		public void OnKeyError() {
			listener.onError(4, "密钥错误");
		}

		public void OnNoAck() {
			listener.onError(5, "设备无应答");
		}

		public void OnPrinting() {
		}

		public void OnTimeout() {
			listener.onTimeout();
		}

		public void OnWaitingOper() {
			listener.onWaitingOper();
		}

		public void OnWaitingPin() {
			listener.onWaitingPin();
		}

		public void OnWaitingcard() {
			listener.onWaitingcard();
		}

		public void onError(int code, String msg) {
			listener.onError(code, msg);
		}

		public void onGetCardNo(String cardNo) {
		}

		public void onGetKsn(String ksn) {
		}

		public void onICWaitingOper() {
			listener.onICWaitingOper();
		}

		public void onWaitingOper() {
			listener.onWaitingOper();
		}
	}

	/** Found devices are reported on the main thread. */
	public void searchDevices(final DeviceSearchListener searchListener) {
		// Because the call is posted to the main looper, the search starts after this method
		// returns and runs on the main thread, whichever thread called it.
		mainHandler.post(new Runnable() {
			public void run() {
				cmdctrl.searchDevices(searchListener);
			}
		});
	}

	public int openDevice(String mac) {
		return cmdctrl.openDevice(mac);
	}

	public void getKSN() {
		// The version is requested only after a KSN arrives; a failed version read sends nothing,
		// whereas a failed KSN read goes through fail.
		CommandReturn cmdret = cmdctrl.Get_PsamNo();
		if (cmdret != null && cmdret.Return_PSAMNo != null) {
			listener.onShowMessage("10002" + Util.BcdToString(cmdret.Return_PSAMNo));
			cmdret = cmdctrl.Get_Version();
			if (cmdret != null && cmdret.Return_RecvData != null) {
				listener.onShowMessage("10003" + new String(cmdret.Return_RecvData));
			}
		} else {
			fail(cmdret);
		}
	}

	/** wk: 120 hex digits, the PIN, MAC and track keys, 32 digits each plus an 8-digit check value. */
	public void RenewKey(String wk) {
		// Each 40-digit slice becomes 20 bytes: a 16-byte key with its 4-byte check value. A wk
		// shorter than 120 characters throws StringIndexOutOfBoundsException before the reader is
		// contacted.
		CommandReturn cmdret = cmdctrl.Get_RenewKey(Util.HexToBin(wk.substring(0, 40)),
				Util.HexToBin(wk.substring(40, 80)), Util.HexToBin(wk.substring(80, 120)));
		// Result 0 means success; on failure the result number is appended, or nothing is appended
		// when the controller returned null.
		if (cmdret != null && cmdret.Return_Result == 0) {
			listener.onShowMessage("10025工作密钥更新成功");
		} else {
			listener.onShowMessage("10026工作密钥更新失败" + (cmdret == null ? "" : cmdret.Return_Result));
		}
	}

	public void RenewMKey(String tmk) {
		CommandReturn cmdret = cmdctrl.Get_RenewMainKey(Util.HexToBin(tmk));
		if (cmdret != null && cmdret.Return_Result == 0) {
			listener.onShowMessage("10022主密钥更新成功");
		} else {
			listener.onShowMessage("10023主密钥更新失败" + (cmdret == null ? "" : cmdret.Return_Result));
		}
	}

	/** Balance inquiry: the card and PIN without an amount. */
	public void statEmvSwiper() {
		readCard(new byte[0]);
	}

	/** Sale of the amount in cents. */
	public void statEmvSwiper(String money) {
		readCard(money.getBytes());
	}

	private void readCard(byte[] cash) {
		byte[] random = null;
		if (mk) {
			random = new byte[3];
			new SecureRandom().nextBytes(random);
		}
		// Blocks until the reader answers; a missing track 2 counts as failure even when
		// Return_Result is 0.
		CommandReturn cmdret = cmdctrl.Get_ExtCtrlConOperator(0, 1, 1, 1, (byte) 0x1F, random, cash, null, 60);
		if (cmdret == null || cmdret.Return_Result != 0 || cmdret.Return_Track2 == null) {
			fail(cmdret);
			return;
		}
		// The six messages go out in this fixed order, with an empty payload for any null field,
		// so 10052 marks the end of one successful read.
		listener.onShowMessage("10033" + hex(cmdret.Return_Track2));
		listener.onShowMessage("10034" + hex(cmdret.Return_Track3));
		listener.onShowMessage("10050" + hex(cmdret.Return_ICData));
		listener.onShowMessage("10051" + hex(cmdret.Return_CardSeqNo));
		listener.onShowMessage("10049" + hex(cmdret.Return_PSAMPIN));
		listener.onShowMessage("10052");
	}

	private static String hex(byte[] b) {
		return b == null ? "" : Util.BinToHex(b, 0, b.length);
	}

	private void fail(CommandReturn cmdret) {
		// Result 1 becomes onTimeout; any other result, or -1 when the controller returned null,
		// goes to onError with the same text.
		if (cmdret != null && cmdret.Return_Result == 1) {
			listener.onTimeout();
		} else {
			listener.onError(cmdret == null ? -1 : cmdret.Return_Result, "命令执行失败");
		}
	}

	public void release() {
		logger.error("ReleaseDevice ");
		cmdctrl.ReleaseDevice();
	}
}
