/*
 * Drives a Bluetooth card reader through BluetoothReaderCommands. It searches for devices,
 * collecting each one found as "name\nMAC" in the shared adapter, then connects by the MAC taken
 * from the chosen entry. Key updates, KSN reads and card transactions each run on their own
 * background thread. Reader callbacks return through the inner CommunicationListener, which turns
 * them into Handler messages told apart by their what codes. The thrun flag is shared by the start
 * methods and that listener: a command starts only while it is false, and it is cleared when the
 * worker loop ends and by some reader messages.
 */
package com.calrotia.facilitate.service.aichuang;

import android.content.Context;
import android.os.Handler;
import android.widget.ArrayAdapter;

import com.itron.android.bluetooth.DeviceInfo;
import com.itron.android.bluetooth.DeviceSearchListener;
import com.itron.android.lib.Logger;
import com.itron.protol.android.CommunicationListener;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.ToastUtil;

public class AiChuangPosB implements DeviceSearchListener {
	Logger logger = Logger.getInstance(AiChuangPosB.class);
	Handler updateUI;
	private Context context;
	private BluetoothReaderCommands commands;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	/**
	 * time is the worker loop counter, and testtime is set to 1 by every start method, so each
	 * worker sends its command once.
	 */
	int time, testtime, oktime, boktime;
	/**
	 * Set true by the start methods before their thread starts. It is cleared at the end of each
	 * worker and by reader messages 10002, 10035, 10025 and 10026.
	 */
	boolean thrun = false;// 线程启动标志
	/**
	 * True only while a worker thread is inside its command call.
	 */
	boolean intest = false;// 指令执行标志
	boolean instopthread = false;

	public AiChuangPosB(Handler handler, Context context,
			ArrayAdapter<String> devicesAdapter) {
		this.updateUI = handler;
		this.context = context;
		this.mNewDevicesArrayAdapter = devicesAdapter;

		// The listener is built before commands so that every reader callback is routed to the UI
		// handler from the first command on.
		ITCommunicationCallBack listener = new ITCommunicationCallBack();
		boolean mk = false;
		commands = new BluetoothReaderCommands(context, listener, mk);

	}

	/**
	 * Turns each reader callback into a Handler message. what 1 carries general text such as
	 * errors, timeouts and swipe prompts; other callbacks use their own codes.
	 */
	class ITCommunicationCallBack implements CommunicationListener {

		public void onError(int errorcode, String errormsg) {
			logger.debug("onError code:" + errorcode + "msg:" + errormsg);
			updateUI.sendMessage(updateUI.obtainMessage(1, "onError code:"
					+ errorcode + "msg:" + errormsg));

		}

		public void onShowMessage(String msg) {
			logger.debug("onShowMessage:" + msg);
			// A message of at least 5 characters whose first 5 characters parse as an int is
			// routed by that code, and the text after the prefix becomes the payload. For example
			// "10003abc" goes out as what 10003 with "abc". A non-numeric prefix leaves sortid at
			// 0, which matches no case.
			if (null != msg && msg.length() >= 5) {
				int sortid = 0;
				try {
					sortid = Integer.parseInt(msg.substring(0, 5));
				} catch (Exception e) {
					// 非数字前缀按未知消息处理
				}

				// Codes 10002, 10035, 10025 and 10026 also clear thrun, so the next command may
				// start. The other codes only forward their payload.
				switch (sortid) {
				case 10002:
					thrun = false;
					updateUI.sendMessage(updateUI.obtainMessage(10002,
							msg.substring(5)));

					break;
				case 10003:
					updateUI.sendMessage(updateUI.obtainMessage(10003,
							msg.substring(5)));
					break;
				case 10035:
					updateUI.sendMessage(updateUI.obtainMessage(10035,
							"readover"));
					thrun = false;
					break;
				case 10033:
					updateUI.sendMessage(updateUI.obtainMessage(10033,
							msg.substring(5)));

					break;
				case 10034:
					updateUI.sendMessage(updateUI.obtainMessage(10034,
							msg.substring(5)));
					break;
				case 10025:
					updateUI.sendMessage(updateUI.obtainMessage(10025,
							msg.substring(5)));
					thrun = false;
					break;
				case 10026:
					updateUI.sendMessage(updateUI.obtainMessage(10026,
							msg.substring(5)));
					thrun = false;
					break;

				case 10023:
					updateUI.sendMessage(updateUI.obtainMessage(10023,
							msg.substring(5)));

					break;
				case 10022:
					updateUI.sendMessage(updateUI.obtainMessage(10022,
							msg.substring(5)));

					break;
				case 10051:
					updateUI.sendMessage(updateUI.obtainMessage(10051,
							msg.substring(5)));

					break;
				case 10052:
					updateUI.sendMessage(updateUI.obtainMessage(10052, "加密完成"));
					break;
				case 10069:
					updateUI.sendMessage(updateUI.obtainMessage(10069,
							msg.substring(5)));
					break;

				case 10049:
					updateUI.sendMessage(updateUI.obtainMessage(10049,
							msg.substring(5)));
					break;
				case 10050:
					updateUI.sendMessage(updateUI.obtainMessage(10050,
							msg.substring(5)));
					break;
				}
			}
			// Every message, including null, short or already routed ones, is also sent whole as
			// what 1111.
			updateUI.sendMessage(updateUI.obtainMessage(1111, msg));

		}

		public void onTimeout() {
			logger.debug("onTimeout");
			updateUI.sendMessage(updateUI.obtainMessage(1, "onTimeout"));

		}

		/**
		 * The PIN prompt has its own code, 10045, rather than the general what 1.
		 */
		public void onWaitingPin() {
			logger.debug("onWaitingPin");
			updateUI.sendMessage(updateUI.obtainMessage(10045, "请输入密码"));

		}

		public void onWaitingOper() {
			logger.debug("onWaitingOper");
			updateUI.sendMessage(updateUI.obtainMessage(1, "请刷卡"));

		}

		public void onWaitingcard() {
			logger.debug("onWaitingcard");
			updateUI.sendMessage(updateUI.obtainMessage(1, "请刷卡"));

		}

		@Override
		public void onICWaitingOper() {
			logger.debug("onWaitingOper");
			updateUI.sendMessage(updateUI.obtainMessage(10078, "IC卡已经插入,请勿拔卡"));

		}

	}

	@Override
	public void discoverComplete() {
		logger.debug("搜索结束");
	}

	@Override
	public void disConnected() {

	}

	@Override
	public void discoverOneDevice(DeviceInfo devInfo) {
		// The getPosition check keeps one entry per name and MAC when a device is reported again.
		// The adapter itself is sent as what 10077 so the UI can refresh its list.
		logger.error("发现设备:" + devInfo.name + " MAC:" + devInfo.identifier);
		if (mNewDevicesArrayAdapter.getPosition(devInfo.name + "\n"
				+ devInfo.identifier) == -1) {
			mNewDevicesArrayAdapter.add(devInfo.name + "\n" + devInfo.identifier);
		}
		updateUI.sendMessage(updateUI.obtainMessage(10077,
				mNewDevicesArrayAdapter));

	}

	/**
	 * Registers this object as the search listener, so results arrive in discoverOneDevice and
	 * discoverComplete.
	 */
	public void searchDevice() {
		commands.searchDevices(this);
		logger.error("搜索设备已启动");
	}

	/**
	 * info is an adapter entry as built in discoverOneDevice. A colon-separated MAC such as
	 * 00:11:22:33:44:55 is exactly 17 characters.
	 */
	public void connectDevice(String info) {
		// MAC 地址为末尾 17 个字符
		final String address = info.substring(info.length() - 17);

		new Thread() {
			public void run() {
				logger.error("open address:" + address);
				// openDevice runs on the new thread, so the caller returns at once. A result of 0
				// sends 10065; any other result sends 10063 with the code appended.
				int result = commands.openDevice(address);
				logger.debug("打开完成 " + result);
				if (updateUI != null) {

					if (result == 0) {
						updateUI.sendMessage(updateUI.obtainMessage(10065,
								"设备连接成功"));
					} else {
						updateUI.sendMessage(updateUI.obtainMessage(10063,
								"设备连接失败" + result));
					}

				}

			}
		}.start();

	}

	/**
	 * Sets thrun and starts a thread that waits 500 ms and then calls RenewMKey once; the thread
	 * then clears thrun. While thrun is already set, only a toast is shown. getKsn and writeWorkey
	 * follow the same pattern.
	 */
	public void writeMainKey(final String mainKey) {
		if (!thrun) {
			thrun = true;
			testtime = 1;
			oktime = 0;
			new Thread() {
				public void run() {

					for (time = 0; time < testtime; time++) {

						// If a callback cleared thrun before this iteration, the command is
						// skipped.
						if (!thrun) {
							continue;
						} else {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							intest = true;
							commands.RenewMKey(mainKey);

							intest = false;
						}

					}
					thrun = false;

				}
			}.start();
		} else {
			ToastUtil.showShort(context, "更新主密钥线程已经启动");

		}

	}

	/**
	 * Same pattern as writeMainKey, calling getKSN.
	 */
	public void getKsn() {
		logger.error("获取KSN START");
		if (!thrun) {
			thrun = true;
			testtime = 1;
			oktime = 0;
			new Thread() {
				public void run() {

					for (time = 0; time < testtime; time++) {

						if (!thrun) {
							continue;
						} else {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							intest = true;
							commands.getKSN();
							intest = false;
						}

					}
					thrun = false;

				}
			}.start();
		} else {
			ToastUtil.showShort(context, "获取KSN线程已经启动");
		}
	}

	/**
	 * Same pattern as writeMainKey, calling RenewKey with the work key.
	 */
	public void writeWorkey(final String workKey) {
		if (!thrun) {
			thrun = true;
			testtime = 1;
			oktime = 0;
			new Thread() {
				public void run() {

					for (time = 0; time < testtime; time++) {

						if (!thrun) {
							continue;
						} else {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							intest = true;
							commands.RenewKey(workKey);

							intest = false;
						}

					}
					thrun = false;

				}
			}.start();
		} else {
			ToastUtil.showShort(context, "更新工作密钥线程已经启动");

		}

	}

	public void pushCard(final String money, final String ctype) {
		logger.debug("IC卡交易");

		if (!thrun) {
			thrun = true;
			testtime = 1;
			oktime = 0;
			new Thread() {
				public void run() {

					for (time = 0; time < testtime; time++) {

						if (!thrun) {
							continue;
						} else {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// what 2 tells the UI a transaction is starting before the reader is
							// asked for a card.
							updateUI.sendMessage(updateUI.obtainMessage(2, ""));
							intest = true;
							// A ctype of "1" uses the form without an amount; any other ctype
							// passes money.
							if (ctype.equals("1")) {
								commands.statEmvSwiper();
							} else {

								commands.statEmvSwiper(money);
							}

							intest = false;
						}

					}
					thrun = false;

				}
			}.start();
		} else {
			ToastUtil.showShort(context, "刷卡线程已经启动");

		}

	}

	/**
	 * All teardown goes through commands.release.
	 */
	public void closeDevice() {
		LogUtil.e("cccccclose device", "调用了");
		LogUtil.e("cccccclose device", "停止搜索");

		commands.release();

	}
}
