package com.calrotia.facilitate.service.newlandpos;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.external.me11.ME11SwipResult;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * ME11 reader operations used by the pay and device screens. Every call but init blocks and must run
 * off the main thread.
 */
public interface DeviceController {
    /** Loads the driver named by driverName for the given connection; the listener hears the close. */
    void init(Context context, String driverName, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener);

    String getCurrentDriverVersion();

    /** Connects, unless already connected. */
    void connect() throws Exception;

    DeviceInfo getDeviceInfo_me11() throws Exception;

    void updateWorkingKey(WorkingKeyType type, byte[] key, byte[] checkValue) throws Exception;

    /** Waits for a swipe or a chip card; null when cancelled. */
    ME11SwipResult swipCard_me11(byte[] bcdTime, long timeout, TimeUnit unit) throws Exception;

    /** Runs the chip card's EMV process, reporting to the listener. */
    void startEmv(BigDecimal amount, TransferListener listener) throws Exception;

    /** PIN block for the card number, encrypted under the PIN working key. */
    byte[] encrypt(WorkingKey workingKey, String pin, String cardNo) throws Exception;
}
