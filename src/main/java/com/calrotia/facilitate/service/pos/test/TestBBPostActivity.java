/*
 * Declares the full set of callbacks for events from a BBPOS EmvSwipeController, as an abstract
 * Activity: reader presence and power, card detection, EMV transaction steps, APDU and ICC/NFC
 * results, CAPK and terminal settings, auto-configuration, and key and encryption results. It
 * holds no state and no logic, and nothing here calls these methods. A concrete subclass must
 * implement every one, including both transaction-result overloads. Many callbacks deliver raw TLV
 * strings or Hashtables of decoded fields instead of typed objects.
 */
package com.calrotia.facilitate.service.pos.test;

import android.app.Activity;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class TestBBPostActivity extends Activity {

	/**
	 * The mode argument tells the implementation which kind of card presentation the reader is
	 * waiting for.
	 */
	public abstract void onWaitingForCard(EmvSwipeController.CheckCardMode checkCardMode);

	public abstract void onRequestSetAmount();

	/**
	 * This method is called when the device detects no device.
	 */
	public abstract void onNoDeviceDetected();

	public abstract void onDevicePlugged();
	
	public abstract void onDeviceUnplugged();

	/**
	 * decodeData holds the decoded card fields as string key/value pairs for the reported result.
	 */
	public abstract void onReturnCheckCardResult(
		EmvSwipeController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData);

	public abstract void onBatchDataDetected();

	public abstract void onOnlineProcessDataDetected();

	public abstract void onRequestOnlineProcess(String tlv);

	public abstract void onRequestTerminalTime();

	public abstract void onRequestFinalConfirm();

	public abstract void onRequestDisplayText(final EmvSwipeController.DisplayText displayText);

	/**
	 * Deprecated overload without decoded data; as an abstract method a subclass must still
	 * implement it next to the two-argument form.
	 */
	@Deprecated
	public abstract void onReturnTransactionResult(
		EmvSwipeController.TransactionResult transactionResult);

	/**
	 * Preferred overload: carries the same result plus a table of decoded transaction fields.
	 */
	public abstract void onReturnTransactionResult(
		EmvSwipeController.TransactionResult transactionResult, Hashtable<String, String> decodeData);

	public abstract void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus);

	/**
	 * apduRespLength comes with apduResp so the implementation does not have to derive it from the
	 * string.
	 */
	public abstract void onReturnApduResult(boolean isSuccess,
			String apduResp, int apduRespLength);

	public abstract void onReturnApduResultWithPkcs7Padding(boolean isSuccess,
			String apduResultWithPkcs7Padding);

	public abstract void onReturnPowerOffIccResult(boolean isSuccess);

	/**
	 * Besides the ATR and its length, a powered-on chip card also reports a KSN.
	 */
	public abstract void onReturnPowerOnIccResult(boolean isSuccess,
			String ksn, String atr, int atrLength);

	public abstract void onReturnPowerOffNfcResult(boolean isSuccess);

	public abstract void onReturnPowerOnNfcResult(boolean isSuccess,
			String atr, int atrLength);

	public abstract void onRequestSelectApplication(ArrayList<String> appList);

	public abstract void onError(EmvSwipeController.Error errorState);

	public abstract void onReturnUpdateCAPKResult(boolean isSuccess);

	public abstract void onReturnCAPKLocation(String info);

	public abstract void onReturnUpdateTerminalSettingResult(
			EmvSwipeController.TerminalSettingStatus status);

	public abstract void onReturnEmvCardDataResult(boolean isSuccess,
			String cardData);

	public abstract void onReturnEmvCardBalance(boolean isSuccess,
			String balance);

	public abstract void onReturnEmvCardNumber(String cardNumber);

	public abstract void onReturnEmvTransactionLog(String[] transactionLog);

	public abstract void onReturnEmvLoadLog(String[] loadLog);

	/**
	 * messageToDisplay goes with the start result so the implementation can show it as is.
	 */
	public abstract void onReturnStartEmvResult(EmvSwipeController.StartEmvResult result,
			String messageToDisplay);

	/**
	 * Reports the status of an NFC data exchange together with the PKCS7-padded response and its
	 * length.
	 */
	public abstract void onReturnNfcDataResult(
			EmvSwipeController.NfcDataExchangeStatus nfcDataExchangeStatus,
			String apduResultWithPkcs7Padding, int nfcDataExchangeLength);

	public abstract void onReturnCancelCheckCardResult(boolean isSuccess);

	public abstract void onDeviceHere(boolean isConnected);

	public abstract void onReturnReadTerminalSettingResult(
			EmvSwipeController.TerminalSettingStatus settingStatus, String tlvData);

	public abstract void onReturnDeviceInfo(
			Hashtable<String, String> deviceInfo);

	/**
	 * percentage is a floating-point progress value; its scale is not fixed by this declaration.
	 */
	public abstract void onAutoConfigProgressUpdate(double percentage);

	public abstract void onAutoConfigCompleted(boolean isDefaultSettings,
			String message);

	public abstract void onAutoConfigError(EmvSwipeController.AutoConfigError error);

	public abstract void onReturnKsn(Hashtable<String, String> ksnMap);

	public abstract void onReturnReversalData(String tlv);

	public abstract void onRequestClearDisplay();

	public abstract void onReversalDataDetected();

	public abstract void onReturnViposExchangeApduResult(String apduResult);

	/**
	 * Results are keyed by Integer, one entry per APDU in the batch exchange.
	 */
	public abstract void onReturnViposBatchExchangeApduResult(
			Hashtable<Integer, String> exchangeApduResultMap);

	public abstract void onReturnEmvReportList(Hashtable<String, String> hash);

	public abstract void onReturnEmvReport(String emvReport);

	public abstract void onRequestPinEntry();

	public abstract void onReturnEncryptDataResult(String ksn,
			String encryptedData);

	public abstract void onReturnEncryptPinResult(Hashtable<String, String> pinResult);

	public abstract void onReturnCAPKList(List<CAPK> capkList);

	public abstract void onReturnCAPKDetail(CAPK capk);

	public abstract void onRequestCheckServerConnectivity();

	public abstract void onRequestVerifyID(String data);

	public abstract void onRequestAdviceProcess(String data);

	public abstract void onRequestReferProcess(String data);

	public abstract void onPowerDown();

	public abstract void onReturnBatchData(String tlv);

	public abstract void onReturnTransactionLog(String tlv);
}
