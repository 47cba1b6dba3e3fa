/*
 * Lists a caller-supplied list of Question records, each row showing user name, indented title,
 * date, optional red marker, user photo and level icon. It works like the question-list adapter
 * but reads the list passed to its constructor instead of the global one, and shows no category.
 * Every row is inflated anew and filled from the record at its position, with the photo's default
 * background drawn over by a cached picture when the loader already holds it.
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

import java.util.ArrayList;

public class MyRecordListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Replaced by the list passed to the constructor; later changes to that list appear after the
	 * list view is notified.
	 */
	private ArrayList<Question> qRecords = new ArrayList<Question>();
	/**
	 * Holds only the record most recently bound by getView.
	 */
	private Question q;

	public MyRecordListAdapter(Context context,
			ArrayList<Question> qRecords) {
		super();
		this.context = context;
		this.qRecords = qRecords;
	}

	@Override
	public int getCount() {
		return qRecords.size();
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
				R.layout.listview_content_my_record, null);
		ImageView ivUserPhoto = (ImageView) rowView
				.findViewById(R.id.ivUserPhoto);
		ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
		ImageView ivRed = (ImageView) rowView.findViewById(R.id.ivRed);
		TextView tvUserName = (TextView) rowView.findViewById(R.id.tvUserName);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
		q = qRecords.get(position);
		tvUserName.setText(q.getUsername());
		// The six leading spaces indent the first line of the title.
		tvContent.setText("      " + q.getTitle());
		tvDate.setText(q.getDate());
		// The red marker stays visible only when the red flag is exactly "2".
		if (!q.getRedFlag().equals("2")) {
			ivRed.setVisibility(View.GONE);
		}
		// The default photo is a background, so a cached picture set as the image draws over it.
		ivUserPhoto.setBackgroundResource(R.drawable.user_photo);
		if (q.getUserPhotoUrl() != null) {// 如果用户头像不为空，加载用户头像
			String imageUrl = q.getUserPhotoUrl();
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
					imageUrl, new ImageCallBackImpl(ivUserPhoto));
			if (cachedImage != null) {
				ivUserPhoto.setImageDrawable(cachedImage);
			}
		}

		// Runs after the photo is set, so a non-numeric level throws NumberFormatException after
		// the photo load has already been requested.
		int level = Integer.valueOf(q.getLevel());
		PublicActivity.setLevelId(ivLevel, level);

		return rowView;
	}
}
