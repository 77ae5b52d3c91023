package com.calrotia.facilitate.service.jhlpos;

import com.androidos.robert.comm.api.CommunicationCallBack;

/**
 * Answers of the JHL Bluetooth reader: the link events (device found, connected, disconnected) and
 * the reader replies in the same layout as the audio reader (see AudioCommangerCallback).
 */
public interface BlueCommangerCallback extends CommunicationCallBack {
}
