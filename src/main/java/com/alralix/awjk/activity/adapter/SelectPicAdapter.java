/*
 * Feeds a picture-picker grid from MyGlobal.arrayUploadFile: an entry flagged as the add slot
 * shows only the add icon, and every other entry shows its picture and a delete button. Deleting
 * removes the entry from the shared list, records its server ID in deletePhotoID when it has one,
 * and refreshes the grid; callers read the collected IDs through getDeletePhotoID.
 */
package com.alralix.awjk.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.MyUpload;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

public class SelectPicAdapter
        extends BaseAdapter {
    private Context context;
    /**
     * Server IDs of deleted pictures joined by "|", e.g. deleting IDs 12 then 15 gives "12|15"; it
     * stays empty if only entries without a server ID were removed.
     */
    private String deletePhotoID = "";

    public SelectPicAdapter(Context context) {
        this.context = context;
    }

    public String getDeletePhotoID() {
        return deletePhotoID;
    }

    @Override
    public int getCount() {
        return MyGlobal.arrayUploadFile.size();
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
    public View getView(final int index, View rowView, ViewGroup parent) {

        // No row caching: a fresh cell is inflated on every call, so cells are rebound after each
        // removal.
        rowView = LayoutInflater.from(context).inflate(R.layout.gv_content_select_pic, null);
        MyUpload mu = MyGlobal.arrayUploadFile.get(index);
        ImageView ivSelectPic = (ImageView) rowView.findViewById(R.id.ivSelectPic);
        ImageView ivAdd = (ImageView) rowView.findViewById(R.id.ivAdd);
        ImageView ivDel = (ImageView) rowView.findViewById(R.id.ivDel);
        if (mu.isAddPic()) {
            ivSelectPic.setVisibility(View.GONE);
            ivDel.setVisibility(View.GONE);
            ivAdd.setVisibility(View.VISIBLE);
        } else {
            // Without a local bitmap, the picture is loaded from MyGlobal.getMyPicUrl concatenated
            // with the entry's server URL.
            if (mu.getBmp() == null) {
                // 读取图片
                String url = MyGlobal.getMyPicUrl + mu.getServerURL();
                asyncImageView(url, ivSelectPic);
            } else {
                ivSelectPic.setImageBitmap(mu.getBmp());
            }
            // The listener captures this position; the rebuild that follows a removal gives every
            // remaining cell its new index.
            ivDel.setOnClickListener(new MyOnClick(index));
        }


        return rowView;
    }

    private void asyncImageView(String url, ImageView iv) {
        if (url != null) {
            // 读取图片
            Drawable cacheImage = MyGlobal.asyncImageLoader.loadDrawable(url,
                    new ImageCallBackImpl(iv));
            if (cacheImage != null) {
                iv.setImageDrawable(cacheImage);
            }

        }
    }

    private class MyOnClick
            implements View.OnClickListener {
        private int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            MyUpload mu = MyGlobal.arrayUploadFile.get(position);
            if (mu.getServerID() != null) {
                if (deletePhotoID.length() > 0) {
                    deletePhotoID = deletePhotoID + "|" + mu.getServerID();
                } else {
                    deletePhotoID = mu.getServerID();
                }

            }
            // Removal comes after the ID is recorded and before the refresh, so getCount and
            // getView see the shorter list.
            MyGlobal.arrayUploadFile.remove(position);
            SelectPicAdapter.this.notifyDataSetChanged();
        }

    }
}
