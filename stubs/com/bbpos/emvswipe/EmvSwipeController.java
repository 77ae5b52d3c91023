// Stand-in for the BBPOS EmvSwipe reader SDK: EmvSwipeController, a simulated BBPOS reader (audio: startAudio;
// Bluetooth M368/M380/M188: connectBT) holding the card of com.calrotia.stubs.TestCard. Every answer goes to the
// EmvSwipeControllerListener on the main looper. Flows:
//   startAudio() -> onDevicePlugged();  connectBT(address) -> onDeviceHere(true);  disconnectBT() -> onDeviceHere(false)
//   getKsn() -> onReturnKsn({ksn, serialNumber, csn});  getDeviceInfo() -> onReturnDeviceInfo({serialNumber, firmwareVersion, batteryLevel})
//   updateMasterKey(tmkHex) / updateWorkingKey(pikHex, tdkHex, makHex) (32 hex each, a check value after it is ignored)
//       -> onReturnUpdateTerminalSettingResult(SUCCESS | INVALID_KEY)
//   checkCard(mode) -> onWaitingForCard(mode), then onReturnCheckCardResult(MCR, {PAN, maskedPAN, track2 (clear, "="),
//       track3 (clear or ""), encTrack2, encTrack3, expiryDate, serviceCode, cardholderName, ksn, formatID}) for a
//       magnetic card, or onReturnCheckCardResult(ICC, {}) for a chip card (card.ic55 set)
//   encryptPin(pin, pan) (PIN typed on the phone) or startPinEntry(pan) (PIN typed on the reader's keypad); during EMV
//       the reader takes the chip's own card number
//       -> onReturnEncryptPinResult({epb (ISO-0 PIN block under the PIN key), ksn})
//   chip card: startEmv() -> onRequestSetAmount(); setAmount(amountYuan, cashback, "156", type) -> onRequestPinEntry();
//       encryptPin/startPinEntry as above -> onReturnEncryptPinResult, then onRequestOnlineProcess(tlv) with the card's
//       field 55 tags plus 5A (PAN), 57 (track 2 equivalent), 5F34 (PAN sequence), 5F24 (expiry), 9F02 (amount),
//       99 (PIN block), C0 (KSN); sendOnlineProcessResult(tlv with 8A023030) -> onReturnTransactionResult(APPROVED,
//       {}) (other 8A: DECLINED); cancelCheckCard() -> onReturnCancelCheckCardResult(true).
package com.bbpos.emvswipe;

import android.content.Context;

import com.calrotia.stubs.TestCard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Simulates a BBPOS reader without hardware: each call posts its answers at once from TestCard
 * data, where a real reader answers only after a card, a keypad entry or a link exchange, and no
 * method here ever reports onError or a timeout.
 */
public class EmvSwipeController {
    public enum CheckCardMode {SWIPE, INSERT, SWIPE_OR_INSERT, TAP, SWIPE_OR_TAP, SWIPE_OR_INSERT_OR_TAP}

    public enum CheckCardResult {NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY, USE_ICC_CARD, TAP_CARD_DETECTED}

    public enum DisplayText {APPROVED, DECLINED, ENTER_PIN, INCORRECT_PIN, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR,
        REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, TRANSACTION_TERMINATED, ENTER_AMOUNT}

    public enum TransactionResult {APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL,
        DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, CARD_BLOCKED, INVALID_ICC_DATA}

    public enum TransactionType {GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND}

    public enum BatteryStatus {LOW, CRITICALLY_LOW}

    public enum Error {INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED,
        CRC_ERROR, COMM_ERROR, UNKNOWN, FAIL_TO_START_BTV2, FAIL_TO_START_AUDIO, INVALID_FUNCTION_IN_CURRENT_MODE,
        COMM_LINK_UNINITIALIZED, DEVICE_BUSY, TIMEOUT}

    public enum TerminalSettingStatus {SUCCESS, LENGTH_INCORRECT, TLV_INCORRECT, TAG_NOT_FOUND, BOOTLOADER_NOT_SUPPORT,
        TAG_NOT_ALLOWED_TO_ACCESS, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY, INVALID_KEY}

    public enum StartEmvResult {SUCCESS, FAIL}

    public enum NfcDataExchangeStatus {SUCCESS, READ_SUCCESS, WRITE_SUCCESS, FAIL}

    public enum AutoConfigError {PHONE_NOT_SUPPORTED, INTERRUPTED}

    public interface EmvSwipeControllerListener {
        void onWaitingForCard(CheckCardMode checkCardMode);

        void onRequestSetAmount();

        void onNoDeviceDetected();

        void onDevicePlugged();

        void onDeviceUnplugged();

        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);

        void onBatchDataDetected();

        void onOnlineProcessDataDetected();

        void onRequestOnlineProcess(String tlv);

        void onRequestTerminalTime();

        void onRequestFinalConfirm();

        void onRequestDisplayText(DisplayText displayText);

        void onReturnTransactionResult(TransactionResult transactionResult);

        void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData);

        void onBatteryLow(BatteryStatus batteryStatus);

        void onReturnApduResult(boolean isSuccess, String apduResp, int apduRespLength);

        void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apduResultWithPkcs7Padding);

        void onReturnPowerOffIccResult(boolean isSuccess);

        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);

        void onReturnPowerOffNfcResult(boolean isSuccess);

        void onReturnPowerOnNfcResult(boolean isSuccess, String atr, int atrLength);

        void onRequestSelectApplication(ArrayList<String> appList);

        void onError(Error errorState);

        void onReturnUpdateCAPKResult(boolean isSuccess);

        void onReturnCAPKLocation(String info);

        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);

        void onReturnEmvCardDataResult(boolean isSuccess, String cardData);

        void onReturnEmvCardBalance(boolean isSuccess, String balance);

        void onReturnEmvCardNumber(String cardNumber);

        void onReturnEmvTransactionLog(String[] transactionLog);

        void onReturnEmvLoadLog(String[] loadLog);

        void onReturnStartEmvResult(StartEmvResult result, String messageToDisplay);

        void onReturnNfcDataResult(NfcDataExchangeStatus nfcDataExchangeStatus, String apduResultWithPkcs7Padding, int nfcDataExchangeLength);

        void onReturnCancelCheckCardResult(boolean isSuccess);

        void onDeviceHere(boolean isConnected);

        void onReturnReadTerminalSettingResult(TerminalSettingStatus settingStatus, String tlvData);

        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);

        void onAutoConfigProgressUpdate(double percentage);

        void onAutoConfigCompleted(boolean isDefaultSettings, String message);

        void onAutoConfigError(AutoConfigError error);

        void onReturnKsn(Hashtable<String, String> ksnMap);

        void onReturnReversalData(String tlv);

        void onRequestClearDisplay();

        void onReversalDataDetected();

        void onReturnViposExchangeApduResult(String apduResult);

        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> exchangeApduResultMap);

        void onReturnEmvReportList(Hashtable<String, String> hash);

        void onReturnEmvReport(String emvReport);

        void onRequestPinEntry();

        void onReturnEncryptDataResult(String ksn, String encryptedData);

        void onReturnEncryptPinResult(Hashtable<String, String> pinResult);

        void onReturnCAPKList(List<CAPK> capkList);

        void onReturnCAPKDetail(CAPK capk);

        void onRequestCheckServerConnectivity();

        void onRequestVerifyID(String data);

        void onRequestAdviceProcess(String data);

        void onRequestReferProcess(String data);

        void onPowerDown();

        void onReturnBatchData(String tlv);

        void onReturnTransactionLog(String tlv);
    }

    private final EmvSwipeControllerListener listener;
    private boolean connected;
    private byte[] tmk, pik, tdk, mak;
    private boolean emv, emvWaitsPin;
    private String amount = "0";
    private String epb = "";

    private EmvSwipeController(EmvSwipeControllerListener listener) {
        this.listener = listener;
    }

    public static EmvSwipeController getInstance(Context ctx, EmvSwipeControllerListener listener) {
        return new EmvSwipeController(listener);
    }

    private interface Call {
        void run(EmvSwipeControllerListener l);
    }

    private void post(final Call c) {
        TestCard.onMain(new Runnable() {
            public void run() {
                c.run(listener);
            }
        });
    }

    public boolean isDevicePresent() {
        return connected;
    }

    /**
     * Marks the reader present at once, whereas the BBPOS SDK reports onDevicePlugged only after
     * it detects a reader on the audio jack.
     */
    public void startAudio() {
        connected = true;
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onDevicePlugged(); } });
    }

    public void stopAudio() {
        connected = false;
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onDeviceUnplugged(); } });
    }

    public void connectBT(String address) {
        // Any non-empty address counts as a connected reader, and no Bluetooth link is made.
        connected = address != null && address.length() > 0;
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onDeviceHere(connected); } });
    }

    public void disconnectBT() {
        connected = false;
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onDeviceHere(false); } });
    }

    private boolean noDevice() {
        if (connected) return false;
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onNoDeviceDetected(); } });
        return true;
    }

    public void getKsn() {
        if (noDevice()) return;
        final Hashtable<String, String> h = new Hashtable<String, String>();
        h.put("ksn", TestCard.sn());
        // The KSN, serial number and CSN all carry the same TestCard serial, unlike a real reader,
        // which reports a value of its own for each.
        h.put("serialNumber", TestCard.sn());
        h.put("csn", TestCard.sn());
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onReturnKsn(h); } });
    }

    public void getDeviceInfo() {
        if (noDevice()) return;
        final Hashtable<String, String> h = new Hashtable<String, String>();
        h.put("serialNumber", TestCard.sn());
        // Firmware version and battery level are fixed values, not read from a device.
        h.put("firmwareVersion", "2.1.0");
        h.put("batteryLevel", "4.1");
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onReturnDeviceInfo(h); } });
    }

    private static byte[] key(String hex) {
        return hex != null && hex.length() >= 32 ? TestCard.unhex(hex.substring(0, 32)) : null;
    }

    private void settingResult(final boolean ok) {
        post(new Call() { public void run(EmvSwipeControllerListener l) {
            l.onReturnUpdateTerminalSettingResult(ok ? TerminalSettingStatus.SUCCESS : TerminalSettingStatus.INVALID_KEY); } });
    }

    public void updateMasterKey(String tmkHex) {
        if (noDevice()) return;
        byte[] k = key(tmkHex);
        if (k != null) tmk = k;
        settingResult(k != null);
    }

    public void updateWorkingKey(String pikHex, String tdkHex, String makHex) {
        if (noDevice()) return;
        byte[] p = key(pikHex), t = key(tdkHex), m = key(makHex);
        boolean ok = p != null && t != null && m != null;
        if (ok) {
            pik = p;
            tdk = t;
            mak = m;
        }
        settingResult(ok);
    }

    public void checkCard(final CheckCardMode mode) {
        if (noDevice()) return;
        // The result follows at once and depends only on TestCard, not on the mode or on a card
        // being presented; a BBPOS reader waits for a swipe, insert or tap of a kind the mode
        // allows.
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onWaitingForCard(mode); } });
        final Hashtable<String, String> h = new Hashtable<String, String>();
        if (TestCard.isIc()) {
            post(new Call() { public void run(EmvSwipeControllerListener l) { l.onReturnCheckCardResult(CheckCardResult.ICC, h); } });
            return;
        }
        String pan = TestCard.pan();
        String t2 = TestCard.track2();
        int sep = t2.indexOf('=');
        h.put("PAN", pan);
        h.put("maskedPAN", pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4));
        h.put("track2", t2);
        h.put("track3", TestCard.track3());
        h.put("encTrack2", enc(t2));
        h.put("encTrack3", TestCard.track3().length() > 0 ? enc(TestCard.track3()) : "");
        h.put("expiryDate", TestCard.expiry());
        h.put("serviceCode", sep > 0 && t2.length() >= sep + 8 ? t2.substring(sep + 5, sep + 8) : "");
        h.put("cardholderName", "");
        h.put("ksn", TestCard.sn());
        h.put("formatID", "32");
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onReturnCheckCardResult(CheckCardResult.MCR, h); } });
    }

    private String enc(String track) {
        byte[] b = TestCard.trackBcd(track);
        byte[] p = new byte[(b.length + 7) / 8 * 8];
        System.arraycopy(b, 0, p, 0, b.length);
        return TestCard.hex(TestCard.des3(true, tdk, p));
    }

    public void cancelCheckCard() {
        emv = false;
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onReturnCancelCheckCardResult(true); } });
    }

    public void encryptPin(String pin, String pan) {
        if (noDevice()) return;
        pinResult(TestCard.encPinBlock(pin, emv ? TestCard.pan() : pan, pik));
    }

    public void startPinEntry(String pan) {
        if (noDevice()) return;
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onRequestDisplayText(DisplayText.ENTER_PIN); } });
        // The PIN is TestCard's own, taken at once with no wait for keys on a reader keypad.
        pinResult(TestCard.encPinBlock(TestCard.pin(), emv ? TestCard.pan() : pan, pik));
    }

    private void pinResult(byte[] block) {
        epb = TestCard.hex(block);
        final Hashtable<String, String> h = new Hashtable<String, String>();
        h.put("epb", epb);
        h.put("ksn", TestCard.sn());
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onReturnEncryptPinResult(h); } });
        if (emv && emvWaitsPin) {
            emvWaitsPin = false;
            final String tlv = onlineTlv();
            post(new Call() { public void run(EmvSwipeControllerListener l) { l.onRequestOnlineProcess(tlv); } });
        }
    }

    public void startEmv() {
        if (noDevice()) return;
        emv = true;
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onRequestSetAmount(); } });
    }

    /**
     * Cashback, currency code and transaction type are ignored; only the amount is kept, for tag
     * 9F02.
     */
    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
        this.amount = amount;
        if (!emv) return;
        emvWaitsPin = true;
        post(new Call() { public void run(EmvSwipeControllerListener l) { l.onRequestPinEntry(); } });
    }

    private String onlineTlv() {
        StringBuilder sb = new StringBuilder(TestCard.ic55());
        String t2 = TestCard.hex(TestCard.trackBcd(TestCard.track2()));
        String pan = TestCard.pan().length() % 2 == 0 ? TestCard.pan() : TestCard.pan() + "F";
        tlv(sb, "5A", pan);
        tlv(sb, "57", t2);
        if (TestCard.panSeq().length() > 0) tlv(sb, "5F34", ("0" + TestCard.panSeq()).substring(TestCard.panSeq().length() % 2 == 0 ? 1 : 0));
        tlv(sb, "5F24", TestCard.expiry() + "31");
        tlv(sb, "9F02", String.format("%012d", new BigDecimal(amount).movePointRight(2).longValue()));
        tlv(sb, "99", epb);
        tlv(sb, "C0", TestCard.sn().length() % 2 == 0 ? TestCard.sn() : "0" + TestCard.sn());
        return sb.toString();
    }

    private static void tlv(StringBuilder sb, String tag, String hex) {
        sb.append(tag).append(String.format("%02X", hex.length() / 2)).append(hex);
    }

    public void sendOnlineProcessResult(String tlv) {
        if (!emv) return;
        emv = false;
        // Approval rests only on whether the host answer contains the 8A023030 TLV, whereas in a
        // real EMV transaction the chip makes the final decision after the host reply.
        final boolean ok = tlv != null && tlv.toUpperCase().contains("8A023030");
        post(new Call() { public void run(EmvSwipeControllerListener l) {
            l.onReturnTransactionResult(ok ? TransactionResult.APPROVED : TransactionResult.DECLINED, new Hashtable<String, String>()); } });
    }
}
