/*
 * Shows a grid of seven labelled icons for finance features and opens a different activity for
 * each tapped cell. initView wires the grid's click listener, and initData builds the adapter from
 * two parallel arrays whose order decides which position maps to which activity in onItemClick.
 */
package com.calrotia.facilitate.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.ui.adapter.MyGridAdapter;
import com.calrotia.facilitate.ui.base.BaseFragment;
import com.calrotia.facilitate.ui.tbl.tblf1.MyBankCardActivity;
import com.calrotia.facilitate.ui.tbl.tblf1.MyTeamActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.FinanceSummaryActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.InstructionsActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.MoneyActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.PresentRecordActivity;
import com.calrotia.facilitate.ui.tbl.tblf2.ShareBenefitActivity;

@Annotations(contentViewId = R.layout.fragment_personal_finance)
public class AgentFinanceFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
	private GridView mGridView;
	private MyGridAdapter mGridAdapter;
	
	@Override
	protected void initView(View view) {
		mGridView = (GridView) view.findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	protected void initData(Context context) {
		// Labels and icons are parallel arrays of seven entries, and entry i is cell i;
		// onItemClick relies on this order, so reordering or inserting here must be mirrored
		// there.
		String[] img_text = { "分润记录", "提现记录", "财务汇总", "我的团队","钱包","银行卡","分润说明" };
		int[] imgs = { R.mipmap.fenrun, R.mipmap.img_tixian_jilu, R.mipmap.caiwuhuizong ,R.mipmap.tuandui,R.mipmap.wallet,R.mipmap.img_xianj,R.mipmap.img_shuoming};
		mGridAdapter = new MyGridAdapter(img_text, imgs,context);
		mGridView.setAdapter(mGridAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Each position from 0 to 6 starts its own activity; any other position does nothing.
		if(position == 0){
			Intent intent = new Intent(mContext, ShareBenefitActivity.class);
			startActivity(intent);
		} else if (position == 1) {
			Intent intent = new Intent(mContext, PresentRecordActivity.class);
			startActivity(intent);
		} else if (position == 2) {
			Intent intent = new Intent(mContext, FinanceSummaryActivity.class);
			startActivity(intent);
		} else if (position == 3) {
			Intent intent = new Intent(mContext, MyTeamActivity.class);
			startActivity(intent);
		} else if (position == 4){
			Intent intent = new Intent(mContext, MoneyActivity.class);
			startActivity(intent);

		} else if(position == 5){

			Intent intent = new Intent(mContext, MyBankCardActivity.class);
			startActivity(intent);


		}else if(position == 6){

			Intent intent = new Intent(mContext, InstructionsActivity.class);
			startActivity(intent);

		}

	}
}
