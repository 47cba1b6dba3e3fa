/*
 * Adapter for a list of questions that shows each asker's user name, a red marker and the user's
 * photo. Every getView call inflates a fresh listview_content_msg_list row, so the marker
 * visibility and the photo start from the layout defaults each time.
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

import java.util.ArrayList;

public class FamilyDoctorMsgListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list given to the constructor is used directly; its size is the row count.
     */
    private ArrayList<Question> qs = new ArrayList<Question>();

    public FamilyDoctorMsgListAdapter(Context context, ArrayList<Question> qs) {
        this.context = context;
        this.qs = qs;
    }

    @Override
    public int getCount() {
        return qs.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; Question objects are not exposed through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A fresh row on each call means ivRed, once hidden, never carries over to another
        // question's row.
        rowView = layoutInflater.inflate(R.layout.listview_content_msg_list, null);

        ImageView ivUserPhoto = (ImageView) rowView.findViewById(R.id.ivUserPhoto);
        ImageView ivRed = (ImageView) rowView.findViewById(R.id.ivRed);
        TextView tvUserName = (TextView) rowView.findViewById(R.id.tvUserName);

        // getRedFlag() must not return null, because equals is called on it directly.
        Question q = qs.get(position);
        tvUserName.setText(q.getUsername());
        // Red mark only shown when redFlag is "2"
        if (!q.getRedFlag().equals("2")) {
            ivRed.setVisibility(View.GONE);
        }

        // With no photo URL the ImageView keeps whatever image the layout gives it.
        if (q.getUserPhotoUrl() != null) {
            String imageUrl = q.getUserPhotoUrl();
            // 先从缓存中取图片，取不到则由回调异步加载后设置
            Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivUserPhoto));
            // A cache hit is shown at once; on a miss the ImageCallBackImpl sets the photo when
            // loading finishes.
            if (cachedImage != null) {
                ivUserPhoto.setImageDrawable(cachedImage);
            }
        }

        return rowView;
    }
}
