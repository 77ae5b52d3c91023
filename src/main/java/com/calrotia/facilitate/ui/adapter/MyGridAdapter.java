/*
 * Fills a grid whose cells each take a third of the parent's width and height, showing a caption
 * and either a drawable resource or an image URL loaded with Glide, depending on which constructor
 * built the adapter. The count never drops below nine, and positions without a caption come out as
 * blank cells of the same size.
 */
package com.calrotia.facilitate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.calrotia.facilitate.R;

import java.util.ArrayList;

public class MyGridAdapter extends BaseAdapter {

	private String[] img_text;
	private int[] imgs;
	private Context mContext;
	private ViewHolder holder;
	private ArrayList<String> urls;
	private RequestManager requestManager;

	public MyGridAdapter(String[] img_text, int[] imgs, Context mContext) {
		super();
		this.img_text = img_text;
		this.imgs = imgs;
		this.mContext = mContext;
	}
	public MyGridAdapter(String[] img_text, ArrayList<String> urls, Context mContext) {
		super();
		// The RequestManager is only created on the URL path; imgs stays null here, so only URLs
		// set the image.
		requestManager = Glide.with(mContext);
		this.urls = urls;
		this.img_text = img_text;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// At least nine cells are reported even when there are fewer items; getView leaves the
		// extra positions blank.
		return Math.max(urls != null ? urls.size() : img_text.length, 9);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused, so each cell's size
		// is computed again from the parent's current size.
		View v = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
		int width=parent.getWidth();
		int height=parent.getHeight();
		width=width/3;
		height=height/3;
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(width, height);
		//v设置布局参数
		v.setLayoutParams(params);
		holder = new ViewHolder();
		holder.tv = (TextView) v.findViewById(R.id.tv_item);
		holder.iv = (ImageView) v.findViewById(R.id.iv_item);
		if (position <= img_text.length - 1) {
			if (imgs != null) {
				holder.iv.setBackgroundResource(imgs[position]);
			}
			if (urls != null && position < urls.size()) {
				requestManager.load(urls.get(position)).into(holder.iv);
			}

			holder.tv.setText(img_text[position]);
		}
		return v;
	}

	static class ViewHolder {
		public TextView tv;
		public ImageView iv;
	}

}
