/*
 * Keeps the loaded ME11 driver and the open Device in one shared object whose state outlives any
 * single screen. The context, connection parameters and close listener stored by init are used
 * only later, when connect opens the reader. Each reader operation goes through device(), so
 * connect must first have produced a live device, and a dropped connection is reopened only by
 * another connect call.
 */
package com.calrotia.facilitate.service.newlandpos;

import android.content.Context;

import com.newland.me.ME11Driver;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.external.me11.ME11SwipResult;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * The one DeviceController of the app, over the ME11 driver. init loads the driver and drops any
 * earlier connection; connect opens the reader once.
 */
public class DeviceControllerImpl implements DeviceController {
    /**
     * Created when the class loads; getInstance hands out only this object.
     */
    private static final DeviceController instance = new DeviceControllerImpl();
    private Context context;
    private ME11Driver driver;
    private DeviceConnParams params;
    private DeviceEventListener<ConnectionCloseEvent> listener;
    /**
     * Null before the first connect and right after init; connect replaces it once it is no longer
     * alive.
     */
    private Device device;

    private DeviceControllerImpl() {
    }

    public static DeviceController getInstance() {
        return instance;
    }

    @Override
    public synchronized void init(Context context, String driverName, DeviceConnParams params,
                                  DeviceEventListener<ConnectionCloseEvent> listener) {
        // The old device is destroyed before the new driver is tried, so it is gone even if
        // loading fails.
        if (device != null) {
            device.destroy();
            device = null;
        }
        try {
            // Any reflection or cast failure becomes IllegalArgumentException before the fields
            // below change, leaving the earlier driver and parameters in place.
            driver = (ME11Driver) Class.forName(driverName).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("驱动加载失败:" + driverName, e);
        }
        this.context = context;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public String getCurrentDriverVersion() {
        return driver == null ? null : driver.getVersion();
    }

    @Override
    public synchronized void connect() throws Exception {
        if (driver == null) {
            throw new IllegalStateException("设备未初始化");
        }
        // Calling connect while the device is alive does nothing.
        if (device == null || !device.isAlive()) {
            device = driver.connect(context, params, listener);
        }
    }

    /**
     * Reads the field under the same lock as init and connect; a missing or dead device throws
     * IllegalStateException instead of returning null.
     */
    private synchronized Device device() {
        if (device == null || !device.isAlive()) {
            throw new IllegalStateException("设备未连接");
        }
        return device;
    }

    @Override
    public DeviceInfo getDeviceInfo_me11() {
        return device().getDeviceInfo();
    }

    @Override
    public void updateWorkingKey(WorkingKeyType type, byte[] key, byte[] checkValue) throws Exception {
        device().loadWorkingKey(type, key, checkValue);
    }

    @Override
    public ME11SwipResult swipCard_me11(byte[] bcdTime, long timeout, TimeUnit unit) throws Exception {
        return device().swipCard(bcdTime, timeout, unit);
    }

    @Override
    public void startEmv(BigDecimal amount, TransferListener listener) {
        device().startEmv(amount, listener);
    }

    @Override
    public byte[] encrypt(WorkingKey workingKey, String pin, String cardNo) throws Exception {
        return device().encryptPin(workingKey, pin, cardNo);
    }
}
