/*
 * Drives a CSwiper card reader from an Android app: it loads master and working keys, starts EMV
 * card reads and KSN reads on background threads, and builds encrypted PIN blocks. Each result
 * goes back to the caller as a Message on the supplied Handler, where the what value picks the
 * kind of result and obj carries text. The constructor registers the inner CSwiperListener with
 * the reader, so the reader's callbacks post to that same Handler. Worker threads and callbacks
 * share plain flag fields and counters, and these decide whether a new read may start and what the
 * progress reports show.
 */
package com.calrotia.facilitate.service.aichuang;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.android.lib.SecurityUtils;
import com.itron.cswiper4.CSwiper;
import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationNum;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;
import com.calrotia.facilitate.util.LogUtil;

public class AiChuangPos {

	private static final String TAG = "AiChuangPos";
	Logger logger = Logger.getInstance(AiChuangPos.class);

	private Handler updateUI;
	private Context mContext;

	/**
	 * listener
	 */
	CSwiperListener cSwiperListener;

	/**
	 * core control
	 */
	CSwiper cSwiperController;
	/**
	 * 循环次数
	 */
	int testtime = 1;
	/**
	 * Also checked by each StartCSwiperThread iteration, which skips the reader call for that pass
	 * while this is false.
	 */
	boolean thrun = false;
	/**
	 * Raised around a reader call and lowered when the call returns or onDecodeError fires;
	 * StartCSwiperThread spins on it between passes.
	 */
	boolean intest = false;
	/**
	 * True from getKsnTest until GetKsnThread ends; onDecodeError reads it to hold back CRC-error
	 * reports during a KSN read.
	 */
	boolean inKsntest = false;
	/**
	 * True only while delPos is inside deleteCSwiper, so a StartCSwiperThread that ends in that
	 * window skips its finish log.
	 */
	boolean instopthread = false;

	/**
	 * The listener is built first because GetInstance receives it, and from then on every reader
	 * callback posts to the handler stored here.
	 */
	public AiChuangPos(Handler handler, Context context) {

		updateUI = handler;
		mContext = context;

		// 1 - 取得cswiperlistener对象(实现CSwiperStateChangedListener接口)
		cSwiperListener = new CSwiperListener();
		// 2 - 获得CSwiper实例

		cSwiperController = CSwiper.GetInstance(context, cSwiperListener);
		logger.setDebug(true);
	}

	/**
	 * The model alone is used when it already begins with the manufacturer (a case-sensitive
	 * check), so manufacturer "Acme" with model "Acme Z5" gives "ACME Z5", not "ACME ACME Z5".
	 */
	private static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return model.toUpperCase();
		} else {
			return manufacturer.toUpperCase() + " " + model.toUpperCase();
		}
	}

	private static String getDeviceOS() {
		String androidVersion = android.os.Build.VERSION.RELEASE;
		return androidVersion.toUpperCase();
	}

	/**
	 * Expects a hex string. The boolean from loadMasterKey selects message 10022 on success or
	 * 10023 on failure, each with status text as obj.
	 */
	public void setMainKey(String main_key) {
		System.out.println("mainKey length:" + main_key.length());
		byte[] byteMainKey = Util.HexToBin(main_key);
		boolean b = cSwiperController.loadMasterKey(byteMainKey);
		if (b) {
			updateUI.sendMessage(updateUI
					.obtainMessage(10022, "主密钥更新成功"));

		} else {
			updateUI.sendMessage(updateUI
					.obtainMessage(10023, "主密钥更新失败"));
		}
	}

	public void setWorkKey(String work_key) {
		System.out.println("workKey length:" + work_key.length());
		// The key string must hold at least 120 characters, or substring throws. It is cut into
		// three 40-character slices for the PIN, MAC and data keys, and anything past 120 is
		// ignored.
		String pinstr = work_key.substring(0, 40);
		String macstr = work_key.substring(40, 80);
		String desstr = work_key.substring(80, 120);

		byte[] PINkey = Util.HexToBin(pinstr);
		byte[] MACkey = Util.HexToBin(macstr);
		byte[] DESkey = Util.HexToBin(desstr);

		boolean b = cSwiperController.loadWorkingKey(PINkey, MACkey, DESkey);
		if (b) {
			updateUI.sendMessage(updateUI.obtainMessage(10025,
					"工作密钥更新成功"));

		} else {
			updateUI.sendMessage(updateUI
					.obtainMessage(10026, "工作密钥更新失败"));
		}

	}

	/**
	 * Amount that IcThread reads when it builds the transaction. getEncCard(String) writes it
	 * before its isRunning check, so even a refused call replaces it.
	 */
	private String postMoney;

	public void getEncCard(String money) {

		this.postMoney = money;
		if (isRunning) {
			logger.error("线程已经启动");
		} else {
			isRunning = true;
			IcThread task = new IcThread();
			Thread thread = new Thread(task);
			thread.start();
		}
	}

	/**
	 * Clearing isRunning first means the guard in getEncCard(String) always passes, so a new
	 * IcThread starts even if one is still running.
	 */
	public void getEncCard2(String money) {
		isRunning = false;
		getEncCard(money);
	}

	private class IcThread implements Runnable {

		@Override
		public void run() {
			isRunning = true;

			TransactionInfo ta = new TransactionInfo();
			// Date and time are formatted from one Date object, so the yyMMdd and HHmmss fields
			// describe the same instant.
			Date now = new Date();
			TransactionDateTime td = new TransactionDateTime();
			td.setDateTime(new SimpleDateFormat("yyMMdd").format(now));

			TransationTime tt = new TransationTime();
			tt.setTime(new SimpleDateFormat("HHmmss").format(now));

			TransationCurrencyCode tc = new TransationCurrencyCode();
			tc.setCode("0156");

			TransationNum tn = new TransationNum();
			tn.setNum(postMoney);

			TransationType ty = new TransationType();
			ty.setType("00");

			ta.setDateTime(td);
			ta.setCurrencyCode(tc);
			ta.setNum(tn);
			ta.setTime(tt);
			ta.setType(ty);

			String flagBits0 = "10001000";
			String flagBits1 = "00111011";
			String flagBits2 = "00000010";

			// The three bit strings are converted and then passed, with a trailing zero byte, as
			// the four-byte option array of statEmvSwiper, along with a 30 timeout argument and
			// the transaction built above.
			int flag0 = Util.binaryStr2Byte(flagBits0);
			int flag1 = Util.binaryStr2Byte(flagBits1);
			int flag2 = Util.binaryStr2Byte(flagBits2);
			cSwiperController.huifu = true;
			cSwiperController.statEmvSwiper((byte) 0x00, new byte[] {
					(byte) flag0, (byte) flag1, (byte) flag2, 0x00 }, null, "100", null,
					30, ta);

			// isRunning is cleared only at the end of run, so getEncCard(String) refuses new work
			// for as long as this run is in progress.
			logger.error("isRunning is false");
			isRunning = false;// 执行完成，可以开始下一次任务
		}
	}

	/**
	 * Volatile because the caller's thread and IcThread both read and write it.
	 */
	volatile boolean isRunning = false;

	/**
	 * 磁条数据
	 */
	public void getEncCard() {
		// This shares thrun with getKsnTest, so only one of them can start until thrun is cleared.
		// IcThread itself never clears thrun. delPos, onDeviceUnplugged and a finished KSN read do.
		if (!thrun) {
			thrun = true;

			IcThread task = new IcThread();
			Thread thread = new Thread(task);
			thread.start();
		}

	}

	/**
	 * 获取pos信息
	 */
	private GetKsnThread getksnThread;

	/**
	 * Resets the pass counters before starting, so the oktime/time figures in later reports count
	 * from this read.
	 */
	public void getKsnTest() {

		if (!thrun) {
			testtime = 1;
			oktime = 0;
			time = 0;

			inKsntest = true;
			thrun = true;
			getksnThread = new GetKsnThread();
			getksnThread.start();
		} else {
			logger.error("获取SN线程已经启动");
		}

	}

	/**
	 * Only unregisters the reader's receiver; thrun and the other flags are left as they are.
	 */
	public void getSR() {
		if (cSwiperController != null) {
			cSwiperController.unregisterServiceReceiver();
		}
	}

	/**
	 * testtime set to 0 makes a running StartCSwiperThread leave its loop at the next time <
	 * testtime check.
	 */
	public void delPos() {

		thrun = false;
		intest = false;
		testtime = 0;
		if (cSwiperController != null) {
			instopthread = true;
			cSwiperController.deleteCSwiper();
			instopthread = false;

		}
	}

	private int testHandlerNum = 1;// 测试触发handler的次数

	/**
	 * 设备传递pin码参数 ，生成pinblock
	 * 
	 * @param userPassword
	 *            用户密码
	 * @param userPan
	 *            与密码异或的数据
	 * @param ksn
	 *            ksn
	 */
	public void pinBlock(String userPassword, String userPan, String ksn,
			String randNum) {
		intest = true;

		// 密码格式化
		String userpin = userPassword;
		// The PIN is prefixed with "0" and its length, then padded with F up to 16 hex digits;
		// "123456" becomes "06123456" then "06123456FFFFFFFF".
		userpin = "0" + userpin.length() + userpin;

		if (userpin.length() < 16) {
			int padLength = 16 - userpin.length();
			for (int i = 0; i < padLength; i++) {
				userpin += "F";
			}
		}

		logger.debug("补位后的密码长度 " + userpin.length());

		byte[] pin = Util.HexToBin(userpin);
		byte[] pan = Util.HexToBin(userPan);
		// Each PAN byte is XORed into the matching PIN byte, so userPan must not decode to more
		// bytes than the PIN or the index goes out of range.
		for (int i = 0; i < pan.length; i++) {
			pin[i] = (byte) (pin[i] ^ pan[i]);
		}
		logger.debug("格式化后的pin长度:" + pin.length);

		// Only the first 16 characters of the KSN are taken here, and they are used for logging
		// alone.
		String ksndes = ksn.substring(0, 16);

		logger.debug("ksndes:" + ksndes);

		// The same random array goes to both subKey and transPin. Both calls must receive
		// identical bytes.
		byte[] random = randomDigits(8);

		SecurityUtils security = new SecurityUtils();
		// 生成本次的密钥
		byte[] wk = security.subKey(Util.HexToBin(ksn + ksn), random);
		logger.debug("本次临时密钥已生成");

		byte[] pinenc = security.encryptoCBCKey2(pin, wk);

		logger.debug("加密后的pin" + Util.BinToHex(pinenc, 0, pinenc.length));

		// The reader returns the final PIN block in transPin, which is sent as hex with message
		// 10049.
		CommandReturn commandReturn = cSwiperController.transPin(random, pinenc);
		String pinblock = Util.BinToHex(commandReturn.transPin, 0,
				commandReturn.transPin.length);

		updateUI.sendMessage(updateUI.obtainMessage(10049, pinblock));

	}

	/**
	 * Each byte is an ASCII digit character, so nextInt returning 7 stores 0x37, the code for '7'.
	 */
	private static byte[] randomDigits(int length) {
		SecureRandom random = new SecureRandom();
		byte[] digits = new byte[length];
		for (int i = 0; i < length; i++) {
			digits[i] = (byte) ('0' + random.nextInt(10));
		}
		return digits;
	}

	/**
	 * Does nothing if thrun was cleared before it ran. Either way it clears inKsntest and thrun at
	 * the end, so a later getKsnTest or getEncCard() can start.
	 */
	class GetKsnThread extends Thread {
		@Override
		public void run() {

			if (thrun) {

				String dispksn = "设备型号:" + getDeviceName() + "\n系统版本:"
						+ getDeviceOS() + "\n";
				intest = true;
				// 获取ksn
				String ksn = cSwiperController.getKSN();
				new String(Util.hexStringToByteArray(ksn));

				updateUI.sendMessage(updateUI.obtainMessage(10002, ksn));
				logger.error("handler++++++++:" + ksn + "_" + testHandlerNum++);
				intest = false;
				// An empty KSN is sent to the handler but not counted as a success.
				if (!ksn.equals("")) {
					oktime += 1;
				}
				LogUtil.e(TAG, "" + ksn);
				dispksn = dispksn + "成功/总数：" + oktime + "/" + time + "\nKSN: "
						+ ksn + "\n当前通讯速率： " + cSwiperController.getsample()
						+ "K";
			}
			inKsntest = false;
			thrun = false;
		}
	}

	/**
	 * Shared by threads and callbacks: time is the pass index, ttime is a snapshot of it for
	 * reports, oktime counts communication successes and boktime counts card reads.
	 */
	int time;
	int ttime;
	int oktime;
	int boktime;

	StartCSwiperThread getEncCardThread;

	/**
	 * Runs testtime passes; each pass waits 800 ms, starts the reader with a 30 timeout argument
	 * and then waits for intest to drop before the next pass.
	 */
	class StartCSwiperThread extends Thread {
		@Override
		public void run() {

			oktime = 0;
			boktime = 0;
			time = 0;
			while (time < testtime) {

				if (thrun) {
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					intest = true;
					try {
						logger.error("start cswiper  " + cSwiperController);
						// Reports show ttime + 1 as the total, so the first pass (ttime 0) reads
						// as "x/1".
						ttime = time;
						cSwiperController.startCSwiper(1, "123".getBytes(),
								null, 30);
						intest = false;
					} catch (IllegalStateException e) {
						updateUI.sendMessage(updateUI.obtainMessage(1, "请在IDLE状态操作此命令"));
						intest = false;
					}
					// Busy-waits until intest is false, whether cleared above or by onDecodeError.
					while (intest) {
					}
					logger.error("NEXT TEST");
				}
				time++;
			}
			if (!instopthread) {
				logger.error("FINISHN CARD");
			}
			thrun = false;
		}
	}

	/**
	 * Every callback maps to a handler message; what 1 carries general status text, and the other
	 * codes carry a single field or outcome.
	 */
	class CSwiperListener implements CSwiperStateChangedListener {

		@Override
		public void onCardSwipeDetected() {
			updateUI.sendMessage(updateUI.obtainMessage(1, "用户已刷卡"));
		}

		@Override
		public void onInterrupted() {
			LogUtil.e(TAG, "用户中断操作");
			updateUI.sendMessage(updateUI.obtainMessage(1, "操作中断"));

		}

		@Override
		public void onNoDeviceDetected() {
			LogUtil.e(TAG, "未检测到刷卡设备");
			updateUI.sendMessage(updateUI.obtainMessage(1, "未检测到刷卡设备"));
		}

		@Override
		public void onTimeout() {
			LogUtil.e(TAG, "time out err");
			LogUtil.e(TAG, "time out err222222222");

			// Reports both counters against time, the pass index, rather than ttime + 1.
			updateUI.sendMessage(updateUI.obtainMessage(10029, "通讯成功/总数: "
					+ oktime + "/" + time + "\n" + "刷卡成功/总数: " + boktime + "/"
					+ time + "\n" + "操作超时"));

		}

		@Override
		public void onDecodingStart() {
			updateUI.sendMessage(updateUI.obtainMessage(1, "开始解码"));
		}

		@Override
		public void onWaitingForCardSwipe() {

			updateUI.sendMessage(updateUI.obtainMessage(5, "请刷卡或者插卡"));
		}

		@Override
		public void onWaitingForDevice() {
			LogUtil.e(TAG, "查找设备中...");
			updateUI.sendMessage(updateUI.obtainMessage(1, "查找设备中..."));
		}

		@Override
		public void onDevicePlugged() {
			LogUtil.e(TAG, "刷卡器插入手机");
			updateUI.sendMessage(updateUI.obtainMessage(10012, "设备插入"));
		}

		@Override
		public void onDeviceUnplugged() {
			updateUI.sendMessage(updateUI.obtainMessage(10072, "设备拔出"));
			// Clearing thrun lets a new card or KSN read start once the reader is plugged back in.
			thrun = false;
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String pan, String expiryDate, String cardHolderName,
				String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data) { // 刷卡返回数据
			LogUtil.d(TAG, "刷卡返回数据");
			// A completed decode counts as both a communication success and a card success.
			oktime += 1;
			boktime += 1;

			String cardSeriNoStr = "";
			String ic55DataStr = "";

			// Missing byte arrays become empty strings, so the messages below always carry text.
			if (cardSeriNo != null) {
				cardSeriNoStr = Util.BinToHex(cardSeriNo, 0, cardSeriNo.length);
			}
			if (ic55Data != null) {
				ic55DataStr = Util.BinToHex(ic55Data, 0, ic55Data.length);
			}

			StringBuffer strb = new StringBuffer();
			strb.append("设备型号:" + getDeviceName() + "\n" + "系统版本:"
					+ getDeviceOS() + "\n");
			strb.append("通讯成功/总数: " + oktime + "/" + (ttime + 1) + "\n");
			strb.append("刷卡成功/总数: " + boktime + "/" + (ttime + 1) + "\n");
			// 此处可以根据formatID进行分支
			strb.append("formatID:" + formatID + "\n");// 格式ID
			strb.append("ksn:" + ksn + "\n");// ksn
			strb.append("track1Length :" + track1Length + "\n");// track1Length
			updateUI.sendMessage(updateUI.obtainMessage(10074, track1Length
					+ ""));

			strb.append("track2Length:" + track2Length + "\n");// track2Length
			updateUI.sendMessage(updateUI.obtainMessage(10070, track2Length
					+ ""));

			strb.append("track3Length:" + track3Length + "\n");// track3Length
			updateUI.sendMessage(updateUI.obtainMessage(10071, track3Length
					+ ""));

			strb.append("encTracks:" + encTracks + "\n");// encTracks
			updateUI.sendMessage(updateUI.obtainMessage(10033, encTracks + ""));

			strb.append("randomNumber: " + randomNumber + "\n");// randomNumber
			updateUI.sendMessage(updateUI.obtainMessage(10075, randomNumber
					+ ""));

			strb.append("maskedPAN :" + maskedPAN + "\n");// maskedPAN
			updateUI.sendMessage(updateUI.obtainMessage(10004, maskedPAN + ""));

			strb.append("pan :" + pan + "\n");// pan
			updateUI.sendMessage(updateUI.obtainMessage(10076, pan + ""));

			strb.append("expiryDate:" + expiryDate + "\n");// expiryDate
			strb.append("cardHolderName : " + cardHolderName + "\n");// cardHolderName
			strb.append("mac: " + mac + "\n");// mac
			strb.append("cardType: " + cardType + "\n");// cardType
			updateUI.sendMessage(updateUI.obtainMessage(10069, cardType + ""));

			strb.append("cardSeriNo: " + cardSeriNoStr + "\n");// cardSeriNo
			updateUI.sendMessage(updateUI.obtainMessage(10051, cardSeriNoStr
					+ ""));

			strb.append("ic55Data: " + ic55DataStr);// ic55Data
			updateUI.sendMessage(updateUI.obtainMessage(10050, ic55DataStr + ""));

			updateUI.sendMessage(updateUI.obtainMessage(10073, "刷卡成功"));

		}

		@Override
		public void onError(int errCode, String errMsg) {

			updateUI.sendMessage(updateUI.obtainMessage(1, errMsg));
		}

		@Override
		public void onDecodeError(DecodeResult decodeResult) {
			// The reader is stopped for every result except a swipe failure, which instead asks
			// the user to swipe again.
			if (decodeResult != DecodeResult.DECODE_SWIPE_FAIL) {
				cSwiperController.stopCSwiper();// 解码失败后需要将Cswiper停止
			}

			intest = false;
			String cardresult = "设备型号:" + getDeviceName() + "\n" + "系统版本:"
					+ getDeviceOS() + "\n";
			if (decodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
				// A swipe failure still counts as a communication success, because the reader did
				// reply.
				oktime += 1;
				cardresult += "通讯成功/总数: " + oktime + "/" + (ttime + 1) + "\n"
						+ "刷卡成功/总数: " + boktime + "/" + (ttime + 1) + "\n";
				updateUI.sendMessage(updateUI.obtainMessage(1, "请重新刷卡"));
			}

			// CRC errors are not shown while a KSN read is running.
			if (decodeResult == DecodeResult.DECODE_CRC_ERROR
					&& !inKsntest) {
				cardresult += "通讯成功/总数: " + oktime + "/" + (ttime + 1) + "\n"
						+ "刷卡成功/总数: " + boktime + "/" + (ttime + 1) + "\n";
				updateUI.sendMessage(updateUI.obtainMessage(1, cardresult
						+ "校验和错误"));
			}
			if (decodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
				cardresult += "通讯成功/总数: " + oktime + "/" + (ttime + 1) + "\n"
						+ "刷卡成功/总数: " + boktime + "/" + (ttime + 1) + "\n";
				updateUI.sendMessage(updateUI.obtainMessage(1, cardresult
						+ "未知错误"));
			}
			if (decodeResult == DecodeResult.DECODE_COMM_ERROR) {
				cardresult += "通讯成功/总数: " + oktime + "/" + (ttime + 1) + "\n"
						+ "刷卡成功/总数: " + boktime + "/" + (ttime + 1) + "\n";
				updateUI.sendMessage(updateUI.obtainMessage(1, cardresult
						+ "通讯错误"));
			}

		}

		@Override
		public void onICResponse(int result, byte[] resultScript, byte[] data) {

			String resultScriptStr = ""; // 脚本结果数据
			String dataStr = "";

			// Null script or data arrays are sent as empty strings in the combined status message.
			if (resultScript != null) {
				resultScriptStr = Util.BinToHex(resultScript, 0,
						resultScript.length);
			}
			if (data != null) {
				dataStr = Util.BinToHex(data, 0, data.length);
			}

			updateUI.sendMessage(updateUI.obtainMessage(1, "result:" + result
					+ "\nresuiltScript:" + resultScriptStr + "\ndata:"
					+ dataStr));
		}

		@Override
		public void EmvOperationWaitiing() {
			updateUI.sendMessage(updateUI.obtainMessage(1, "IC卡插入，请勿拔出"));

		}

	}

}
