/*
 * Renders the detail entries of a question from MyGlobal.arrayQuestionParticular: each row has a
 * header with the poster's name, date, photo and level badge, followed by a vertical run of
 * content blocks built from the item's QuestionContent list. Each block's layout is chosen by its
 * numeric data type; picture blocks load through MyGlobal.asyncImageLoader and are passed to the
 * owning PublicActivity's showPic when tapped. Rows are built once per position and reused from
 * rowViews on every later request.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alralix.awjk.activity.PublicActivity;
import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.entity.QuestionContent;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

public class QuestionRecordParticularAdapter
        extends BaseAdapter {
    private Context context;
    private SparseArray<View> rowViews = new SparseArray<View>();
    private Question q;
    /**
     * Activity whose showPic is called when a picture block is tapped.
     */
    private PublicActivity pa;

    public QuestionRecordParticularAdapter(Context context, PublicActivity pa) {
        this.context = context;
        this.pa = pa;
    }

    @Override
    public int getCount() {
        return MyGlobal.arrayQuestionParticular.size();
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
    public View getView(final int index, View rowView, ViewGroup parent) {
        rowView = rowViews.get(index);
        // Shared by the photo load and each picture block's load; it holds only the most recent
        // result.
        Drawable cacheImage;
        if (rowView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            rowView = layoutInflater.inflate(R.layout.listview_content_question_particular, null);
            ImageView ivUserPhoto = (ImageView) rowView.findViewById(R.id.ivUserPhoto);
            ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
            TextView tvUserName = (TextView) rowView.findViewById(R.id.tvUserName);
            TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
            LinearLayout llContent = (LinearLayout) rowView.findViewById(R.id.llContent);

            q = MyGlobal.arrayQuestionParticular.get(index);
            tvUserName.setText(q.getUsername());
            tvDate.setText(q.getDate());

            ivUserPhoto.setBackgroundResource(R.drawable.user_photo);
            if (q.getUserPhotoUrl() != null) {
                String imageUrl = q.getUserPhotoUrl();
                cacheImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,
                        new ImageCallBackImpl(ivUserPhoto));
                if (cacheImage != null) {
                    ivUserPhoto.setImageDrawable(cacheImage);
                }

            }
            int level = Integer.valueOf(q.getLevel());
            PublicActivity.setLevelId(ivLevel, level);

            // Blocks are appended to llContent in list order; an empty contents list leaves the
            // row with only its header.
            for (int i = 0; i < q.getContents().size(); i++) {
                // 显示文字
                View v = layoutInflater.inflate(R.layout.lv_q_text, null);
                QuestionContent qc = q.getContents().get(i);
                // The data type must be a decimal integer string, else Integer.valueOf throws
                // NumberFormatException. Type 1 fills the text layout inflated above; types 2 to 4
                // replace it, and any other type adds that text layout with no text set.
                switch (Integer.valueOf(qc.getDataType())) {
                    case 1:
                        TextView tvText = (TextView) v.findViewById(R.id.tvText);
                        tvText.setText(qc.getContent());
                        break;
                    case 2:
                        // 显示图片
                        v = layoutInflater.inflate(R.layout.lv_q_pictrue, null);
                        ImageView ivPicture = (ImageView) v.findViewById(R.id.ivPicture);
                        // The placeholder is the background; when a drawable comes back at once
                        // the background is removed before the image is set.
                        ivPicture.setBackgroundResource(R.drawable.doctor_photo_default);
                        if (qc.getContent() != null) {
                            String imageUrl = qc.getContent();
                            // The listener is attached only when there is a URL, so a picture
                            // block with null content does nothing when tapped.
                            ivPicture.setOnClickListener(new MyOnClick(imageUrl));
                            cacheImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,
                                    new ImageCallBackImpl(ivPicture));
                            if (cacheImage != null) {
                                ivPicture.setBackgroundDrawable(null);
                                ivPicture.setImageDrawable(cacheImage);
                            }
                        }
                        break;
                    // Voice and video blocks are only their layouts; nothing from qc is bound to
                    // them.
                    case 3:
                        // 显示声音
                        v = layoutInflater.inflate(R.layout.lv_q_voice, null);
                        break;
                    case 4:
                        // 显示视频
                        v = layoutInflater.inflate(R.layout.lv_q_video, null);
                        break;
                }
                llContent.addView(v);
            }
            rowViews.put(index, rowView);
        }

        return rowView;
    }

    // 图片点击事件，根据URL显示图片
    private class MyOnClick
            implements View.OnClickListener {
        private String picUrl;

        public MyOnClick(String url) {
            picUrl = url;
        }

        @Override
        public void onClick(View v) {
            // Opens the picture only when the loader already holds a drawable for this URL; a tap
            // before that does nothing.
            if (MyGlobal.asyncImageLoader.getOldDrawable(picUrl) != null) {
                pa.showPic(true, picUrl);
            }
        }
    }
}
