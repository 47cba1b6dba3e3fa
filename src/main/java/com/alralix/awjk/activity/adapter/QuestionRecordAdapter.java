/*
 * Shows each question in MyGlobal.arrayQuestion as a row with the asker's name, category name,
 * title, date, photo and a level badge set through PublicActivity.setLevelId. getCount and getView
 * both read that shared list at call time, so a row shows whatever the list held when that row was
 * first built.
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

import com.alralix.awjk.activity.PublicActivity;
import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

/**
 * List adapter over MyGlobal.arrayQuestion. Each position's row is built once and kept in rowViews
 * until the list changes (notifyDataSetChanged), when the rows are built again.
 */
public class QuestionRecordAdapter
        extends BaseAdapter {
    private Context context;
    private SparseArray<View> rowViews = new SparseArray<View>();
    private Question q;

    public QuestionRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cleared before the base notification so the redraw it triggers rebuilds every row from
        // the current list instead of returning cached rows.
        rowViews.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return MyGlobal.arrayQuestion.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the cached row View, not the Question; null until that position has been
        // displayed.
        return rowViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View rowView, ViewGroup parent) {
        rowView = rowViews.get(index);
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.listview_content_question, null);
            ImageView ivUserPhoto = (ImageView) rowView.findViewById(R.id.ivUserPhoto);
            ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
            TextView tvUserName = (TextView) rowView.findViewById(R.id.tvUserName);
            TextView tvQContent = (TextView) rowView.findViewById(R.id.tvQContent);
            TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
            TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);

            q = MyGlobal.arrayQuestion.get(index);
            tvUserName.setText(q.getUsername());
            tvQContent.setText(q.getCategoryCodeName());
            tvContent.setText(q.getTitle());
            tvDate.setText(q.getDate());

            // The default photo is set as the background, so an image set later by the loader or
            // just below draws over it.
            ivUserPhoto.setBackgroundResource(R.drawable.user_photo);
            if (q.getUserPhotoUrl() != null) {
                String imageUrl = q.getUserPhotoUrl();
                // A drawable returned at once is shown here; the callback bound to ivUserPhoto is
                // passed along with the URL.
                Drawable cacheImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,
                        new ImageCallBackImpl(ivUserPhoto));
                if (cacheImage != null) {
                    ivUserPhoto.setImageDrawable(cacheImage);
                }

            }

            // The level string must parse as a decimal integer, e.g. "3" gives 3; otherwise
            // Integer.valueOf throws NumberFormatException and the row is not built.
            int level = Integer.valueOf(q.getLevel());
            PublicActivity.setLevelId(ivLevel, level);
            rowViews.put(index, rowView);
        }
        return rowView;
    }
}
