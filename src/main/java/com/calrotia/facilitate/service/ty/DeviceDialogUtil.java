/*
 * Shows a dialog listing the devices gathered in BlueToothDeviceReceiver.items and reports the
 * choice to the handler. listDevice builds the dialog only when none is showing, then refills its
 * adapter from items on every call. Calling it again after each newly found device therefore keeps
 * an open list current. A row tap dismisses the dialog and sends Device_Ensured with the device at
 * that row. The negative button sends No_Device_Selected.
 */
package com.calrotia.facilitate.service.ty;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 设备选择对话框: lists BlueToothDeviceReceiver.items. A pick sends Device_Ensured with the
 * BluetoothDevice, cancel sends No_Device_Selected.
 */
public class DeviceDialogUtil {
	private Handler handler;
	private AlertDialog dialog;
	private ArrayAdapter<String> adapter;

	public DeviceDialogUtil(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Shows the list, or refreshes it when it is already shown.
	 */
	public void listDevice(Activity activity) {
		if (dialog == null || !dialog.isShowing()) {
			adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
			ListView listView = new ListView(activity);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position indexes items directly, which works because the rows
					// below are added in the same order as items.
					dialog.dismiss();
					handler.obtainMessage(SharedMSG.Device_Ensured,
							BlueToothDeviceReceiver.items.get(position)).sendToTarget();
				}
			});
			dialog = new AlertDialog.Builder(activity).setTitle("请选择设备").setView(listView)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							handler.sendEmptyMessage(SharedMSG.No_Device_Selected);
						}
					}).create();
			// Touching outside does not close the dialog, so the user leaves it through a row or
			// the cancel button.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		adapter.clear();
		for (BluetoothDevice device : BlueToothDeviceReceiver.items) {
			adapter.add(device.getName() + "\n" + device.getAddress());
		}
	}
}
