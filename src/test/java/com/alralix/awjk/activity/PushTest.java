/*
 * Tests the push client id and how pushed messages reach the user. push imitates the push SDK's
 * pass-through broadcast with a JSON payload naming a message type, a question type, a doctor and
 * a dialogue id. When the screen the message concerns is running, it must reload in place and post
 * no notification; otherwise a notification appears. Tapping it opens MyNotificationActivity,
 * which reads the same payload and starts the matching screen. Async work runs inline and the main
 * looper is idled after each broadcast, so reloads and notifications are in place for the asserts.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.ask;
import static com.alralix.awjk.activity.Screens.chat;
import static com.alralix.awjk.activity.Screens.open;
import static com.alralix.awjk.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;
import com.igexin.sdk.PushManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.QaApi;
import stubserver.State;

/** The push client id, and pushed messages: the open screen reloads, else a notification opens the message. */
@RunWith(AppTestRunner.class)
public class PushTest {

	private Application app;
	private String name, userId;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// screens other tests left open
		ChatActivity.isRun = false;
		// These static flags mark a screen as running. A stale true would make a push reload a
		// screen that is gone instead of notifying.
		MyMsgActivity.isRun = false;
		app = RuntimeEnvironment.getApplication();
		name = TestUsers.login(app);
		// The server-side id of the logged-in account, used as the asker in the stub questions.
		userId = State.userByName(name).id;
	}

	/** A pass-through message's payload. */
	private static String payload(String type, String qaType, String doctorId, String msgId) {
		// The msg text is built from the message id, so every payload is distinct.
		return "{\"type\":\"" + type + "\",\"qa_type\":\"" + qaType + "\",\"interlocutor\":\"" + doctorId
				+ "\",\"dialogue_id\":\"" + msgId + "\",\"msg\":\"新消息" + msgId + "\"}";
	}

	/** What the push SDK broadcasts for a pass-through message. */
	private void push(String type, String qaType, String doctorId, String msgId) {
		// The action string and the 10001 code are used as they stand. The payload travels as
		// bytes in the extra.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1").putExtra("action", 10001)
				.putExtra("payload", payload(type, qaType, doctorId, msgId).getBytes()));
		// Idling lets the receiver's reload or notification finish before asserting.
		ShadowLooper.idleMainLooper();
	}

	/** What MyNotificationActivity starts when a notification with this payload is tapped. */
	private static Intent tapped(String type, String qaType, String doctorId, String msgId) {
		Intent notified = new Intent().putExtra("pushMsg", payload(type, qaType, doctorId, msgId));
		// Opening the notification screen with the payload under "pushMsg" makes it start its
		// target. The helper returns that started intent.
		return shadowOf(open(MyNotificationActivity.class, notified)).getNextStartedActivity();
	}

	private List<Notification> notifications() {
		// Every notification posted so far, taken from the shadow NotificationManager.
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private static String lastText(List<Question> qs) {
		return text(qs.get(qs.size() - 1));
	}

	@Test
	public void clientIdIsSavedBoundAndSentAtLogin() throws Exception {
		// Starting the main screen registers with the push SDK. After idling, the client id must
		// be saved locally and bound to the server's user.
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		String cid = PushManager.getInstance().getClientid(app);
		assertEquals(cid, MyUtil.getValue(app, "clientID"));
		assertEquals(cid, State.userByName(name).clientId);

		// Clearing the server's copy and logging in again shows that login itself sends the saved
		// client id.
		State.userByName(name).clientId = null;
		MyGlobal.netService.login(null, name, MyUtil.getMD5By32(TestUsers.PASSWORD), app);
		assertEquals(cid, State.userByName(name).clientId);
	}

	@Test
	public void pushReloadsTheScreenItConcerns() throws Exception {
		// a chat opened by its id, left for the gallery and back
		String qaId = QaApi.doctorMessage(userId, "1", "您好");
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class,
				chat(ChatActivity.CHAT_ONE, "msgID", qaId).setClass(app, ChatActivity.class)).setup();
		// Leaving for another screen and coming back must keep the chat marked as running, so the
		// push below still reloads it.
		c.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		QaApi.doctorReply(qaId, "1", "医生的新回复");
		push("7", "1", "1", qaId);
		// 2 entries: the doctor's opening message plus the new reply, fetched by the reload that
		// type "7" with question type "1" triggers.
		assertEquals(2, c.get().arrayQP.size());
		assertEquals("医生的新回复", lastText(c.get().arrayQP));
		assertTrue(notifications().isEmpty());
		c.pause().stop().destroy();

		String square = ask(userId, "广场问题");
		ChatActivity s = open(ChatActivity.class, chat(ChatActivity.CHAT_SQUARE, "msgID", square));
		QaApi.doctorReply(square, "2", "广场回答");
		// Type "7" with question type "5" concerns the square chat. Type "2" and type "4" below
		// reach the message record and family-doctor screens.
		push("7", "5", "2", square);
		assertEquals("广场回答", lastText(s.arrayQP));

		String record = QaApi.doctorMessage(userId, "3", "消息记录");
		MsgRecordActivity m = open(MsgRecordActivity.class, new Intent().putExtra("msgID", record));
		QaApi.doctorReply(record, "3", "记录回复");
		push("2", "", "3", record);
		assertEquals("记录回复", lastText(m.arrayQP));

		String family = QaApi.doctorMessage(userId, "4", "家庭医生");
		FamilyDoctorMsgActivity f = open(FamilyDoctorMsgActivity.class, new Intent().putExtra("doctorID", "4"));
		QaApi.doctorReply(family, "4", "家庭医生回复");
		push("4", "", "4", family);
		assertEquals("家庭医生回复", lastText(f.arrayQP));
	}

	@Test
	public void otherwiseANotificationOpensTheMessage() throws Exception {
		ActivityController<MyMsgActivity> my = Robolectric.buildActivity(MyMsgActivity.class).setup();
		push("1", "", "1", "1");
		// The open message list absorbs a type "1" push without a notification.
		assertTrue(notifications().isEmpty());
		// Once stopped, the list no longer counts as running.
		my.pause().stop();

		push("2", "", "3", "31");
		push("7", "1", "5", "32");
		// Two pushes leave a single notification, which carries the later payload: doctor 5,
		// message 32.
		assertEquals(1, notifications().size());
		// Sending the content intent starts MyNotificationActivity from the application, which
		// then opens the one-to-one chat.
		notifications().get(0).contentIntent.send();
		Intent tapped = shadowOf(app).getNextStartedActivity();
		assertEquals(MyNotificationActivity.class.getName(), tapped.getComponent().getClassName());
		MyNotificationActivity a = open(MyNotificationActivity.class, tapped);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ChatActivity.CHAT_ONE, chat.getIntExtra("chatType", 0));
		assertEquals("5", chat.getStringExtra("doctorID"));
		assertEquals("32", chat.getStringExtra("msgID"));
	}

	@Test
	public void aTappedNotificationOpensTheScreenOfItsType() {
		Intent record = tapped("2", "", "3", "41");
		assertEquals(MsgRecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("41", record.getStringExtra("msgID"));
		// Type "1" opens the message list; square messages open ChatActivity in square mode with
		// their id.
		assertEquals(MyMsgActivity.class.getName(), tapped("1", "", "1", "42").getComponent().getClassName());
		Intent square = tapped("7", "5", "2", "43");
		assertEquals(ChatActivity.class.getName(), square.getComponent().getClassName());
		assertEquals(ChatActivity.CHAT_SQUARE, square.getIntExtra("chatType", 0));
		assertEquals("43", square.getStringExtra("msgID"));
	}
}
