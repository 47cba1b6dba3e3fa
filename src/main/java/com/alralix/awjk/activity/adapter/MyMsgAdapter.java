/*
 * Lists MyMsg entries, each row showing the name, title, date, level icon, an optional red marker
 * and a user photo. Every row is inflated anew; the photo starts as the default user_photo image
 * and is swapped for the loaded picture when the shared loader already holds it, otherwise the
 * photo view goes to ImageCallBackSrcImpl. Level values must be numeric strings.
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
import com.alralix.awjk.entity.MyMsg;
import com.alralix.awjk.service.ImageCallBackSrcImpl;
import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;

public class MyMsgAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Replaced by the list passed to the constructor; count and rows read that list directly.
	 */
	private ArrayList<MyMsg> arrayMyMsg = new ArrayList<MyMsg>();

	public MyMsgAdapter(Context context, ArrayList<MyMsg> arrayMyMsg) {
		super();
		this.context = context;
		this.arrayMyMsg = arrayMyMsg;
	}

	@Override
	public int getCount() {
		return arrayMyMsg.size();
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
				R.layout.lv_my_msg, null);
		ImageView ivUserPhoto = (ImageView) rowView.findViewById(R.id.ivUserPhoto);
		ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
		ImageView ivRed = (ImageView) rowView.findViewById(R.id.ivRed);
		TextView tvName = (TextView) rowView.findViewById(R.id.tvName);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
		MyMsg mm = arrayMyMsg.get(position);
		tvName.setText(mm.getDoctorName());
		tvContent.setText(mm.getTitle());
		tvDate.setText(mm.getDate());
		// The red marker stays visible only when the flag is exactly "2".
		if (!mm.getFlag().equals("2")) {
			ivRed.setVisibility(View.GONE);
		}
		// Setting the default as the image source means a drawable loaded later replaces it rather
		// than sitting on top of it.
		ivUserPhoto.setImageResource(R.drawable.user_photo); 
		// A non-numeric level makes Integer.valueOf throw NumberFormatException and breaks the
		// whole list.
		int level = Integer.valueOf(mm.getLevel());
		PublicActivity.setLevelId(ivLevel, level);
		
		if (mm.getPicURL() != null) {// 如果用户头像不为空，加载用户头像
			String imageUrl = mm.getPicURL();
			// Unlike the question adapters, this row passes ImageCallBackSrcImpl rather than
			// ImageCallBackImpl.
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,
					new ImageCallBackSrcImpl(ivUserPhoto));
			if (cachedImage != null) {
				ivUserPhoto.setImageDrawable(cachedImage);
			}
		}
		return rowView;
	}

}
