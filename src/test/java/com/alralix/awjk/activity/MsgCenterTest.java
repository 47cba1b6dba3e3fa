/*
 * Robolectric tests cover the message centre opened from the "My" screen, the paged list of doctor
 * conversations, and a single conversation with its pictures, voice clips and replies. Each test
 * logs in, builds conversations on the stub server with `QaApi`, then drives the activities and
 * idles the main looper for their posted work. The checks read the screens' adapters and lists,
 * `MyGlobal.arrayQuestion`, toasts and the intents started. The media player and the image loader
 * are observed through Robolectric shadows and by polling.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.clickRow;
import static com.alralix.awjk.activity.Screens.pickPicture;
import static com.alralix.awjk.activity.Screens.picture;
import static com.alralix.awjk.activity.Screens.pull;
import static com.alralix.awjk.activity.Screens.start;
import static com.alralix.awjk.activity.Screens.text;
import static com.alralix.awjk.activity.Screens.touchScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.QaApi;
import stubserver.State;

/** The message centre (My → 消息中心), the doctor conversations and one conversation with its replies. */
@RunWith(AppTestRunner.class)
public class MsgCenterTest {

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		touchScreen();
		TestUsers.login(RuntimeEnvironment.getApplication());
	}

	@Test
	public void myMenuOpensMessageCentreWhichOpensEachCategory() throws Exception {
		MyGlobal.netService.getMenber();
		// One doctor message makes the doctor count 1, while question replies stay at 0.
		QaApi.doctorMessage(MyGlobal.lu.getId(), "1", "请按时服药");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		clickRow(my, R.id.lvMyOper, my.getString(R.string.m_msg));
		MsgCenterActivity mc = start(my, MsgCenterActivity.class);
		ListView list = (ListView) mc.findViewById(R.id.lvMsgCenter);
		assertEquals("医生消息(1)", text(list, 1, R.id.tvContent));
		assertEquals("问题回复(0)", text(list, 2, R.id.tvContent));

		list.performItemClick(null, 1, 1);
		assertEquals(MsgListActivity.class.getName(), shadowOf(mc).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 2, 2);
		Intent web = shadowOf(mc).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("问题回复", web.getStringExtra("title"));
		// The reply category opens the web screen at a URL that ends with the current session id.
		assertTrue(MyGlobal.webUrl, MyGlobal.webUrl.endsWith("/Msg/QaReply/SId/" + MyGlobal.session));
	}

	@Test
	public void doctorConversationsPageRefreshAndOpenWithTheUnreadDot() {
		String user = MyGlobal.lu.getId();
		// Doctors 1..21 each start a conversation, so the list needs a second page.
		for (int d = 1; d <= 21; d++) {
			QaApi.doctorMessage(user, String.valueOf(d), "医生" + d + "的消息");
		}
		MsgListActivity a = Robolectric.buildActivity(MsgListActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		MyListView list = (MyListView) a.findViewById(R.id.lvMsgList);
		assertEquals(20, a.adapter.getCount());
		State.Session session = State.sessions.get(MyGlobal.session);
		session.userId = null; // the next page fails once
		a.buttonMore.performClick();
		ShadowLooper.idleMainLooper();
		// The failed page leaves a login toast. Restoring the user id lets the next "more" bring
		// the 21st row.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		session.userId = MyGlobal.lu.getId();
		a.buttonMore.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(21, a.adapter.getCount());
		// the newest conversation (doctor 21) comes first, unread
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.ivRed).getVisibility());

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MsgRecordActivity.class.getName(), open.getComponent().getClassName());
		// Row 1 opens the first conversation in `MyGlobal.arrayQuestion`, and opening it clears
		// its unread dot.
		assertEquals(MyGlobal.arrayQuestion.get(0).getId(), open.getStringExtra("msgID"));
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.ivRed).getVisibility());

		String newest = QaApi.doctorMessage(user, "22", "新的消息");
		pull(list);
		// Pulling reloads only the first page, so the count drops back to 20 with the newest
		// conversation first.
		assertEquals(20, a.adapter.getCount());
		assertEquals(newest, MyGlobal.arrayQuestion.get(0).getId());
	}

	@Test
	public void conversationShowsPictureAndVoiceLoadsOlderAndPlays() throws Exception {
		// The conversation holds the doctor's message, the user's picture post, the user's voice
		// clip and 20 replies: 23 records in all.
		String qa = QaApi.doctorMessage(MyGlobal.lu.getId(), "1", "最早的消息");
		MyGlobal.netService.sendMsgForUser(qa, "这是化验单", new File[] { picture() });
		File voice = File.createTempFile("voice", ".amr");
		try (FileOutputStream out = new FileOutputStream(voice)) {
			// The file holds only an AMR header, which is enough for a clip to be sent and played
			// in the shadowed player.
			out.write("#!AMR\n".getBytes("UTF-8"));
		}
		MyGlobal.netService.sendChatMsg(1, qa, "1", "", null, voice);
		for (int i = 1; i <= 20; i++) {
			QaApi.doctorReply(qa, "1", "回复" + i);
		}
		List<DataSource> played = new ArrayList<DataSource>();
		// Every source the player is given is recorded. Each clip reports a 2000 ms length and
		// takes 500 ms to prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(2000, 500); // the clip's stream takes half a second to load
		});

		MsgRecordActivity a = Robolectric.buildActivity(MsgRecordActivity.class,
				new Intent().putExtra("msgID", qa)).setup().get();
		ShadowLooper.idleMainLooper();
		// The first load holds the latest 20 records, ending with reply 20.
		assertEquals(20, a.arrayQP.size());
		assertEquals("回复20", a.arrayQP.get(19).getContents().get(0).getContent());
		// a reply sent from here reloads the records, and the user pulls for older ones before that is back
		a.buttonSendMsg.performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), MsgRecordActivity.SUCCESS_SEND_MSG, null);
		pull(a.lvMsgList);
		// The pull brought the three older records, so the doctor's first message is back on top.
		assertEquals(23, a.arrayQP.size());
		assertEquals("最早的消息", a.arrayQP.get(0).getContents().get(0).getContent());

		// after the doctor's first message come the user's picture post and voice clip
		View pictureRow = a.adapter.getView(1, null, a.lvMsgList);
		assertEquals("这是化验单", ((TextView) pictureRow.findViewById(R.id.tvText)).getText().toString());
		String pictureUrl = a.arrayQP.get(1).getContents().get(1).getContent();
		// The image loader works off the main thread, so the test polls for up to 200 × 20 ms,
		// about 4 s, until the picture is cached.
		for (int i = 0; i < 200 && MyGlobal.asyncImageLoader.getOldDrawable(pictureUrl) == null; i++) {
			Thread.sleep(20);
		}
		assertNotNull(MyGlobal.asyncImageLoader.getOldDrawable(pictureUrl));
		pictureRow.findViewById(R.id.ivPicture).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlShowPic).getVisibility());

		ImageView icon = (ImageView) a.adapter.getView(2, null, a.lvMsgList).findViewById(R.id.ivVoice);
		long tapped = SystemClock.uptimeMillis();
		((View) icon.getParent()).performClick();
		// The clock is unchanged after the tap, so the click returned without waiting for the clip
		// to prepare.
		assertEquals(tapped, SystemClock.uptimeMillis()); // the tap does not wait for the stream
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The clip is played from the sound URL plus the stored content and the session id, and
		// exactly once.
		String clip = MyGlobal.soundUrl + a.arrayQP.get(2).getContents().get(0).getContent() + "/SId/" + MyGlobal.session;
		assertEquals(Arrays.asList(DataSource.toDataSource(a, Uri.parse(clip))), played);
		// During playback the icon shows the first frame of the user's voice animation.
		assertEquals(R.drawable.chat_my_voice1, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void replyNeedsTextSendsTextAndPictureThenReloads() throws Exception {
		String qa = QaApi.doctorMessage(MyGlobal.lu.getId(), "2", "请上传血压记录");
		MsgRecordActivity record = Robolectric.buildActivity(MsgRecordActivity.class,
				new Intent().putExtra("msgID", qa)).setup().get();
		ShadowLooper.idleMainLooper();
		record.buttonSendMsg.performClick();
		// The send button starts the reply screen. `start` returns it once the intent is checked.
		SendMsgActivity send = start(record, SendMsgActivity.class);

		send.buttonSendQ.performClick();
		assertEquals("请填内容", ShadowToast.getTextOfLatestToast());
		pickPicture(send);
		send.etDes.setText("这是这周的血压");
		send.buttonSendQ.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isFinishing());

		shadowOf(record).receiveResult(send.getIntent(), shadowOf(send).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		// After the reload the conversation holds the doctor's message and the reply, whose second
		// part is the picture with data type "2".
		assertEquals(2, record.arrayQP.size());
		assertEquals("这是这周的血压", record.arrayQP.get(1).getContents().get(0).getContent());
		assertEquals("2", record.arrayQP.get(1).getContents().get(1).getDataType());
	}
}
