/*
 * Lists the questions held in the shared MyGlobal.arrayQuestion, each row showing user name,
 * category name, indented title, date, level icon, optional red marker and user photo. With no
 * copy of its own, the adapter follows the global list at call time, so changes to that list must
 * be followed by a notify on the list view. Each row is inflated anew and filled from the question
 * at its position; the photo keeps its default background and draws the loaded picture over it
 * when the loader already holds it.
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

import com.alralix.awjk.activity.PublicActivity;
import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

public class MyQuestionListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds only the question most recently bound by getView.
	 */
	private Question q;

	public MyQuestionListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reads the global list's size, so it tracks changes made to that list elsewhere.
		return MyGlobal.arrayQuestion.size();
	}

	@Override
	public Object getItem(int position) {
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
				R.layout.listview_content_my_question, null);
		ImageView ivUserPhoto = (ImageView) rowView
				.findViewById(R.id.ivUserPhoto);
		ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
		ImageView ivRed = (ImageView) rowView.findViewById(R.id.ivRed);
		TextView tvUserName = (TextView) rowView.findViewById(R.id.tvUserName);
		TextView tvQContent = (TextView) rowView.findViewById(R.id.tvQContent);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
		q = MyGlobal.arrayQuestion.get(position);
		tvUserName.setText(q.getUsername());
		tvQContent.setText(q.getCategoryCodeName());
		// The six leading spaces indent the first line of the title.
		tvContent.setText("      " + q.getTitle());
		tvDate.setText(q.getDate());
		// The red marker stays visible only when the red flag is exactly "2".
		if (!q.getRedFlag().equals("2")) {
			ivRed.setVisibility(View.GONE);
		}
		// The default photo is set as a background, so a cached picture set as the image draws
		// over it.
		ivUserPhoto.setBackgroundResource(R.drawable.user_photo);
		// A non-numeric level makes Integer.valueOf throw NumberFormatException.
		int level = Integer.valueOf(q.getLevel());
		PublicActivity.setLevelId(ivLevel, level);
		if (q.getUserPhotoUrl() != null) {// 如果用户头像不为空，加载用户头像
			String imageUrl = q.getUserPhotoUrl();
			// If no cached drawable comes back, only the ImageCallBackImpl given the photo view is
			// left to fill it.
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
					imageUrl, new ImageCallBackImpl(ivUserPhoto));
			if (cachedImage != null) {
				ivUserPhoto.setImageDrawable(cachedImage);
			}
		}
		return rowView;
	}

}
