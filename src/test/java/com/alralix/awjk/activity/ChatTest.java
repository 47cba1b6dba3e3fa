/*
 * Drives the chat screens against the stub server. Each test seeds conversations through QaApi and
 * opens ChatActivity, ChatMyActivity or MyMsgActivity with the Screens helpers. It then acts on
 * the views and checks two things: the on-screen message list arrayQP and the messages the stub
 * server stored. setUp makes AsyncTask work run inline and logs a user in, so a network load has
 * finished once the main looper is idled. send, touch and record fake typing, touching and a
 * finished recording, and last reads a conversation's newest stored message.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.ask;
import static com.alralix.awjk.activity.Screens.chat;
import static com.alralix.awjk.activity.Screens.clickRow;
import static com.alralix.awjk.activity.Screens.layOut;
import static com.alralix.awjk.activity.Screens.open;
import static com.alralix.awjk.activity.Screens.pull;
import static com.alralix.awjk.activity.Screens.start;
import static com.alralix.awjk.activity.Screens.text;
import static com.alralix.awjk.activity.Screens.touchScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.tools.MyGlobal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.QaApi;
import stubserver.State;

/** Chatting with a doctor or in the square, and the lists of my conversations. */
@RunWith(AppTestRunner.class)
public class ChatTest {

	/**
	 * Id of the logged-in stub user; it is the author QaApi records for messages this user sends,
	 * and the user that seeded conversations belong to.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		// Running AsyncTask bodies on the calling thread makes loads and sends synchronous;
		// without this, assertions would run before results reach the activity.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		touchScreen();
		// TestUsers.login returns the user name, which State.userByName maps back to the stub user
		// whose id the server stores.
		userId = State.userByName(TestUsers.login(RuntimeEnvironment.getApplication())).id;
	}

	/**
	 * Returns the newest stored message; it throws if qaId is unknown (q is null) or the
	 * conversation is empty (index -1).
	 */
	static QaApi.Msg last(String qaId) {
		QaApi.Qa q = QaApi.qas.get(qaId);
		return q.msgs.get(q.msgs.size() - 1);
	}

	/**
	 * Idling the main looper after the click lets posted UI work run, so the list and the input
	 * box are updated before the caller asserts.
	 */
	private static void send(ChatActivity a, String text) {
		((EditText) a.findViewById(R.id.et_sendmessage)).setText(text);
		a.findViewById(R.id.btn_send).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void oneToOneChatLoadsPullsOlderAndSendsText() {
		String qaId = null;
		// Twenty-one messages is one more than the first page of 20, leaving exactly one older
		// message for the second pull; qaId keeps the id from the last call, and the test relies
		// on all 21 landing in that one conversation.
		for (int i = 1; i <= 21; i++) {
			qaId = QaApi.doctorMessage(userId, "1", "医生消息" + i);
		}
		ChatActivity a = open(ChatActivity.class, chat(ChatActivity.CHAT_ONE, "doctorID", "1"));
		// The first page holds the newest 20, messages 2 to 21, with the oldest at index 0.
		assertEquals(20, a.arrayQP.size());
		assertEquals("医生消息2", text(a.arrayQP.get(0)));
		// a push for this chat reloads it, and the user pulls before that is back: still the newest page, once
		a.receiver.onReceive(a, new Intent().putExtra("action", 10001).putExtra("payload",
				("{\"type\":\"7\",\"qa_type\":\"1\",\"interlocutor\":\"1\",\"dialogue_id\":\"" + qaId + "\"}").getBytes()));
		// The pull right after the push must leave the same page: still 20 rows, message 2 on top,
		// with no duplicates from the reload.
		pull(a.lvMsgList);
		assertEquals(20, a.arrayQP.size());
		assertEquals("医生消息2", text(a.arrayQP.get(0)));

		// This pull fetches the one remaining older message and puts it first, giving 21 rows with
		// message 1 at index 0.
		pull(a.lvMsgList);
		assertEquals(21, a.arrayQP.size());
		assertEquals("医生消息1", text(a.arrayQP.get(0)));

		// Empty text is refused with a toast and nothing is posted.
		send(a, "");
		assertEquals("无内容可发送", ShadowToast.getTextOfLatestToast());
		send(a, "医生您好");
		// The new text is appended at index 21, after the 21 loaded rows; the box is cleared, and
		// the server stores the message with userId as author and the text as its first part.
		assertEquals("医生您好", text(a.arrayQP.get(21)));
		assertEquals("", ((EditText) a.findViewById(R.id.et_sendmessage)).getText().toString());
		assertEquals(userId, last(qaId).who);
		assertEquals("医生您好", last(qaId).parts.get(0).content);
	}

	@Test
	public void picturesFromTheGalleryAreSentEightAtMost() throws Exception {
		String qaId = QaApi.doctorMessage(userId, "2", "请发检查单照片");
		ChatActivity a = open(ChatActivity.class, chat(ChatActivity.CHAT_ONE, "msgID", qaId));
		// the gallery's row for a picture on the card
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "report.png");
		// The gallery row's DATA column gives a file path; a real PNG is written there so the path
		// and the content stream both serve the same bytes.
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File pic = new File(c.getString(0));
		pic.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] png = Files.readAllBytes(pic.toPath());
		// Each read of the uri gets a fresh ByteArrayInputStream over the PNG bytes, so every one
		// of the eight picks can read it again.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));

		a.findViewById(R.id.bAddPic).performClick();
		GridView grid = a.gvSelectPic;
		for (int i = 0; i < 8; i++) {
			// The click goes to the last grid cell, index arrayUploadFile.size() - 1, which the
			// test treats as the add cell. The list starts with one entry and grows by one per
			// pick, ending at 9, which matches the grid count checked below.
			grid.performItemClick(null, MyGlobal.arrayUploadFile.size() - 1, 0);
			a.findViewById(R.id.buttonPic).performClick();
			// buttonPic starts an ACTION_PICK for a result; receiveResult hands the gallery uri
			// back as if the user had chosen it.
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		}
		assertEquals(9, grid.getAdapter().getCount());
		// With eight pictures in, the add cell at position 8 only toasts, so eight is the limit.
		grid.performItemClick(null, 8, 0);
		assertEquals("图片张数过多", ShadowToast.getTextOfLatestToast());

		send(a, "");
		QaApi.Msg m = last(qaId);
		// All eight pictures go as parts of a single message, and the test expects picture parts
		// typed "2".
		assertEquals(8, m.parts.size());
		assertEquals("2", m.parts.get(7).type);
		// After sending, the upload list is back to its single add entry.
		assertEquals(1, MyGlobal.arrayUploadFile.size());
		String shown = a.arrayQP.get(a.arrayQP.size() - 1).getContents().get(0).getContent();
		// The shown row's content is a URL; reading it proves the stub server stored the uploaded
		// bytes.
		try (InputStream in = new URL(shown).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	@Test
	public void voiceMessageIsSentUnlessTooShortOrCancelled() throws Exception {
		String qaId = QaApi.doctorMessage(userId, "3", "可以发语音");
		ChatActivity a = open(ChatActivity.class, chat(ChatActivity.CHAT_ONE, "msgID", qaId));
		a.findViewById(R.id.ivPopUp).performClick();
		// Advancing the looper clock by 100 ms lets delayed view changes from the switch run
		// before btn_rcd is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View rcd = a.findViewById(R.id.btn_rcd);
		assertEquals(View.VISIBLE, rcd.getVisibility());
		int[] at = new int[2];
		// Touches go to the activity at the button's window location plus 5 px, so normal touch
		// routing delivers them inside btn_rcd.
		rcd.getLocationInWindow(at);
		File voice = new File(Environment.getExternalStorageDirectory(), "awjk/sound/sound.amr");
		// Baseline message count, used to prove that a cancelled recording posts nothing.
		int posts = QaApi.qas.get(qaId).msgs.size();

		// too short
		touch(a, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
		// Down and up with no time between them count as too short, which shows llVoiceShort.
		touch(a, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
		assertEquals(View.VISIBLE, a.findViewById(R.id.llVoiceShort).getVisibility());
		// Advances the clock by 500 ms so delayed work from the short press runs before the next
		// gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// slid up to cancel: the recording is deleted
		touch(a, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
		record(voice);
		// Releasing 100 px above the button's top edge cancels: the recording file is deleted and
		// the message count is unchanged.
		touch(a, MotionEvent.ACTION_UP, at[0] + 5, at[1] - 100);
		assertFalse(voice.exists());
		assertEquals(posts, QaApi.qas.get(qaId).msgs.size());

		touch(a, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
		record(voice);
		// Both real time and the looper clock are moved on by a second, so the hold is long enough
		// whichever clock the length check reads.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(a, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
		QaApi.Part p = last(qaId).parts.get(0);
		// A sent voice part is typed "3" both on the server and in the shown row.
		assertEquals("3", p.type);
		assertEquals("3", a.arrayQP.get(a.arrayQP.size() - 1).getContents().get(0).getDataType());
		// The stub server serves the sound at soundUrl + content + "/SId/" + session; its first
		// five bytes must be the header record wrote.
		try (InputStream in = new URL(MyGlobal.soundUrl + p.content + "/SId/" + MyGlobal.session).openStream()) {
			assertEquals("#!AMR", new String(in.readAllBytes(), "UTF-8").substring(0, 5));
		}
	}

	/**
	 * Down time and event time are both the current uptime and metaState is 0; after dispatch the
	 * looper is idled so the handlers' posted work runs.
	 */
	private static void touch(Activity a, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Stands in for the microphone: the recording SoundMeter2 writes. */
	private static void record(File voice) throws Exception {
		// Creates the sound directory if needed; only the first five bytes, the AMR header, are
		// checked later.
		voice.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(voice)) {
			out.write("#!AMR\n0123456789".getBytes("UTF-8"));
		}
	}

	@Test
	public void squareChatLoadsAndSendsTextOnly() throws Exception {
		// ask creates a square question, which becomes the chat's first row.
		String qaId = ask(userId, "血压高怎么办");
		ChatActivity a = open(ChatActivity.class, chat(ChatActivity.CHAT_SQUARE, "msgID", qaId));
		assertEquals("血压高怎么办", text(a.arrayQP.get(0)));
		// A square chat hides the picture and voice buttons, so it can only send text.
		assertEquals(View.GONE, a.findViewById(R.id.bAddPic).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ivPopUp).getVisibility());
		send(a, "补充一下");
		assertEquals("补充一下", last(qaId).parts.get(0).content);
		// Two rows: the question and the appended text.
		assertEquals(2, a.arrayQP.size());
	}

	@Test
	public void myConversationsOpenTheirChats() {
		String first = QaApi.doctorMessage(userId, "1", "第一位医生");
		// Doctors 2 to 21 add one conversation each, 21 in all, with the first-created belonging
		// to doctor "1".
		for (int d = 2; d <= 21; d++) {
			QaApi.doctorMessage(userId, String.valueOf(d), "医生" + d);
		}
		MainActivity home = open(MainActivity.class, new Intent());
		clickRow(home, R.id.gvMenu, home.getString(R.string.main_menu_my_msg));
		MyMsgActivity m = start(home, MyMsgActivity.class);
		ListView lv = (ListView) m.findViewById(R.id.lvMyMsg);
		// The first-created conversation is at the last position, 20, so it is the one clicked.
		assertEquals(21, lv.getAdapter().getCount());
		lv.performItemClick(null, 20, 0);
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(first, next.getStringExtra("msgID"));
		assertEquals("1", next.getStringExtra("doctorID"));
		// The started intent carries msgID and doctorID, and opening a chat from it loads that
		// conversation.
		assertEquals("第一位医生", text(open(ChatActivity.class, next).arrayQP.get(0)));

		// qaType "1" lists one-to-one conversations.
		ChatMyActivity c = open(ChatMyActivity.class, new Intent().putExtra("qaType", "1"));
		ListView list = (ListView) c.findViewById(R.id.lvChatList);
		// loadMoreData fetches the next page; layOut makes the list measure its new rows before
		// the looper runs.
		c.findViewById(R.id.loadMoreData).performClick();
		layOut(list);
		ShadowLooper.idleMainLooper();
		// 21 conversations plus two extra rows; position 21 is the last conversation, the oldest,
		// whose chat must stay open rather than finish.
		assertEquals(21 + 2, list.getAdapter().getCount());
		list.performItemClick(null, 21, 0);
		ChatActivity a = open(ChatActivity.class, shadowOf(c).getNextStartedActivity());
		assertFalse(a.isFinishing());
		assertEquals("第一位医生", text(a.arrayQP.get(0)));
	}

	@Test
	public void mySquareConversationsOpenTheSquareChat() throws Exception {
		ask(userId, "广场提问");
		// A one-to-one conversation is seeded too, so the list for qaType "2" must show the square
		// question alone.
		QaApi.doctorMessage(userId, "4", "普通会话");

		ChatMyActivity c = open(ChatMyActivity.class, new Intent().putExtra("qaType", "2"));
		ListView list = (ListView) c.findViewById(R.id.lvChatList);
		// One square conversation plus one extra row; the conversation is at position 1.
		assertEquals(1 + 1, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		ChatActivity a = open(ChatActivity.class, shadowOf(c).getNextStartedActivity());
		// The chat opened from this list is expected to be a square chat.
		assertEquals(ChatActivity.CHAT_SQUARE, a.chatType);
		assertEquals("广场提问", text(a.arrayQP.get(0)));
	}

	@Test
	public void chatWithoutTypeOrIdClosesCleanly() {
		// Without extras, create toasts about the missing type and finishes the activity.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, new Intent()).create();
		assertEquals("无法获取会话类型", ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
		// The first activity is destroyed before the second is built.
		c.destroy();
		// With only a chat type, create toasts about the missing conversation id.
		c = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatType", ChatActivity.CHAT_ONE)).create();
		assertEquals("无法获取会话ID", ShadowToast.getTextOfLatestToast());
		c.destroy();
	}
}
