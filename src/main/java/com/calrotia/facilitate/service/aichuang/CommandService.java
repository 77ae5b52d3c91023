/*
 * Wraps ReaderCommands for a session configured by Intent extras. The constructor reads "check"
 * and "psam" to decide whether Init gets check_key or null and whether random mode is set. Each
 * public command method starts a new Servicethreader with a numeric id, which run maps to a single
 * ReaderCommands call. stop uses a separate Stopthread. The constructor must run first, because
 * every method uses commands.
 */
package com.calrotia.facilitate.service.aichuang;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.protol.android.CommandStateChangedListener;

/**
 * Runs each ReaderCommands command on a new background thread. It also turns device plug and wait events
 * into text that reaches the handler as what 1.
 */
public class CommandService implements CommandStateChangedListener {
	private Logger logger = Logger.getInstance(CommandService.class);
	private Handler handler;
	private Context context;
	ReaderCommands commands;
	/**
	 * Passed to Init only when check mode is on.
	 */
	byte[] check_key = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	Servicethreader servicethreader;
	Stopthread stopthread;
	/**
	 * Set only in the constructor. init reuses it, so reinitialising keeps the same mode.
	 */
	private boolean check = false;
	private boolean random = false;

	public CommandService(Handler handler, Context context, Intent intent) {
		this.handler = handler;
		this.context = context;
		// Only the exact value "1" turns check mode on; any other value leaves it off.
		if (intent.getStringExtra("check").equals("1")) {
			check = true;

		}
		if (commands != null) {
			if (check) {
				logger.debug("带校验");
				commands.cmdctrl.Init(check_key);

			} else {
				logger.debug("不带校验");
				commands.cmdctrl.Init(null);
			}

		} else {
			logger.error("初始化commandtest");
			// this is passed as the state listener, so device events reach the On* methods below.
			commands = new ReaderCommands(context, this);
			if (check) {
				logger.debug("带校验");
				commands.cmdctrl.Init(check_key);

			} else {
				logger.debug("不带校验");
				commands.cmdctrl.Init(null);

			}
		}
		// "3.2" selects setRandom(true). Any other value is logged as 3.6 and selects false.
		if (intent.getStringExtra("psam").equals("3.2")) {
			logger.debug("PSAM3.2版本");

			commands.setRandom(true);
		} else {
			logger.debug("PSAM3.6版本");
			commands.setRandom(false);
		}
	}

	/**
	 * Releases the device before Init, so the controller restarts with the mode chosen at
	 * construction.
	 */
	public void init() {
		logger.debug("初始化");
		commands.cmdctrl.ReleaseDevice();
		if (check) {
			commands.cmdctrl.Init(check_key);

		} else {
			commands.cmdctrl.Init(null);

		}

	}

	public void getKsn() {
		servicethreader = new Servicethreader(0);
		servicethreader.start();
	}

	public void Get_CardTrack() {
		servicethreader = new Servicethreader(1);
		servicethreader.start();

	}

	/**
	 * Only id 2 carries the amount through to the command.
	 */
	public void getcardpsw(String money) {
		servicethreader = new Servicethreader(2, money);
		servicethreader.start();
	}

	public void set_PtrData() {
		servicethreader = new Servicethreader(3);
		servicethreader.start();
	}

	public void get_Pin() {
		servicethreader = new Servicethreader(4);
		servicethreader.start();
	}

	public void stop() {
		logger.debug("停止");
		stopthread = new Stopthread();
		stopthread.start();
	}

	public void RenewKey() {
		servicethreader = new Servicethreader(5);
		servicethreader.start();
	}

	public void getMac() {
		servicethreader = new Servicethreader(6);
		servicethreader.start();
	}

	public void checkMac() {
		servicethreader = new Servicethreader(7);
		servicethreader.start();
	}

	public void display() {
		servicethreader = new Servicethreader(8);
		servicethreader.start();
	}

	public void getcard() {
		servicethreader = new Servicethreader(9);
		servicethreader.start();

	}

	public void iccard() {
		servicethreader = new Servicethreader(10);
		servicethreader.start();
	}

	/**
	 * A one-shot thread whose serviceid picks the ReaderCommands call in run. An id outside 0 to
	 * 10 does nothing, and money stays null unless the two-argument constructor is used.
	 */
	class Servicethreader extends Thread {
		private int serviceid;
		private String money;

		public Servicethreader(int serviceid) {
			this.serviceid = serviceid;
		}

		public Servicethreader(int serviceid, String money) {
			this.serviceid = serviceid;
			this.money = money;
		}

		@Override
		public void run() {

			switch (serviceid) {
			case 0:
				commands.getKSN();
				break;
			case 1:
				commands.Get_EncCardTrack();
				break;
			case 2:
				commands.getcardpsw(money);
				break;

			case 3:
				commands.printData();
				break;
			case 4:
				commands.get_Pin();
				break;
			case 5:

				commands.RenewKey();

				break;
			case 6:
				commands.getMAC();
				break;
			case 7:
				commands.checkMAC();
				break;
			case 8:
				commands.display("回显信息", 20);
				break;
			case 9:
				commands.getCardNo();
				break;
			case 10:
				// Id 10 sends a fixed hex command, converted to bytes by Util.HexToBin, with 3 as
				// the first argument.
				commands
						.get_ThroughOrders(
								3,
								Util.HexToBin("01310D3000A4040007A0000003330101063000B2010C00"));
				break;

			}
		}

	}

	/**
	 * Runs stopCSwiper off the caller's thread, so stop returns without waiting for it.
	 */
	class Stopthread extends Thread {
		@Override
		public void run() {
			commands.stopCSwiper();
		}

	}

	@Override
	public void OnCheckCRCErr() {
		logger.debug("OnCheckCRCErr");

	}

	@Override
	public void OnConnectErr() {
		logger.debug("OnConnectErr");

	}

	@Override
	public void OnDevicePlug() {
		logger.debug("OnDevicePlug");

		// Event text goes through the listener held by cmdctrl, not straight to the handler.
		commands.cmdctrl.getlistener().onGetKsn("设备插入");
	}

	@Override
	public void OnDevicePresent() {
		logger.debug("OnDevicePresent");

	}

	@Override
	public void OnDeviceUnPlug() {
		logger.debug("OnDeviceUnPlug");
		commands.cmdctrl.getlistener().onGetKsn("设备拔出");

	}

	@Override
	public void OnDeviceUnPresent() {
		logger.debug("OnDeviceUnPlug");

	}

	@Override
	public void OnKeyError() {
		logger.debug("OnDeviceUnPlug");

	}

	@Override
	public void OnNoAck() {
		logger.debug("OnDeviceUnPlug");

	}

	@Override
	public void OnPrinting() {
		logger.debug("OnPrinting");

	}

	@Override
	public void OnTimeout() {
		logger.debug("OnTimeout");

	}

	@Override
	public void OnWaitingOper() {
		logger.debug("OnWaitingOper");
		commands.cmdctrl.getlistener().onGetKsn("请刷卡");

	}

	@Override
	public void OnWaitingPin() {
		logger.debug("OnWaitingPin");

	}

	@Override
	public void OnWaitingcard() {
		logger.debug("OnWaitingcard");

		commands.cmdctrl.getlistener().onGetKsn("请刷卡");
	}

	@Override
	public void onError(int code, String msg) {

	}

	@Override
	public void onGetCardNo(String cardNo) {
		logger.debug("onGetCardNo" + cardNo);

	}

	@Override
	public void onGetKsn(String ksn) {
		logger.error("onGetKsn" + ksn);

		// KSNs and event prompts all arrive as what 1, so the receiver cannot tell them apart by
		// code.
		handler.sendMessage(handler.obtainMessage(1, ksn));
	}

	/**
	 * Unlike init, this releases the reader without calling Init again.
	 */
	public void relese() {
		commands.release();
	}

	@Override
	public void onICWaitingOper() {

	}

	@Override
	public void onWaitingOper() {

	}
}
