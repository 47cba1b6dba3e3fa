/*
 * Adapter for the user's own doctors that shows each doctor's name, experience and photo, with a
 * message button and a video button. The message button opens a one-to-one chat at once. The video
 * button runs a ServerConnection that checks the doctor with netService.isDoctorVideo. Only when
 * that check does not throw is the Doctor put into the static VideoFirstActivity.doctor field and
 * VideoFirstActivity started. The host PublicActivity supplies the wait indicator, toasts and
 * activity starts.
 */
package com.alralix.awjk.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.activity.ChatActivity;
import com.alralix.awjk.activity.PublicActivity;
import com.alralix.awjk.activity.R;
import com.alralix.awjk.activity.VideoFirstActivity;
import com.alralix.awjk.entity.Doctor;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;

public class FamilyDoctorMyAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Doctor> arrayDoctor = new ArrayList<Doctor>();
    /**
     * Host activity used to start the chat and video screens, to show toasts and to toggle the
     * wait indicator.
     */
    private PublicActivity pa;

    public FamilyDoctorMyAdapter(Context context, ArrayList<Doctor> arrayDoctor, PublicActivity pa) {
        this.context = context;
        this.arrayDoctor = arrayDoctor;
        this.pa = pa;
    }

    @Override
    public int getCount() {
        return arrayDoctor.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A new row is inflated on every call; the view passed in is not reused.
        view = layoutInflater.inflate(R.layout.lv_fd_my_doctor, null);

        Doctor doctor = arrayDoctor.get(position);
        ImageView ivDoctorPhoto = (ImageView) view.findViewById(R.id.ivDoctorPhoto);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        Button bSendMsg = (Button) view.findViewById(R.id.bSendMsg);
        Button bVideo = (Button) view.findViewById(R.id.bVideo);

        // Each listener keeps the Doctor object itself, not its index, so a click still refers to
        // that doctor after the list changes.
        bSendMsg.setOnClickListener(new MyOnClick(doctor));
        bVideo.setOnClickListener(new MyOnClick(doctor));

        tvName.setText(doctor.getName());
        tvInfo.setText(doctor.getExperience());

        // The default doctor picture is set as the image, and a loaded drawable replaces it.
        ivDoctorPhoto.setImageResource(R.drawable.doctor_photo_default);
        if (doctor.getPhotoUrl() != null) {
            String imageUrl = doctor.getPhotoUrl();
            // 先从缓存中取图片，取不到则由回调异步加载后设置
            Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(
                    ivDoctorPhoto, true));
            if (cachedImage != null) {
                ivDoctorPhoto.setImageDrawable(cachedImage);
            }
        }

        return view;
    }

    /**
     * Listener that dispatches on the clicked view's id; it does not check login state before
     * starting the chat or the request.
     */
    private class MyOnClick implements View.OnClickListener {
        private Doctor doctor;

        public MyOnClick(Doctor doctor) {
            this.doctor = doctor;
        }

        @Override
        public void onClick(View v) {
            // The intent is only used by the message branch; the video branch builds its own in
            // onPostExecute.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.bSendMsg:
                    intent.putExtra("chatType", ChatActivity.CHAT_ONE);
                    intent.putExtra("doctorID", doctor.getDoctorId());
                    intent.setClass(pa, ChatActivity.class);
                    pa.startActivity(intent);
                    break;
                case R.id.bVideo:
                    // Flag 1 is the only case ServerConnection handles.
                    new ServerConnection(1, doctor).execute();
                    break;
            }
        }
    }

    class ServerConnection extends AsyncTask<Void, Void, String[]> {
        /**
         * Stays true unless the isDoctorVideo call returns without throwing.
         */
        private boolean isError = true;
        private String msg = "未知错误";
        /* 1=视频咨询 */
        private int flag = 1;
        private Doctor doctor;

        public ServerConnection(int flag, Doctor doctor) {
            this.flag = flag;
            this.doctor = doctor;
        }

        @Override
        protected void onPreExecute() {
            // Shows the wait indicator on the UI thread before the request starts; onPostExecute
            // hides it on both outcomes.
            pa.showWait(true);
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... p) {
            try {
                switch (flag) {
                    case 1:
                        // The call's return value is ignored; only whether it throws decides the
                        // outcome.
                        MyGlobal.netService.isDoctorVideo(doctor.getDoctorId());
                        break;
                }
                // Any exception sends control to the catch block, which keeps the message for the
                // error toast.
                isError = false;
            } catch (Exception e) {
                isError = true;
                msg = e.getMessage();
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] p) {
            // The indicator is turned off before the outcome branch, so it is cleared whether or
            // not the request failed.
            pa.showWait(false);
            if (isError) {
                Toast.makeText(pa, msg, Toast.LENGTH_LONG).show();
            } else {
                switch (flag) {
                    case 1:
                        Intent intent = new Intent();
                        // The Doctor goes to VideoFirstActivity through a static field rather than
                        // an intent extra, and it must be set before startActivity so the new
                        // screen can read it.
                        VideoFirstActivity.doctor = doctor;
                        intent.setClass(pa, VideoFirstActivity.class);
                        pa.startActivity(intent);
                        break;
                }
                super.onPostExecute(p);
            }
        }
    }
}
