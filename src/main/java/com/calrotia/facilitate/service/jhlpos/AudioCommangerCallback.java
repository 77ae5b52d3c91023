package com.calrotia.facilitate.service.jhlpos;

import java.util.Map;

/**
 * Answers of the JHL audio reader (AudioCommmanager). A reply's byte 0 is the command code and byte 1
 * its status (0 = ok); onResult carries status-only answers (work key 0x38, main key 0x34, terminal
 * number 0x42, ...). The callbacks come on the reader's thread.
 */
public interface AudioCommangerCallback {
    void onSendOK(int packType);

    void onProgress(byte[] progress);

    void onReceive(byte[] reply);

    void onTimeout();

    void onError(int code, String msg);

    void onResult(int cmd, int result);

    void onDevicePlugged();

    void onDeviceUnplugged();

    /** Card data after a sale: pinblock, encrytrack1..3, track55, CardType, PanSeqNo. */
    void onReadCardData(Map card);
}
