/*
 * Lists MyAndExpert entries, each row showing a picture and a title followed, when there are
 * tasks, by the task count in color. The title is built as simple HTML and rendered with
 * Html.fromHtml, and the picture is fetched through the shared image loader. Every row is inflated
 * anew and the list passed to the constructor is read directly.
 */
package com.alralix.awjk.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.MyAndExpert;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;

public class MyAndExpertAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyAndExpert> maes;

	public MyAndExpertAdapter(Context context, ArrayList<MyAndExpert> maes) {
		super();
		this.context = context;
		this.maes = maes;
	}

	@Override
	public int getCount() {
		// Size of the list passed in, read at call time.
		return maes.size();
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

		MyAndExpert mae = maes.get(position);
		View rowView;
		rowView = LayoutInflater.from(context).inflate(
				R.layout.listview_content_mae, null);
		ImageView ivPic = (ImageView) rowView.findViewById(R.id.ivPic);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		String tvStr;
		// A task value of "0" shows the bare title; any other value is appended in brackets inside
		// a font tag, e.g. title "A" with tasks "3" gives "A(<font color=#E61A6B>3</font>)", shown
		// as A(3) with the 3 colored.
		if (mae.getTasks().equals("0")){
			tvStr = mae.getTitle();
		}else{
			tvStr = mae.getTitle() + "(" + "<font color=#E61A6B>"+mae.getTasks()+"</font>" + ")";
		}
		tvContent.setText(Html.fromHtml(tvStr));
		String imageUrl = mae.getPicURL();
		// Only URLs longer than ten characters are loaded, so null and short values leave the
		// layout's picture untouched.
		if (imageUrl != null && imageUrl.length() > 10) {
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,
					new ImageCallBackImpl(ivPic));
			if (cachedImage != null) {
				// The background is cleared so the cached picture alone shows.
				ivPic.setBackgroundDrawable(null);
				ivPic.setImageDrawable(cachedImage);
			}
		}
		return rowView;
	}
}
