// Stand-in for the WHTY (TY) Bluetooth reader SDK: its device-list dialog holder.
package com.whty.bluetooth.manage.util;

import android.app.Dialog;

public class BlueToothUtil {
    public static Dialog mDialog;
}
