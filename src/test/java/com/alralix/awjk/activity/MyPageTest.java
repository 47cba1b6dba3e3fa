/*
 * Robolectric tests that drive the account page, settings, about-us, the home menu, the bottom
 * tabs and a one-button result screen, checking views, started intents, toasts and the stub
 * server's State. Each test starts signed out, and AsyncTask work runs inline, so server calls
 * have finished when the triggering call returns. When a test crosses screens, it pops the intent
 * the first screen started and opens the target with it. Where needed it returns the target's
 * result through receiveResult and idles the main looper so the posted UI updates land. MyGlobal
 * statics (session, current member, logged-in user) carry state between screens, so asserts read
 * them directly.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.click;
import static com.alralix.awjk.activity.Screens.clickRow;
import static com.alralix.awjk.activity.Screens.go;
import static com.alralix.awjk.activity.Screens.loaded;
import static com.alralix.awjk.activity.Screens.loadedUrl;
import static com.alralix.awjk.activity.Screens.open;
import static com.alralix.awjk.activity.Screens.position;
import static com.alralix.awjk.activity.Screens.shown;
import static com.alralix.awjk.activity.Screens.text;
import static com.alralix.awjk.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The My page, settings, about us, the home screen's web items, the tab hosts and TestActivity. */
@RunWith(AppTestRunner.class)
public class MyPageTest {

	/**
	 * The Robolectric application, used for saved values and as the login context.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Runnable::run makes every AsyncTask body execute synchronously on execute(), so each
		// click's network work is done before the next assert. signOut follows because MyGlobal's
		// login statics outlive a single test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TestUsers.signOut();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void profileSwitchesMembersAndKeepsTheChosenOneOnReload() throws Exception {
		String name = TestUsers.create();
		State.User u = State.userByName(name);
		// Level "5" must map to the level5 drawable. The two members give the member dialog these
		// items: the account at 0, 王芳 at 1, 张小明 at 2, then the add entry at 3.
		u.level = "5";
		u.pic = "user_demo.png"; // a seed picture
		State.User wang = State.addMember(u, "王芳");
		State.addMember(u, "张小明");
		signIn(name);
		MyActivity my = open(MyActivity.class, null);
		assertEquals(u.name, text(my, R.id.tvUsername));
		assertEquals(u.name, text(my, R.id.tvMemberName));
		assertEquals(R.drawable.level5, shadowOf(my.findViewById(R.id.ivLevel).getBackground()).getCreatedFromResId());
		// the picture comes from the server: as the image when loaded, as the background when cached
		ImageView photo = (ImageView) my.findViewById(R.id.ivUserPhoto);
		// Either the photo view shows an image, or its background is no longer the default
		// user_photo placeholder.
		assertTrue(shown(photo) != null
				|| shadowOf(photo.getBackground()).getCreatedFromResId() != R.drawable.user_photo);

		// the account page: its web page switches to 王芳, and going back reloads the members
		clickRow(my, R.id.lvMyOper, my.getString(R.string.m_account));
		// The started intent is kept in ask so the web screen's result can later be routed back to
		// the same request.
		Intent ask = shadowOf(my).getNextStartedActivity();
		WebActivity web = open(WebActivity.class, ask);
		assertEquals(MyGlobal.myUrl + MyGlobal.session, loaded(web));
		// The ChangeUser command carries a member id, a name and a path. The app must switch
		// MyGlobal.currentMemberID and load callBackUrl followed by that path.
		page(web, "awjkapp:ChangeUser:" + wang.id + ":王芳:/User/webUserInfo");
		assertEquals(wang.id, MyGlobal.currentMemberID);
		assertEquals(MyGlobal.callBackUrl + "/User/webUserInfo", loaded(web));
		// Back finishes the web screen here, and its result code is then handed to the account
		// page.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
		shadowOf(my).receiveResult(ask, shadowOf(web).getResultCode(), null);
		// Idling runs what the result handler posted; only then does the member name read 王芳.
		ShadowLooper.idleMainLooper();
		assertEquals("王芳", text(my, R.id.tvMemberName));

		// the member dialog picks 张小明; a member added on the web page reloads the list and keeps him
		click(my, R.id.tvMemberName);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("张小明", text(my, R.id.tvMemberName));
		click(my, R.id.tvMemberName);
		// Item 3 is the add entry, so it starts the add-member web page instead of switching
		// member.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ask = shadowOf(my).getNextStartedActivity();
		web = open(WebActivity.class, ask);
		assertEquals(MyGlobal.addNewUserUrl + MyGlobal.session, loaded(web));
		// The member is created on the server before the AddUser command, so the list that the
		// command reloads already contains 李丽.
		State.addMember(u, "李丽");
		page(web, "awjkapp:AddUser");
		shadowOf(my).receiveResult(ask, shadowOf(web).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		assertEquals("成功添加成员", ShadowToast.getTextOfLatestToast());
		assertEquals("张小明", text(my, R.id.tvMemberName));
		click(my, R.id.tvMemberName);
		// 5 items: the account, 王芳, 张小明, 李丽 and the add entry. The reload also kept 张小明 selected.
		assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void logoutAfterConfirmingThenTheLoginButtonShowsTheNextAccount() throws Exception {
		String name = TestUsers.create();
		State.addMember(State.userByName(name), "王芳");
		signIn(name);
		// A saved username lets the test show that logout clears it to an empty string.
		MyUtil.save(app, "username", name);
		MyActivity my = open(MyActivity.class, null);
		click(my, R.id.tvMemberName);
		// Item 1 switches to the member before logout; the session is read only afterwards, for
		// the server-side check.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		String session = MyGlobal.session;

		click(my, R.id.tvLogout);
		// The negative button must leave the login in place; only the positive button clears
		// MyGlobal.lu, the server session and the saved username.
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(MyGlobal.lu);
		click(my, R.id.tvLogout);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertNull(MyGlobal.lu);
		assertFalse(State.sessions.containsKey(session));
		assertEquals("", MyUtil.getValue(app, "username"));
		assertEquals("需要登录后才能查看个人信息", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, my.findViewById(R.id.rlMyMsg).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.tvLogout).getVisibility());

		// the login button; the next account has no members, and its page starts at itself
		click(my, R.id.buttonToLogin);
		Intent ask = shadowOf(my).getNextStartedActivity();
		LoginActivity login = open(LoginActivity.class, ask);
		// The next account is created only after the login screen is open; the login click then
		// signs it in.
		String next = TestUsers.create();
		type(login, R.id.etUsername, next);
		type(login, R.id.etPassword, TestUsers.PASSWORD);
		click(login, R.id.buttonLogin);
		// A cancelled result is delivered on purpose: the page must still refresh from the new
		// login, not from the result code.
		shadowOf(my).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, my.findViewById(R.id.buttonToLogin).getVisibility());
		assertEquals(State.userByName(next).name, text(my, R.id.tvUsername));
		// The new account has no members, so the member label falls back to the account's own
		// name.
		assertEquals(State.userByName(next).name, text(my, R.id.tvMemberName));
	}

	@Test
	public void shareFromMyPage() throws Exception {
		signIn(TestUsers.create());
		MyActivity my = open(MyActivity.class, null);
		clickRow(my, R.id.lvMyOper, my.getString(R.string.m_share));
		// Item 1 of the share dialog must report success with a toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsOpenHelpTermsAndDeclarationAndShowTheVersion() {
		SetActivity set = open(SetActivity.class, null);
		// The version row's text is the label followed by MyUtil.getVersion, which is "1.0" in
		// this build.
		assertTrue(position(set, R.id.lvOper, set.getString(R.string.set_version) + MyUtil.getVersion(set)) >= 0);
		assertEquals("1.0", MyUtil.getVersion(set));
		clickRow(set, R.id.lvOper, set.getString(R.string.set_help));
		assertEquals(MyGlobal.helpUrl, loadedUrl(WebActivity.class, shadowOf(set).getNextStartedActivity()));
		clickRow(set, R.id.lvOper, set.getString(R.string.set_service));
		assertEquals(MyGlobal.serverUrl, loadedUrl(WebActivity.class, shadowOf(set).getNextStartedActivity()));
		clickRow(set, R.id.lvOper, set.getString(R.string.set_dec));
		assertEquals(MyGlobal.decUrl, loadedUrl(WebActivity.class, shadowOf(set).getNextStartedActivity()));
	}

	@Test
	public void aboutUsOpensCompanyAndContactPagesAndSendsFeedback() {
		AboutUsActivity about = open(AboutUsActivity.class, null);
		clickRow(about, R.id.lvAboutUs, about.getString(R.string.au_company));
		// Each about-us row opens WebActivity on a fixed MyGlobal address without a session.
		assertEquals(MyGlobal.companyUrl, loadedUrl(WebActivity.class, shadowOf(about).getNextStartedActivity()));
		clickRow(about, R.id.lvAboutUs, about.getString(R.string.au_call));
		assertEquals(MyGlobal.callUsUrl, loadedUrl(WebActivity.class, shadowOf(about).getNextStartedActivity()));

		clickRow(about, R.id.lvAboutUs, about.getString(R.string.au_idea));
		SubmitIdeaActivity idea = open(SubmitIdeaActivity.class, shadowOf(about).getNextStartedActivity());
		// Sending with an empty description is refused with a toast before anything reaches the
		// server.
		click(idea, R.id.buttonSendQ);
		assertEquals("请填内容", ShadowToast.getTextOfLatestToast());
		type(idea, R.id.etDes, "希望增加夜间问诊");
		type(idea, R.id.etEmail, "li@example.cn");
		click(idea, R.id.buttonSendQ);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// State.proposals stores each submission as a pair: the description at 0 and the email at
		// 1. The newest submission is the last entry.
		String[] sent = State.proposals.get(State.proposals.size() - 1);
		assertEquals("希望增加夜间问诊", sent[0]);
		assertEquals("li@example.cn", sent[1]);
		assertTrue(idea.isFinishing());
	}

	@Test
	public void homeWebItemsAndTipsOpenTheirPages() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		clickRow(main, R.id.gvMenu, main.getString(R.string.main_menu_upload));
		// Signed out, upload asks for login, health shows a dialog without starting any screen,
		// and pill opens its page with no login.
		assertEquals("需要登录才能进行此操作", ShadowToast.getTextOfLatestToast());
		clickRow(main, R.id.gvMenu, main.getString(R.string.main_menu_health));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		clickRow(main, R.id.gvMenu, main.getString(R.string.main_menu_pill));
		assertEquals(MyGlobal.usePillUrl, loadedUrl(WebActivity.class, shadowOf(main).getNextStartedActivity()));

		signIn(TestUsers.create());
		clickRow(main, R.id.gvMenu, main.getString(R.string.main_menu_upload));
		// Once signed in, these menu items open addresses with MyGlobal.session appended.
		assertEquals(MyGlobal.pressUrl + MyGlobal.session, loadedUrl(WebActivity.class, shadowOf(main).getNextStartedActivity()));
		clickRow(main, R.id.gvMenu, main.getString(R.string.main_menu_record));
		assertEquals(MyGlobal.healthManagerUrl + MyGlobal.session, loadedUrl(WebActivity.class, shadowOf(main).getNextStartedActivity()));
		clickRow(main, R.id.gvMenu, main.getString(R.string.main_menu_health));
		assertEquals(MyGlobal.evaluateUrl + MyGlobal.session, loadedUrl(WebActivity.class, shadowOf(main).getNextStartedActivity()));

		// the tip page in view, then "more tips"
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewPager);
		// The pager can hold several pages side by side. The loop keeps the child with the
		// smallest left edge as the page in view, which must be State.tips' first entry.
		View shown = pager.getChildAt(0);
		for (int i = 1; i < pager.getChildCount(); i++) {
			shown = pager.getChildAt(i).getLeft() < shown.getLeft() ? pager.getChildAt(i) : shown;
		}
		shown.performClick();
		WebTipActivity tip = open(WebTipActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(MyGlobal.tipContentUrl + State.tips.get(0).id + "/SId/" + MyGlobal.session, loaded(tip));
		// tvPublic reloads the same tip screen with the tip list address instead of starting
		// another screen.
		click(tip, R.id.tvPublic);
		assertEquals(MyGlobal.tipUrl + MyGlobal.session, loaded(tip));
	}

	@Test
	public void bottomMenuAndTabHostSwitchScreens() {
		// Each bottom-menu button must start its target screen and finish the current one; the tab
		// helper checks both.
		tab(open(MyActivity.class, null), R.id.rbMenu4, AboutUsActivity.class);
		tab(open(AboutUsActivity.class, null), R.id.rbMenu1, MainActivity.class);
		tab(open(MainActivity.class, null), R.id.rbMenu3, MyActivity.class);

		ActivityController<MyTabActivity> host = Robolectric.buildActivity(MyTabActivity.class).setup();
		MyTabActivity tabs = host.get(); // Robolectric starts no embedded activities: the tags tell the tab
		// The tab host starts on iMenu1, and each radio button selects the tab of the same number.
		assertEquals("iMenu1", tabs.getTabHost().getCurrentTabTag());
		click(tabs, R.id.rbMenu2);
		assertEquals("iMenu2", tabs.getTabHost().getCurrentTabTag());
		click(tabs, R.id.rbMenu3);
		assertEquals("iMenu3", tabs.getTabHost().getCurrentTabTag());
		click(tabs, R.id.rbMenu4);
		assertEquals("iMenu4", tabs.getTabHost().getCurrentTabTag());

		// TipUserActivity opens the tab host only when it is not running
		TipUserActivity tip = open(TipUserActivity.class, null);
		// While the tab host is still alive, the button only finishes this screen and starts
		// nothing.
		click(tip, R.id.bToUser);
		assertNull(shadowOf(tip).getNextStartedActivity());
		assertTrue(tip.isFinishing());
		// Destroying the host marks it as no longer running, so the next click has to start
		// MyTabActivity.
		host.pause().stop().destroy();
		tip = open(TipUserActivity.class, null);
		click(tip, R.id.bToUser);
		assertEquals(MyTabActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void testScreenReturns12OnAnyClick() {
		TestActivity test = open(TestActivity.class, null);
		click(test, R.id.bSpeake);
		// Result code 12 is set and the screen finishes.
		assertEquals(12, shadowOf(test).getResultCode());
		assertTrue(test.isFinishing());
	}

	/** Logs in as LoginActivity does: the account, then its members. */
	private void signIn(String name) throws Exception {
		// The login has to come first: getMenber fetches the members of the session that login
		// stores in MyGlobal.
		MyGlobal.netService.login(null, name, MyUtil.getMD5By32(TestUsers.PASSWORD), app);
		MyGlobal.netService.getMenber();
	}

	private static void tab(Activity a, int button, Class<?> target) {
		click(a, button);
		assertEquals(target.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	private static void confirm(int button) {
		// Dialog button handlers may post work, so the looper is idled before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The web page navigates to this address (an awjkapp: command). */
	private static void page(WebActivity web, String url) {
		go(web, url);
		// Idling lets the handling of the command finish before the test reads the result.
		ShadowLooper.idleMainLooper();
	}
}
