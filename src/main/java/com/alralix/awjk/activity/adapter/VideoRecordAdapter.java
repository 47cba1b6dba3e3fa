/*
 * Lists the entries of MyGlobal.arrayVidelRecord as rows labelled with a call date and a duration.
 * Each position's row is inflated once and then reused from rowViews on later requests.
 */
package com.alralix.awjk.activity.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.VideoRecord;
import com.alralix.awjk.tools.MyGlobal;

public class VideoRecordAdapter
        extends BaseAdapter {
    private Context context;
    private SparseArray<View> rowViews = new SparseArray<View>();
    private VideoRecord vr;

    public VideoRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return MyGlobal.arrayVidelRecord.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the cached row View, or null for a position not yet shown.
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
            rowView = LayoutInflater.from(context).inflate(R.layout.listview_content_video_record, null);
            TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
            TextView tvTime = (TextView) rowView.findViewById(R.id.tvTime);

            vr = MyGlobal.arrayVidelRecord.get(index);
            // The labels read "call date:" and "duration:"; the values are shown as the record
            // returns them.
            tvDate.setText("通话日期：" + vr.getDate());
            tvTime.setText("时长：" + vr.getTime());
            // Stored only after both texts are set, so a cached row is always complete.
            rowViews.put(index, rowView);
        }
        return rowView;
    }
}
