// Stand-in for the Umeng share SDK's com.umeng.socialize.Config: only the static progress dialog field.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
}
