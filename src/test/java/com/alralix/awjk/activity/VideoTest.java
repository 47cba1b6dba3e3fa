/*
 * Robolectric tests that drive the video consultation screens against the stub server's State.
 * They cover booking a call from a doctor's page, the picture checks before booking, hanging up
 * into the rating screen, sending a rating, the My page's paged video list, and one record with a
 * follow-up question. setUp logs a fresh account in through LoginActivity and registers Gallery,
 * so picture() can hand activities content URIs whose path is a real PNG. Tests seed and read
 * State directly and compare it with what the screens show. They idle the main looper after clicks
 * so results posted there get delivered.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.buy;
import static com.alralix.awjk.activity.Screens.click;
import static com.alralix.awjk.activity.Screens.clickRow;
import static com.alralix.awjk.activity.Screens.returnPathlessPicture;
import static com.alralix.awjk.activity.Screens.returnPicture;
import static com.alralix.awjk.activity.Screens.servicePackage;
import static com.alralix.awjk.activity.Screens.start;
import static com.alralix.awjk.activity.Screens.text;
import static com.alralix.awjk.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.entity.Doctor;
import com.alralix.awjk.tools.MyGlobal;
import com.hisun.phone.core.voice.CCPCall;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Booking and holding a video call, rating the doctor, my video records and one record. */
@RunWith(AppTestRunner.class)
public class VideoTest {
	/**
	 * The stub-server user created and logged in by setUp; tests use its id, name and loginName.
	 */
	private State.User account;

	/** The gallery: content://awjk.gallery/<path> is the picture file at that path. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// The URI path is the absolute file path, because picture() appends f.getPath() right
			// after the authority.
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as PNG, which is what picture() writes.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Tasks run on the thread that executes them, so each background step finishes inside the
		// click that starts it and only its main-looper posts are left for idleMainLooper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		CCPCall.shutdown(); // as the logout does
		TestUsers.signOut();
		// TestUsers.create returns a login name; State.userByName turns it into the stub record.
		account = State.userByName(TestUsers.create());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUsername, account.loginName);
		type(login, R.id.etPassword, TestUsers.PASSWORD);
		click(login, R.id.buttonLogin);
		// Cleared after logging in, so any members the login loaded are dropped before each test.
		MyGlobal.arrayMember.clear();
		// Registered under the same authority that picture() builds its URIs with.
		Robolectric.setupContentProvider(Gallery.class, "awjk.gallery");
	}

	/** A picture in the gallery, as picking it returns it. */
	private static Intent picture(String name) throws Exception {
		// Written to the app's cache dir, so calling again with the same name overwrites the file;
		// each one is an 80x60 PNG.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new Intent().setData(Uri.parse("content://awjk.gallery" + f.getPath()));
	}

	/**
	 * Opens the picture chooser, taps the gallery button and returns RESULT_OK to the intent that
	 * started; picked may be null to exercise a failed pick.
	 */
	private static void pick(VideoFirstActivity v, Intent picked) {
		v.findViewById(R.id.buttonSelectPic).performClick();
		v.findViewById(R.id.buttonPic).performClick();
		shadowOf(v).receiveResult(shadowOf(v).getNextStartedActivity(), Activity.RESULT_OK, picked);
	}

	/**
	 * Loads the doctor list into MyGlobal.arrayDoctor and returns the one with the id;
	 * DoctorParticularActivity indexes that same list by position.
	 */
	private static Doctor doctor(String id) throws Exception {
		MyGlobal.netService.getDoctorList("3", "9", 1, 1);
		for (Doctor d : MyGlobal.arrayDoctor) {
			if (d.getDoctorId().equals(id)) {
				return d;
			}
		}
		throw new AssertionError("no doctor " + id);
	}

	@Test
	public void videoButtonBooksCallsTheDoctorAndHangsUpToRating() throws Exception {
		State.User member = State.addMember(account, "李四");
		buy(servicePackage("1", 2));
		Doctor d = doctor("1");
		// The doctor page takes its doctor as a position in MyGlobal.arrayDoctor, passed below as
		// a string extra.
		int position = MyGlobal.arrayDoctor.indexOf(d);
		DoctorParticularActivity p = Robolectric.buildActivity(DoctorParticularActivity.class,
				new Intent().putExtra("position", String.valueOf(position))).setup().get();
		// Lets the page's loaded results arrive before the video button is pressed.
		ShadowLooper.idleMainLooper();
		p.findViewById(R.id.buttonVideo).performClick();
		ShadowLooper.idleMainLooper();
		// Built from the intent the doctor page started, so it receives whatever extras the page
		// put there.
		VideoFirstActivity v = Robolectric.buildActivity(VideoFirstActivity.class,
				shadowOf(p).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(text(v, R.id.tvVidelDoctor).contains("王建国"));
		// The price is the number followed by the vf_videl_price string.
		assertEquals("50" + v.getString(R.string.vf_videl_price), text(v, R.id.tvPrice));
		assertEquals(account.name, text(v, R.id.tvMemberName));

		v.findViewById(R.id.tvMemberName).performClick();
		// Item 1 of the person dialog is the member added above, as booked.userId confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) v.findViewById(R.id.etExplain)).setText("头晕三天");
		pick(v, picture("a.png"));
		// The new booking is then found at index before, which relies on State.videos iterating in
		// insertion order.
		int before = State.videos.size();
		v.findViewById(R.id.buttonNext).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(before + 1, State.videos.size());
		State.Video booked = new ArrayList<State.Video>(State.videos.values()).get(before);
		assertEquals(member.id, booked.userId);
		assertEquals("1", booked.doctorId);
		// The first post holds the description as item 0 and the picture as item 1, of type 2.
		assertEquals("头晕三天", booked.posts.get(0).items.get(0).content);
		assertEquals("2", booked.posts.get(0).items.get(1).type);

		VideoCallActivity c = Robolectric.buildActivity(VideoCallActivity.class,
				shadowOf(v).getNextStartedActivity()).setup().get();
		assertEquals(c.getString(R.string.voip_call_connect) + "王建国", text(c, R.id.call_status));
		// Hanging up opens the rating screen with the doctor's id and the account's id, not the
		// member's, and finishes the call screen.
		c.findViewById(R.id.video_stop).performClick();
		Intent end = shadowOf(c).getNextStartedActivity();
		assertEquals(VideoEndActivity.class.getName(), end.getComponent().getClassName());
		assertEquals("1", end.getStringExtra("doctorID"));
		assertEquals(account.id, end.getStringExtra("userID"));
		assertTrue(c.isFinishing());
	}

	@Test
	public void videoFirstChecksPicturesAndCallsStraightWithoutDescription() throws Exception {
		buy(servicePackage("2", 2));
		VideoFirstActivity.doctor = doctor("2");
		VideoFirstActivity v = Robolectric.buildActivity(VideoFirstActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// With external storage removed, the camera button refuses with the no-memory-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		v.findViewById(R.id.buttonC).performClick();
		assertEquals("内存卡不存在", ShadowToast.getTextOfLatestToast());
		// A returned picture without a path leaves the first picture slot hidden.
		returnPathlessPicture(v);
		assertEquals(View.GONE, v.findViewById(R.id.rlSelect1).getVisibility());
		pick(v, null);
		assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());
		Intent a = picture("a.png");
		// Picking the same intent twice is refused the second time, so a.png fills one slot only.
		pick(v, a);
		pick(v, a);
		assertEquals("已经选择了该图片", ShadowToast.getTextOfLatestToast());
		// With a, b and c three slots are full, so the chooser refuses a fourth and stays hidden;
		// deleting slot 2 lets it open again.
		pick(v, picture("b.png"));
		pick(v, picture("c.png"));
		v.findViewById(R.id.buttonSelectPic).performClick();
		assertEquals("一次最多上传3张图片，请删除一张", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, v.findViewById(R.id.llToGetPic).getVisibility());
		v.findViewById(R.id.ivDel2).performClick();
		v.findViewById(R.id.buttonSelectPic).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.llToGetPic).getVisibility());
		int before = State.videos.size();
		v.findViewById(R.id.buttonNext).performClick(); // pictures without a description are booked
		ShadowLooper.idleMainLooper();
		// Two pictures remain after the delete and no text was typed, so the first post has
		// exactly two items.
		assertEquals(2, new ArrayList<State.Video>(State.videos.values()).get(before).posts.get(0).items.size());

		// VideoFirstActivity.doctor is static, so this second screen still has doctor 2 without
		// being set again.
		VideoFirstActivity empty = Robolectric.buildActivity(VideoFirstActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		before = State.videos.size();
		empty.findViewById(R.id.buttonNext).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(VideoCallActivity.class.getName(),
				shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
		// Nothing typed and no pictures: the call starts but no video is stored.
		assertEquals(before, State.videos.size());
	}

	@Test
	public void ratingReachesTheServer() {
		Intent intent = new Intent().putExtra("doctorID", "2").putExtra("userID", account.id);
		VideoEndActivity e = Robolectric.buildActivity(VideoEndActivity.class, intent).setup().get();
		// Choosing rbRecommend3 must reach the server as type 6, as the final assertion checks.
		e.findViewById(R.id.rbRecommend3).performClick();
		((EditText) e.findViewById(R.id.etScore)).setText("很耐心");
		e.findViewById(R.id.buttonSub).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertTrue(e.isFinishing());
		State.Evaluation last = State.evaluations.get(State.evaluations.size() - 1);
		// Joined into one string so a single failure shows all four fields together.
		assertEquals(account.id + " 2 6 很耐心", last.userId + " " + last.doctorId + " " + last.type + " " + last.rem);
	}

	/**
	 * Stores a video for the account with doctor 1 and one user post (role 1) holding one text
	 * item, with ids taken from State.nextId.
	 */
	private State.Video video(String text) {
		State.Video v = new State.Video();
		v.id = State.nextId();
		v.accountId = account.id;
		v.userId = account.id;
		v.doctorId = "1";
		v.time = State.now();
		State.Post p = new State.Post();
		p.role = "1";
		p.who = account.id;
		p.time = v.time;
		State.Item i = new State.Item();
		i.id = State.nextId();
		i.type = "1";
		i.content = text;
		p.items.add(i);
		v.posts.add(p);
		State.videos.put(v.id, v);
		return v;
	}

	@Test
	public void myVideosCountPageAndOpenARecord() throws Exception {
		State.Video newest = null;
		// 21 records, one more than the first page shows, so the list needs its more button.
		for (int i = 0; i < 21; i++) {
			newest = video("第" + i + "次");
		}
		MyGlobal.netService.getMenber(); // the My page shows the members the login loads
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		clickRow(my, R.id.lvMyOper, my.getString(R.string.m_video));
		MyVideoActivity m = start(my, MyVideoActivity.class);
		assertEquals(m.getString(R.string.dp_video_times) + "21", text(m, R.id.tvVidelRecordTimes));
		ListView lv = m.findViewById(R.id.lvVideoRecord);
		assertEquals(22, lv.getAdapter().getCount()); // the pull header, 20 records and "more"
		m.findViewById(R.id.loadMoreData).performClick();
		ShadowLooper.idleMainLooper();
		// After the more button all 21 records are loaded.
		assertEquals(21, MyGlobal.arrayVidelRecord.size());

		// Position 1 is the first record after the header and must be the newest video, so the
		// list runs newest first.
		shadowOf(lv).performItemClick(1);
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(VideoParticularActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(newest.id, open.getStringExtra("currentVID"));
	}

	/** The texts the list shows once laid out. */
	private static String shown(ListView lv) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		StringBuilder sb = new StringBuilder();
		collect(lv, sb);
		return sb.toString();
	}

	/**
	 * Recurses through view groups; views that are neither TextView nor ViewGroup add nothing.
	 */
	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append('[').append(((TextView) v).getText()).append(']');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void recordShowsPostsAndReloadsAfterAFollowUp() throws Exception {
		State.Video rec = video("头晕三天");
		// A doctor's reply (role 2, who 1) after the user's post; the record screen must show
		// doctor 1 by name above it.
		State.Post reply = new State.Post();
		reply.role = "2";
		reply.who = "1";
		reply.time = State.now();
		State.Item i = new State.Item();
		i.id = State.nextId();
		i.type = "1";
		i.content = "请按时测量血压";
		reply.items.add(i);
		rec.posts.add(reply);

		VideoParticularActivity p = Robolectric.buildActivity(VideoParticularActivity.class,
				new Intent().putExtra("currentVID", rec.id)).setup().get();
		ShadowLooper.idleMainLooper();
		ListView lv = p.findViewById(R.id.lvVideoRecordParticular);
		String before = shown(lv);
		assertTrue(before, before.contains("[" + account.name + "]") && before.contains("[头晕三天]")
				&& before.contains("[王建国]") && before.contains("[请按时测量血压]"));

		// The follow-up button opens SubmitQuestionActivity with the video id, where choosing a
		// sort is hidden.
		p.findViewById(R.id.buttonRet).performClick();
		Intent ask = shadowOf(p).getNextStartedActivity();
		assertEquals(rec.id, ask.getStringExtra("videoID"));
		SubmitQuestionActivity s = Robolectric.buildActivity(SubmitQuestionActivity.class, ask).setup().get();
		assertEquals(View.GONE, s.findViewById(R.id.rlChooseSort).getVisibility());
		returnPicture(s, R.id.buttonPic, "video.png");
		((EditText) s.findViewById(R.id.etDes)).setText("还需要复查吗");
		s.findViewById(R.id.buttonSendQ).performClick();
		ShadowLooper.idleMainLooper();
		// Sending returns result code 11; the follow-up is stored as the third post, whose item 1
		// is the picture (type 2).
		assertEquals(11, shadowOf(s).getResultCode());
		assertEquals("2", rec.posts.get(2).items.get(1).type);
		// Handing that result back to the record screen makes it reload, so the new text appears
		// in the list.
		shadowOf(p).receiveResult(ask, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertTrue(shown(lv).contains("[还需要复查吗]"));
	}
}
