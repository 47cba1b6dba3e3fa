/*
 * Robolectric tests drive the family-doctor screens against the stub server in `stubserver`,
 * opening activities with the `Screens` helpers and checking the intents each screen starts. Every
 * test logs in a test user in `setUp`. Most tests then buy packages with `buy()` before opening a
 * screen, so the server state and `MyGlobal.lu` already show the purchases. The checks cover list
 * paging (a first page of 20 rows, then the "more" footer), the extras handed to the next screen,
 * and toasts. Work posted to the main thread only runs once the tests idle the main looper.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.clickRow;
import static com.alralix.awjk.activity.Screens.layOut;
import static com.alralix.awjk.activity.Screens.open;
import static com.alralix.awjk.activity.Screens.pickPicture;
import static com.alralix.awjk.activity.Screens.pull;
import static com.alralix.awjk.activity.Screens.servicePackage;
import static com.alralix.awjk.activity.Screens.start;
import static com.alralix.awjk.activity.Screens.text;
import static com.alralix.awjk.activity.Screens.touchScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.entity.ServicePar;
import com.alralix.awjk.tools.MyGlobal;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.QaApi;

/** The family doctor service: the entry, the doctors on offer, buying a package, my doctors and their chats. */
@RunWith(AppTestRunner.class)
public class FamilyDoctorTest {

	@Before
	public void setUp() throws Exception {
		// Background work of every paused AsyncTask runs inline on the thread that starts it. Only
		// the main-thread half of each task waits for the looper to be idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		touchScreen();
		// Screens and `buy()` read the logged-in user from `MyGlobal.lu`, so a user is logged in
		// before every test.
		TestUsers.login(RuntimeEnvironment.getApplication());
	}

	@Test
	public void homeMyDoctorAsksForLoginThenRoutesByPurchase() throws Exception {
		// The test signs out first so that the "my doctor" entry asks for a login instead of
		// routing.
		TestUsers.signOut();
		MainActivity home = open(MainActivity.class, new Intent());
		clickRow(home, R.id.gvMenu, home.getString(R.string.main_menu_my_doctor));
		// Accepting the prompt records where to return after login in `MyGlobal.backActivity` and
		// starts the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(FamilyDoctorCheckActivity.class, MyGlobal.backActivity);
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());

		TestUsers.login(home);
		clickRow(home, R.id.gvMenu, home.getString(R.string.main_menu_my_doctor));
		// With no package bought, the check screen hands over to the service introduction and
		// finishes itself.
		FamilyDoctorCheckActivity check = start(home, FamilyDoctorCheckActivity.class);
		FamilyDoctorServiceActivity service = start(check, FamilyDoctorServiceActivity.class);
		assertTrue(check.isFinishing());
		ListView items = (ListView) service.findViewById(R.id.lvService);
		assertEquals(5, items.getCount());
		assertEquals(service.getString(R.string.fds_service5), text(items, 4, R.id.tvContent));
		service.findViewById(R.id.bIn).performClick();
		start(service, FamilyDoctorListActivity.class);

		// After one purchase, the same entry goes from the check screen to the user's doctors, and
		// `isFamilyDoctor()` turns true.
		buy(1);
		clickRow(home, R.id.gvMenu, home.getString(R.string.main_menu_my_doctor));
		start(start(home, FamilyDoctorCheckActivity.class), FamilyDoctorActivity.class);
		assertTrue(MyGlobal.lu.isFamilyDoctor());
	}

	@Test
	public void doctorsOnOfferPageAndOpenAProfileWithItsPackages() throws Exception {
		buy(1);
		FamilyDoctorListActivity a = open(FamilyDoctorListActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.lvDoctorList);
		// The first page holds 20 doctors. After "more" there are 25, so the stub offers 25 in
		// all.
		assertEquals(20, rows(list));
		more(list);
		assertEquals(25, rows(list));
		assertEquals("许文华", text(list, 24, R.id.tvName));
		// Rows are counted without the header, so position 1 is the first doctor.
		list.performItemClick(null, 1, 1);

		FamilyDoctorParActivity profile = start(a, FamilyDoctorParActivity.class);
		ListView packages = (ListView) profile.findViewById(R.id.lvServiceContent);
		assertEquals("王建国", text(packages, 0, R.id.tvName));
		assertEquals("家庭医生月卡", text(packages, 1, R.id.tvContent));
		// The row at position 1 is the package bought in `buy(1)`, and it shows an end time. The
		// row at position 2 is a package not yet bought, and it shows a yearly price.
		assertTrue(text(packages, 1, R.id.tvEndTime).endsWith("到期"));
		assertEquals("298.00元/年", text(packages, 2, R.id.tvPrice));
		// Tapping a package row passes the doctor id and the whole `ServicePar` on to the package
		// screen.
		packages.performItemClick(null, 2, 2);
		Intent next = shadowOf(profile).getNextStartedActivity();
		assertEquals(FamilyServiceParActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("doctorID"));
		assertEquals("P02", ((ServicePar) next.getSerializableExtra("sp")).getProductCode());
	}

	@Test
	public void buyingAPackageTopsUpAndBuysOnceWeChatHasPaid() {
		// Doctor 2's package screen first shows the buy label.
		FamilyServiceParActivity a = servicePackage("2", 1);
		assertEquals("家庭医生月卡", text(a, R.id.tvTitle));
		assertEquals("￥30.00元/年", text(a, R.id.tvPrice));
		assertEquals(a.getString(R.string.fsp_buy), text(a, R.id.bBuy));
		assertEquals("30.00", Screens.buy(a).getIntent().getStringExtra("money"));
		// Once `Screens.buy` has completed the purchase, reopening the same package shows the
		// `fsp_add` label instead.
		assertEquals(a.getString(R.string.fsp_add), text(servicePackage("2", 1), R.id.bBuy));
	}

	@Test
	public void myFamilyDoctorsPageAndOpenProfileChatAndVideo() throws Exception {
		// Buying from 21 doctors gives a first page of 20 and one more row behind "more".
		buy(21);
		Screens.buy(servicePackage("1", 2)); // video calls come with doctor 1's P02
		FamilyDoctorActivity a = open(FamilyDoctorActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.lvDoctorList);
		assertEquals(20, rows(list));
		more(list);
		assertEquals(21, rows(list));
		// The "more" button under the list leads to the doctors on offer.
		a.findViewById(R.id.bMore).performClick();
		assertEquals(FamilyDoctorListActivity.class.getName(), next(a).getComponent().getClassName());
		list.performItemClick(null, 1, 1);
		assertEquals("1", next(a).getStringExtra("doctorID"));

		// `getView` builds a fresh row for doctor 1, so its buttons can be clicked outside a
		// laid-out list.
		View first = list.getAdapter().getView(1, null, list);
		first.findViewById(R.id.bSendMsg).performClick();
		Intent chat = next(a);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ChatActivity.CHAT_ONE, chat.getIntExtra("chatType", 0));
		assertEquals("1", chat.getStringExtra("doctorID"));
		// Doctor 1 sells video calls, so the tap starts the video screen with that doctor kept in
		// the static `VideoFirstActivity.doctor`.
		first.findViewById(R.id.bVideo).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(VideoFirstActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("1", VideoFirstActivity.doctor.getDoctorId());
		// doctor 4 takes no video bookings
		list.getAdapter().getView(4, null, list).findViewById(R.id.bVideo).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("该医生暂未开通视频问诊", ShadowToast.getTextOfLatestToast());
		// Each `next()` takes the started intent off the queue, so null here means the refused tap
		// started nothing.
		assertNull(next(a));
	}

	@Test
	public void familyThreadsPageAndOpenTheirChat() throws Exception {
		buy(21);
		String newest = null;
		// Every doctor 1..21 opens a thread. The value kept is doctor 21's, the last one created.
		for (int d = 1; d <= 21; d++) {
			newest = QaApi.doctorMessage(MyGlobal.lu.getId(), String.valueOf(d), "今天血压如何？");
		}
		FamilyDoctorMsgListActivity a = open(FamilyDoctorMsgListActivity.class, new Intent());
		assertEquals(20, rows(a.lvMsg));
		more(a.lvMsg);
		assertEquals(21, rows(a.lvMsg));
		a.lvMsg.performItemClick(null, 1, 1);
		Intent chat = next(a);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The first row opens the newest thread, so threads are listed newest first.
		assertEquals(newest, chat.getStringExtra("msgID"));
		assertEquals(ChatActivity.CHAT_ONE, chat.getIntExtra("chatType", 0));
	}

	@Test
	public void conversationFromANotificationLoadsOlderAndSends() throws Exception {
		buy(1);
		// One thread holds 21 messages: the first message plus 20 replies from doctor 1.
		String qa = QaApi.doctorMessage(MyGlobal.lu.getId(), "1", "第1条");
		for (int i = 2; i <= 21; i++) {
			QaApi.doctorReply(qa, "1", "第" + i + "条");
		}
		// The push payload names the dialogue, so the notification screen opens that conversation.
		String push = "{\"type\":\"4\",\"dialogue_id\":\"" + qa + "\",\"interlocutor\":\"1\",\"msg\":\"医生回复了您\"}";
		MyNotificationActivity tapped = open(MyNotificationActivity.class, new Intent().putExtra("pushMsg", push));
		FamilyDoctorMsgActivity a = start(tapped, FamilyDoctorMsgActivity.class);
		// Only the latest 20 of the 21 messages are loaded at first.
		assertEquals(20, a.arrayQP.size());
		// a reply sent from here reloads the records, and the user pulls for older ones before that is back
		a.buttonSendMsg.performClick();
		// A `SUCCESS_SEND_MSG` result makes the screen reload its records.
		shadowOf(a).receiveResult(next(a), FamilyDoctorMsgActivity.SUCCESS_SEND_MSG, null);
		pull(a.lvMsgList);
		// The pull fetched the one older message, so the oldest, "第1条", now comes first.
		assertEquals(21, a.arrayQP.size());
		assertEquals("第1条", a.arrayQP.get(0).getContents().get(0).getContent());

		a.buttonSendMsg.performClick();
		SendMsgToFamilyDoctorActivity send = start(a, SendMsgToFamilyDoctorActivity.class);
		send.buttonSendQ.performClick();
		// Sending without text is refused with a toast.
		assertEquals("请填内容", ShadowToast.getTextOfLatestToast());
		pickPicture(send);
		send.etDes.setText("血压130/85");
		send.buttonSendQ.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(send.isFinishing());
		// The send screen's result is fed back by hand, as Robolectric does not deliver it.
		shadowOf(a).receiveResult(send.getIntent(), shadowOf(send).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		assertEquals("血压130/85", last(a).getContents().get(0).getContent());
		// The new reply holds its text first and then the picked picture, whose data type is "2".
		assertEquals("2", last(a).getContents().get(1).getDataType());
	}

	/** Family-doctor packages (P01) bought from doctors 1..n, paid from a balance the test tops up. */
	private static void buy(int n) throws Exception {
		// The balance is topped up by 30 per doctor before buying, so n = 21 adds 630.
		QaApi.addBalance(MyGlobal.lu.getId(), String.valueOf(30 * n));
		for (int d = 1; d <= n; d++) {
			// Each doctor 1..n sells P01, and every purchase must return an empty payment URL.
			assertEquals("", MyGlobal.netService.buyFamilyDoctor(String.valueOf(d), "P01").getUrl());
		}
	}

	/**
	 * `getNextStartedActivity` removes the intent it returns, so successive calls walk the started
	 * screens in order and give null once none are left.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static int rows(ListView list) {
		// `getCount` includes header and footer rows. With one of each, a count of 22 gives 20
		// rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The "more" button at the foot of the list. */
	private static void more(ListView list) {
		// The last adapter position is the footer that holds the load-more control, built fresh
		// here so it can be clicked.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.loadMoreData).performClick();
		// The list is laid out again and the looper idled, so the new page's rows are in place
		// before they are counted.
		layOut(list);
		ShadowLooper.idleMainLooper();
	}

	private static com.alralix.awjk.entity.Question last(FamilyDoctorMsgActivity a) {
		// Records are kept oldest first, so the last entry is the newest message.
		return a.arrayQP.get(a.arrayQP.size() - 1);
	}
}
