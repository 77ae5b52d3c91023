/*
 * Shows toasts: plain short or long system toasts, or a custom-layout toast that is built once and
 * then reused. showMyToast creates the Toast, the inflated view and its text field on its first
 * call and keeps them in static fields; every call, first or later, fills them through setToast
 * before show().
 */
package com.calrotia.facilitate.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calrotia.facilitate.R;

public class ToastUtil {

    /**
     * Shared by all callers and bound to the context of the first showMyToast call; contexts
     * passed later are not used for these three objects.
     */
    private static Toast myToast;
    private static View mView;
    private static TextView textView;

    public static void showShort(Context context, String info){
        Toast.makeText(context,info,Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context,String info){
        Toast.makeText(context,info,Toast.LENGTH_LONG).show();
    }

    public static void showMyToast(Context context, String content, int gravityStyle) {
        if (myToast == null) {
            myToast = new Toast(context);
            mView = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
            textView = ((TextView) mView.findViewById(R.id.my_toast_textview_status));
            setToast(content, gravityStyle);
        } else {
            setToast(content, gravityStyle);
        }
        myToast.show();
    }

    private static void setToast(String content, int gravityStyle) {
        textView.setText(content);
        myToast.setView(mView);
        // A gravityStyle of 0 places the toast at the top, 70 pixels down; any other value, such
        // as 1, puts it at the bottom with no offset.
        if (gravityStyle == 0) {
            myToast.setGravity(Gravity.TOP, 0, 70);//top
        } else {
            myToast.setGravity(Gravity.BOTTOM, 0, 0);//bottom
        }
        myToast.setDuration(Toast.LENGTH_SHORT);
    }
}
