/*
 * Robolectric tests of the account screens, run against the stub server through the real
 * NetService. Each test starts signed out, opens screens with the Screens helpers, and clicks and
 * types as a user would. It then checks toasts, started intents, saved preferences and the
 * server's State. When one activity starts another, the test opens the next one itself from the
 * started intent and hands any result back with receiveResult. Tests that change shared State
 * restore or clear it, because the server lives for the whole JVM.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.click;
import static com.alralix.awjk.activity.Screens.clickRow;
import static com.alralix.awjk.activity.Screens.loadedUrl;
import static com.alralix.awjk.activity.Screens.open;
import static com.alralix.awjk.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.entity.OtherUser;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Start-up log-in and version check, log in, register, password reset and change, third-party log in. */
@RunWith(AppTestRunner.class)
public class AccountTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run inline on the calling thread, so a click's network work has finished when
		// the click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// MyGlobal is static, so without this the previous test's sign-in would carry over.
		TestUsers.signOut();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void startLogsInWithSavedCredentialsAndClearsThemWhenRefused() throws Exception {
		String name = TestUsers.create();
		// A saved username and MD5 password make MainActivity log in at start.
		MyUtil.save(app, "username", name);
		MyUtil.save(app, "password", MyUtil.getMD5By32(TestUsers.PASSWORD));
		open(MainActivity.class, null);
		assertEquals(name, MyGlobal.lu.getUsername());

		TestUsers.signOut();
		// With a wrong saved password, the refused start-up log-in must clear both saved values.
		MyUtil.save(app, "password", MyUtil.getMD5By32("wrong"));
		open(MainActivity.class, null);
		assertNull(MyGlobal.lu);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// The values are saved as "" rather than removed, since getValue gives null only for a
		// missing key.
		assertEquals("", MyUtil.getValue(app, "username"));
		assertEquals("", MyUtil.getValue(app, "password"));
	}

	@Test
	public void newerVersionOffersDownloadAndForcedUpdateClosesApp() {
		// State is shared by all tests, so the version fields are put back in finally.
		String code = State.versionCode, min = State.versionMin;
		try {
			// With versionCode 2, MainActivity asks whether to update.
			State.versionCode = "2";
			MainActivity main = open(MainActivity.class, null);
			Intent ask = shadowOf(main).getNextStartedActivity();
			PublicDialogActivity dialog = open(PublicDialogActivity.class, ask);
			assertEquals(State.versionText, ((TextView) dialog.findViewById(R.id.tvDialogContent)).getText().toString());
			dialog.findViewById(R.id.buttonDialogOk).performClick();
			// Robolectric doesn't deliver activity results by itself, so the dialog's result is
			// passed to MainActivity here.
			shadowOf(main).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
			Intent download = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(State.versionUrl, download.getDataString());
			// An optional update leaves the app open after the download starts.
			assertFalse(main.isFinishing());

			// versionMin 2 makes the update forced, so refusing it finishes MainActivity.
			State.versionMin = "2";
			main = open(MainActivity.class, null);
			ask = shadowOf(main).getNextStartedActivity();
			assertEquals(PublicDialogActivity.class.getName(), ask.getComponent().getClassName());
			dialog = open(PublicDialogActivity.class, ask);
			dialog.findViewById(R.id.buttonDialogCancel).performClick();
			shadowOf(main).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
			assertTrue(main.isFinishing());
		} finally {
			State.versionCode = code;
			State.versionMin = min;
		}
	}

	@Test
	public void loginChecksInputAndShowsServerMessage() {
		LoginActivity login = open(LoginActivity.class, null);
		// Both fields being empty is refused before any request is sent.
		click(login, R.id.buttonLogin);
		assertEquals(login.getString(R.string.l_please_input), ShadowToast.getTextOfLatestToast());

		type(login, R.id.etUsername, TestUsers.create());
		type(login, R.id.etPassword, "wrong");
		click(login, R.id.buttonLogin);
		// The server's message is shown as it arrives.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(MyGlobal.lu);
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginFromHomeMenuOpensTheItemRemembersAndAsksForProfile() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		// While signed out, this menu item asks the user to log in, and the positive button starts
		// LoginActivity.
		clickRow(main, R.id.gvMenu, main.getString(R.string.main_menu_record));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginActivity login = open(LoginActivity.class, shadowOf(main).getNextStartedActivity());

		String name = TestUsers.create();
		type(login, R.id.etUsername, name);
		type(login, R.id.etPassword, TestUsers.PASSWORD);
		((CheckBox) login.findViewById(R.id.cbUsername)).setChecked(true);
		click(login, R.id.buttonLogin);

		assertEquals(name, MyGlobal.lu.getUsername());
		// Started intents come out in order: first the profile tip, then the menu item the user
		// chose.
		assertEquals(TipToRecordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Intent item = shadowOf(login).getNextStartedActivity();
		assertEquals("电子病历", item.getStringExtra("title"));
		// The item's URL carries the session from the new log-in.
		assertEquals(MyGlobal.healthManagerUrl + MyGlobal.session, loadedUrl(WebActivity.class, item));
		assertEquals(name, MyUtil.getValue(app, "username"));
		assertEquals(MyUtil.getMD5By32(TestUsers.PASSWORD), MyUtil.getValue(app, "password"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void declinedProfileTipIsNotShownAgain() throws Exception {
		TestUsers.login(app);
		TipToRecordActivity tip = open(TipToRecordActivity.class, null);
		((CheckBox) tip.findViewById(R.id.cbNo)).setChecked(true);
		click(tip, R.id.bToRecord);
		assertEquals(MyGlobal.myUrl + MyGlobal.session, loadedUrl(WebActivity.class, shadowOf(tip).getNextStartedActivity()));
		assertTrue(tip.isFinishing());

		TestUsers.signOut();
		LoginActivity login = open(LoginActivity.class, null);
		// After that, even another account's log-in starts no tip.
		type(login, R.id.etUsername, TestUsers.create());
		type(login, R.id.etPassword, TestUsers.PASSWORD);
		click(login, R.id.buttonLogin);
		assertTrue(MyGlobal.lu != null && login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerChecksShowsTermsAndLogsInAtOnce() {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.tvToRegister);
		Intent ask = shadowOf(login).getNextStartedActivity();
		RegisterActivity reg = open(RegisterActivity.class, ask);
		// Each click checks one more rule: empty fields first, then passwords that differ, then
		// the terms box.
		click(reg, R.id.tvRegister);
		assertEquals("请填写完整注册资料！", ShadowToast.getTextOfLatestToast());
		// The 136 prefix keeps this name apart from TestUsers names, which all start with 137.
		String name = "136" + State.nextId();
		type(reg, R.id.etUsername, name);
		type(reg, R.id.etPassword, "abc123");
		type(reg, R.id.etPassword2, "abc124");
		click(reg, R.id.tvRegister);
		assertEquals("密码输入不一致！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.etPassword2, "abc123");
		click(reg, R.id.tvRegister);
		assertEquals("您必须同意服务条款才能注册", ShadowToast.getTextOfLatestToast());

		click(reg, R.id.tvAgree);
		// The terms link opens the server URL in WebActivity.
		assertEquals(MyGlobal.serverUrl, loadedUrl(WebActivity.class, shadowOf(reg).getNextStartedActivity()));

		((CheckBox) reg.findViewById(R.id.cbAgree)).setChecked(true);
		click(reg, R.id.tvRegister);
		assertEquals(LoginActivity.RESULT_CODE_REGISTER, shadowOf(reg).getResultCode());
		// The register result goes back to LoginActivity, which logs in with the new account;
		// idling the looper runs the work it posts.
		shadowOf(login).receiveResult(ask, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals(name, MyGlobal.lu.getUsername());
		assertTrue(login.isFinishing());
	}

	@Test
	public void findPasswordSendsCodeWithCountdownThenResets() {
		String name = TestUsers.create();
		FindPasswordActivity find = open(FindPasswordActivity.class, null);
		click(find, R.id.buttonNext1);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

		type(find, R.id.etUsername, name);
		click(find, R.id.buttonNext1);
		TextView again = (TextView) find.findViewById(R.id.buttonGetCheck);
		// The button counts down and can't be pressed until the wait ends.
		assertTrue(again.getText().toString().matches("请等待\\(\\d+\\)\\.\\.\\."));
		assertFalse(again.isClickable());
		assertTrue(find.findViewById(R.id.rlCheck).isShown());
		// Advancing the paused clock by 60 s runs the countdown out.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(again.isClickable());
		assertEquals(find.getString(R.string.fp_get_check), again.getText().toString());

		click(find, R.id.buttonNext2);
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		// The code the stub server issued for this account.
		type(find, R.id.etCheck, State.codeFor(name));
		type(find, R.id.etPassword, "newpass");
		type(find, R.id.etPassword2, "newpasx");
		click(find, R.id.buttonNext2);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(find, R.id.etPassword2, "newpass");
		click(find, R.id.buttonNext2);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// The server now holds the MD5 of the new password.
		assertEquals(State.md5("newpass"), State.userByName(name).md5Pass);
		assertTrue(find.isFinishing());
	}

	@Test
	public void changePasswordFromSettingsChecksAndClearsSavedCredentials() throws Exception {
		String name = TestUsers.login(app);
		MyUtil.save(app, "username", name);
		MyUtil.save(app, "password", MyUtil.getMD5By32(TestUsers.PASSWORD));
		SetActivity set = open(SetActivity.class, null);
		// Reaches the change-password screen through its row in settings.
		clickRow(set, R.id.lvOper, set.getString(R.string.set_change_pass));
		ChangePasswordActivity change = open(ChangePasswordActivity.class, shadowOf(set).getNextStartedActivity());
		// tvLogout is this screen's submit button.
		click(change, R.id.tvLogout);
		assertEquals("请填写完整！", ShadowToast.getTextOfLatestToast());
		type(change, R.id.etOldPassword, TestUsers.PASSWORD);
		type(change, R.id.etNewPassword1, "secret1");
		type(change, R.id.etNewPassword2, "secret2");
		click(change, R.id.tvLogout);
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());

		type(change, R.id.etNewPassword2, "secret1");
		click(change, R.id.tvLogout);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(State.md5("secret1"), State.userByName(name).md5Pass);
		// A changed password clears the saved credentials to "".
		assertEquals("", MyUtil.getValue(app, "username"));
		assertEquals("", MyUtil.getValue(app, "password"));
		assertTrue(change.isFinishing());
	}

	@Test
	public void thirdPartyNewAccountIsBoundThenLogsInDirectly() throws Exception {
		// Unbinds any account already bound to qq_local, so this QQ log-in is treated as new.
		State.User linked = State.userByUid("qq_local"); // the QQ stand-in's fixed account
		if (linked != null) {
			linked.uid = null;
		}
		String name = TestUsers.create();
		LoginActivity login = open(LoginActivity.class, null);
		otherLogin(login, 0);
		// An unbound third-party log-in doesn't sign in. It closes LoginActivity and opens the
		// binding screen with the platform user.
		Intent bind = shadowOf(login).getNextStartedActivity();
		assertEquals("qq_local", ((OtherUser) bind.getSerializableExtra("ou")).getUid());
		assertNull(MyGlobal.lu);
		assertTrue(login.isFinishing());

		OtherUserBindActivity ob = open(OtherUserBindActivity.class, bind);
		click(ob, R.id.buttonBind);
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		type(ob, R.id.etUsername, name);
		type(ob, R.id.etPassword, TestUsers.PASSWORD);
		// Binding links the existing account on the server and saves the uid on the device.
		click(ob, R.id.buttonBind);
		assertEquals("qq_local", State.userByName(name).uid);
		assertEquals("qq_local", MyUtil.getValue(app, "uid"));
		assertTrue(ob.isFinishing());

		TestUsers.signOut();
		login = open(LoginActivity.class, null);
		// Once bound, the same QQ log-in signs in as that account without showing another screen.
		otherLogin(login, 0);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(State.userByName(name).id, MyGlobal.lu.getId());
	}

	@Test
	public void thirdPartySkipMakesItsOwnAccountAndWechatNeedsItsApp() {
		// A skip earlier in the JVM left this account behind; removing it makes the skip create it
		// anew.
		State.users.values().removeIf(u -> "sinaweibo_local".equals(u.loginName)); // made by an earlier skip
		LoginActivity login = open(LoginActivity.class, null);
		// WeChat needs its app installed, and it is absent here, so only a toast appears.
		otherLogin(login, 1);
		assertEquals("没有安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		otherLogin(login, 2);
		OtherUserBindActivity ob = open(OtherUserBindActivity.class, shadowOf(login).getNextStartedActivity());
		// tvPublic skips binding: the app gets a new account of its own for the Weibo uid and
		// signs in.
		click(ob, R.id.tvPublic);
		assertTrue(ob.isFinishing());
		assertEquals("sinaweibo_local", MyUtil.getValue(app, "uid"));
		assertEquals(State.userByUid("sinaweibo_local").id, MyGlobal.lu.getId());
	}

	/** The third-party button, then the platform at that grid position (QQ, WeChat, Weibo). */
	private static void otherLogin(LoginActivity login, int position) {
		click(login, R.id.buttonOtherLogin);
		((GridView) login.findViewById(R.id.gridView)).performItemClick(null, position, 0);
		// Runs the work the login screen posted to the main thread after the click.
		ShadowLooper.idleMainLooper();
	}
}
