/*
 * Adapter that turns the shared doctor list in MyGlobal.arrayDoctor into list rows with a photo,
 * text fields and four action buttons. getView builds a row for a position, and each button gets a
 * MyOnClick bound to that position. The video, follow and unfollow clicks start a ServerConnection
 * task. The task shows the activity's wait indicator, calls MyGlobal.netService on a worker
 * thread, then on the UI thread shows a toast, opens a screen, or removes the doctor from both the
 * shared list and rowViews. Clicks only do something while a user is logged in (MyGlobal.lu
 * non-null).
 */
package com.alralix.awjk.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.SparseArray;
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
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

import java.io.IOException;

import org.json.JSONException;

public class DoctorListAdapter extends BaseAdapter {

    /**
     * Used to inflate row layouts and to look up the "good at" label prefix.
     */
    private Context context;
    /**
     * Holds the doctor of the row that getView built most recently; it is reassigned on every row
     * build rather than kept per row.
     */
    private Doctor doctor;
    /**
     * Chooses which of the two mutually exclusive buttons a row shows: true shows buttonAttention
     * and hides buttonNoAttention, false does the reverse.
     */
    private boolean isShowAttentionButton = true;
    /**
     * Host activity, used for toasts, starting activities and toggling its wait indicator around
     * network calls.
     */
    private PublicActivity pa;
    /**
     * Row views keyed by list position; ServerConnection removes entries from it when a doctor is
     * dropped from the list.
     */
    private SparseArray<View> rowViews = new SparseArray<View>();

    public DoctorListAdapter(Context context, PublicActivity pa) {
        this.context = context;
        this.pa = pa;
    }

    public void setShowAttentionButton(boolean isShowAttentionButton) {
        this.isShowAttentionButton = isShowAttentionButton;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the global list, so callers must call
        // notifyDataSetChanged after changing MyGlobal.arrayDoctor elsewhere.
        return MyGlobal.arrayDoctor.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the View stored in rowViews for the position, not the Doctor, and returns null
        // when nothing is stored there.
        return rowViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // rowViews is checked first, and a new row is inflated only when it has nothing for this
        // position; convertView is never reused.
        View rowView = rowViews.get(position);
        if (rowView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.listview_content_doctor, null);
            // Throws if position is outside MyGlobal.arrayDoctor, so the global list must not
            // shrink without notifyDataSetChanged.
            doctor = MyGlobal.arrayDoctor.get(position);

            ImageView ivDoctorPhoto = (ImageView) view.findViewById(R.id.ivDoctorPhoto);
            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            TextView tvTitleName = (TextView) view.findViewById(R.id.tvTitleName);
            TextView tvHospital = (TextView) view.findViewById(R.id.tvHospital);
            TextView tvOffice = (TextView) view.findViewById(R.id.tvOffice);
            TextView tvGood = (TextView) view.findViewById(R.id.tvGood);
            Button buttonVideo = (Button) view.findViewById(R.id.buttonVideo);
            Button buttonQuestion = (Button) view.findViewById(R.id.buttonQuestion);
            Button buttonAttention = (Button) view.findViewById(R.id.buttonAttention);
            Button buttonNoAttention = (Button) view.findViewById(R.id.buttonNoAttention);

            // Each button gets its own listener that holds the position; onClick tells the buttons
            // apart by view id.
            buttonVideo.setOnClickListener(new MyOnClick(position));
            buttonQuestion.setOnClickListener(new MyOnClick(position));
            buttonAttention.setOnClickListener(new MyOnClick(position));
            buttonNoAttention.setOnClickListener(new MyOnClick(position));

            if (isShowAttentionButton) {
                buttonAttention.setVisibility(View.VISIBLE);
                buttonNoAttention.setVisibility(View.GONE);
            } else {
                buttonAttention.setVisibility(View.GONE);
                buttonNoAttention.setVisibility(View.VISIBLE);
            }

            tvName.setText(doctor.getName());
            tvTitleName.setText(doctor.getTitleName());
            tvHospital.setText(doctor.getHospital());
            tvOffice.setText(doctor.getOffice());
            // The label is the dl_doctor_good string resource followed directly by the doctor's
            // getGood() value, with no separator added.
            tvGood.setText(context.getString(R.string.dl_doctor_good) + doctor.getGood());

            // The default photo is set as the background, so a loaded drawable set as the image
            // draws over it and a missing URL leaves only the placeholder.
            ivDoctorPhoto.setBackgroundResource(R.drawable.user_photo);
            // loadDrawable returns a drawable only when it can answer at once; otherwise it
            // returns null and the ImageCallBackImpl sets the image on ivDoctorPhoto later.
            if (doctor.getPhotoUrl() != null) {
                String imageUrl = doctor.getPhotoUrl();
                // 先从缓存中取图片，取不到则由回调异步加载后设置
                Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,
                        new ImageCallBackImpl(ivDoctorPhoto));
                if (cachedImage != null) {
                    ivDoctorPhoto.setImageDrawable(cachedImage);
                }
            }

            rowViews.put(position, rowView);
            rowView = view;
        }
        return rowView;
    }

    private class MyOnClick implements View.OnClickListener {
        private int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Every button needs a logged-in user, because the requests below send
            // MyGlobal.lu.getId() and the chat needs a session; a logged-out click only shows a
            // toast.
            if (MyGlobal.lu == null) {
                Toast.makeText(pa, "登录后，才能进行此操作", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.buttonVideo:
                        // Video first asks the server through ServerConnection flag 2, and
                        // VideoFirstActivity opens only if that call does not throw.
                        new ServerConnection(2, position).execute();
                        break;
                    case R.id.buttonQuestion:
                        // Asking a question needs no server call: ChatActivity starts in
                        // one-to-one mode with this row's doctor id.
                        intent.putExtra("chatType", ChatActivity.CHAT_ONE);
                        intent.putExtra("doctorID", MyGlobal.arrayDoctor.get(position).getDoctorId());
                        intent.setClass(pa, ChatActivity.class);
                        pa.startActivity(intent);
                        break;
                    case R.id.buttonAttention:
                        new ServerConnection(1, position).execute();
                        break;
                    case R.id.buttonNoAttention:
                        new ServerConnection(3, position).execute();
                        break;
                }
            }
        }
    }

    class ServerConnection extends AsyncTask<Void, Void, String[]> {
        /**
         * Starts as true and is cleared only after the chosen network call returns, so
         * onPostExecute reports an error unless doInBackground finished without throwing.
         */
        private boolean isError = true;
        /**
         * Default toast text, replaced by the exception message when a call throws.
         */
        private String msg = "未知错误";
        /* 1=关注, 2=视频咨询, 3=取消关注, 4=授权, 5=取消授权 */
        private int flag = 1;
        /**
         * List index of the doctor; onPostExecute uses it to pass to VideoFirstActivity or to
         * remove the entry.
         */
        private int position;
        private String doctorID;

        public ServerConnection(int flag, int position) {
            this.flag = flag;
            this.position = position;
            // The id is read on the UI thread when the task is built, so the background call uses
            // this doctor even if the list changes before doInBackground runs.
            doctorID = MyGlobal.arrayDoctor.get(this.position).getDoctorId();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and blocks the screen with the wait
            // indicator; onPostExecute always turns it off again, on success and on error.
            pa.showWait(true);
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... p) {
            // The chosen call's return value is ignored; success means only that no exception was
            // thrown.
            try {
                switch (flag) {
                    case 1:
                        MyGlobal.netService.attentionDoctor(true, MyGlobal.lu.getId(), doctorID);
                        break;
                    case 2:
                        MyGlobal.netService.isDoctorVideo(doctorID);
                        break;
                    case 3:
                        MyGlobal.netService.attentionDoctor(false, MyGlobal.lu.getId(), doctorID);
                        break;
                    case 4:
                        MyGlobal.netService.accredit(true, MyGlobal.lu.getId(), doctorID);
                        break;
                    case 5:
                        MyGlobal.netService.accredit(false, MyGlobal.lu.getId(), doctorID);
                        break;
                }
                isError = false;
            } catch (IOException e) {
                isError = true;
                msg = e.getMessage();
                e.printStackTrace();
            } catch (JSONException e) {
                isError = true;
                msg = e.getMessage();
                e.printStackTrace();
            } catch (MyException e) {
                isError = true;
                msg = e.getMessage();
                e.printStackTrace();
            } catch (Exception e) {
                isError = true;
                msg = e.getMessage();
                e.printStackTrace();
            }

            // The result is always null; onPostExecute reads the isError and msg fields instead,
            // which AsyncTask makes visible on the UI thread.
            return null;
        }

        @Override
        protected void onPostExecute(String[] p) {
            pa.showWait(false);
            if (isError) {
                Toast.makeText(pa, msg, Toast.LENGTH_LONG).show();
            } else {
                switch (flag) {
                    case 1:
                        Toast.makeText(pa, "关注成功", Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        // VideoFirstActivity receives the list index as a string extra, for
                        // example position 3 becomes "3".
                        Intent intent = new Intent();
                        intent.putExtra("position", position + "");
                        intent.setClass(pa, VideoFirstActivity.class);
                        pa.startActivity(intent);
                        break;
                    case 3:
                        Toast.makeText(pa, "取消关注成功", Toast.LENGTH_LONG).show();
                        // The entry is dropped from rowViews and from the global list, then
                        // notifyDataSetChanged refreshes the list, so an unfollowed doctor
                        // disappears from this list right away.
                        rowViews.remove(position);
                        MyGlobal.arrayDoctor.remove(position);
                        notifyDataSetChanged();
                        break;
                    case 4:
                        Toast.makeText(pa, "授权成功", Toast.LENGTH_LONG).show();
                        break;
                    case 5:
                        Toast.makeText(pa, "取消授权成功", Toast.LENGTH_LONG).show();
                        rowViews.remove(position);
                        MyGlobal.arrayDoctor.remove(position);
                        notifyDataSetChanged();
                        break;
                }
                super.onPostExecute(p);
            }
        }
    }
}
