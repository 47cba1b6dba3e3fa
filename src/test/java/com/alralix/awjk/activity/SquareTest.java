/*
 * Robolectric tests of SquareActivity against the stub server: each logs a user in through
 * TestUsers, seeds questions through the app's NetService so they land in QaApi.qas, then opens
 * the screen and drives it with the Screens helpers. AsyncTasks run inline, so requests finish
 * within the action that starts them and idling the main looper delivers their UI updates.
 * MyGlobal.arrayIll and arrayMember are cleared before each test because static lists persist
 * between tests in one JVM.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.open;
import static com.alralix.awjk.activity.Screens.pull;
import static com.alralix.awjk.activity.Screens.row;
import static com.alralix.awjk.activity.Screens.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.tools.MyGlobal;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.QaApi;

/** The square: reached from home after login, its two tabs, search, refresh, more, chat and asking. */
@RunWith(AppTestRunner.class)
public class SquareTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Every AsyncTask runs on the calling thread, so no test waits for a background thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MyGlobal.arrayIll.clear();
		MyGlobal.arrayMember.clear();
	}

	@Test
	public void homeOpensTheSquareAfterLogin() throws Exception {
		// Starting signed out makes the square tap ask for login first.
		TestUsers.signOut();
		MainActivity home = open(MainActivity.class, null);
		home.findViewById(R.id.rlSquare).performClick();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你需要登录后才能继续操作，现在登录？", shadowOf(login).getTitle().toString());
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The app keeps SquareActivity in MyGlobal.backActivity as the screen to come back to
		// after login.
		assertEquals(SquareActivity.class, MyGlobal.backActivity);

		// Once logged in, the same tap opens the square directly with no dialog.
		TestUsers.login(app);
		home.findViewById(R.id.rlSquare).performClick();
		assertEquals(SquareActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void allAndAboutMeTabsSearchMoreRefreshAndChat() throws Exception {
		// The first user asks 21 questions, one more than the 20 a page shows, so a second page
		// exists; each text carries that user's id for the search below.
		String other = TestUsers.login(app);
		for (int i = 1; i <= 21; i++) {
			ask("问题" + i + " " + other);
		}
		// A second login switches user; this user's question is asked last, so it is the newest.
		TestUsers.login(app);
		String mine = ask("我的问题");
		SquareActivity a = open(SquareActivity.class, null);
		ListView lv = a.findViewById(R.id.lvList);
		// Row 0 is the pull header, so row 1 is the newest question.
		assertEquals("我的问题", rowText(lv, 1, R.id.tvContent));
		// Header, a first page of 20 questions and the load-more footer.
		assertEquals(1 + 20 + 1, lv.getCount());
		// The footer is drawn fresh from the adapter and its button clicked, which loads page two.
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.loadMoreData).performClick();
		ShadowLooper.idleMainLooper();
		int questions = 0;
		for (QaApi.Qa q : QaApi.qas.values()) {
			questions += q.kind.equals("2") ? 1 : 0;
		}
		// The stub's count includes questions left by earlier tests, so two pages list at most 40;
		// for example 22 square questions list 22. The header and footers are taken off the
		// adapter count.
		assertEquals(Math.min(questions, 40), lv.getAdapter().getCount() - 1 - lv.getFooterViewsCount());

		a.findViewById(R.id.btnS).performClick();
		// An empty search only shows a toast and loads nothing.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.etSearch)).setText(other);
		a.findViewById(R.id.btnS).performClick();
		ShadowLooper.idleMainLooper();
		// The search matches the first user's 21 questions by the id in their text, newest (the
		// 21st) first, again one page of 20 plus header and footer.
		assertEquals("问题21 " + other, rowText(lv, 1, R.id.tvContent));
		assertEquals(1 + 20 + 1, lv.getCount());

		// the user turns to the other tab while the search's next page is still loading
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.loadMoreData).performClick();
		a.findViewById(R.id.rbAbout).performClick();
		ShadowLooper.idleMainLooper();
		// The tab switch must win over the late page: the about-me list holds the header and the
		// user's one question.
		assertEquals(1 + 1, lv.getCount());
		assertEquals("我的问题", rowText(lv, 1, R.id.tvContent));
		ask("又一个问题");
		// The pull reloads the tab, which now holds both of the user's questions, newest first.
		pull(lv);
		assertEquals(1 + 2, lv.getCount());
		assertEquals("又一个问题", rowText(lv, 1, R.id.tvContent));

		// Row 2 is the user's first question; row() lays the list out so a real child view is
		// passed with the click.
		lv.performItemClick(row(lv, 2), 2, 2);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ChatActivity.CHAT_SQUARE, chat.getIntExtra("chatType", 0));
		assertEquals(mine, chat.getStringExtra("msgID"));
	}

	@Test
	public void askingFromTheSquareReloadsIt() throws Exception {
		TestUsers.login(app);
		SquareActivity a = open(SquareActivity.class, null);
		a.findViewById(R.id.buttonSendQ).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		// The submit screen is built from the intent the square started for a result, so its
		// result can be fed back to the square.
		SubmitQuestionActivity submit = Robolectric.buildActivity(SubmitQuestionActivity.class, asked.intent).setup().get();
		ShadowLooper.idleMainLooper();
		((EditText) submit.findViewById(R.id.etDes)).setText("在广场提问");
		submit.findViewById(R.id.buttonSendQ).performClick();
		ShadowLooper.idleMainLooper();
		// The square gets whatever result code the submit screen set; the idle lets its reload
		// finish before row 1 is read.
		shadowOf(a).receiveResult(asked.intent, shadowOf(submit).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		assertEquals("在广场提问", rowText(a.findViewById(R.id.lvList), 1, R.id.tvContent));
	}

	/** A question asked by the logged-in user through the app's own NetService; returns its id. */
	private static String ask(String text) throws Exception {
		// Only the user id and text vary; the other arguments are fixed and no files are attached.
		MyGlobal.netService.subQuestion(MyGlobal.lu.getId(), "1", "Gxy", null, text, new File[0]);
		String id = null;
		// The id returned is the last key in QaApi.qas's iteration order.
		for (String q : QaApi.qas.keySet()) {
			id = q;
		}
		return id;
	}
}
