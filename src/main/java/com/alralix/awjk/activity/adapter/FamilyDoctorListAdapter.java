/*
 * Adapter for a read-only list of doctors given to its constructor. Each getView call inflates a
 * new row from lv_fd_list and fills in the name, title, hospital, office, "good at" text and a
 * photo loaded through MyGlobal.asyncImageLoader; the rows have no buttons or click handling.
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
import com.alralix.awjk.entity.Doctor;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;

public class FamilyDoctorListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is stored as given, so the caller must call notifyDataSetChanged after
     * changing it.
     */
    private ArrayList<Doctor> arrayDoctor = new ArrayList<Doctor>();

    public FamilyDoctorListAdapter(Context context, ArrayList<Doctor> arrayDoctor) {
        this.context = context;
        this.arrayDoctor = arrayDoctor;
    }

    @Override
    public int getCount() {
        return arrayDoctor.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so code using this adapter cannot get a Doctor through
        // getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the passed-in view is overwritten, so nothing
        // from an earlier row carries over.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(R.layout.lv_fd_list, null);

        Doctor doctor = arrayDoctor.get(position);
        ImageView ivDoctorPhoto = (ImageView) view.findViewById(R.id.ivDoctorPhoto);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvTitleName = (TextView) view.findViewById(R.id.tvTitleName);
        TextView tvHospital = (TextView) view.findViewById(R.id.tvHospital);
        TextView tvOffice = (TextView) view.findViewById(R.id.tvOffice);
        TextView tvGood = (TextView) view.findViewById(R.id.tvGood);

        tvName.setText(doctor.getName());
        tvTitleName.setText(doctor.getTitleName());
        tvHospital.setText(doctor.getHospital());
        tvOffice.setText(doctor.getOffice());

        // The "good at" label is the string resource text followed directly by doctor.getGood().
        tvGood.setText(context.getString(R.string.dl_doctor_good) + doctor.getGood());

        // The placeholder is a background resource; a cached or later-loaded drawable is set as
        // the image on top of it.
        ivDoctorPhoto.setBackgroundResource(R.drawable.user_photo);
        if (doctor.getPhotoUrl() != null) {
            String imageUrl = doctor.getPhotoUrl();
            // 先从缓存中取图片，取不到则由回调异步加载后设置
            Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,
                    new ImageCallBackImpl(ivDoctorPhoto));
            // A non-null return means the drawable was available at once; otherwise
            // ImageCallBackImpl sets it when loading finishes.
            if (cachedImage != null) {
                ivDoctorPhoto.setImageDrawable(cachedImage);
            }
        }

        return view;
    }
}
