/*
 * Static helpers let tests act as the user on Robolectric-built activities and then wait: most
 * actions run a click or touch handler and then idle the main looper, so posted work and callbacks
 * finish before the test asserts. open and start build each next screen from the intent the
 * previous one fired, so a test walks screens in the order the app starts them. The picture
 * helpers register cursors and streams on the shadow content resolver before feeding an activity
 * result. The purchase helpers chain the top-up screen, a stub-server payment mark and the pay
 * entry activity through static state in MyGlobal and PayTypeActivity.
 */
package com.alralix.awjk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjk.activity.wxapi.WXPayEntryActivity;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.tools.MyGlobal;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.QaApi;

/** The screen helpers several test classes drive the app with. */
final class Screens {

	/** The activity started with this intent (or none), with its first load done. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible; the idle that
		// follows runs what those callbacks posted to the main looper, such as the callback of a
		// first request, so the caller gets the screen already loaded.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** The activity the screen just started, checked, created from its intent, with its first load done. */
	static <T extends Activity> T start(Activity from, Class<T> type) {
		// getNextStartedActivity removes the oldest recorded intent, so each started screen can be
		// taken once; if the screen started nothing it is null and the next line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	/** The user taps the view; what it sets off is waited for. */
	static <T extends Activity> T click(T a, int id) {
		// performClick runs the listener synchronously; the idle then drains whatever the listener
		// posted, such as a dialog or the UI callback of a request.
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** The user types text into the EditText. */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text the TextView shows. */
	static String text(Activity a, int id) {
		// The cast also works for an EditText, which is a TextView, so this reads typed text too.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of view id in the row the list's adapter draws at this position. */
	static String text(ListView list, int position, int id) {
		// The row is drawn fresh with no convertView, so it shows the adapter's data whether or
		// not the row is on screen; positions are adapter positions, header rows included.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The position of the row (or grid cell) whose "tv" text is this, or -1. */
	static int position(Activity a, int listId, String text) {
		// Works on any AdapterView whose items are Maps; an item of another type throws
		// ClassCastException, and an item with no "tv" key simply does not match.
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The first match wins, so with duplicate labels the earlier row is always the one
			// returned.
			if (text.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("tv"))) {
				return i;
			}
		}
		return -1;
	}

	/** The user taps the menu row (or grid cell) with this text; what it sets off is waited for. */
	static void clickRow(Activity a, int listId, String text) {
		int position = position(a, listId, text);
		// The text is the failure message, so a missing row is named in the report.
		assertTrue(text, position >= 0);
		((AdapterView<?>) a.findViewById(listId)).performItemClick(null, position, 0);
		// performItemClick calls the item listener at once; the idle runs what it posted.
		ShadowLooper.idleMainLooper();
	}

	/** A row as the list shows it once laid out (row 0 is the pull-to-refresh header). */
	static View row(ListView lv, int row) {
		// A ListView creates child views only in layout, so a fixed 480 by 2000 pixel measure and
		// layout is forced here; rows that fall outside those 2000 pixels get no child and the
		// lookup below returns null.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		// Children are counted from the first visible position: with the list at its top (first
		// visible 0), row 2 is child 2.
		return lv.getChildAt(row - lv.getFirstVisiblePosition());
	}

	/** The text of view id in the row as the list shows it. */
	static String rowText(ListView lv, int row, int id) {
		// Unlike text(ListView, ...), this reads the laid-out child, so it shows what the list
		// displays at that moment.
		return ((TextView) row(lv, row).findViewById(id)).getText().toString();
	}

	/** The user pulls the list (a MyListView) down from its top and lets go; the reload is waited for. */
	static void pull(ListView list) {
		// All three events share the down time t; event times of t, t+50 and t+100 keep them in
		// order.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The finger drags from y 10 to y 910, 900 pixels down, and lifts at that same point.
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 910, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 910, 0));
		// The idle runs the reload that the release sets off and the list update it posts.
		ShadowLooper.idleMainLooper();
	}

	/** A layout pass moves the list a pixel, as when a view above it changes, with no new measure (the list keeps its size). */
	static void layOut(ListView list) {
		// Top and bottom both move by one, so the height is unchanged and the list is laid out
		// again at new bounds without being measured.
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
	}

	/** A touch screen, as a phone's: lists start with no selection, their pull header on top. */
	static void touchScreen() {
		// The flag is held by the instrumentation, so it holds for every activity the test builds
		// after this call.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** WebActivity opened on this address. */
	static WebActivity web(String url) {
		// The address goes in through the static MyGlobal.webUrl rather than the intent, so it is
		// set before building and stays set for later screens.
		MyGlobal.webUrl = url;
		return Robolectric.buildActivity(WebActivity.class).setup().get();
	}

	/** The page navigates to url, as its link or script would. */
	static void go(Activity web, String url) {
		WebView view = (WebView) web.findViewById(R.id.webView);
		// Calls the client the activity registered, as the WebView would before navigating; the
		// returned boolean is dropped, so effects are checked through loaded or through started
		// intents.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	/** The address the screen's WebView loaded last. */
	static String loaded(Activity web) {
		// This is the shadow's record of the last loadUrl call, not a page actually fetched.
		return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** Opens the web screen as that intent starts it, and answers the address its WebView loaded. */
	static String loadedUrl(Class<? extends WebActivity> type, Intent intent) {
		// The intent must name exactly this class before the screen is built from it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return loaded(open(type, intent));
	}

	/** The picture the view shows once the app's loader has fetched it from the server. */
	static Drawable shown(ImageView view) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, since the loader fetches off the
		// main thread; each idle lets the main-thread callback set the drawable. A null result
		// means no picture arrived in that time.
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return view.getDrawable();
	}

	/** A small PNG file, as a camera would leave one. */
	static File picture() throws Exception {
		// The temporary file's unique name becomes the last segment of the content Uri in
		// pickPicture.
		File png = File.createTempFile("pic", ".png");
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A 40 by 30 solid blue bitmap; quality 100 has no effect for lossless PNG.
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/** The user opens the gallery from a submit screen and the gallery hands back one picture. */
	static void pickPicture(SubmitActivity a) throws Exception {
		File png = picture();
		// The authority is made up; the resolver shadow answers this Uri only because a cursor and
		// a stream are both registered for it below.
		Uri uri = Uri.parse("content://com.alralix.test.gallery/images/" + png.getName());
		RoboCursor row = new RoboCursor();
		// A one-row cursor whose only column, DATA, holds the file path serves code that looks up
		// the path; the stream supplier serves code that opens the Uri instead.
		row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] { { png.getPath() } });
		ShadowContentResolver gallery = shadowOf(a.getContentResolver());
		gallery.setCursor(uri, row);
		// A supplier rather than one stream gives each open a fresh stream read from the start;
		// the checked IOException is wrapped because the supplier cannot throw it.
		gallery.registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(png);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		// The first click opens the source chooser and the second picks the gallery; the result
		// goes back for the intent that click started, with RESULT_OK and the Uri as data.
		a.buttonSelectPic.performClick();
		a.buttonPic.performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The gallery (source buttonPic) or camera (buttonC) hands back a picture in a MediaStore entry. */
	static void returnPicture(Activity a, int source, String name) throws IOException {
		// Opens the chooser, then the chosen source; the ForResult lookup also keeps the request,
		// but only its intent is used.
		a.findViewById(R.id.buttonSelectPic).performClick();
		a.findViewById(source).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		// Only R.id.buttonC counts as the camera; any other id takes the gallery path.
		boolean camera = source == R.id.buttonC;
		ContentResolver resolver = a.getContentResolver();
		// On the camera path the app's own output Uri from EXTRA_OUTPUT is used; on the gallery
		// path it is replaced by the new entry below.
		Uri uri = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (!camera) {
			ContentValues entry = new ContentValues();
			entry.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			// insert returns the new entry's Uri, whose DATA path the query below reads.
			uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry);
		}
		// the entry's file gets the picture (the provider's file descriptors do not open here)
		File f;
		// Only DATA is asked for, so column 0 is the file path.
		try (Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			f = new File(c.getString(0));
		}
		// The folders in that path need not exist yet; the app's user_photo.png is copied there
		// from a path relative to the working directory, and REPLACE_EXISTING lets the same name
		// be used again.
		f.getParentFile().mkdirs();
		Files.copy(Paths.get("src/main/res/drawable/user_photo.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Code that opens the Uri reads the copied file through this supplier.
		shadowOf(resolver).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(f);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		// The camera returns no data intent, leaving the app to read the Uri it passed out; the
		// gallery returns the entry's Uri as data.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(uri));
	}

	/** The gallery hands back a picture from a provider that gives no file path for it. */
	static void returnPathlessPicture(Activity a) {
		a.findViewById(R.id.buttonSelectPic).performClick();
		a.findViewById(R.id.buttonPic).performClick();
		// Unlike the other picture helpers, nothing is registered on the resolver shadow for this
		// Uri, so the app finds no path for it.
		Uri uri = Uri.parse("content://com.alralix.test.documents/image/1");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The doctor's package at this row of the profile's list (row 1 is the first; row 2 of doctors 1 to 3 is P02, with video). */
	static FamilyServiceParActivity servicePackage(String doctorId, int row) {
		// The profile takes its doctor from the "doctorID" extra.
		FamilyDoctorParActivity profile = open(FamilyDoctorParActivity.class, new Intent().putExtra("doctorID", doctorId));
		((ListView) profile.findViewById(R.id.lvServiceContent)).performItemClick(null, row, row);
		// start checks that the row click opened FamilyServiceParActivity and builds that screen
		// from the click's intent.
		return start(profile, FamilyServiceParActivity.class);
	}

	/**
	 * The user buys the package the screen shows with a balance too low: WeChat tops it up (the
	 * test's own markPaid call pays the order) and the purchase goes through. Returns the top-up screen.
	 */
	static PayTypeActivity buy(FamilyServiceParActivity a) {
		// The buy button asks for confirmation in a dialog; its positive button sends the
		// purchase, and the idle lets the balance check answer.
		a.findViewById(R.id.bBuy).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// This toast and the payment address left in MyGlobal.webUrl show the app took the top-up
		// path before the pay screen is taken below.
		assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());
		assertTrue(MyGlobal.webUrl, MyGlobal.webUrl.contains("zfb_app_pay/pay/index.php"));
		PayTypeActivity pay = payByWeChat(a);
		// This toast must come after payByWeChat has fed the top-up result back to the package
		// screen.
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		return pay;
	}

	/**
	 * The top-up screen that screen started pays by WeChat (the test's own markPaid call pays the
	 * order), and its result goes back to that screen. Returns the top-up screen.
	 */
	static PayTypeActivity payByWeChat(Activity from) {
		// Takes the top-up intent the caller's screen started; a second start on the same screen
		// would find no intent.
		PayTypeActivity pay = start(from, PayTypeActivity.class);
		// The pay button creates the order kept in the static PayTypeActivity.orderWX; the idle
		// must finish before its sys id is read.
		pay.findViewById(R.id.bPay).performClick();
		ShadowLooper.idleMainLooper();
		// The stub server marks the order paid before the entry screen is built, so any check it
		// makes of the order finds it paid.
		QaApi.markPaid(PayTypeActivity.orderWX.getSysID());
		// Set before the entry screen is built so the response it handles carries code 0; the
		// assert then requires that screen to finish.
		WXAPIFactory.setNextPayErrCode(0);
		assertTrue(start(pay, WXPayEntryActivity.class).isFinishing());
		// receiveResult matches the request by its intent, so the pay screen's own intent finds
		// it; the result is always RESULT_CANCELED with no data, whatever the pay screen set, and
		// the idle runs what onActivityResult starts.
		shadowOf(from).receiveResult(pay.getIntent(), Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		return pay;
	}

	/** The intent that opens ChatActivity of this chat type on a doctor or message id. */
	static Intent chat(int chatType, String key, String id) {
		// The extra's name is passed in, e.g. "msgID" for a message, as SquareTest reads it back.
		return new Intent().putExtra("chatType", chatType).putExtra(key, id);
	}

	/** The text of a chat message. */
	static String text(Question q) {
		// Only the first content part is read; a message with no parts throws
		// IndexOutOfBoundsException.
		return q.getContents().get(0).getContent();
	}

	/** A question the user puts in the square; returns its id. */
	static String ask(String userId, String text) throws Exception {
		// userId is not sent with the message; it only picks the answer out of the stub server's
		// records.
		MyGlobal.netService.sendChatMsg(2, null, null, text, null, null);
		String qaId = null;
		for (QaApi.Qa q : QaApi.qas.values()) {
			// Keeps the last record met in iteration order whose account is userId and whose kind
			// is "2"; null when none matches.
			qaId = q.accountId.equals(userId) && q.kind.equals("2") ? q.id : qaId;
		}
		return qaId;
	}
}
