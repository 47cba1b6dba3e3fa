/*
 * Tests create, extend, edit and question health records through the manager screen the web page
 * opens and through the older form, checking the stub server's `State` afterwards. `setUp` logs in
 * and opens the health-manager page. `open()` runs a page command, checks that it requested the
 * manager screen, and builds that screen. `back()` hands the screen's result to the page and
 * checks that the page reloads its callback path. Pictures are solid-colour PNGs, written either
 * to the cache or to the file behind a new media-store row that is then returned as a gallery
 * pick. `record()` and `items()` read what the server stored.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.go;
import static com.alralix.awjk.activity.Screens.loaded;
import static com.alralix.awjk.activity.Screens.returnPathlessPicture;
import static com.alralix.awjk.activity.Screens.shown;
import static com.alralix.awjk.activity.Screens.type;
import static com.alralix.awjk.activity.Screens.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.tools.MyGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.QaApi;
import stubserver.State;

/** Health records from the web pages (HealthRecordManagerActivity) and the older form (HealthRecordActivity). */
@RunWith(AppTestRunner.class)
public class HealthRecordTest {
	/**
	 * The counter is shared by all tests and bumped by both `file` and `pick`, so every picture
	 * gets a new name.
	 */
	private static int shots;
	/**
	 * The login name is later used to find the user's id in `State`.
	 */
	private String account;
	private WebActivity web;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		account = TestUsers.login(RuntimeEnvironment.getApplication());
		web = web(MyGlobal.healthManagerUrl);
	}

	/** A picture file on the phone. */
	private static File file(int color) throws Exception {
		// Files in the cache stand in for pictures already on the phone, to be uploaded directly.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + (++shots) + ".png");
		try (OutputStream out = new FileOutputStream(f)) {
			png(color, out);
		}
		return f;
	}

	private static void png(int color, OutputStream out) {
		// The picture is 40 by 30 pixels in one colour. The width of 40 is checked again when an
		// edited record shows it.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
	}

	/** The user picks a picture (a row of the phone's media store) in the gallery. */
	private static void pick(Activity a, int color) throws Exception {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + (++shots) + ".png");
		// Inserting the row gives the content URI the gallery returns. The picture itself is
		// written into the row's file before the screen reads it.
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		fill(a, uri, color);
		a.findViewById(R.id.buttonSelectPic).performClick();
		// The select button opens the picture choice, and `buttonPic` takes the gallery, which
		// must be an `ACTION_PICK`.
		a.findViewById(R.id.buttonPic).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The picture goes into the file of the media store row. */
	private static void fill(Activity a, Uri uri, int color) throws Exception {
		// The `DATA` column gives the file path behind the row. Its parent folder may not exist
		// yet, hence the `mkdirs`.
		Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		c.close();
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			png(color, out);
		}
	}

	/** The page's command starts the record screen; returns it. */
	private Activity open(String command) {
		go(web, command);
		// `peek` leaves the intent queued so that `back()` can take it later as the request to
		// answer.
		Intent intent = shadowOf(web).peekNextStartedActivity();
		assertEquals(HealthRecordManagerActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HealthRecordManagerActivity.class, intent).setup().get();
	}

	/** The screen's result goes back to the page, which reloads its callback. */
	private void back(Activity a, int code) {
		assertTrue(a.isFinishing());
		assertEquals(code, shadowOf(a).getResultCode());
		// The result is delivered to the page against the intent that started the screen. The page
		// then reloads the callback URL plus the path the command ended with.
		shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), code, shadowOf(a).getResultIntent());
		assertEquals(MyGlobal.callBackUrl + "/Arch/userArchList", loaded(web));
	}

	private State.Record record() {
		State.Record last = null;
		// Every record is walked, keeping the last one owned by the logged-in user. The result is
		// null when the user has none.
		for (State.Record r : State.records.values()) {
			last = r.userId.equals(State.userByName(account).id) ? r : last;
		}
		return last;
	}

	/** A record made on the server, as an earlier visit would have, with its text and two pictures. */
	private State.Record saved() throws Exception {
		// Saving through the net service stores an entry with the text and two uploaded picture
		// items.
		MyGlobal.netService.subNewHealthRecord("血压", "旧描述", new File[] { file(Color.RED), file(Color.BLUE) });
		return record();
	}

	private static String items(State.Entry e) {
		StringBuilder s = new StringBuilder();
		for (State.Item i : e.items) {
			// Each item becomes its type, followed by its text only when the type is "1". Text
			// "头晕三天" and one picture become "1头晕三天 2".
			s.append(i.type).append(i.type.equals("1") ? i.content : "").append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void newRecordWithTitleDescriptionAndPicture() throws Exception {
		Activity a = open("awjkapp:NewQD:/Arch/userArchList");
		// Validation asks for the title first and then the description, and a refused send keeps
		// the screen open.
		a.findViewById(R.id.buttonSendQ).performClick();
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		type(a, R.id.etTitle, "高血压");
		a.findViewById(R.id.buttonSendQ).performClick();
		assertEquals("请填写简要的描述", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		type(a, R.id.etDes, "头晕三天");
		pick(a, Color.GREEN);
		// The picked picture appears as one cell in the grid.
		assertEquals(1, ((GridView) a.findViewById(R.id.gvSelectPic)).getAdapter().getCount());
		a.findViewById(R.id.buttonSendQ).performClick();
		ShadowLooper.idleMainLooper();
		back(a, WebActivity.SUCCESS_CREATE_NEW_RECORD);
		State.Record r = record();
		assertEquals("高血压", r.title);
		assertEquals("1头晕三天 2", items(r.entries.get(0)));
		// The picture item's content names a stored file, which must not be empty.
		assertTrue(State.files.get(r.entries.get(0).items.get(1).content).length > 0);
	}

	@Test
	public void textAndPictureAddedToARecord() throws Exception {
		State.Record r = saved();
		Activity a = open("awjkapp:AddQd:" + r.id + ":/Arch/userArchList");
		// Adding to an existing record hides the title row.
		assertEquals(View.GONE, a.findViewById(R.id.llTitle).getVisibility());
		type(a, R.id.etDes, "今天好些");
		pick(a, Color.GREEN);
		a.findViewById(R.id.buttonSendQ).performClick();
		ShadowLooper.idleMainLooper();
		back(a, WebActivity.SUCCESS_ADD_RECORD);
		// The addition becomes the record's second entry.
		assertEquals(2, r.entries.size());
		assertEquals("1今天好些 2", items(r.entries.get(1)));
	}

	@Test
	public void editLoadsAnItemDeletesAPictureAndSavesTheChange() throws Exception {
		State.Entry e = saved().entries.get(0);
		Activity a = open("awjkapp:ChangQd:" + e.id + ":/Arch/userArchList");
		// Editing loads the entry from the server, so the looper is idled before the form is read.
		ShadowLooper.idleMainLooper();
		EditText des = (EditText) a.findViewById(R.id.etDes);
		assertEquals("旧描述", des.getText().toString());
		GridView grid = (GridView) a.findViewById(R.id.gvSelectPic);
		assertEquals(2, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(1, null, grid);
		assertEquals(40, shown((ImageView) row.findViewById(R.id.ivSelectPic)).getIntrinsicWidth());
		// Items are text, then picture 1, then picture 2, so index 2 is the picture that survives
		// deleting the first.
		String kept = e.items.get(2).content;
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivDel).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		des.setText("新描述");
		pick(a, Color.GREEN);
		a.findViewById(R.id.buttonSendQ).performClick();
		ShadowLooper.idleMainLooper();
		back(a, WebActivity.SUCCESS_UPDATE_RECORD);
		// After the edit the entry holds the new text, the kept picture and the newly picked one.
		assertEquals("1新描述 2 2", items(e));
		assertEquals(kept, e.items.get(1).content);

		// An unknown entry id ends in a toast and a closed screen.
		Activity none = open("awjkapp:ChangQd:999999:/Arch/userArchList");
		ShadowLooper.idleMainLooper();
		assertEquals("无法获取数据", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		State.sessions.remove(MyGlobal.session); // the server's session ran out: the item can't be loaded
		Activity failed = open("awjkapp:ChangQd:" + e.id + ":/Arch/userArchList");
		ShadowLooper.idleMainLooper();
		// When the session is missing on the server, loading fails with the login toast and the
		// screen closes.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(failed.isFinishing());
	}

	@Test
	public void questionAboutARecordIsPutToADoctor() throws Exception {
		State.Record r = saved();
		Activity a = open("awjkapp:QuestionArchives:" + r.id + ":/Arch/userArchList");
		type(a, R.id.etDes, "需要换药吗");
		a.findViewById(R.id.buttonSendQ).performClick();
		ShadowLooper.idleMainLooper();
		back(a, WebActivity.SUCCESS_QUESTION);
		State.Entry q = r.entries.get(1);
		// A question is stored on the record as an entry of kind "3" and also opens a conversation
		// with a doctor.
		assertEquals("3", q.kind);
		assertEquals("1需要换药吗", items(q));
		QaApi.Qa asked = null;
		// The search keeps the last conversation owned by the record's user and reads its first
		// message.
		for (QaApi.Qa x : QaApi.qas.values()) {
			asked = x.accountId.equals(r.userId) ? x : asked;
		}
		assertEquals("需要换药吗", asked.msgs.get(0).parts.get(0).content);
	}

	/** The older three-picture form, started with the extras the web page commands carry. */
	@Test
	public void oldFormWorksInItsFourModes() throws Exception {
		// Looking up the activity info throws if the form is not declared in the manifest.
		RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), HealthRecordActivity.class), 0);
		ActivityController<HealthRecordActivity> form = Robolectric.buildActivity(HealthRecordActivity.class,
				new Intent().putExtra("operType", 1)).setup();
		Activity a = form.get();
		// A pick result without a file path is refused with a toast, and the first picture slot
		// stays hidden.
		returnPathlessPicture(a);
		assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.rlSelect1).getVisibility());
		// External storage is mounted before the camera is asked for.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.buttonSelectPic).performClick();
		a.findViewById(R.id.buttonC).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		a = form.recreate().get(); // the phone reclaimed the form while the camera was open
		// The recreated form must still know the camera's output URI. The picture is written there
		// before the camera result arrives.
		fill(a, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.RED);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlSelect1).getVisibility());
		type(a, R.id.etDes, "咳嗽");
		a.findViewById(R.id.buttonSub).performClick();
		// The form checks the title on submit even when a description and a picture are present.
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		type(a, R.id.etTitle, "感冒");
		pick(a, Color.GREEN);
		a.findViewById(R.id.buttonSub).performClick();
		assertResult(a, WebActivity.SUCCESS_CREATE_NEW_RECORD);
		State.Record r = record();
		assertEquals("感冒", r.title);
		// The first entry holds the text, the camera picture and the gallery picture.
		assertEquals("1咳嗽 2 2", items(r.entries.get(0)));

		// `operType` 2 adds an entry to the record given by `recordID`.
		a = start(new Intent().putExtra("operType", 2).putExtra("recordID", r.id));
		type(a, R.id.etDes, "不咳了");
		a.findViewById(R.id.buttonSub).performClick();
		assertResult(a, WebActivity.SUCCESS_ADD_RECORD);
		assertEquals("1不咳了", items(r.entries.get(1)));

		State.Entry e = r.entries.get(0);
		// `operType` 3 edits the entry given by `qID`. Its text and its first picture are loaded
		// back into the form.
		a = start(new Intent().putExtra("operType", 3).putExtra("qID", e.id));
		ShadowLooper.idleMainLooper();
		assertEquals("咳嗽", ((EditText) a.findViewById(R.id.etDes)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlSelect1).getVisibility());
		a.findViewById(R.id.buttonSub).performClick();
		// Submitting an unchanged entry is refused with a toast.
		assertEquals("没有做任何修改", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.ivDel1).performClick();
		type(a, R.id.etDes, "咳嗽好了");
		a.findViewById(R.id.buttonSub).performClick();
		assertResult(a, WebActivity.SUCCESS_UPDATE_RECORD);
		// After removing picture 1 and changing the text, one picture is left.
		assertEquals("1咳嗽好了 2", items(e));

		// `operType` 4 puts a question on the record, stored as kind "3".
		a = start(new Intent().putExtra("operType", 4).putExtra("recordID", r.id));
		type(a, R.id.etDes, "还要吃药吗");
		a.findViewById(R.id.buttonSub).performClick();
		assertResult(a, WebActivity.SUCCESS_QUESTION);
		assertEquals("3", r.entries.get(2).kind);
	}

	private static Activity start(Intent intent) {
		return Robolectric.buildActivity(HealthRecordActivity.class, intent).setup().get();
	}

	private static void assertResult(Activity a, int code) {
		// The form's result is posted, so the looper is idled before checking that the screen
		// finished with the expected code.
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		assertEquals(code, shadowOf(a).getResultCode());
	}
}
