/*
 * Works as a pass-through. onCreate parses the push and fills one Intent according to its type. It
 * then starts that Intent and calls finish, so this screen does not remain once the target screen
 * opens.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alralix.awjk.entity.PushMsg;

/**
 * 类名：MyNotificationActivity 描述：点击推送通知后，打开该消息对应的页面
 * The raw push JSON comes as extra "pushMsg"; the screen is chosen by its type, the same types the
 * screens' own push receivers react to.
 */
public class MyNotificationActivity extends PublicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_notification);
		setTitle(getString(R.string.mn_title));

		PushMsg pm = getPushMsg(getIntent().getStringExtra("pushMsg"));
		Intent intent = new Intent();
		// The checks run in order. For example, type "7" with qaType "1" opens a one-to-one chat,
		// while type "7" with qaType "3" matches no branch and falls through to MyMsgActivity.
		if (pm.getType().equals("2")) {
			// 消息记录
			intent.putExtra("msgID", pm.getMsgID());
			intent.setClass(this, MsgRecordActivity.class);
		} else if (pm.getType().equals("4")) {
			// 家庭医生消息
			intent.putExtra("msgID", pm.getMsgID());
			// For types "4" and "7" the push's userID is passed on as the doctor's ID.
			intent.putExtra("doctorID", pm.getUserID());
			intent.setClass(this, FamilyDoctorMsgActivity.class);
		} else if (pm.getType().equals("7") && pm.getQaType().equals("1")) {
			// 一对一聊天
			intent.putExtra("chatType", ChatActivity.CHAT_ONE);
			intent.putExtra("doctorID", pm.getUserID());
			intent.putExtra("msgID", pm.getMsgID());
			intent.setClass(this, ChatActivity.class);
		} else if (pm.getType().equals("7") && pm.getQaType().equals("5")) {
			// 广场聊天
			intent.putExtra("chatType", ChatActivity.CHAT_SQUARE);
			intent.putExtra("msgID", pm.getMsgID());
			intent.setClass(this, ChatActivity.class);
		} else {
			// 我的咨询
			intent.setClass(this, MyMsgActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
