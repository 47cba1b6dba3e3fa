/*
 * Tests asking questions, the question lists, a question's thread and the question square, against
 * the stub QaApi and State. Questions go in either through the app screens or through
 * MyGlobal.netService.subQuestion; last() then reads the newest QaApi.Qa so the test can check
 * what reached the server. The lists and the thread read MyGlobal arrays (arrayQuestion,
 * arrayQuestionParticular) that the screens fill, so asserts inspect both the rows and those
 * arrays. Every list has a header at row 0, and a load-more footer when another page exists; its
 * first item is therefore row 1.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.open;
import static com.alralix.awjk.activity.Screens.pull;
import static com.alralix.awjk.activity.Screens.returnPathlessPicture;
import static com.alralix.awjk.activity.Screens.returnPicture;
import static com.alralix.awjk.activity.Screens.row;
import static com.alralix.awjk.activity.Screens.rowText;
import static com.alralix.awjk.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.tools.MyGlobal;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.QaApi;
import stubserver.State;

/** Asking questions, the question lists, a question's thread and the question square. */
@RunWith(AppTestRunner.class)
public class QuestionsTest {
	/**
	 * Robolectric's application, used for logins.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A mounted external storage lets the picture steps create and read files. The MyGlobal
		// illness and member caches are static and would otherwise keep the previous test's
		// members.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh start of the app: nothing cached from another account
		MyGlobal.arrayIll.clear();
		MyGlobal.arrayMember.clear();
	}

	@Test
	public void askFromACategoryListWithPicturesThenItShowsInMyQuestions() throws Exception {
		State.User u = State.userByName(TestUsers.login(app));
		State.User member = State.addMember(u, "小红");
		QuestionListActivity list = open(QuestionListActivity.class,
				new Intent().putExtra("title", "高血压").putExtra("type", "2").putExtra("keyID", "Gxy"));
		list.findViewById(R.id.buttonSendQ).performClick();
		SubmitQuestionActivity a = open(SubmitQuestionActivity.class, shadowOf(list).getNextStartedActivity());

		// The submit screen starts with the list's category and the account itself as the member.
		assertEquals("高血压", text(a, R.id.tvIllSort));
		assertEquals(u.name, text(a, R.id.tvMemberName));
		a.findViewById(R.id.tvMemberName).performClick();
		// The member dialog lists the account first, then its members in the order they were
		// added.
		assertEquals(Arrays.asList(u.name, "小红"), items(ShadowAlertDialog.getLatestAlertDialog()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("小红", text(a, R.id.tvMemberName));
		a.findViewById(R.id.tvIllSort).performClick();
		AlertDialog ills = ShadowAlertDialog.getLatestAlertDialog();
		// The illness item is found by its label, so the test does not depend on the dialog's
		// order.
		shadowOf(ills).clickOnItem(items(ills).indexOf("冠心病"));
		ShadowLooper.idleMainLooper();
		assertEquals("冠心病", text(a, R.id.tvIllSort));

		returnPicture(a, R.id.buttonPic, "gallery.png");
		// One picture comes from the gallery and one from the camera, so the grid holds 2.
		returnPicture(a, R.id.buttonC, null);
		assertEquals(2, ((GridView) a.findViewById(R.id.gvSelectPic)).getAdapter().getCount());
		a.findViewById(R.id.buttonSendQ).performClick();
		// An empty description is refused before anything is uploaded.
		assertEquals("请填写简要的描述", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.etDes)).setText("最近胸口发闷");
		a.findViewById(R.id.buttonSendQ).performClick();
		ShadowLooper.idleMainLooper();
		// Code 11 is the result a finished new question returns here.
		assertEquals(11, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());

		QaApi.Qa q = last();
		assertEquals(u.id, q.accountId);
		assertEquals(member.id, q.userId);
		// The key of the illness chosen in the dialog is sent, not the list's Gxy.
		assertEquals("Xzb", q.category);
		// One part per item: type "1" for the description, then a "2" for each of the two
		// pictures.
		assertEquals(Arrays.asList("1", "2", "2"), types(q.msgs.get(0)));
		ListView mine = open(QuestionListActivity.class, new Intent().putExtra("type", "1"))
				.findViewById(R.id.lvQuestionList);
		// Row 1 is the newest of my questions, showing the description and the illness label.
		assertEquals("最近胸口发闷", rowText(mine, 1, R.id.tvContent));
		assertEquals("冠心病", rowText(mine, 1, R.id.tvQContent));
	}

	@Test
	public void atMostTenPictures() throws Exception {
		TestUsers.login(app);
		SubmitQuestionActivity a = open(SubmitQuestionActivity.class, new Intent());
		// Ten pictures reach the limit.
		for (int i = 0; i < 10; i++) {
			returnPicture(a, R.id.buttonPic, "p" + i + ".png");
		}
		// A further pick is refused with a toast, and the picker panel stays hidden.
		a.findViewById(R.id.buttonSelectPic).performClick();
		assertEquals("最多只能上传10张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.llToGetPic).getVisibility());
	}

	@Test
	public void olderQuestionFormSubmitsNewReplyAndVideoQuestions() throws Exception {
		State.User u = State.userByName(TestUsers.login(app));
		State.User member = State.addMember(u, "小明");
		QuestionActivity a = open(QuestionActivity.class, new Intent());
		returnPicture(a, R.id.buttonPic, "old.png");
		// On the older form, the first picture fills slot 1.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlSelect1).getVisibility());
		// A returned picture with no file path is rejected with a toast, and slot 2 stays hidden.
		returnPathlessPicture(a);
		assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.rlSelect2).getVisibility());
		a.findViewById(R.id.tvMemberName).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("小明", text(a, R.id.tvMemberName));
		((EditText) a.findViewById(R.id.etDes)).setText("旧表单的问题");
		a.findViewById(R.id.buttonSendQ).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("提交问题成功", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(QuestionListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type"));
		QaApi.Qa q = last();
		assertEquals(u.id, q.accountId);
		assertEquals(member.id, q.userId);
		// Only the accepted picture was sent, so the parts are the text "1" and one picture "2".
		assertEquals(Arrays.asList("1", "2"), types(q.msgs.get(0)));

		// With qID the same form posts a reply into that question. It returns result 1 with flag
		// "2", and the question now has 2 messages.
		QuestionActivity reply = open(QuestionActivity.class, new Intent().putExtra("qID", q.id));
		((EditText) reply.findViewById(R.id.etDes)).setText("补充一下");
		reply.findViewById(R.id.buttonSendQ).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(reply).getResultCode());
		assertEquals("2", shadowOf(reply).getResultIntent().getStringExtra("flag"));
		assertEquals(2, q.msgs.size());

		State.Video v = video(u);
		// With videoID the text goes into the video consultation's first post and returns 11.
		QuestionActivity video = open(QuestionActivity.class, new Intent().putExtra("videoID", v.id));
		((EditText) video.findViewById(R.id.etDes)).setText("视频后追问");
		video.findViewById(R.id.buttonSendQ).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(11, shadowOf(video).getResultCode());
		assertEquals("视频后追问", v.posts.get(0).items.get(0).content);
	}

	@Test
	public void myQuestionsRefreshPutsNewOnTopAndMoreLoadsOlder() throws Exception {
		State.User u = State.userByName(TestUsers.login(app));
		QuestionListActivity a = open(QuestionListActivity.class, new Intent().putExtra("type", "1"));
		ListView lv = a.findViewById(R.id.lvQuestionList);
		assertEquals("我的提问", text(a, R.id.tvHeaderCenterTitle));
		// Before any question exists, the list holds only its header.
		assertEquals(1, lv.getCount());
		for (int i = 1; i <= 21; i++) {
			ask(u, "问题" + i, "Gxy");
		}
		pull(lv);
		assertEquals("问题21", rowText(lv, 1, R.id.tvContent));
		// A page holds 20 questions. With 21 asked: 1 header + 20 rows + 1 load-more footer = 22.
		assertEquals(1 + 20 + 1, lv.getCount());
		// The footer's load-more button fetches the remaining question. Newest-first order puts
		// 问题1 at index 20.
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.loadMoreData).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(21, MyGlobal.arrayQuestion.size());
		assertEquals("问题1", MyGlobal.arrayQuestion.get(20).getTitle());

		ask(u, "问题22", "Gxy");
		pull(lv);
		// A pull after a new question puts it on top, pushing the previous newest down to row 2.
		assertEquals("问题22", rowText(lv, 1, R.id.tvContent));
		assertEquals("问题21", rowText(lv, 2, R.id.tvContent));
		lv.performItemClick(row(lv, 1), 1, 1);
		QuestionParticularActivity thread = open(QuestionParticularActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("问题22", rowText(thread.findViewById(R.id.lvQuestionParticular), 1, R.id.tvText));
	}

	@Test
	public void categoryAndLatestLists() throws Exception {
		State.User u = State.userByName(TestUsers.login(app));
		ask(u, "高血压的问题", "Gxy");
		ask(u, "糖尿病的问题", "Tnb");
		ListView dept = open(QuestionListActivity.class,
				new Intent().putExtra("title", "心血管内科").putExtra("type", "2").putExtra("keyID", "9"))
				.findViewById(R.id.lvQuestionList);
		// Department "9" lists the Gxy question. The loop checks that the Tnb question never
		// entered the cached list.
		assertEquals("高血压的问题", rowText(dept, 1, R.id.tvContent));
		for (int i = 0; i < MyGlobal.arrayQuestion.size(); i++) {
			assertFalse(MyGlobal.arrayQuestion.get(i).getTitle().equals("糖尿病的问题"));
		}
		QuestionListActivity latest = open(QuestionListActivity.class, new Intent().putExtra("type", "4"));
		assertEquals("最新交流", text(latest, R.id.tvHeaderCenterTitle));
		// Type "4" lists everyone's latest questions, newest first.
		assertEquals("糖尿病的问题", rowText(latest.findViewById(R.id.lvQuestionList), 1, R.id.tvContent));
	}

	@Test
	public void threadShowsPostsMoreAndAReplyReloadsIt() throws Exception {
		State.User u = State.userByName(TestUsers.login(app));
		File pic = new File(Environment.getExternalStorageDirectory(), "thread.png");
		// A real picture file is needed so subQuestion can send it with the question.
		Files.copy(Paths.get("src/main/res/drawable/user_photo.png"), pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
		MyGlobal.netService.subQuestion(u.id, "1", "Gxy", null, "头晕两天", new File[] { pic });
		QaApi.Qa q = last();
		for (int i = 1; i <= 20; i++) {
			QaApi.doctorReply(q.id, "1", "答复" + i);
		}
		QuestionParticularActivity a = openFromMyList(q);
		ListView lv = a.findViewById(R.id.lvQuestionParticular);
		// The first post's content layout holds the text at child 0 and the picture at child 1.
		LinearLayout first = row(lv, 1).findViewById(R.id.llContent);
		assertEquals("头晕两天", ((TextView) first.getChildAt(0).findViewById(R.id.tvText)).getText().toString());
		assertTrue(first.getChildAt(1).findViewById(R.id.ivPicture) != null);
		// The question plus 20 replies make 21 entries, but a page shows 20: header + 20 + footer
		// = 22 rows. Loading more adds 答复20 as entry 21, at index 20.
		assertEquals(1 + 20 + 1, lv.getCount());
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.loadMoreData).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(21, MyGlobal.arrayQuestionParticular.size());
		assertEquals("答复20", MyGlobal.arrayQuestionParticular.get(20).getContents().get(0).getContent());

		assertEquals(View.VISIBLE, a.findViewById(R.id.buttonRes).getVisibility());
		a.findViewById(R.id.buttonRes).performClick();
		// The reply button starts SubmitQuestionActivity for a result with the question's id, so
		// the thread can reload when it returns.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(q.id, asked.intent.getStringExtra("qID"));
		SubmitQuestionActivity reply = open(SubmitQuestionActivity.class, asked.intent);
		((EditText) reply.findViewById(R.id.etDes)).setText("吃药后好些了");
		reply.findViewById(R.id.buttonSendQ).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(a).receiveResult(asked.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		ShadowLooper.idleMainLooper();
		// Delivering the reply's result reloads the thread: 22 entries, the reply last. The server
		// also has 22 messages.
		assertEquals(22, MyGlobal.arrayQuestionParticular.size());
		assertEquals("吃药后好些了", MyGlobal.arrayQuestionParticular.get(21).getContents().get(0).getContent());
		assertEquals(22, q.msgs.size());
	}

	@Test
	public void unansweredLateQuestionIsHandedToTheHealthAssistant() throws Exception {
		QaApi.Qa q = ask(State.userByName(TestUsers.login(app)), "一直没人回答", "Gxy");
		// back past the answer time, to a time read at noon (12:xx)
		QaApi.backdate(q.id, 48 + (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24);
		QuestionParticularActivity a = openFromMyList(q);
		// The row shows the question's time cut to its first 16 characters.
		assertEquals(q.time.substring(0, 16), rowText(a.findViewById(R.id.lvQuestionParticular), 1, R.id.tvDate));
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示", shadowOf(tip).getTitle().toString());
		tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("已经转给健康助理处理", ShadowToast.getTextOfLatestToast());
		// Handing the question over resets its clock on the server to now, within a minute.
		assertTrue(System.currentTimeMillis() - q.clock < 60000);

		// Clearing the latest dialog means a null below proves that reopening showed no new tip.
		ShadowAlertDialog.reset();
		openFromMyList(q);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void questionSquareOpensCategoriesMoreAskMineAndLatest() throws Exception {
		TestUsers.signOut();
		QuestionSquareActivity a = open(QuestionSquareActivity.class, new Intent());
		GridView grid = a.findViewById(R.id.gvButton);
		// The grid holds one button per base-menu entry; the first opens a department list with
		// type "2", and the last opens IllListActivity.
		assertEquals(MyGlobal.arrayBaseMenu.size(), grid.getAdapter().getCount());
		assertEquals("心血管内科", MyGlobal.arrayBaseMenu.get(0).getName());
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(QuestionListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("type"));
		assertEquals("9", next.getStringExtra("keyID"));
		grid.performItemClick(null, grid.getCount() - 1, 0);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(IllListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("aType"));
		a.findViewById(R.id.buttonNewQ).performClick();
		assertEquals("4", shadowOf(a).getNextStartedActivity().getStringExtra("type"));

		// Signed out, both buttons ask for login; confirming starts LoginActivity.
		for (int button : new int[] { R.id.buttonSpeedQ, R.id.buttonMyQ }) {
			a.findViewById(button).performClick();
			AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("你需要登录后才能继续操作，现在登录？", shadowOf(login).getTitle().toString());
			login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// The screen to return to after login is stored in MyGlobal. Its type "1" comes from the
		// last pass, buttonMyQ.
		assertEquals(QuestionListActivity.class, MyGlobal.backActivity);
		assertEquals("1", MyGlobal.intentLoginSuccess.getStringExtra("type"));

		// Once logged in, the same buttons start their screens directly.
		TestUsers.login(app);
		a.findViewById(R.id.buttonSpeedQ).performClick();
		assertEquals(SubmitQuestionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.buttonMyQ).performClick();
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
	}

	// helpers

	private QuestionParticularActivity openFromMyList(QaApi.Qa q) {
		QuestionListActivity list = open(QuestionListActivity.class, new Intent().putExtra("type", "1"));
		ListView lv = list.findViewById(R.id.lvQuestionList);
		// The question must be the newest in my list, so it sits at index 0 and shows in row 1.
		assertEquals(q.id, MyGlobal.arrayQuestion.get(0).getId());
		lv.performItemClick(row(lv, 1), 1, 1);
		return open(QuestionParticularActivity.class, shadowOf(list).getNextStartedActivity());
	}

	/** A question asked through the app's own NetService. */
	private static QaApi.Qa ask(State.User u, String text, String category) throws Exception {
		MyGlobal.netService.subQuestion(u.id, "1", category, null, text, new File[0]);
		return last();
	}

	private static QaApi.Qa last() {
		// The newest question is taken as the last value in qas's iteration order.
		return new ArrayList<QaApi.Qa>(QaApi.qas.values()).get(QaApi.qas.size() - 1);
	}

	/** A video consultation the account had with doctor 1 (booked before the test). */
	private static State.Video video(State.User u) {
		// A consultation with doctor 1 that the account booked for itself, stored so
		// QuestionActivity can find it by id.
		State.Video v = new State.Video();
		v.id = State.nextId();
		v.accountId = u.id;
		v.userId = u.id;
		v.doctorId = "1";
		v.time = State.now();
		State.videos.put(v.id, v);
		return v;
	}

	private static List<String> types(QaApi.Msg m) {
		List<String> types = new ArrayList<String>();
		// The part types of one message, in the order they were sent.
		for (QaApi.Part p : m.parts) {
			types.add(p.type);
		}
		return types;
	}

	private static List<String> items(AlertDialog d) {
		List<String> items = new ArrayList<String>();
		// The dialog's items as plain strings, so tests can compare them and look one up by label.
		for (CharSequence c : shadowOf(d).getItems()) {
			items.add(c.toString());
		}
		return items;
	}
}
