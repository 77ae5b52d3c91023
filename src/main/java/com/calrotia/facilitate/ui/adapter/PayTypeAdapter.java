/*
 * Shows a list of payment-type names, each beside an image taken from imageList at the same
 * position, and recycles row views through a tagged ViewHolder. The images come either from a
 * built-in list of seven mipmap resources or from a list the caller supplies.
 */
package com.calrotia.facilitate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.facilitate.R;

import java.util.ArrayList;
import java.util.List;

public class PayTypeAdapter extends BaseAdapter{
	private List<String> list;
	private Context mContext;
	private PayTypeAdapter.ViewHolder holder;
	private List<Integer> imageList;

	/**
	 * Leaves list null, and getCount reports zero rows for that.
	 */
	public PayTypeAdapter(){

	}

	public PayTypeAdapter(Context mContext, List<String> list){
		this.mContext = mContext;
		this.list = list;
		this.imageList = new ArrayList<>();
		// Images are matched to names by index, so this order must match the order of the names
		// passed in.
		imageList.add(R.mipmap.bbposag);
		imageList.add(R.mipmap.aci30g);
		imageList.add(R.mipmap.hx3000g);
		imageList.add(R.mipmap.bbposm368g);
		imageList.add(R.mipmap.bbposm380);
	 	imageList.add(R.mipmap.bbposm188);
		imageList.add(R.mipmap.bbposm380g);
	}

	public PayTypeAdapter(Context mContext, List<String> list, List<Integer> imageList){
		this.mContext = mContext;
		this.list = list;
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		return list == null?0:list.size();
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
		// A row is inflated only when there is none to recycle; its views are looked up once and
		// stored in the tag, and recycled rows read them back from it.
		if (convertView == null){
			convertView =  LayoutInflater.from(mContext).inflate(R.layout.pay_type_dialog_item_layout,parent,false);
			holder = new PayTypeAdapter.ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.pay_type_dialog_tv);
			holder.img = (ImageView) convertView.findViewById(R.id.pay_type_dialog_pic);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv.setText(list.get(position));
		holder.img.setImageResource(imageList.get(position));
		return convertView;
	}

	static class ViewHolder{
		public TextView tv;
		ImageView img;
	}
}
