/*
 * A DialogFragment that shows a payment QR code and lets the user save it to the gallery. onCreate
 * requests Constants.FKM with the user id and typeNo "4". On success it reads "url" from the JSON
 * reply and renders it into the image field. That field is assigned in onCreateDialog, so the
 * reply is expected after the dialog view exists. A long-press on the QR image opens a one-item
 * context menu. Choosing it snapshots the ll container into a bitmap and inserts it into
 * MediaStore. Network failure and JSON errors leave the QR area unchanged.
 */
package com.calrotia.facilitate.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.util.ZBarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FkmDialog extends DialogFragment{

    private ImageView image;
    private LinearLayout ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request parameters are the stored user id plus a fixed typeNo of "4".
        Map<String, String> map = new HashMap<>();
        map.put("uid", Setting.getId());
        map.put("typeNo", "4");
        NetUtil.request(getActivity(), map, Constants.FKM, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A reply without a "url" key throws JSONException, which is only printed, so
                    // no image is set.
                    String url = new JSONObject(result).getString("url");
                    image.setImageBitmap(ZBarUtils.createImage(getActivity(),url));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(VolleyError error) {

            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_my_qr_code, null);
        // The dialog reuses the full QR-code activity layout, so its title bar and text are hidden
        // to fit a dialog.
        view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        view.findViewById(R.id.text).setVisibility(View.GONE);
        ll = (LinearLayout) view.findViewById(R.id.view);
        ImageView image1 = (ImageView) view.findViewById(R.id.image1);
        ImageView image2 = (ImageView) view.findViewById(R.id.image2);
        // The head and foot images frame the QR code inside ll, so they are part of the saved
        // snapshot.
        image1.setImageResource(R.mipmap.head);
        image2.setImageResource(R.mipmap.foot);
        image = (ImageView)view.findViewById(R.id.qr);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view).setTitle("请扫描支付二维码");

        // Long-pressing the QR image now opens the menu built in onCreateContextMenu.
        registerForContextMenu(image);

        return builder.create();
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item id 0 must match case 0 in onContextItemSelected.
        // The dialog's window, not this fragment, receives the selection, so the item hands it on.
        menu.add(Menu.NONE,0,0,"保存到手机").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onContextItemSelected(item);
            }
        });
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case 0:
                // The bitmap matches ll's current laid-out size. Bitmap.createBitmap throws if
                // either side is zero, so this needs the dialog to be shown and measured.
                Bitmap cacheBitmap = Bitmap.createBitmap(ll.getWidth(), ll.getHeight(), Bitmap.Config.RGB_565);
                Canvas cacheCanvas = new Canvas(cacheBitmap);
                // The prompt is made INVISIBLE rather than GONE so the layout keeps its positions
                // while it is left out of the drawing. It is shown again right after.
                ll.findViewById(R.id.prompt).setVisibility(View.INVISIBLE);
                ll.draw(cacheCanvas);
                ll.findViewById(R.id.prompt).setVisibility(View.VISIBLE);
                // The image is titled with the app name followed by "我的二维码" and has an empty
                // description.
                MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), cacheBitmap, Resource.getAppName()+"我的二维码", "");
                ToastUtil.showShort(getActivity(),"保存成功");
                break;
        }

        // Returns true for every item id, marking the selection as handled here.
        return true;
    }
}
