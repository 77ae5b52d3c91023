/*
 * Drives an itron CommandController for a reader and reports back through the controller's own
 * listener, fetched with getlistener; nearly every outcome is delivered as an onGetKsn string.
 * Several commands share the fields random and cash. random stays null until setRandom(true) fills
 * it, and cash is the amount used when no other is given. Every command blocks on the controller,
 * and the methods that return a value give true or a non-null string only when the reader answers
 * with the expected data.
 */
package com.calrotia.facilitate.service.aichuang;

import android.content.Context;

import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.protol.android.CommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommandStateChangedListener;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public class ReaderCommands {
	static Logger logger = Logger.getInstance(ReaderCommands.class);
	public CommandController cmdctrl;
	
	public ReaderCommands(Context ctx,CommandStateChangedListener s)
	{
		// The listener s becomes the controller's listener, so every onGetKsn and onGetCardNo call
		// in this class lands on it.
		cmdctrl = new CommandController(ctx,s);
	}
		
	/**
	 * Get_EncCardTrack, getcardpsw, checkMAC, getDataEnc, getMAC and get_Pin all pass this as is,
	 * so those commands send null until setRandom(true) runs.
	 */
	byte[] random = null;
	/**
	 * Default amount bytes, used by get_Pin and by getcardpsw when its pass is null or empty.
	 */
	byte[] cash = "23347".getBytes();
	byte[] data = {};
	byte[] PAN = {};
	byte[] pinkey = {};
	byte[] mackey = {};
	byte[] deskey = {};
	
	byte[] vendor = "123456789012345".getBytes();
	byte[] terid = "".getBytes();
	
	public void setRandom(boolean flag)
	{
		// A false flag leaves any earlier random in place, while each true call replaces it with 3
		// new bytes; a fresh value per command therefore needs a call before each one.
		if(flag) {
				random = new byte[3];
				new SecureRandom().nextBytes(random);
		}
	}
	
	public boolean Get_CardTrack()
	{
		boolean rst = false;
		CommandReturn cmdret = new CommandReturn();
		
		cmdret = cmdctrl.Get_CardTrack(30);
		if(cmdret != null){
			// each track is hex-encoded and terminated with "FF"
			String track = "";
			// The result is track 2 hex, FF, track 3 hex, FF, with any missing track and its
			// marker left out; a card with only track 3 gives a string that starts with track 3.
			if(cmdret.Return_Track2 != null)
				track = Util.BinToHex(cmdret.Return_Track2, 0, cmdret.Return_Track2.length) + "FF";
			if(cmdret.Return_Track3 != null){
				track += Util.BinToHex(cmdret.Return_Track3, 0, cmdret.Return_Track3.length);
				track += "FF";
			}
			// When both tracks are null, or the controller returned null, nothing reaches the
			// listener and the method returns false.
			if(!track.equals("")){
				cmdctrl.getlistener().onGetCardNo(track);
				rst = true;
			}
		}
		return rst;
	}
	
	public void updateHomeScreen(String info)
	{
		CommandReturn cmdret = new CommandReturn();
		cmdret = 	cmdctrl.updateHomeScreen(info, "01");
		// Every branch (success, failure or a null return) sends onGetKsn with an empty string, so
		// the listener learns only that the command finished.
		if(cmdret != null){
			if(cmdret.Return_Result == 0){
				cmdctrl.getlistener().onGetKsn("");
				
			}
			else {
				cmdctrl.getlistener().onGetKsn("");
			}
			
		}else {
			cmdctrl.getlistener().onGetKsn("");
		}
	}
	
	public boolean Get_EncCardTrack()
	{
		boolean rst = true;
		CommandReturn cmdret = new CommandReturn();
		
		cmdret = cmdctrl.Get_EncTrack(0, 1, random, 50);
		// Success is judged by Return_PSAMTrack alone, not by Return_Result; the track hex is both
		// reported and logged.
		if(cmdret != null && cmdret.Return_PSAMTrack != null){
			cmdctrl.getlistener().onGetKsn(""+Util.BinToHex(cmdret.Return_PSAMTrack,0,cmdret.Return_PSAMTrack.length));
			logger.error(""+Util.BinToHex(cmdret.Return_PSAMTrack,0,cmdret.Return_PSAMTrack.length));
		}else if(cmdret != null && cmdret.Return_Result == 1){
			// The remaining cases, in order: result 1 sends the timeout text, result 10 an empty
			// string, any other result its number as text, and a null return sends null; each of
			// them returns false.
			cmdctrl.getlistener().onGetKsn("命令处理超时");
			rst = false;
		}else if(cmdret != null && cmdret.Return_Result == 10){
			cmdctrl.getlistener().onGetKsn("");
			rst = false;
		}else if(cmdret != null ){
			cmdctrl.getlistener().onGetKsn(""+cmdret.Return_Result);
			rst = false;
		}else {
			cmdctrl.getlistener().onGetKsn(null);
			logger.error("cmdtest getksn=null");
			rst = false;
		}
		return rst;
	}
	
	public void printData()
	{
		
		String[] info = {"","","","",
						"00商户号（MERCHANT NO.)   500000000022697",
						"00终端号(TERMINAL NO.):30022784",
						"00卡号(CARD NO.): 6013 82** ***3 350",
						"",
						"00授权号(AUTH NO.): ",
						"00参考号(REFER NO.):100006162843",
						"00批次号(BATCH NO.):000001",
						"00凭证号(VOUCHER NO.):000009",
						"00交易日期(DATE):2014年03月04日",
						"00交易时间(TIME):17:46:49",
						"00操作员号(OPERATOR NO.):01",
						"00",
						"00金额(AMOUNT):RMB 0.01 ",
						"00备注(REFERENCE):补打小票",
						"",
						"00本人确认以上交易，同意将其计入本卡账户",
						"00I ACKNOWLEDGE SATISFACTORY RECEIPT OF RELATIVE GOODS/SERVICES",
						"",
						"22"};	
		CommandReturn cmdret = new CommandReturn();
		// As in updateHomeScreen, every outcome reports an empty onGetKsn, so a failed print looks
		// the same to the listener as a successful one.
		cmdret = 	cmdctrl.Set_PtrData(1, info, 60);
		if(cmdret != null){
			if(cmdret.Return_Result == 0){
				cmdctrl.getlistener().onGetKsn("");
				
			}
			else {
				cmdctrl.getlistener().onGetKsn("");
			}
			
		}else {
			cmdctrl.getlistener().onGetKsn("");
		}
		
	}
	
	public boolean getcardpsw(String pass){
		boolean rst = true;
		CommandReturn cmdret = new CommandReturn();
		
		// A non-null, non-empty pass is sent as the amount bytes in the platform charset; null or
		// an empty pass falls back to cash.
		if(pass!=null&&!pass.equals(""))
			cmdret = 	cmdctrl.Get_ExtCtrlConOperator(1,1,1,1, (byte)0x1F, random, pass.getBytes(), null, 30);
		else 
			cmdret = 	cmdctrl.Get_ExtCtrlConOperator(1,1,1,1, (byte)0x1F, random, cash, null,30);
		
		// Success needs a non-null Return_PSAMTrack. Each present field goes in as hex plus a
		// newline, in the order MAC, PSAM number, PIN, track, serial, and only MAC and PIN carry a
		// label.
		if(cmdret != null&&cmdret.Return_PSAMTrack != null){
			StringBuffer sb = new StringBuffer();
			if(cmdret.Return_PSAMMAC != null)
				sb.append("PSMMAC:"+Util.BinToHex(cmdret.Return_PSAMMAC,0,cmdret.Return_PSAMMAC.length) + "\n");
			if(cmdret.Return_PSAMNo != null)
				sb.append(""+Util.BinToHex(cmdret.Return_PSAMNo,0,cmdret.Return_PSAMNo.length) + "\n");
			if(cmdret.Return_PSAMPIN != null)
				sb.append("PSAMPIN:"+Util.BinToHex(cmdret.Return_PSAMPIN,0,cmdret.Return_PSAMPIN.length) + "\n");
			if(cmdret.Return_PSAMTrack != null)
				sb.append(""+Util.BinToHex(cmdret.Return_PSAMTrack,0,cmdret.Return_PSAMTrack.length) + "\n");
			if(cmdret.Return_TerSerialNo != null)
				sb.append(""+Util.BinToHex(cmdret.Return_TerSerialNo,0,cmdret.Return_TerSerialNo.length) + "\n");
			
			String cardno = null;
			if(cmdret.Return_ENCCardNo != null)
				cardno = Util.BinToHex(cmdret.Return_ENCCardNo,0,cmdret.Return_ENCCardNo.length);
			
			cmdctrl.getlistener().onGetKsn(sb.toString());
			logger.error(sb.toString());
			
		}else if(cmdret != null && cmdret.Return_Result == 10){
			// The failure codes are tested in a different order than in Get_EncCardTrack, but each
			// maps to the same report: empty for 10, the timeout text for 1, the number for
			// others, and null for no return.
			cmdctrl.getlistener().onGetKsn("");
			rst = false;
		}else if(cmdret != null && cmdret.Return_Result == 1){
			cmdctrl.getlistener().onGetKsn("命令处理超时");
			rst = false;
		}else if(cmdret != null ){
			cmdctrl.getlistener().onGetKsn(""+cmdret.Return_Result);
			rst = false;
		}else {
			cmdctrl.getlistener().onGetKsn(null);
			logger.error("cmdtest getksn=null");
			rst = false;
		}
		
		return rst;
	}
	
	
	public void release()
	{
		logger.error("ReleaseDevice ");
		cmdctrl.ReleaseDevice();
	}
	
	public void stopCSwiper()
	{
		// Sends the exit command without reading its result or notifying the listener.
		cmdctrl.Get_CommExit();
	}
	
	public void RenewKey(){
		String pinStr = "";
		String macStr = "";
		String desStr = "";
		
		byte[] PINkey = Util.HexToBin(pinStr);
		byte[] MACkey = Util.HexToBin(macStr);
		byte[] DESkey = Util.HexToBin(desStr);
		
		CommandReturn cmdret = new CommandReturn();
		cmdret = cmdctrl.Get_RenewKey(PINkey,MACkey,DESkey);
		if(cmdret != null){
			if(cmdret.Return_Result == 0){
				cmdctrl.getlistener().onGetKsn("");
				
			}
			else {
				cmdctrl.getlistener().onGetKsn("");
			}
			
		}else {
			cmdctrl.getlistener().onGetKsn("");
		}
		
	}
	
	public void get_ThroughOrders(int type,byte[] data)//透传
	{
		CommandReturn cmdret = new CommandReturn();
		cmdret = cmdctrl.Get_ThroughOrders(1, type, data,30);
		// Result 0 reports the returned order and data hex; result 4 reports the result number
		// followed by the received data hex; any other result reports just its number. A null
		// return reports nothing.
		if(cmdret != null){
			if(cmdret.Return_Result == 0){
				logger.debug("Return_ThroughDate:"+Util.BinToHex(cmdret.Return_ThroughDate,0,cmdret.Return_ThroughDate.length));
				cmdctrl.getlistener().onGetKsn("Return_Order:"+cmdret.Return_Order
						+ "\n"+"Return_ThroughDate:"+Util.BinToHex(cmdret.Return_ThroughDate,0,cmdret.Return_ThroughDate.length));
			}else if(cmdret.Return_Result == 4) {
				cmdctrl.getlistener().onGetKsn(""+cmdret.Return_Result+""+Util.BinToHex(cmdret.Return_RecvData,0,cmdret.Return_RecvData.length));
			}
			else {
				cmdctrl.getlistener().onGetKsn(""+cmdret.Return_Result);
			}
			
		}
		
	}
	
	public void getCardNo(){
		logger.debug("getCardNo()");
		CommandReturn cmdret = new CommandReturn();
		cmdret = cmdctrl.Get_CardNo(30);
		// A non-null card number is decoded with the platform charset and sent after a
		// Return_CardNo: label; a null field or null return sends an empty string.
		if(cmdret != null && cmdret.Return_CardNo != null){
			StringBuffer sb = new StringBuffer();
			sb.append("Return_CardNo:"+(new String(cmdret.Return_CardNo)));
			cmdctrl.getlistener().onGetKsn(sb.toString());
		}else {
			cmdctrl.getlistener().onGetKsn("");
		}
		
	}
	public void display(String info,int count){
		logger.debug("CheckMAC()");
		CommandReturn cmdret = new CommandReturn();
		try {
			// If GB2312 were unavailable, the stack trace is printed and cmdret keeps the empty
			// CommandReturn made above, so the checks below still run on it.
			cmdret = cmdctrl.Cmd_Display(info.getBytes("GB2312"),count);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(cmdret != null){
			// All four branches report an empty onGetKsn and log an empty line, so the result code
			// is not passed on.
			if(cmdret.Return_Result == 0){
				cmdctrl.getlistener().onGetKsn("");
				logger.error("");
				
			}else if(cmdret.Return_Result == 10) {
				cmdctrl.getlistener().onGetKsn("");
				logger.error("");
			}
			else {
				cmdctrl.getlistener().onGetKsn("");
				logger.error("");
			}
		}else {
			cmdctrl.getlistener().onGetKsn("");
			logger.error("");
		}
	}
	public void checkMAC()
	{
		logger.debug("CheckMAC()");
		CommandReturn cmdret = new CommandReturn();
		byte[] macdata = {};
		// Runs Get_CheckMAC over an empty macdata array with the shared random; every outcome
		// reports an empty string.
		cmdret = cmdctrl.Get_CheckMAC(0,1, random,macdata);
		if(cmdret != null){
			if(cmdret.Return_Result == 0){
				cmdctrl.getlistener().onGetKsn("");
				logger.error("");
			}
			else {
				cmdctrl.getlistener().onGetKsn("");
				logger.error("");
			}
			
		}else {
			cmdctrl.getlistener().onGetKsn("");
			logger.error("");
		}
		
	}
	public void getDataEnc(byte[] data)
	{
		CommandReturn cmdret = new CommandReturn();
		cmdret = cmdctrl.Get_DataEnc(0, 0, random, data);
		if(cmdret != null){
			// Only result 0 produces output, and only at debug level; the listener is never
			// called.
			if(cmdret.Return_Result == 0){
				logger.debug("Return_DataEnc:"+Util.BinToHex(cmdret.Return_DataEnc,0,cmdret.Return_DataEnc.length));
			}
			
		}
	}
	
	public void getMAC()
	{
		logger.debug("getMAC()");
		CommandReturn cmdret = new CommandReturn();
		byte[] macdata = {};
		cmdret = cmdctrl.Get_MAC(0,1, random,macdata);
		// Success needs only Return_PSAMMAC, which is converted with BcdToString rather than
		// BinToHex and sent after a MAC: label; anything else sends an empty string.
		if(cmdret != null&&cmdret.Return_PSAMMAC != null){
			logger.error(""+Util.BcdToString(cmdret.Return_PSAMMAC));
			cmdctrl.getlistener().onGetKsn("MAC:"+Util.BcdToString(cmdret.Return_PSAMMAC));
		}else {
			logger.error("cmdtest getksn=null");
			cmdctrl.getlistener().onGetKsn("");
		}
	}
	
	public boolean get_Pin()
	{
		boolean rst = false;
		CommandReturn cmdret = new CommandReturn();
		cmdret = cmdctrl.Get_PIN(0, 1, cash, random, null,30);
		// Here success is Return_Result 0 rather than a present track; the same five fields as in
		// getcardpsw are appended, in the same order and with the same labels.
		if(cmdret != null && cmdret.Return_Result == 0){
			StringBuffer sb = new StringBuffer(); 
			if(cmdret.Return_PSAMMAC != null)
				sb.append("PSMMAC:"+Util.BinToHex(cmdret.Return_PSAMMAC,0,cmdret.Return_PSAMMAC.length) + "\n");
			if(cmdret.Return_PSAMNo != null)
				sb.append(""+Util.BinToHex(cmdret.Return_PSAMNo,0,cmdret.Return_PSAMNo.length) + "\n");
			if(cmdret.Return_PSAMPIN != null)
				sb.append("PSAMPIN:"+Util.BinToHex(cmdret.Return_PSAMPIN,0,cmdret.Return_PSAMPIN.length) + "\n");
			if(cmdret.Return_PSAMTrack != null)
				sb.append(""+Util.BinToHex(cmdret.Return_PSAMTrack,0,cmdret.Return_PSAMTrack.length) + "\n");
			if(cmdret.Return_TerSerialNo != null)
				sb.append(""+Util.BinToHex(cmdret.Return_TerSerialNo,0,cmdret.Return_TerSerialNo.length) + "\n");
			
			
			
			cmdctrl.getlistener().onGetKsn(sb.toString());
			logger.error(sb.toString());
			rst = true;
		}else if(cmdret != null && cmdret.Return_Result == 1){
			cmdctrl.getlistener().onGetKsn("命令处理超时");
		}else if(cmdret != null && cmdret.Return_Result == 10){
			cmdctrl.getlistener().onGetKsn("");
		}else if(cmdret != null ){
			cmdctrl.getlistener().onGetKsn(""+cmdret.Return_Result);
		}else {
			// A null return sends the same timeout text as result 1; rst stays false on every
			// branch except success.
			cmdctrl.getlistener().onGetKsn("命令处理超时");
			logger.error("cmdtest getksn=null");
		}
		
		return rst;
	}
	
	public String getKSN(){
		logger.debug("");
		String str = null;
		CommandReturn cmdret = new CommandReturn();
		cmdret = cmdctrl.Get_PsamNo();
		// Returns the PSAM number as a BCD string and also reports it after a PSAM: label. Every
		// failure returns null; it is reported as the timeout text for result 1 or a null return,
		// and as the number otherwise.
		if(cmdret != null && cmdret.Return_PSAMNo != null){
			cmdctrl.getlistener().onGetKsn("PSAM:"+Util.BcdToString(cmdret.Return_PSAMNo));
			logger.error(""+Util.BcdToString(cmdret.Return_PSAMNo));
			str = Util.BcdToString(cmdret.Return_PSAMNo);
		}else if(cmdret != null && cmdret.Return_Result == 1){
			cmdctrl.getlistener().onGetKsn("命令处理超时");
		}else if(cmdret != null ){
			cmdctrl.getlistener().onGetKsn(""+cmdret.Return_Result);
		}else {
			cmdctrl.getlistener().onGetKsn("命令处理超时");
			logger.error("cmdtest getksn=null");
		}
		return str;
	}
}
