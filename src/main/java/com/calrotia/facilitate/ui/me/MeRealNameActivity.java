/*
 * Shows the user's verification tier and each tier's daily spending limit, and lets the user start
 * the next tier's verification. initData turns the numeric status stored in Setting into a tier
 * label from V1 to V3, or leaves the layout's default text. It also shows review status and
 * rejection reasons, sets the backgrounds of six rows by tier, and fills in the limits from the
 * stored certification JSON. onClick checks levelName, which is saved at the end of initData, so
 * initData must run before any click.
 */
package com.calrotia.facilitate.ui.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.Certification;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.ToastUtil;

import java.util.List;

@Annotations(contentViewId = R.layout.me_real_name_by, title = "三级认证")
public class MeRealNameActivity extends BaseActivity implements View.OnClickListener {

	private TextView nameText, phoneText, levelText;
	private LinearLayout firstLayout, secondLayout, thirdLayout;
	private TextView limitText1, limitText2, limitText3;

	private TextView errorMsg, statusText;

	/**
	 * Text of levelText after initData: "V1", "V2", "V3", or the longer layout default when no
	 * tier applies.
	 */
	private String levelName;

	/**
	 * Status code from Setting: 1–3 below V1, 4–6 at V1, 7–9 at V2, 10 at V3. In each group of
	 * three, the first code shows nothing extra, the second shows a status message, and the third
	 * also shows a rejection reason for the next tier.
	 */
	private int level;

	@Override
	protected void initView() {
		nameText = (TextView) findViewById(R.id.name);
		phoneText = (TextView) findViewById(R.id.phone);
		levelText = (TextView) findViewById(R.id.level);
		firstLayout = (LinearLayout) findViewById(R.id.lla);
		secondLayout = (LinearLayout) findViewById(R.id.llb);
		thirdLayout = (LinearLayout) findViewById(R.id.llc);
		limitText1 = (TextView) findViewById(R.id.text1);
		limitText2 = (TextView) findViewById(R.id.text2);
		limitText3 = (TextView) findViewById(R.id.text3);
		errorMsg = (TextView) findViewById(R.id.error_msg);
		statusText = (TextView) findViewById(R.id.status);

		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {

		String realName = Setting.getRealName();

		if (!TextUtils.isEmpty(realName)) {
			nameText.setText(realName);
		}

		String phone = Setting.getLoginUser();
		if (!TextUtils.isEmpty(phone)) {
			phoneText.setText(phone);
		}

		// Throws NumberFormatException if the stored status is not a number. Example: 6 falls in
		// the 4–6 group, so it sets "V1", shows the status message and shows a V2 rejection
		// reason.
		level = Integer.parseInt(Setting.getRealnameStatus());

		if (level == 1 || level == 2 || level == 3) {

			if(level != 1) {
				findViewById(R.id.tv4).setVisibility(View.VISIBLE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(Setting.getRealnameStatusMsg());
	
				if (level == 3) {
					errorMsg.setVisibility(View.VISIBLE);
					errorMsg.setText("V1审核驳回，原因：" + Setting.getMessage());
				}
			}

		} else if (level == 4 || level == 5 || level == 6) {

			levelText.setText("V1");
			
			if(level != 4) {
				findViewById(R.id.tv4).setVisibility(View.VISIBLE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(Setting.getRealnameStatusMsg());
				
				if (level == 6) {
					errorMsg.setVisibility(View.VISIBLE);
					errorMsg.setText("V2审核驳回，原因：" + Setting.getMessage());
				}
			}
		} else if (level == 7 || level == 8 || level == 9) {

			levelText.setText("V2");
			
			if(level != 7) {
				findViewById(R.id.tv4).setVisibility(View.VISIBLE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(Setting.getRealnameStatusMsg());
				
				if (level == 9) {
					errorMsg.setVisibility(View.VISIBLE);
					errorMsg.setText("V3审核驳回，原因：" + Setting.getMessage());
				}				
			}

		} else if (level == 10) {

			levelText.setText("V3");
		}

		// without a level set, the text view keeps its longer default text
		levelName = levelText.getText().toString();
		// Rows ll1–ll6 form three pairs, one per tier. Pairs for tiers already reached get
		// identification_two, the next tier's pair gets identification_one, and later pairs get
		// identification_three. Example: at V1 the pairs are two, one, three; at V3 all six rows
		// are two. A code outside 1–10 also leaves the default text and lands in this first
		// branch.
		if (levelName.length() > 2) {
			findViewById(R.id.ll1).setBackground(getResources().getDrawable(R.drawable.identification_one));
			findViewById(R.id.ll2).setBackground(getResources().getDrawable(R.drawable.identification_one));
			findViewById(R.id.ll3).setBackground(getResources().getDrawable(R.drawable.identification_three));
			findViewById(R.id.ll4).setBackground(getResources().getDrawable(R.drawable.identification_three));
			findViewById(R.id.ll5).setBackground(getResources().getDrawable(R.drawable.identification_three));
			findViewById(R.id.ll6).setBackground(getResources().getDrawable(R.drawable.identification_three));
		} else if (levelName.equals("V1")) {
			findViewById(R.id.ll1).setBackground(getResources().getDrawable(R.drawable.identification_two));
			findViewById(R.id.ll2).setBackground(getResources().getDrawable(R.drawable.identification_two));
			findViewById(R.id.ll3).setBackground(getResources().getDrawable(R.drawable.identification_one));
			findViewById(R.id.ll4).setBackground(getResources().getDrawable(R.drawable.identification_one));
			findViewById(R.id.ll5).setBackground(getResources().getDrawable(R.drawable.identification_three));
			findViewById(R.id.ll6).setBackground(getResources().getDrawable(R.drawable.identification_three));
		} else if (levelName.equals("V2")) {
			findViewById(R.id.ll1).setBackground(getResources().getDrawable(R.drawable.identification_two));
			findViewById(R.id.ll2).setBackground(getResources().getDrawable(R.drawable.identification_two));
			findViewById(R.id.ll3).setBackground(getResources().getDrawable(R.drawable.identification_two));
			findViewById(R.id.ll4).setBackground(getResources().getDrawable(R.drawable.identification_two));
			findViewById(R.id.ll5).setBackground(getResources().getDrawable(R.drawable.identification_one));
			findViewById(R.id.ll6).setBackground(getResources().getDrawable(R.drawable.identification_one));
		} else if (levelName.equals("V3")) {
			findViewById(R.id.ll1).setBackground(getResources().getDrawable(R.drawable.identification_two));
			findViewById(R.id.ll2).setBackground(getResources().getDrawable(R.drawable.identification_two));
			findViewById(R.id.ll3).setBackground(getResources().getDrawable(R.drawable.identification_two));
			findViewById(R.id.ll4).setBackground(getResources().getDrawable(R.drawable.identification_two));
			findViewById(R.id.ll5).setBackground(getResources().getDrawable(R.drawable.identification_two));
			findViewById(R.id.ll6).setBackground(getResources().getDrawable(R.drawable.identification_two));
		}

		Gson gson = new Gson();
		// Expects a JSON array of at least three entries, one per tier in order; with fewer, get
		// throws.
		List<Certification> list = gson.fromJson(Setting.getCertfication(), new TypeToken<List<Certification>>() {
		}.getType());

		// Each amount is parsed as an int and divided by 100 using integer division, so "500000"
		// shows 5000 and "12345" shows 123.
		limitText1.setText("每日" + Integer.parseInt(list.get(0).getAmount()) / 100 + "元消费额");
		limitText2.setText("每日" + Integer.parseInt(list.get(1).getAmount()) / 100 + "元消费额");
		limitText3.setText("每日" + Integer.parseInt(list.get(2).getAmount()) / 100 + "元消费额");

	}

	@Override
	public void onClick(View v) {
		// Each tier row opens ModifyMeRealNameActivity only when it is the next tier to reach;
		// otherwise a toast names the tier to do instead. All three launches pass the same "type"
		// value 1 and then finish() closes this screen. At V3 no row launches anything.
		switch (v.getId()) {
		case R.id.lla:
			if (levelName.length() > 2) {
				Intent intent = new Intent(mContext, ModifyMeRealNameActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				finish();
			} else if (levelName.equals("V1")) {
				ToastUtil.showShort(this, "您已完成V1认证，请前往V2认证");
			} else if (levelName.equals("V2")) {
				ToastUtil.showShort(this, "您已完成V2认证，请前往V3认证");
			} else if (levelName.equals("V3")) {
				ToastUtil.showShort(this, "您已完成所有认证");
			}
			break;
		case R.id.llb:
			if (levelName.length() > 2) {
				ToastUtil.showShort(this, "您尚未完成V1认证，请前往V1认证");
			} else if (levelName.equals("V1")) {
				Intent intent = new Intent(mContext, ModifyMeRealNameActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				finish();
			} else if (levelName.equals("V2")) {
				ToastUtil.showShort(this, "您已完成V2认证，请前往V3认证");
			} else if (levelName.equals("V3")) {
				ToastUtil.showShort(this, "您已完成所有认证");
			}
			break;
		case R.id.llc:
			if (levelName.length() > 2) {
				ToastUtil.showShort(this, "您尚未完成V1认证，请前往V1认证");
			} else if (levelName.equals("V1")) {
				ToastUtil.showShort(this, "您尚未完成V2认证，请前往V2认证");
			} else if (levelName.equals("V2")) {
				Intent intent = new Intent(mContext, ModifyMeRealNameActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				finish();
			} else if (levelName.equals("V3")) {
				ToastUtil.showShort(this, "您已完成所有认证");
			}
			break;
		default:
			break;
		}
	}
}
