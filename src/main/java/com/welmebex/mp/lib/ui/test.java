/*
 * Shows the nations carried in the Intent's "form" extra as a list of country names. When one is
 * tapped, it returns that row's index to the caller with result code 102 and closes. The index
 * counts positions in the list exactly as it was passed, so the caller must read it against the
 * same order.
 */
package com.welmebex.mp.lib.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmebex.mp.lib.domain.Nation;
import com.welmebex.mp.lib.domain.NationForm;
import com.welmebex.mp.pay.R;

import java.util.List;

public class test extends BaseUI{

	private List<Nation> list;
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void findViewById() {
		Intent i=getIntent();
		NationForm form=(NationForm) i.getSerializableExtra("form");
		list=form.getList();
		ListView listView=(ListView) findViewById(R.id.test);
		listView.setAdapter(new MyAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=getIntent();
				// The result reuses the Intent that started this screen, so its other extras go
				// back to the caller together with "position".
				i.putExtra("position", position);
				setResult(102,i);
				finish();
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.test);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row shows only the country name of the nation at that position in list.
			View view=View.inflate(test.this, R.layout.side_item, null);
			TextView name=(TextView) view.findViewById(R.id.side_name);
			name.setText(list.get(position).getCountry());
			return view;
		}
		
	}

}
