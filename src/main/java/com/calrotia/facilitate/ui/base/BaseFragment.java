/*
 * Base class for the app's fragments. onCreateView inflates the layout named by the required
 * Annotations marker, builds a blocking loading dialog, then calls initView and initData in that
 * order. Resume and pause are reported to MobclickAgent as page start and end, named by class.
 * checkRealName gates an action behind the stored role and real-name status. It refreshes the
 * status from the server when it is too low and prompts the user to go verify if it stays low;
 * every path that runs the action posts it to the handler instead of calling it directly.
 */
package com.calrotia.facilitate.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.listener.HandlerControl;
import com.calrotia.facilitate.ui.AdvertisementActivity;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
    protected View mView;
    private int id;
    private String TAG;
    protected Context mContext;
    protected ProgressDialog mDialog;

    /**
     * A Handler built with no looper argument binds to the looper of the thread that creates the
     * fragment; anything posted runs on that thread after the current call returns.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TAG = getClass().getName();
        if(getClass().isAnnotationPresent(Annotations.class)){
            Annotations params =  getClass().getAnnotation(Annotations.class);
            id = params.contentViewId();
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            mView = inflater.inflate(id,container,false);
        }else {
            // Unlike BaseActivity, the annotation is mandatory here, since without a layout id
            // there is no view to return.
            throw new RuntimeException("Class must add annotations of " + "ActivityFragmentInitParams.class");
        }
        mContext = getActivity();
        mDialog = new ProgressDialog(mContext);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage("加载中...");
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        initView(mView);
        initData(mContext);
        return mView;
    }



    protected void initData(Context context) {

    }

    protected void initView(View mView) {

    }

    /**
     * Roles other than "promter" skip the check and run control at once (posted). For "promter", a
     * stored status of 4 or more passes immediately, while a lower one such as "3" calls
     * updateUserInfo to fetch the latest status before deciding. The stored status must be
     * numeric, as Integer.parseInt throws NumberFormatException otherwise.
     */
    protected void checkRealName(final HandlerControl control){
        if(!Setting.getRole().equals("promter")){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    control.control();
                }
            });
            return;
        }
        if(Integer.parseInt(Setting.getRealnameStatus()) < 4){
            updateUserInfo(control);
        }else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    control.control();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // TAG is set in onCreateView, which runs before onResume, so start and end events share
        // the class name.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Fetches USER_INFO for the stored uid and saves realnameStatus before testing it, so later
     * checkRealName calls see the fresh value. A returned "4" runs control; a "2" shows a prompt
     * whose confirm button opens AdvertisementActivity with a title extra and whose other button
     * just closes it.
     */
    private void updateUserInfo(final HandlerControl control){
        Map<String,String> map = new HashMap<>();
        map.put("uid",Setting.getUid());
        NetUtil.request(getActivity(), map, Constants.USER_INFO, new NetUtil.RequestListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    Setting.setRealnameStatus(obj.getString("realnameStatus"));
                    // For integer statuses, > 3 is the same threshold as the < 4 test in
                    // checkRealName.
                    if(Integer.parseInt(obj.getString("realnameStatus")) > 3){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                control.control();
                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                dialog.setTitle("未通过实名认证");
                                dialog.setMessage("是否前去实名认证？");
                                dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(mContext,AdvertisementActivity.class);
                                        i.putExtra("title","实名认证");
                                        startActivity(i);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.create().show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete reply is only logged: neither control nor the
                    // prompt runs.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                // A failed request shows the same verification prompt instead of running control,
                // so the action is held back whenever the status can't be confirmed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                        dialog.setTitle("未通过实名认证");
                        dialog.setMessage("是否前去实名认证？");
                        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(mContext,AdvertisementActivity.class);
                                i.putExtra("title","实名认证");
                                startActivity(i);
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.create().show();
                    }
                });
            }
        });
    }
}
