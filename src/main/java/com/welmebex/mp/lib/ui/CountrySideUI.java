/*
 * Shows the nations of a NationForm received in the launching intent as an indexed list and
 * returns the tapped nation to the caller. onCreate sets the shared side_ui layout and calls
 * findViewById, which wires the list, a header row and a floating TextView that is added to the
 * WindowManager and handed to the SideBar. onDestroy removes that floating view. A row tap
 * finishes with result code 102.
 */
package com.welmebex.mp.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmebex.mp.lib.domain.Nation;
import com.welmebex.mp.lib.domain.NationForm;
import com.welmebex.mp.lib.views.CountryAdapter;
import com.welmebex.mp.lib.views.SideBar;
import com.welmebex.mp.pay.R;

import java.util.List;

public class CountrySideUI extends Activity {

	private ListView listview;

	private List<Nation> list;

	private SideBar indexBar;

	private WindowManager mWindowManager;

	private TextView mDialogText;

	private int value = 0;

	private View head;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.side_ui);
		findViewById();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addView in findViewById; the overlay is held by the window manager, not
		// by this activity's layout, so it has to be taken off here.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	protected void findViewById() {
		listview = (ListView) findViewById(R.id.side_list);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		indexBar.setMetric(dm.widthPixels, dm.heightPixels);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		head = LayoutInflater.from(this).inflate(R.layout.head, null);
		listview.addHeaderView(head);
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);

		Intent i = getIntent();
		// FKPayUI supplies the form and the currently selected nation index; here the index only
		// picks the title text.
		NationForm form = (NationForm) i.getSerializableExtra("form");
		int position = i.getIntExtra("position", 0);

		TextView titleBar = (TextView) findViewById(R.id.post_title);
		titleBar.setText(form.getList().get(position).getCountry()
				+ " Postal Service Abbreviations");
		list = form.getList();

		CountryAdapter adapter = new CountryAdapter(list, mContext, value,
				listview);
		listview.setAdapter(adapter);

		indexBar.setListView(listview, 1);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position < 1) {
					return;
				}
				// Subtracts one because the header view takes list position 0; tapping position 3
				// returns list index 2.
				Nation p = list.get(position - 1);
				// Reuses the launching intent, so the result still carries the form extra, and the
				// position extra is overwritten with the chosen index; FKPayUI treats result code
				// 102 as a country choice.
				Intent intent = getIntent();
				intent.putExtra("province", p);
				intent.putExtra("position", position - 1);
				setResult(102, intent);
				finish();
			}
		});
	}
}
