/*
 * Fills grid cells from the entries of MyGlobal.arrayIll with each entry's name and, when it has a
 * picture URL, an image from MyGlobal.asyncImageLoader. getView builds a cell the first time its
 * position is requested and keeps it in rowViews, so later requests for that position get back the
 * same View.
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

import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.Ill;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

public class OfficeAdapter
        extends BaseAdapter {
    private Context context;
    /**
     * Built rows keyed by position; getItem returns these, so it gives null for a position never
     * displayed.
     */
    private SparseArray<View> rowViews = new SparseArray<View>();
    private Ill ill;

    public OfficeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return MyGlobal.arrayIll.size();
    }

    @Override
    public Object getItem(int position) {
        return rowViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View rowView, ViewGroup parent) {

        // The recycled view passed in is ignored; this position's cached row is used instead.
        rowView = rowViews.get(index);
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.gv_content_ill, null);
            ImageView ivPic = (ImageView) rowView.findViewById(R.id.ivPic);
            TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);

            ill = MyGlobal.arrayIll.get(index);
            tvContent.setText(ill.getName());

            if (ill.getPic() != null) {
                // 读取图片
                String imageUrl = ill.getPic();
                // A non-null result is shown now; the callback bound to ivPic goes to the loader
                // along with the URL.
                Drawable cacheImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,
                        new ImageCallBackImpl(ivPic));
                if (cacheImage != null) {
                    ivPic.setImageDrawable(cacheImage);
                }

            }
            rowViews.put(index, rowView);
        }
        return rowView;
    }
}
