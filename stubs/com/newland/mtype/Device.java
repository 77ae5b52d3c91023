// Stand-in for the Newland ME11 audio reader SDK (mtype): a connected ME11 reader, as a driver returns it.
package com.newland.mtype;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.external.me11.ME11SwipResult;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public interface Device {
    DeviceInfo getDeviceInfo();

    boolean isAlive();

    void loadWorkingKey(WorkingKeyType type, byte[] key, byte[] checkValue) throws Exception;

    /** Waits for a swipe or an inserted chip card; null when cancelled. */
    ME11SwipResult swipCard(byte[] bcdTime, long timeout, TimeUnit unit) throws Exception;

    /** Runs the chip card's EMV steps on the calling thread, reporting to the listener. */
    void startEmv(BigDecimal amount, EmvControllerListener listener);

    /** PIN block (ISO format 0) for the card number, encrypted under the working key's PIN key. */
    byte[] encryptPin(WorkingKey key, String pin, String acctNo) throws Exception;

    void destroy();
}
