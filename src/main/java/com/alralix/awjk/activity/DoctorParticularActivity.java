/*
 * Shows one doctor taken from MyGlobal.arrayDoctor by the "position" extra and offers video,
 * referral chat and follow actions. onCreate wires the views and starts the flag 1 task, which
 * passes that same Doctor object to getDoctorParticular; on success initDoctorMsg reads its fields
 * into the views. Video (flag 7) and follow (flag 5) go through the background task, while the
 * referral chat opens at once. All three actions first require MyGlobal.lu to be set.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.entity.Doctor;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

/*
 * 医生详情
 */
public class DoctorParticularActivity extends PublicActivity implements View.OnClickListener {
	private Doctor doctor;
	// tools
	private Button buttonVideo, buttonReferExpert, buttonAttention;
	// doctor's message
	private ImageView ivDoctorPhoto;
	private TextView tvTitleName, tvHospital, tvOffice, tvGood, tvExperience, tvHospitalAddress;
	/**
	 * Kept as the string received so it can be passed unchanged to the video screen.
	 */
	private String currentPosition;// 当前医生在列表的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_particular);

		currentPosition = getIntent().getStringExtra("position");
		// Integer.valueOf throws NumberFormatException if the extra is missing or not numeric. An
		// index outside MyGlobal.arrayDoctor throws from get.
		doctor = MyGlobal.arrayDoctor.get(Integer.valueOf(currentPosition));

		buttonVideo = (Button) findViewById(R.id.buttonVideo);
		buttonReferExpert = (Button) findViewById(R.id.buttonReferExpert);
		buttonAttention = (Button) findViewById(R.id.buttonAttention);
		buttonVideo.setOnClickListener(this);
		buttonReferExpert.setOnClickListener(this);
		buttonAttention.setOnClickListener(this);

		ivDoctorPhoto = (ImageView) findViewById(R.id.ivDoctorPhoto);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		tvHospital = (TextView) findViewById(R.id.tvHospital);
		tvOffice = (TextView) findViewById(R.id.tvOffice);
		tvGood = (TextView) findViewById(R.id.tvGood);
		tvExperience = (TextView) findViewById(R.id.tvExperience);
		tvHospitalAddress = (TextView) findViewById(R.id.tvHospitalAddress);
		init();
	}

	private void init() {
		new ServerConnection(1).execute();
	}

	private void initDoctorMsg() {
		String imageUrl;
		Drawable cachedImage;
		setTitle(doctor.getName());

		// The placeholder is set first, so it stays when there is no photo URL or no image is
		// returned at once.
		ivDoctorPhoto.setImageResource(R.drawable.doctor_photo_default);
		if (doctor.getPhotoUrl() != null) {
			imageUrl = doctor.getPhotoUrl();
			// 异步加载图片
			cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivDoctorPhoto, true));
			if (cachedImage != null) {
				ivDoctorPhoto.setImageDrawable(cachedImage);
			}
		}
		tvTitleName.setText(doctor.getTitleName());
		tvHospital.setText(doctor.getHospital());
		tvOffice.setText(doctor.getOffice());
		tvGood.setText(doctor.getGood());
		tvExperience.setText(doctor.getExperience());
		tvHospitalAddress.setText(doctor.getHospitalAddress());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.buttonVideo:
			// Without a logged-in user, each action shows a toast and returns before super.onClick
			// runs.
			if (MyGlobal.lu == null) {
				Toast.makeText(this, "登录后才能进行该操作", Toast.LENGTH_LONG).show();
				return;
			}
			new ServerConnection(7).execute();
			break;
		case R.id.buttonReferExpert:
			if (MyGlobal.lu == null) {
				Toast.makeText(this, "登录后才能进行该操作", Toast.LENGTH_LONG).show();
				return;
			}
			// The referral chat starts directly with the doctor's ID and needs no server round
			// trip.
			intent.putExtra("chatType", ChatActivity.CHAT_ONE);// 转诊专家
			intent.putExtra("doctorID", doctor.getDoctorId());
			intent.setClass(this, ChatActivity.class);
			startActivity(intent);
			break;
		case R.id.buttonAttention:
			if (MyGlobal.lu == null) {
				Toast.makeText(this, "登录后才能进行该操作", Toast.LENGTH_LONG).show();
				return;
			}
			new ServerConnection(5).execute();
			break;
		}
		super.onClick(v);
	}

	/**
	 * 服务器数据交互
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			// Every flag shows the wait dialog, and onPostExecute hides it whatever the outcome.
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {

				switch (flag) {
				case 1:
					MyGlobal.netService.getDoctorParticular(doctor);
					break;
				case 5:
					// Sends true with the logged-in user's ID and the doctor's ID. This relies on
					// the login check in onClick having passed.
					MyGlobal.netService.attentionDoctor(true, MyGlobal.lu.getId(), doctor.getDoctorId());
					break;
				case 7:
					// The return value is not read; only whether the call throws decides if the
					// video screen opens.
					MyGlobal.netService.isDoctorVideo(doctor.getDoctorId());
					break;
				}
				isError = false;
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				// Any failure, including of the initial detail load, leaves the screen open with
				// the placeholder views.
				Toast.makeText(DoctorParticularActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					initDoctorMsg();
					break;
				case 5:
					Toast.makeText(DoctorParticularActivity.this, "关注成功", Toast.LENGTH_LONG).show();
					break;
				case 7:
					Intent intent = new Intent();
					// Passes the same position string, so the video screen can find the same
					// doctor in the shared list.
					intent.putExtra("position", currentPosition);
					intent.setClass(DoctorParticularActivity.this, VideoFirstActivity.class);
					startActivity(intent);
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
