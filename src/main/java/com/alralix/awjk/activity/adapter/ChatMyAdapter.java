/*
 * Builds the list rows for questions in the chat list. Each row shows the asker's name, the
 * question title, a red mark and a level icon set by PublicActivity.setLevelId, plus the user
 * photo. A default user_photo background shows until the shared asynchronous loader supplies the
 * real picture. The list is the caller's own ArrayList, so count and rows follow its current
 * contents.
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

public class ChatMyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Question> arrayQuestion = new ArrayList<Question>();

	/**
	 * Holds the question of the row most recently built; it is overwritten on every getView call.
	 */
	private Question q;

	public ChatMyAdapter(Context context, ArrayList<Question> arrayQuestion) {
		this.context = context;
		this.arrayQuestion = arrayQuestion;
	}

	@Override
	public int getCount() {
		return arrayQuestion.size();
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
		// A new row is inflated on every call and convertView is ignored.
		View rowView = LayoutInflater.from(context).inflate(R.layout.lv_chat_my, null);

		final ImageView ivUserPhoto = (ImageView) rowView.findViewById(R.id.ivUserPhoto);
		final ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
		final ImageView ivRed = (ImageView) rowView.findViewById(R.id.ivRed);

		TextView tvName = (TextView) rowView.findViewById(R.id.tvName);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);

		q = arrayQuestion.get(position);

		tvName.setText(q.getUsername());
		tvContent.setText(q.getTitle());

		// The red mark stays visible only when redFlag is exactly "2"; a null redFlag throws here.
		if (!q.getRedFlag().equals("2")) {
			ivRed.setVisibility(View.GONE);
		}
		
		ivUserPhoto.setBackgroundResource(R.drawable.user_photo);

		// 加载等级图标
		int level = Integer.valueOf(q.getLevel());
		PublicActivity.setLevelId(ivLevel, level);

		if (q.getUserPhotoUrl() != null) {
			String imageUrl = q.getUserPhotoUrl();
			// 异步图片加载
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivUserPhoto));
			if (cachedImage != null) {
				// A cached picture replaces the default background at once; otherwise
				// ImageCallBackImpl gets ivUserPhoto for when the download ends.
				ivUserPhoto.setBackgroundDrawable(cachedImage);
			}
		}

		return rowView;
	}

}
