/*
 * Tests paying for a doctor's answer. setUp logs in and has the stub QaApi post a doctor's
 * message, plus a 30-yuan pay request inside that question. The question id and pay id link the
 * chat bubbles to the order screen, PayQuestionActivity. A test clicks the bubble, opens the order
 * with the started intent and presses pay. With no balance, the app starts PayTypeActivity for a
 * top-up, which leads either to a web page or to WeChat; Screens helpers stand in for the WeChat
 * outcome. QaApi.pays holds each request's status: "1" while unpaid and "2" once paid.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.open;
import static com.alralix.awjk.activity.Screens.payByWeChat;
import static com.alralix.awjk.activity.Screens.start;
import static com.alralix.awjk.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.activity.wxapi.WXPayEntryActivity;
import com.alralix.awjk.entity.ServicePar;
import com.alralix.awjk.tools.MyGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.QaApi;

/** Paying for an answer: a doctor's pay request in a chat, the order, top-ups and WeChat. */
@RunWith(AppTestRunner.class)
public class PayTest {
	/**
	 * Fresh for every test: the question id and the pay-request id that setUp creates.
	 */
	private String qa, payId;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TestUsers.login(RuntimeEnvironment.getApplication());
		qa = QaApi.doctorMessage(MyGlobal.lu.getId(), "1", "需要进一步咨询");
		payId = QaApi.doctorPayRequest(qa, "30", "咨询费30元");
	}

	@Test
	public void payBubbleInEveryChatOpensTheOrderWithItsPackages() {
		Activity[] chats = {
				open(ChatActivity.class, new Intent().putExtra("chatType", ChatActivity.CHAT_ONE).putExtra("doctorID", "1")),
				open(MsgRecordActivity.class, new Intent().putExtra("msgID", qa)),
				open(FamilyDoctorMsgActivity.class, new Intent().putExtra("doctorID", "1")) };
		for (Activity chat : chats) {
			// ChatActivity keeps its rows in lvChat, the other two chat screens in lvMsgList.
			View bubble = payBubble((ListView) chat.findViewById(chat instanceof ChatActivity ? R.id.lvChat : R.id.lvMsgList));
			assertEquals("系统发起收款30元", ((TextView) bubble.findViewById(R.id.tvPayContent)).getText().toString());
			assertEquals("等待付款", ((TextView) bubble.findViewById(R.id.tvPayStatus)).getText().toString());
			bubble.findViewById(R.id.rlContentPay).performClick();
			// Peeking leaves the intent queued, so the last chat's order intent is still there for
			// start below.
			Intent order = shadowOf(chat).peekNextStartedActivityForResult().intent;
			assertEquals(qa, order.getStringExtra("qaID"));
			assertEquals(payId, order.getStringExtra("qaDataID"));
		}

		PayQuestionActivity pq = start(chats[2], PayQuestionActivity.class);
		ListView list = (ListView) pq.findViewById(R.id.lvServiceContent);
		// Row 0 is the unpaid order itself: the doctor's name plus a title, the request's
		// description and a buy button. The following rows offer service packages.
		assertEquals("王建国" + pq.getString(R.string.pq_no_pay_title), text(list, 0, R.id.tvNoPayTitle));
		assertEquals("咨询费30元", text(list, 0, R.id.tvNoPayContent));
		assertEquals(pq.getString(R.string.pq_buy), text(list, 0, R.id.bPay));
		assertEquals("家庭医生年卡", text(list, 2, R.id.tvContent));
		// Clicking package row 2 must open its service page with the doctor id and the package's
		// product code, here "P02".
		list.performItemClick(null, 2, 2);
		Intent service = shadowOf(pq).getNextStartedActivity();
		assertEquals(FamilyServiceParActivity.class.getName(), service.getComponent().getClassName());
		assertEquals("1", service.getStringExtra("doctorID"));
		assertEquals("P02", ((ServicePar) service.getSerializableExtra("sp")).getProductCode());
	}

	@Test
	public void noBalanceTopsUpOnTheWebPageOrThroughWeChatWhichAnswersUnpaid() {
		PayQuestionActivity pq = order();
		// The new account has no balance, so paying is refused with a toast and a top-up screen
		// starts.
		pay(pq);
		assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());
		Intent topUp = shadowOf(pq).getNextStartedActivity();
		// The amount is passed as text with two decimals: the "30" request becomes "30.00".
		assertEquals("30.00", topUp.getStringExtra("money"));
		String payUrl = MyGlobal.webUrl;
		// MyGlobal.webUrl now holds the top-up page address, carrying the user id and the amount.
		assertTrue(payUrl, payUrl.endsWith("awjk/zfb_app_pay/pay/index.php?user_id=" + MyGlobal.lu.getId() + "&money=30.00"));

		// The same top-up intent is opened twice to try both options: rbZ leads to the web page,
		// and without a choice the pay button goes through WeChat.
		PayTypeActivity web = Robolectric.buildActivity(PayTypeActivity.class, topUp).setup().get();
		web.findViewById(R.id.rbZ).performClick();
		web.findViewById(R.id.bPay).performClick();
		WebActivity page = start(web, WebActivity.class);
		assertEquals(payUrl, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		PayTypeActivity wx = Robolectric.buildActivity(PayTypeActivity.class, topUp).setup().get();
		wx.findViewById(R.id.bPay).performClick();
		// Idling runs the posted WeChat request before the result screen is started.
		ShadowLooper.idleMainLooper();
		WXPayEntryActivity result = start(wx, WXPayEntryActivity.class);
		assertEquals("支付过程出现了问题", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
		shadowOf(pq).receiveResult(topUp, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		// A cancelled top-up must not start a second payment, and the request stays unpaid with
		// status "1".
		assertNull("no second payment attempt", shadowOf(pq).getNextStartedActivity());
		assertEquals("1", QaApi.pays.get(payId).status);
	}

	@Test
	public void paidWeChatTopUpRetriesThePaymentAndTheChatShowsItPaid() {
		MsgRecordActivity chat = open(MsgRecordActivity.class, new Intent().putExtra("msgID", qa));
		payBubble(chat.lvMsgList).findViewById(R.id.rlContentPay).performClick();
		PayQuestionActivity pq = start(chat, PayQuestionActivity.class);
		pay(pq);
		// After a paid WeChat top-up, the order retries the payment. The retry uses the whole
		// top-up, so the balance ends at exactly zero.
		payByWeChat(pq);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", QaApi.pays.get(payId).status);
		assertEquals(0, QaApi.balance(MyGlobal.lu.getId()).signum());

		// The chat gets the order's result, reloads, and then shows the bubble as paid.
		shadowOf(chat).receiveResult(pq.getIntent(), shadowOf(pq).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		assertEquals("已支付", ((TextView) payBubble(chat.lvMsgList).findViewById(R.id.tvPayStatus)).getText().toString());
		PayQuestionActivity paid = order();
		// Reopening a paid order shows the paid block with a payment time instead of the buy
		// button.
		assertEquals(View.VISIBLE, paid.findViewById(R.id.rlIsPay).getVisibility());
		assertTrue(((TextView) paid.findViewById(R.id.tvPayTime)).getText().toString().startsWith("付款时间："));
	}

	private PayQuestionActivity order() {
		return open(PayQuestionActivity.class, new Intent().putExtra("qaID", qa).putExtra("qaDataID", payId));
	}

	/** The pay button sits in the order's list header. */
	private static void pay(PayQuestionActivity pq) {
		ListView list = (ListView) pq.findViewById(R.id.lvServiceContent);
		// getView builds the header row afresh, and clicking its pay button runs the listener the
		// adapter attached.
		list.getAdapter().getView(0, null, list).findViewById(R.id.bPay).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The chat row showing the doctor's pay request. */
	static View payBubble(ListView chat) {
		// Adapter positions include the list's header views, so the scan starts after them and
		// returns the first row whose pay block is visible. It fails the test with an
		// AssertionError if none is.
		for (int i = chat.getHeaderViewsCount(); i < chat.getAdapter().getCount(); i++) {
			View row = chat.getAdapter().getView(i, null, chat);
			if (row.findViewById(R.id.rlContentPay).getVisibility() == View.VISIBLE) {
				return row;
			}
		}
		throw new AssertionError("no pay request shown");
	}
}
