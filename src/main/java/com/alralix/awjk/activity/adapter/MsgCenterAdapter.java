/*
 * Adapter for message-center entries, each shown as a title with a task count in brackets and an
 * optional picture. Each position's row is built once and kept in rowViews; later getView calls
 * for that position return the stored view, so changes to an entry in msgs after its row is built
 * are not redrawn by this adapter. A non-zero count is wrapped in a coloured font tag and rendered
 * with Html.fromHtml.
 */
package com.alralix.awjk.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.MsgCenter;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;

public class MsgCenterAdapter extends BaseAdapter {

    private ArrayList<MsgCenter> msgs;
    private Context context;
    /**
     * Row views keyed by position; a row is added once its view is built and is not replaced
     * afterwards.
     */
    private SparseArray<View> rowViews = new SparseArray<View>();

    public MsgCenterAdapter(Context context, ArrayList<MsgCenter> msgs) {
        this.context = context;
        this.msgs = msgs;
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the stored row View for the position, or null if that row has not been built
        // yet; it never returns the MsgCenter.
        return rowViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; the stored row for this position is reused if present, otherwise
        // a new one is inflated.
        View rowView = rowViews.get(position);
        if (rowView == null) {
            MsgCenter mc = msgs.get(position);
            rowView = LayoutInflater.from(context).inflate(R.layout.listview_content_msg_center, null);

            ImageView ivPic = (ImageView) rowView.findViewById(R.id.ivPic);
            TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
            String tvStr = "";
            // getTasks() must be non-null. A count of "0" is shown plain: for title "Inbox" the
            // text is Inbox(0).
            if (mc.getTasks().equals("0")) {
                tvStr = mc.getTitle() + "(" + mc.getTasks() + ")";
            } else {
                // A non-zero count is coloured through HTML: tasks "3" gives Inbox(<font
                // color=#E61A6B>3</font>), which Html.fromHtml renders as Inbox(3) with the 3
                // coloured.
                tvStr = mc.getTitle() + "(" + "<font color=#E61A6B>" + mc.getTasks() + "</font>" + ")";
            }
            tvContent.setText(Html.fromHtml(tvStr));

            String imageUrl = mc.getPicURL();
            // URLs of 10 characters or fewer, like null ones, are skipped, and ivPic keeps its
            // layout image.
            if (imageUrl != null && imageUrl.length() > 10) {
                // 先从缓存中取图片，取不到则由回调异步加载后设置
                Drawable cachedImage = MyGlobal.asyncImageLoader
                        .loadDrawable(imageUrl, new ImageCallBackImpl(ivPic));
                if (cachedImage != null) {
                    // On a cache hit the layout's background is cleared so only the loaded picture
                    // shows; on a miss ImageCallBackImpl sets the image later.
                    ivPic.setBackgroundDrawable(null);
                    ivPic.setImageDrawable(cachedImage);
                }
            }

            // Stored only after the row is fully filled in, so later calls for this position
            // return a complete row.
            rowViews.put(position, rowView);
        }
        return rowView;
    }

}
