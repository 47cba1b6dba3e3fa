/*
 * Receives push-service broadcasts in which the int extra "action" selects the case. Action 10001
 * carries a byte payload that is decoded and routed by paraMsg. Action 10002 carries a client id
 * that is saved and then bound on the server by a ServerConnection task. paraMsg parses the text
 * through PublicActivity.getPushMsg and uses the static isRun flags of MyMsgActivity,
 * HightTipActivity and ChatActivity to decide whether to stay silent, open the tip screen or post
 * a notification.
 */
package com.alralix.awjk.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alralix.awjk.entity.PushMsg;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

import java.io.IOException;

import org.json.JSONException;

/**
 * 类名：PushDemoReceiver 描述：透传方式
 */
public class PushDemoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		// 【应用接收透传消息】
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Decoded with the platform default charset.
				String msg = new String(payload);
				paraMsg(context, msg);
			}
			break;
		// 【应用收到clientID】
		case 10002:
			// 将连接成功的ClientID保存
			String clientID = bundle.getString("clientid");
			MyUtil.save(context, "clientID", clientID);
			new ServerConnection(1, clientID).execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 解析处理推送数据
	 * 
	 * @param msg
	 */
	public void paraMsg(Context context, String msg) {
		// 解析处理JSON
		PushMsg pm = PublicActivity.getPushMsg(msg);
		// 作判断，如果是MyMsgActivity已经开启，则不再提醒，防止重复提醒
		if (pm.getType().equals("1") && MyMsgActivity.isRun) {

		} else if (pm.getType().equals("6")) {
			// 如果回档是高亮回档，则直接弹出高亮提示界面
			if (!HightTipActivity.isRun) {
				// Type 6 opens the tip screen directly unless it is already running;
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
				Intent myIntent = new Intent();
				// 设置为新的窗口
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent.putExtra("userid", pm.getUserID());
				myIntent.putExtra("name", pm.getMsg());
				myIntent.putExtra("type", pm.getDpType());
				myIntent.setClass(context, HightTipActivity.class);
				context.startActivity(myIntent);
			}
			// 如果回档是聊天回档且聊天界面已开启，则不再提醒
		} else if (pm.getType().equals("7") && ChatActivity.isRun) {

		} else {
			// 获得通知管理器
			NotificationManager mn = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// 创建一个通知
			Notification n = new Notification(R.drawable.logo, "", System.currentTimeMillis());
			// 绑定intent
			Intent myIntent = new Intent(context, MyNotificationActivity.class);
			// The whole raw message text travels with the intent, not just the parsed fields.
			myIntent.putExtra("pushMsg", msg);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, and notification id 1 replaces any earlier notification, so only the latest
			// message is shown.
			PendingIntent pi = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 设置通知的最新消息
			n.setLatestEventInfo(context, "您有一条消息", pm.getMsg(), pi);
			// 通知
			mn.notify(1, n);
		}
	}

	/**
	 * 类名：ServerConnection &nbsp;&nbsp;&nbsp;&nbsp;描述：服务器连接
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		/**
		 * Selects the server call; 1, the only value handled, binds the client id.
		 */
		private int flag = 1;
		private String clientID;

		public ServerConnection(int flag, String clientID) {
			// 1 绑定CID
			this.flag = flag;
			this.clientID = clientID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					// 绑定CID
					MyGlobal.netService.bindClientID(clientID);
					break;
				}
				// Set only when the call returns without throwing.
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
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (isError) {
				// Failures are only printed to standard output, and success triggers no further
				// action.
				System.out.println(msg);
			} else {
				switch (flag) {
				case 1:
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
