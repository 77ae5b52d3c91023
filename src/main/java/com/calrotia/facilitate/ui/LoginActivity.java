/*
 * Runs the login screen: it checks the phone and password fields, stores them in Setting, and
 * posts the phone number with a DES-encoded password to the login endpoint. On success it stores
 * the reply's fields in Setting according to the returned role, sets a push alias, and calls
 * initMain. initMain sends follow-up requests for rates, message data, user info and level names
 * and icons, plus the device position if one was found. A single Baidu location request started in
 * initData fills latitude and longitude through MyLocationListener. Only the user-info callback
 * moves on to MainActivity or the payment-password screen.
 */
package com.calrotia.facilitate.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.protect.util.TMKProtectTool;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.FacilitateApplication;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.Resource;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.Rate;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.DESUtil;
import com.calrotia.facilitate.util.NetUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;
import com.calrotia.facilitate.view.ClearEditText;
import com.calrotia.facilitate.view.TitleBarView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The title and layout for this screen come from this annotation, not from any setter in this
 * class.
 */
@Annotations(title = "登录", contentViewId = R.layout.activity_login)
public class LoginActivity extends BaseActivity
{

	// 手机号
	private ClearEditText mClearEditTextPhone;

	// 登录密码
	private ClearEditText mClearEditPassword;

	// 免费注册
	private TextView mTextViewRegister;

	// 忘记密码
	private TextView mTextViewForgottenPwd;

	// 登录
	private Button mButtonLogin;

	// 记住密码-点击框
	private LinearLayout mLinearLayoutRemember;

	// 记住密码-勾选标志
	private ImageView mImageViewRem;

	/**
	 * Shows the customer-service number; inside login() a local String with the same name hides
	 * this field.
	 */
	private TextView phone;
	/**
	 * Registered and started in initData, then stopped and unregistered in onStop.
	 */
	public LocationClient mLocationClient;
	public BDLocationListener myListener;
	/**
	 * Both stay null until the listener gets a fix; initMain checks only latitude, because the
	 * listener always sets the two together.
	 */
	private String latitude, longitude;

	/**
	 * 1 means remember the password and 0 means do not; it is loaded once here, toggled by the
	 * checkbox row and written back only in login().
	 */
	private int rememberType = Setting.getRememberPasswordType();


	@Override
	protected void initData()
	{
		// The listener is registered and the options are applied before start(), so the first
		// result reaches MyLocationListener with these settings.
		mLocationClient = new LocationClient(mContext);
		myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener);
		initLocation();
		mLocationClient.start();
		// If a uid from an earlier session is still stored, the server is told that uid has
		// exited; the reply is ignored.
		if(!Setting.getUid().equals("")){
			logout();
		}
	}

	@Override
	protected void initView()
	{
		// Kept in a field because the level-icon download thread in getLevelNameAndIcon uses the
		// same RequestManager.
		requestManager = Glide.with(mContext);
		phone = (TextView) findViewById(R.id.phone);
		phone.setText("客服电话："+Resource.getPhone());

		mTextViewRegister = (TextView) findViewById(R.id.activity_login_register);
		mTextViewForgottenPwd = (TextView) findViewById(R.id.activity_login_forgotten_password);
		mLinearLayoutRemember = (LinearLayout) findViewById(R.id.activity_login_remember);
		mImageViewRem = (ImageView) findViewById(R.id.activity_login_remember_img);

		mClearEditTextPhone = (ClearEditText) findViewById(R.id.login_number);
		mClearEditPassword = (ClearEditText) findViewById(R.id.login_password);

		mButtonLogin = (Button) findViewById(R.id.activity_login_btn_login);

		// Loads the icon as a raw Bitmap and sets it into the ImageView only when it is ready,
		// rather than binding the view to Glide directly.
		requestManager.load(Resource.getLoginIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				ImageView imageView = (ImageView) findViewById(R.id.login);
				imageView.setImageBitmap(resource);
			}
		});

//		手机号如果存储，再次进来显示在登录界面
		mClearEditTextPhone.setText(Setting.getLoginUser());
		// The saved password is filled in only when remembering is on; the phone number is always
		// restored.
		if (rememberType == 1)
			mClearEditPassword.setText(Setting.getRememberPassword());

		mButtonLogin.setOnClickListener(onClickListener);
		mTextViewRegister.setOnClickListener(onClickListener);
		mTextViewForgottenPwd.setOnClickListener(onClickListener);
		mLinearLayoutRemember.setOnClickListener(onClickListener);

		// Makes the checkbox image match the rememberType read from Setting.
		rememberPassword();

	}

	@Override
	protected void initTitleBar(TitleBarView titleBarView)
	{
		// Of the five visibility flags passed to the shared title bar, only the third is VISIBLE.
		titleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
	}

	/**
	 * 点击监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			
			// All four clickable views share this listener, so the branch is chosen by view id.
			switch (v.getId())
			{
				case R.id.activity_login_btn_login:
					login();
					break;
				case R.id.activity_login_remember:

					// Any value other than 1 becomes 1, so a stored 2 would flip to 1; the new
					// value is saved to Setting only when login() runs.
					rememberType = rememberType == 1 ? 0 : 1;
					rememberPassword();
					break;
				case R.id.activity_login_forgotten_password:
					Intent forgetIntent = new Intent(mContext, ForgetPassword.class);
					// ForgetPassword gets a "Type" extra of 0.
					forgetIntent.putExtra("Type", 0);
					startActivity(forgetIntent);
					break;
				case R.id.activity_login_register:
					Intent intent = new Intent(mContext, RegisterActivity.class);
					startActivity(intent);
					break;
			}
		}
	};

	private void initLocation(){
		// These options take effect only because initData calls this before
		// mLocationClient.start().
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		option.setScanSpan(0);//设置发起定位请求的间隔，0即仅定位一次
		option.setIsNeedAddress(true);//需要地址信息
		option.setOpenGps(true);//使用gps
		option.setLocationNotify(true);//gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);//需要位置语义化结果
		option.setIsNeedLocationPoiList(true);//需要POI结果
		option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位服务进程
		option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
		option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
		mLocationClient.setLocOption(option);
	}

	/**
	 * Both callbacks are empty, so the outcome is ignored and the stored uid is not cleared here.
	 */
	private void logout(){
		Map<String, String> map = new HashMap<>();
		map.put("uid", Setting.getUid());
		NetUtil.request(this, map, Constants.EXIT, new NetUtil.RequestListener() {
			@Override
			public void onFailed(VolleyError error) {

			}

			@Override
			public void onSuccess(String result) {
			}
		});

	}
	@Override
	protected void onStop(){

		super.onStop();
		// Stops and unregisters only when the client exists and is running, so a second onStop
		// does nothing.
		if(mLocationClient != null && mLocationClient.isStarted()){
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(myListener);
		}
	}
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// The doubles are turned into strings by concatenation; for example 39.9 becomes
			// "39.9", and that string is what postBaiDuLocation sends.
			latitude = "" + bdLocation.getLatitude();
			longitude = "" + bdLocation.getLongitude();
		}
	}

	private void rememberPassword()
	{

		// Picks the checked or unchecked image from rememberType; 1 is checked and any other value
		// is unchecked.
		if (rememberType == 1)
			mImageViewRem.setBackgroundResource(R.mipmap.xuanzhonghig);
		else
			mImageViewRem.setBackgroundResource(R.mipmap.xuanzenor);
	}

	private void login()
	{
		// The remember choice and, when it is 1, the password are saved before the input checks,
		// so they are kept even if the checks below stop the login.
		Setting.setRememberPasswordType(rememberType);
		String phone = mClearEditTextPhone.getText().toString().trim();
		String password = mClearEditPassword.getText().toString().trim();
		if (rememberType == 1)
			Setting.setRememberPassword(password);
		// Only the length is checked: exactly 11 characters after trimming, so a 10-digit entry is
		// rejected but 11 letters would pass.
		if (phone.length() != 11)
		{
			ToastUtil.showShort(mContext, "请输入正确手机号");
			return;
		}
		if (null == password || password.equals(""))
		{
			ToastUtil.showShort(mContext, "请输入密码");
			return;
		}
		// The progress dialog appears only after both checks pass; both callbacks dismiss it.
		mDialog.show();
		// Phone and plain password are stored before the request, so they are in Setting whatever
		// the server answers.
		Setting.setLoginUser(phone);
		Setting.setLoginPassword(password);
		Map<String, String> map = new HashMap<>();
		map.put("mobileNo", phone);
		// The DES key is the phone number followed by a fixed suffix, so the same password encodes
		// differently for different phone numbers.
		map.put("password", DESUtil.encode(password, phone+".KEY_SUFFIX_PLACEHOLDER"));
		NetUtil.request(this, map, Constants.LOGIN, new NetUtil.RequestListener()
		{

			@Override
			public void onSuccess(String result)
			{
				mDialog.dismiss();

				try {
					JSONObject jsonObject = new JSONObject(result);

					// Only the role "promter" stores uid, authToken, settlement flags, the kek and
					// an optional unionid; any other role is treated as an agency and agencyId is
					// stored as both agencyId and id.
					String role = jsonObject.getString("role");
					Setting.setRole(role);
					if (!role.equals("promter")){
						Setting.setAgencyId(jsonObject.getString("agencyId"));
						Setting.setId(jsonObject.getString("agencyId"));
						Setting.setAliasType("DaiLiShang");
						((FacilitateApplication)getApplication()).getPushAgent().setAlias(jsonObject.getString("agencyId"), "DaiLiShang");
					}else {
						Setting.setUid(jsonObject.getString("uid"));
						Setting.setId(jsonObject.getString("uid"));
						Setting.setAliasType("TuiGuangRen");
						Setting.setAuthToken(jsonObject.getString("authToken"));
						Setting.setSettleAccountStatus(jsonObject.getString("settleAccountStatus"));
						Setting.setSettleTransPassword(jsonObject.getString("settleTransPassword"));

						TMKProtectTool.putKEK(jsonObject.getString("kek"));
						if(jsonObject.has("unionid"))
						{
							Setting.setWxOpenId(jsonObject.getString("unionid"));
						}
						((FacilitateApplication)getApplication()).getPushAgent().setAlias(jsonObject.getString("uid"), "TuiGuangRen");
					}


				} catch (JSONException e) {
					// A missing field leaves the fields stored before it in Setting and returns
					// before initMain, so the user stays on this screen.
					e.printStackTrace();
					return;
				}

				initMain();
			}

			@Override
			public void onFailed(VolleyError error)
			{
				mDialog.dismiss();
			}
		});

	}

	private void toSetPayPassword()
	{
		Intent intent = new Intent(mContext, PaymentPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * Each call is a separate request; the screen changes only in getUserInfo's callback, whatever
	 * the other requests return.
	 */
	public void initMain(){
		getConsumeList();
		getMessage();
		getUserInfo();
		getLevelNameAndIcon();
		if (latitude != null)
			postBaiDuLocation(latitude, longitude);
	}

	private RequestManager requestManager;
	/**
	 * Kept as a field so the background download thread can read the parsed list after onSuccess
	 * returns.
	 */
	JSONArray array;
	private void getLevelNameAndIcon(){
		Map<String, String> map = new HashMap<>();
		NetUtil.request(this, map, Constants.LevelNameAndIcon, new NetUtil.RequestListener() {
			@Override
			public void onSuccess(String result) {
				try {
					array = new JSONArray(result);
					// Expects at least three entries, with index 0, 1 and 2 mapping to levels 1, 2
					// and 3; with fewer entries a JSONException stops the rest and no download
					// thread starts.
					Resource.setLvl1(((JSONObject) array.get(0)).getString("lvlName"));
					Resource.setLvl2(((JSONObject) array.get(1)).getString("lvlName"));
					Resource.setLvl3(((JSONObject) array.get(2)).getString("lvlName"));

					// 在后台线程中下载等级图标
					new Thread(){
						@Override
						public void run() {
							super.run();

							try {
								// A failure on any icon skips the icons after it, and their paths
								// in Resource are left unchanged.
								File file = requestManager.load(((JSONObject) array.get(0)).getString("picBig"))
										.downloadOnly(100,100)
										.get();
								Resource.setLvl1icon(file.getAbsolutePath());

								File file2 = requestManager.load(((JSONObject) array.get(1)).getString("picBig"))
										.downloadOnly(100,100)
										.get();
								Resource.setLvl2icon(file2.getAbsolutePath());

								File file3 = requestManager.load(((JSONObject) array.get(2)).getString("picBig"))
										.downloadOnly(100,100)
										.get();
								Resource.setLvl3icon(file3.getAbsolutePath());

							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.start();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(VolleyError error) {

			}
		});
	}
	private void getUserInfo(){
		Map<String, String> map = new HashMap<>();
		String url;
		// Uses the role stored by login(): "promter" asks USER_INFO by uid; any other role asks
		// AGENCY_INFO by agencyId and passes the role as code.
		if (Setting.getRole().equals("promter"))
		{
			url = Constants.USER_INFO;
			map.put("uid", Setting.getUid());
		}
		else
		{
			url = Constants.AGENCY_INFO;
			map.put("agencyId", Setting.getAgencyId());
			map.put("code", Setting.getRole());
		}
		NetUtil.request(this, map, url, new NetUtil.RequestListener()
		{

			@Override
			public void onSuccess(String result)
			{
				if (Setting.getRole().equals("promter"))
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						Setting.setUserNum(jsonObject.getString("mobileNo"));
						Setting.setRealName(jsonObject.getString("realname"));
						Setting.setIdNumber(jsonObject.getString("idcard"));
						Setting.setLvl(jsonObject.getString("lvl"));
						Setting.setRealnameStatus(jsonObject.getString("realnameStatus"));
						Setting.setRealnameStatusMsg(jsonObject.getString("realnameStatusMsg"));
						Setting.setMessage(jsonObject.getString("message"));
						Setting.setBankCardCount(jsonObject.getString("bankCardCount"));
						Setting.setPromoteUrl(jsonObject.getString("promoteUrl"));
						Setting.setPromoteTitle(jsonObject.getString("promoteTitle"));
						Setting.setPromoteContent(jsonObject.getString("promoteContent"));
						Setting.setPromotePicture(jsonObject.getString("promotePicture"));
						Setting.setDefaultBankCard(jsonObject.getString("bankNO"));
						Setting.setBankCardName(jsonObject.getString("bankNAME"));
						Setting.setRealNameLevel(jsonObject.getString("realnameLevel"));
						Setting.setMerchantName(jsonObject.getString("merchantName"));
						Setting.setLinesWithdrawal(jsonObject.getString("linesWithdrawal"));
					}
					catch (JSONException e)
					{
						// A parse error still falls through to the navigation below, with only the
						// fields read before the error updated.
						e.printStackTrace();
					}

					// The flag comes from the login reply; "1" opens MainActivity and closes this
					// screen, and any other value opens the payment-password screen while this one
					// stays open.
					if (Setting.getSettleTransPassword().equals("1")){
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
						finish();
					}
					else
						toSetPayPassword();
				}
				else
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						Setting.setRealName(jsonObject.getString("realname"));
						Setting.setLvl(jsonObject.getString("levelNo"));
						Setting.setPromoteUrl(jsonObject.getString("promoteUrl"));
						Setting.setPromoteTitle(jsonObject.getString("promoteTitle"));
						Setting.setPromoteContent(jsonObject.getString("promoteContent"));
						Setting.setPromotePicture(jsonObject.getString("promotePicture"));
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

					// The agency path always goes to MainActivity, even if parsing failed.
					Intent intent = new Intent(mContext, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onFailed(VolleyError error)
			{
				// No screen change happens on failure, so the user stays on the login screen.
				ToastUtil.showShort(mContext, "获取个人信息失败！");
			}
		});
	}

	private void getMessage(){
		Map<String, String> map = new HashMap<>();
		// Setting.getId() holds the uid or the agencyId, depending on which role branch login()
		// took.
		map.put("uid", Setting.getId());
		map.put("code", Setting.getRole());
		NetUtil.request(this, map, Constants.MSG, new NetUtil.RequestListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only "frnum" is read; if it is missing the old stored value stays.
					Setting.setCustomMsg(jsonObject.getString("frnum"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(VolleyError error) {

			}
		});
	}

	public void postBaiDuLocation(String lat, String lng){
		Map<String, String> map = new HashMap<>();
		// Sent with whatever uid Setting holds, together with the role stored at login; the reply
		// is ignored.
		map.put("uid", Setting.getUid());
		map.put("lat", lat);
		map.put("lng", lng);
		map.put("role", Setting.getRole());
		NetUtil.request(this, map, Constants.COLLECTLATLNG, new NetUtil.RequestListener() {

			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFailed(VolleyError error) {

			}
		});

	}

	/**
	 * 请求获取费率列表
	 */
	private void getConsumeList(){
		Map<String, String> map = new HashMap<>();
		NetUtil.request(this, map, Constants.CONSUME_LIST, new NetUtil.RequestListener()
		{

			@Override
			public void onSuccess(String result)
			{
				Gson gson = new Gson();
				List<Rate> list = null;
				try {
					// A parse failure leaves list null, so the check below skips the update.
					list = gson.fromJson(result, new TypeToken<List<Rate>>(){}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				// Only a non-empty list replaces the shared Constants.FeilvData; an empty or
				// unreadable reply keeps the earlier rates.
				if (list != null && list.size() > 0){
					Constants.FeilvData = list;
				}

			}

			@Override
			public void onFailed(VolleyError error)
			{

			}
		});
	}

}
