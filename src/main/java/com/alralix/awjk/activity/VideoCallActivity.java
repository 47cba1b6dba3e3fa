/*
 * Places a video call to the static doctor and, on hang-up, opens VideoEndActivity for a rating.
 * onCreate takes the device from CCPHelper and finishes at once if the device or doctor is
 * missing, or if makeCall returns no call ID. Otherwise callID holds the live call. endCall
 * releases it and clears callID, so both the stop button and onDestroy may call it and the call is
 * released only once.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.entity.Doctor;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.video.CCPHelper;
import com.hisun.phone.core.voice.Device;

/**
 * 类名：VideoCallActivity 描述：视频通话，挂断后进入评价
 */
public class VideoCallActivity extends PublicActivity {
	/**
	 * Set by VideoFirstActivity before it starts this screen.
	 */
	public static Doctor doctor;

	private TextView callStatus;
	private Button buttonStop;
	/**
	 * Used only while callID is non-null, and callID is set only after device was checked, so
	 * endCall never reaches a null device.
	 */
	private Device device;
	/** The call in progress; null once it has ended. */
	private String callID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_call);

		callStatus = (TextView) findViewById(R.id.call_status);
		buttonStop = (Button) findViewById(R.id.video_stop);
		buttonStop.setOnClickListener(this);

		// initVideo创建设备后才能呼叫
		device = CCPHelper.getInstance().getDeviceHelper();
		if (device == null || doctor == null) {
			Toast.makeText(this, "视频通话尚未准备就绪", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		callID = device.makeCall(doctor.getVoipID());
		if (callID == null) {
			Toast.makeText(this, "呼叫失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		callStatus.setText(getString(R.string.voip_call_connect) + doctor.getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_stop:
			// 挂断，评价医生
			endCall();
			Intent intent = new Intent();
			// doctor is static, so these values come from whatever was assigned to it last.
			intent.putExtra("doctorID", doctor.getDoctorId());
			intent.putExtra("userID", MyGlobal.lu.getId());
			intent.setClass(this, VideoEndActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		super.onClick(v);
	}

	private void endCall() {
		if (callID != null) {
			device.releaseCall(callID);
			callID = null;
		}
	}

	@Override
	protected void onDestroy() {
		// 离开界面即结束通话
		endCall();
		super.onDestroy();
	}
}
