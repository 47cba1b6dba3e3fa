/*
 * Shows a caller-supplied list of questions, inflating a fresh row on every call, each with the
 * asker's name, title, date, a red-dot marker, a level badge and the user photo. The adapter keeps
 * a reference to the caller's list, so changes the caller makes to it appear on the next getCount
 * and getView.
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
import com.alralix.awjk.service.ImageCallBackSrcImpl;
import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;

public class SquareAdapter
        extends BaseAdapter {
    private Context context;
    /**
     * The empty list created here is replaced by the constructor argument.
     */
    private ArrayList<Question> arrayQ = new ArrayList<Question>();

    public SquareAdapter(Context context, ArrayList<Question> arrayQ) {
        this.context = context;
        this.arrayQ = arrayQ;
    }

    @Override
    public int getCount() {
        return arrayQ.size();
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
    public View getView(int index, View rowView, ViewGroup parent) {
        rowView = LayoutInflater.from(context).inflate(R.layout.lv_square, null);
        ImageView ivUserPhoto = (ImageView) rowView.findViewById(R.id.ivUserPhoto);
        ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
        ImageView ivRed = (ImageView) rowView.findViewById(R.id.ivRed);
        TextView tvName = (TextView) rowView.findViewById(R.id.tvName);
        TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
        TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);

        Question q = arrayQ.get(index);
        tvName.setText(q.getUsername());
        tvContent.setText(q.getTitle());
        tvDate.setText(q.getDate());

        // 显示小红点
        if (!q.getRedFlag().equals("2")) {
            // Any red flag other than "2" hides the dot; only "2" leaves it visible.
            ivRed.setVisibility(View.GONE);
        }

        // Unlike the other question adapters, the placeholder is set as the image content, which
        // pairs with the Src callback used below.
        ivUserPhoto.setImageResource(R.drawable.user_photo);
        // Level must parse as a decimal integer, or Integer.valueOf throws NumberFormatException.
        int level = Integer.valueOf(q.getLevel());// 等级

        PublicActivity.setLevelId(ivLevel, level);

        if (q.getUserPhotoUrl() != null) {
            // 读取图片
            String imageUrl = q.getUserPhotoUrl();
            Drawable cacheImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,
                    new ImageCallBackSrcImpl(ivUserPhoto));
            if (cacheImage != null) {
                ivUserPhoto.setImageDrawable(cacheImage);
            }

        }
        return rowView;
    }
}
