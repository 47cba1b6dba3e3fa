/*
 * Binds the shared MyGlobal.arrayQuestion list to a list view, one row per question with the user
 * name, an optional red marker and the user photo. The adapter keeps no copy of the list, so its
 * count and rows follow whatever that global list holds when the view asks. getView builds every
 * row from scratch from the question at that position.
 */
package com.alralix.awjk.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

public class MsgListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds only the question most recently bound by getView; no other method reads it.
	 */
	private Question q;

	public MsgListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// The size comes from the global list at call time, so the owner must notify the list view
		// after that list changes.
		return MyGlobal.arrayQuestion.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; the bound question can only be reached by position in
		// MyGlobal.arrayQuestion.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		// A new row is inflated on every call and convertView is ignored.
		rowView = LayoutInflater.from(context).inflate(
				R.layout.listview_content_msg_list, null);
		ImageView ivUserPhoto = (ImageView) rowView
				.findViewById(R.id.ivUserPhoto);
		ImageView ivRed = (ImageView) rowView.findViewById(R.id.ivRed);
		TextView tvUserName = (TextView) rowView.findViewById(R.id.tvUserName);

		q = MyGlobal.arrayQuestion.get(position);
		tvUserName.setText(q.getUsername());
		// The red marker stays visible only when the red flag is exactly "2"; any other value
		// hides it.
		if (!q.getRedFlag().equals("2")) {
			ivRed.setVisibility(View.GONE);
		}
		if (q.getUserPhotoUrl() != null) {// 如果用户头像不为空，加载用户头像
			String imageUrl = q.getUserPhotoUrl();
			// A drawable returned at once is shown straight away; otherwise only the
			// ImageCallBackImpl given the photo view is left to fill it.
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,
					new ImageCallBackImpl(ivUserPhoto));
			if (cachedImage != null) {
				ivUserPhoto.setImageDrawable(cachedImage);
			}
		}
		return rowView;
	}

}
