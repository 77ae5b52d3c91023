package com.calrotia.facilitate.service.ty;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙广播监听: collects the devices found by discovery in items and tells the handler of each new
 * device (Device_Found) and of a lost connection (Device_Disconnected).
 */
public class BlueToothDeviceReceiver extends BroadcastReceiver {
	public static List<BluetoothDevice> items = new ArrayList<BluetoothDevice>();
	private Handler handler;

	public BlueToothDeviceReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device != null && !items.contains(device)) {
				items.add(device);
				handler.sendEmptyMessage(SharedMSG.Device_Found);
			}
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			handler.sendEmptyMessage(SharedMSG.Device_Disconnected);
		}
	}
}
