/*
 * Supplies the grid cells for the base menu held in MyGlobal.arrayBaseMenu. Each cell shows the
 * item's name and its image, which is loaded through the shared asynchronous image loader. Each
 * cell is built once per position and kept in rowViews, and later calls return it unchanged.
 */
package com.alralix.awjk.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.BaseMenu;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

public class BaseButtonAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Built cells keyed by position. convertView is never used, and a cell is not rebuilt when the
	 * menu list changes.
	 */
	private SparseArray<View> rowViews = new SparseArray<View>();

	public BaseButtonAdapter(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return MyGlobal.arrayBaseMenu.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the cached cell View for the position, not the BaseMenu; it returns null until
		// getView has built that position.
		return rowViews.get(position);
	}
	
	@Override
	public long getItemId(int id) {
		return id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = rowViews.get(position);

		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.gv_content_button, null);

			BaseMenu bm = MyGlobal.arrayBaseMenu.get(position);

			final TextView tvBaseMenuName = (TextView) rowView.findViewById(R.id.tvBaseMenuName);
			final ImageView ivPic = (ImageView) rowView.findViewById(R.id.ivPic);

			tvBaseMenuName.setText(bm.getName());

			if (bm.getPicURL() != null) {
				String imageUrl = bm.getPicURL();
				// 异步图片加载
				Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivPic));
				if (cachedImage != null) {
					ivPic.setImageDrawable(cachedImage);
				}
			}
			// The item with id "more" also gets the ds_more background. Its getId() must not be
			// null, or equals throws.
			if(bm.getId().equals("more")){
				ivPic.setBackgroundResource(R.drawable.ds_more);
			}
			
			rowViews.put(position, rowView);
		}

		return rowView;
	}
	
}
