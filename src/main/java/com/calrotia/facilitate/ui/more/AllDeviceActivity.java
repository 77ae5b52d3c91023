/*
 * Shows the current user's terminals in a list fetched from the server. onCreate builds a loading
 * dialog, starts a POST carrying uid, then finds views; the Volley response, delivered on the main
 * thread after onCreate returns, dismisses the dialog and on code 200 replaces listDevice and
 * builds rows through initListView. A 401 sends the user to LoginActivity and finishes this
 * screen, other codes toast the server message, and a network failure toasts a generic error. Each
 * row shows manufacturer, model and serial number with a status label.
 */
package com.calrotia.facilitate.ui.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.ui.LoginActivity;
import com.calrotia.facilitate.util.AppUtil;
import com.calrotia.facilitate.util.GsonUtil;
import com.calrotia.facilitate.util.LogUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.TitleBarView;
import com.calrotia.facilitate.volley.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AllDeviceActivity extends Activity {

    private static final String TAG = "AllDeviceActivity";

    private TitleBarView mTitleBar;
    private ImageView mImageViewBack;
    private LinearLayout mLinearLayoutTex;
    private List<Map<String, Object>> listItems;
    /**
     * Starts empty, so initListView's size check has a list before any server data, and is
     * replaced wholesale on a 200 response.
     */
    private List<Map<String, Object>> listDevice = new ArrayList<>();
    private ListView mListViewDevice;
    private Context mContext;
    /**
     * Created in showLoadingDialog and shared by getAllDevice and both response callbacks.
     */
    Dialog dialog;
    private SimpleAdapter mSimpleAdapter;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_device);
        mContext = this;
        // showLoadingDialog must come first because getAllDevice calls dialog.show() at once, and
        // findView can follow the request because the response cannot be delivered until onCreate
        // has returned.
        showLoadingDialog();
        getAllDevice();
        findView();
        initTitle();
    }
    
    /**
     * 获取设备
     */
    private void getAllDevice(){
		
		/**
		 * get devices from server
		 */
		dialog.show();
		// Each call creates its own queue; the headers carry app version and auth token, and the
		// body carries only uid.
		RequestQueue requestQueue = Volley.newRequestQueue(mContext);
		String url = Constants.TERMINAL_LIST;
		LogUtil.d(TAG, "The url is: " + url);
		
		Map<String, String> mapHeaders = new HashMap<String, String>();
		mapHeaders.put("MPOS-VER", AppUtil.getAppVersion(mContext));
	    mapHeaders.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
	    
	    Map<String, String> map = new HashMap<String, String>();
	    map.put("uid",Setting.getUid());
		
		Request<JSONObject> request = new NormalPostRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {

			@SuppressWarnings({ "unchecked", "unused" })
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				
				Map<String, Object> meta = GsonUtil.getMeta(response.toString());
				Integer code = (Integer) meta.get("code");
				
				// Dismissed before branching, so the dialog closes on 200, 401 and other codes
				// alike, and the error listener dismisses it as well.
				dialog.dismiss();
				if (code == 200) {
					// getDataArray yields one map per device, with the manufacturer, model, sn and
					// status keys that initListView reads.
					listDevice = GsonUtil.getDataArray(response.toString());
					initListView();
					
				} else if(code == 401){
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					ToastUtil.showShort(mContext, "认证已过期，请重新登录");
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(loginIntent);
					finish();
				} else {
					ToastUtil.showShort(mContext, meta.get("msg").toString());
				}
					
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showShort(mContext, "网络错误");
				LogUtil.e(TAG, "error: " + error.getMessage());
				dialog.dismiss();
			}
		}, map, mapHeaders);
		requestQueue.add(request);
	}

    private void initTitle() {
        mTitleBar.setCommonTitle(View.VISIBLE,View.GONE,View.VISIBLE,View.GONE,View.GONE);
        mTitleBar.setTitleText(R.string.all_device);
	}

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.title_iv_left_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void findView() {
    	mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mImageViewBack = (ImageView) mTitleBar.findViewById(R.id.title_iv_left_back);
		mImageViewBack.setOnClickListener(listener);
        mLinearLayoutTex = (LinearLayout) findViewById(R.id.bank_card_list);
    }
    
    @SuppressWarnings("deprecation")
	private void initListView(){
    	mListViewDevice = (ListView) findViewById(R.id.list_devices);
    	//进行数据的初始化
    	if(listDevice == null || listDevice.size()<=0) return;
    	
    	int count = listDevice.size();
		listItems = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < count; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			// The title joins manufacturer, model and sn: manufacturer X, model M1 and sn 123 give
			// XM1(123).
			item.put("title", ""+listDevice.get(i).get("manufacturer")+listDevice.get(i).get("model")
					+"("+listDevice.get(i).get("sn")+")");
			// Status is compared as trimmed text, so " 1" still counts as activated (已激活), 2 means
			// damaged under warranty (损坏保修), and any other value means not activated (未激活).
			if(listDevice.get(i).get("status").toString().trim().equals("1")){
				item.put("text", "已激活");
			}else if(listDevice.get(i).get("status").toString().trim().equals("2")){
				item.put("text", "损坏保修");
			}else {
				item.put("text", "未激活");
			}
			listItems.add(item);
		}
		
		LogUtil.d(TAG, ""+listItems.get(0).get("title"));
    	
		// Hidden only once at least one row exists.
		mLinearLayoutTex.setVisibility(View.GONE);
		// Each map's title and text keys bind to nmdmm_title and nmdmm_text in device_listview, so
		// the key names must match those put above.
		mSimpleAdapter = new SimpleAdapter(mContext,listItems,R.layout.device_listview,
				new String[]{"title","text"},new int[]{R.id.nmdmm_title,R.id.nmdmm_text});
		mListViewDevice.setAdapter(mSimpleAdapter);
		
		mSimpleAdapter.notifyDataSetChanged();	
		
		mListViewDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
			}
		});
    }
    
    /**
	 * 显示加载框
	 */
	private void showLoadingDialog() {
		// Built here but not shown: getAllDevice shows it, and setCanceledOnTouchOutside(false)
		// keeps outside taps from closing it while the request runs.
		dialog = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.loding_dialog, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
	}

}
