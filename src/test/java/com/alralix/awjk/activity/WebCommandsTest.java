/*
 * Robolectric tests of WebActivity's handling of awjkapp: links, and of HeadPhotoActivity. Each
 * test opens a server page with web(), makes the page navigate to a command URL with go(), and
 * checks the reaction: finishing, showing the picture viewer, or starting the head-photo flow. The
 * head-photo test follows pick, crop and upload through started intents and receiveResult. It then
 * returns HeadPhotoActivity's result to the page and checks that the reloaded URL ends with the
 * stored picture name.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.go;
import static com.alralix.awjk.activity.Screens.loaded;
import static com.alralix.awjk.activity.Screens.shown;
import static com.alralix.awjk.activity.Screens.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.tools.MyGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** WebActivity's awjkapp: commands, driven as the server's pages navigate, and the head photo. */
@RunWith(AppTestRunner.class)
public class WebCommandsTest {
	/**
	 * Login name from TestUsers.login, used to look up the stub user's stored pic.
	 */
	private String account;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		account = TestUsers.login(RuntimeEnvironment.getApplication());
		MyGlobal.netService.getMenber();
	}

	@Test
	public void closeWebFinishes() {
		WebActivity web = web(MyGlobal.helpUrl);
		assertEquals(MyGlobal.helpUrl, loaded(web));
		go(web, "awjkapp:CloseWeb");
		assertTrue(web.isFinishing());
	}

	@Test
	public void zoomPicShowsTheServersPictureAndBackClosesIt() throws Exception {
		String name = State.doctors.values().iterator().next().photo;
		WebActivity web = web(MyGlobal.myCollectionUrl);
		// The argument is a picture name taken from the stub's doctors; the viewer's decoded
		// drawable must be 64 pixels wide.
		go(web, "awjkapp:ZoomPic:" + name);
		View viewer = web.findViewById(R.id.rlShowPic);
		assertEquals(View.VISIBLE, viewer.getVisibility());
		assertEquals(64, shown((ImageView) web.findViewById(R.id.ivShowPic)).getIntrinsicWidth());

		// Back with the viewer open only hides the viewer; the activity keeps running.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, viewer.getVisibility());
		assertFalse(web.isFinishing());
	}

	@Test
	public void headPhotoFromTheGalleryIsCroppedUploadedAndThePageReloads() {
		WebActivity web = web(MyGlobal.myUrl + MyGlobal.session);
		// The argument is the page path to reload once the picture name is appended, as the final
		// assertion shows.
		go(web, "awjkapp:UpdateaPicUrl:/User/webUserInfo/PicUrl/");
		Intent toPhoto = shadowOf(web).getNextStartedActivity();
		HeadPhotoActivity photo = Robolectric.buildActivity(HeadPhotoActivity.class, toPhoto).setup().get();

		photo.findViewById(R.id.buttonPic).performClick();
		Intent pick = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked URI is passed straight on to the crop action.
		Intent crop = shadowOf(photo).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		// The crop hands the bitmap back in the data extra.
		shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		photo.findViewById(R.id.buttonUpload).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(photo.isFinishing());
		String pic = State.userByName(account).pic;
		// Uploading stores the file on the stub server and sets it as the user's pic.
		assertTrue(State.files.containsKey(pic));

		// Returning the head-photo result to the page reloads callBackUrl plus the command's path
		// plus the new pic name.
		shadowOf(web).receiveResult(toPhoto, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		assertEquals(MyGlobal.callBackUrl + "/User/webUserInfo/PicUrl/" + pic, loaded(web));
	}

	@Test
	public void uploadWithoutAPictureReopensTheChoiceAndTheCameraPhotoIsCropped() {
		HeadPhotoActivity photo = Robolectric.buildActivity(HeadPhotoActivity.class).setup().get();
		View choice = photo.findViewById(R.id.llToGetPic);
		// Tapping the choice panel hides it.
		choice.performClick();
		assertEquals(View.GONE, choice.getVisibility());
		// Uploading with no picture shows the choice again instead of finishing.
		photo.findViewById(R.id.buttonUpload).performClick();
		assertEquals(View.VISIBLE, choice.getVisibility());
		assertFalse(photo.isFinishing());

		photo.findViewById(R.id.buttonC).performClick();
		// Storage has not been mounted yet in this test, so the camera button refuses.
		assertEquals("内存卡不存在", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photo.findViewById(R.id.buttonC).performClick();
		Intent camera = shadowOf(photo).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera gets an output URI; after RESULT_OK with no data, the crop is started on that
		// same URI.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(shot);
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot, shadowOf(photo).getNextStartedActivity().getData());
	}
}
