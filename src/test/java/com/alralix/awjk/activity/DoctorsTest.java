/*
 * Drives finding doctors and nurses through the stub server, starting from the home menu: search
 * screens, doctor lists with paging and refresh, doctor details, following, consulting, video, the
 * H-type hypertension area and My Doctors. setUp runs AsyncTasks inline, signs out and touches the
 * screen, so every test starts signed out and the login-gated buttons show their refusals first.
 * The helpers act as a user would: tap clicks an adapter row and returns the same activity so
 * start can fetch what it launched, and row, rowClick, names and title read rows and headers back.
 * The counts asserted come from the stub server's data.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.buy;
import static com.alralix.awjk.activity.Screens.click;
import static com.alralix.awjk.activity.Screens.open;
import static com.alralix.awjk.activity.Screens.pull;
import static com.alralix.awjk.activity.Screens.servicePackage;
import static com.alralix.awjk.activity.Screens.start;
import static com.alralix.awjk.activity.Screens.text;
import static com.alralix.awjk.activity.Screens.touchScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.QaApi;
import stubserver.State;

/** Finding doctors and nurses, doctor details, following, the H-type hypertension area, my doctors. */
@RunWith(AppTestRunner.class)
public class DoctorsTest {

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Signing out makes login-gated actions refuse until a test logs in.
		TestUsers.signOut();
		touchScreen();
	}

	@Test
	public void departmentOpensItsDoctorsAndMorePagesThem() {
		DoctorSearchActivity s = search(0);
		assertEquals("找专家", title(s));
		// The expert search offers six department buttons.
		assertEquals(6, ((AdapterView<?>) s.findViewById(R.id.gvButton)).getCount());
		DoctorListActivity l = start(tap(s, R.id.gvButton, 0), DoctorListActivity.class);
		// The title shows the total of 22 while the first page holds 20; loadMoreData fetches the
		// last 2, and a pull-to-refresh goes back to the first page of 20.
		assertEquals("专家列表(22)", title(l));
		ListView lv = (ListView) l.findViewById(R.id.lvDoctorList);
		assertEquals(20, names(lv).size());
		lv.findViewById(R.id.loadMoreData).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(22, names(lv).size());
		pull(lv);
		assertEquals(20, names(lv).size());
	}

	@Test
	public void diseaseOpensItsDoctorsAndRefreshKeepsTheDisease() {
		DoctorSearchActivity s = search(0);
		// Button 5 of the expert search opens the disease list rather than a department.
		IllListActivity ill = start(tap(s, R.id.gvButton, 5), IllListActivity.class);
		assertEquals(6, ((AdapterView<?>) ill.findViewById(R.id.gvButton)).getCount());
		DoctorListActivity l = start(tap(ill, R.id.gvButton, 0), DoctorListActivity.class);
		ListView lv = (ListView) l.findViewById(R.id.lvDoctorList);
		assertEquals(11, names(lv).size());
		pull(lv);
		// Refreshing still shows 11, so the disease filter survives the refresh instead of falling
		// back to the 22 of all doctors.
		assertEquals(11, names(lv).size());
	}

	@Test
	public void hospitalAndKeywordSearchesAndClearText() {
		DoctorSearchActivity s = search(0);
		EditText et = (EditText) s.findViewById(R.id.etSearch);
		// Each search button reads etSearch when clicked, so the same search screen is reused with
		// new text between clicks.
		et.setText("协和");
		HospitalListActivity h = start(click(s, R.id.buttonFindByHospital), HospitalListActivity.class);
		assertEquals("医院列表(1)", title(h));
		DoctorListActivity l = start(tap(h, R.id.lvHospitalList, 1), DoctorListActivity.class);
		assertEquals("专家列表(12)", title(l));

		et.setText("王建国");
		// btnS searches by name, and buttonFindByDoctor finds the two doctors matching the disease
		// text.
		l = start(click(s, R.id.btnS), DoctorListActivity.class);
		assertEquals(Arrays.asList("王建国"), names((ListView) l.findViewById(R.id.lvDoctorList)));
		et.setText("糖尿病");
		l = start(click(s, R.id.buttonFindByDoctor), DoctorListActivity.class);
		assertEquals(Arrays.asList("许文华", "冯志远"), names((ListView) l.findViewById(R.id.lvDoctorList)));

		click(s, R.id.ivDeleteText);
		assertEquals("", et.getText().toString());
	}

	@Test
	public void nurseSearchFindsNursesOnly() {
		DoctorSearchActivity s = search(8);
		assertEquals("找护士", title(s));
		// Menu item 8 opens the nurse search, which has three buttons and lists only the three
		// nurses.
		assertEquals(3, ((AdapterView<?>) s.findViewById(R.id.gvButton)).getCount());
		DoctorListActivity l = start(click(s, R.id.buttonFindByDoctor), DoctorListActivity.class);
		assertEquals(Arrays.asList("曹静", "彭雪", "田甜"), names((ListView) l.findViewById(R.id.lvDoctorList)));
	}

	@Test
	public void detailsFollowAskAndVideo() throws Exception {
		DoctorSearchActivity s = search(0);
		((EditText) s.findViewById(R.id.etSearch)).setText("王建国");
		DoctorListActivity l = start(click(s, R.id.btnS), DoctorListActivity.class);
		DoctorParticularActivity d = start(tap(l, R.id.lvDoctorList, 1), DoctorParticularActivity.class);
		assertEquals("王建国", title(d));
		assertEquals("北京市东城区帅府园1号", ((TextView) d.findViewById(R.id.tvHospitalAddress)).getText().toString());

		// Following while signed out is refused; after login it succeeds and State.follows records
		// doctor "1" for the user.
		click(d, R.id.buttonAttention);
		assertEquals("登录后才能进行该操作", ShadowToast.getTextOfLatestToast());
		TestUsers.login(d);
		click(d, R.id.buttonAttention);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(State.follows.get(MyGlobal.lu.getId()).contains("1"));

		// Consulting opens a one-to-one ChatActivity for doctor "1".
		Intent chat = shadowOf(click(d, R.id.buttonReferExpert)).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ChatActivity.CHAT_ONE, chat.getIntExtra("chatType", 0));
		assertEquals("1", chat.getStringExtra("doctorID"));
		// Video needs a bought service package for the doctor, so one is bought first;
		// VideoFirstActivity then opens with position "0".
		buy(servicePackage("1", 2));
		Intent video = shadowOf(click(d, R.id.buttonVideo)).getNextStartedActivity();
		assertEquals(VideoFirstActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("0", video.getStringExtra("position"));
	}

	@Test
	public void listRowButtonsNeedLoginThenFollowAskAndVideo() throws Exception {
		DoctorListActivity l = start(tap(search(0), R.id.gvButton, 0), DoctorListActivity.class);
		ListView lv = (ListView) l.findViewById(R.id.lvDoctorList);
		// A list row's follow button is refused with its own signed-out message, different from
		// the detail page's.
		row(lv, 0).findViewById(R.id.buttonAttention).performClick();
		assertEquals("登录后，才能进行此操作", ShadowToast.getTextOfLatestToast());

		TestUsers.login(l);
		rowClick(lv, 0, R.id.buttonAttention);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(State.follows.get(MyGlobal.lu.getId()).contains("1"));
		rowClick(lv, 0, R.id.buttonQuestion);
		Intent chat = shadowOf(l).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", chat.getStringExtra("doctorID"));
		// Nothing bought yet: CheckOutcallSet refuses and nothing opens.
		rowClick(lv, 0, R.id.buttonVideo);
		assertEquals("您尚未购买该医生的视频服务", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(l).getNextStartedActivity());
		buy(servicePackage("1", 2));
		rowClick(lv, 0, R.id.buttonVideo);
		assertEquals(VideoFirstActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void highAreaArticlesAndExpertLists() {
		search(8); // a nurse search earlier must not turn the expert lists' later pages into nurses
		// Home menu item 6 opens the H-type area; rows 1 to 4 open WebActivity with a fixed title
		// and set MyGlobal.webUrl.
		HighAreaActivity h = start(tapMenu(open(MainActivity.class, null), 6), HighAreaActivity.class);
		String[] urls = { MyGlobal.hWhatUrl, MyGlobal.hHurtUrl, MyGlobal.hCheckUrl, MyGlobal.hCureUrl };
		String[] titles = { "什么是H型高血压", "H型高血压的危害", "如何检测H型高血压", "H型高血压的治疗" };
		for (int i = 0; i < 4; i++) {
			Intent web = shadowOf(tap(h, R.id.lvHA, i + 1)).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(titles[i], web.getStringExtra("title"));
			assertEquals(urls[i], MyGlobal.webUrl);
		}
		// Row 5 lists all 22 experts, and paging must still return experts; row 6 lists the 11.
		DoctorListActivity team = start(tap(h, R.id.lvHA, 5), DoctorListActivity.class);
		assertEquals("专家列表(22)", title(team));
		ListView lv = (ListView) team.findViewById(R.id.lvDoctorList);
		lv.findViewById(R.id.loadMoreData).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(22, names(lv).size());
		DoctorListActivity hgxy = start(tap(h, R.id.lvHA, 6), DoctorListActivity.class);
		assertEquals("专家列表(11)", title(hgxy));
	}

	@Test
	public void myDoctorsListsFollowedAndConsultedAndUnfollows() throws Exception {
		MainActivity home = open(MainActivity.class, null);
		TestUsers.login(home);
		MyGlobal.netService.getMenber(); // as LoginActivity does after its login
		String me = MyGlobal.lu.getId();
		// Follows doctor "2" directly and starts a conversation with doctor "24", so My Doctors
		// holds one followed and one consulted doctor.
		MyGlobal.netService.attentionDoctor(true, me, "2");
		QaApi.doctorMessage(me, "24", "您好，请问有什么可以帮您？");

		home.findViewById(R.id.rbMenu3).performClick();
		MyActivity my = start(home, MyActivity.class);
		// rbMenu3 opens the My page, where operation row 3 is My Doctors.
		MyDoctorActivity md = start(tap(my, R.id.lvMyOper, 3), MyDoctorActivity.class);
		assertEquals("我的专家", title(md));
		ListView lv = (ListView) md.findViewById(R.id.lvMyDoctor);
		assertEquals(Arrays.asList("许文华", "李晓东"), names(lv));
		// Only row 1 shows an unfollow button; using it removes that doctor from the list and from
		// State.follows.
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.buttonNoAttention).getVisibility());
		rowClick(lv, 1, R.id.buttonNoAttention);
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("许文华"), names(lv));
		assertFalse(State.follows.get(me).contains("2"));
		// The remaining row opens its detail page.
		assertEquals("许文华", title(start(tap(md, R.id.lvMyDoctor, 0), DoctorParticularActivity.class)));
	}

	// helpers: drive the screens as a user does

	private static MainActivity tapMenu(MainActivity home, int index) {
		return tap(home, R.id.gvMenu, index);
	}

	/** Home menu item 0 (find experts) or 8 (nurses). */
	private static DoctorSearchActivity search(int menu) {
		return start(tapMenu(open(MainActivity.class, null), menu), DoctorSearchActivity.class);
	}

	/**
	 * Builds the row view through the adapter and passes the position as both position and id. It
	 * then idles so the click's loads and starts finish, and returns the activity for chaining
	 * into start.
	 */
	private static <T extends Activity> T tap(T a, int listId, int position) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(listId);
		v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static String title(Activity a) {
		return text(a, R.id.tvHeaderCenterTitle);
	}

	/** Doctor row i of a list (after its header rows), as the list's adapter draws it. */
	private static View row(ListView lv, int i) {
		// The view is drawn fresh by the adapter with no convertView, so clicks reach the
		// adapter's own listeners; i is shifted past the header rows.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	private static void rowClick(ListView lv, int i, int buttonId) {
		row(lv, i).findViewById(buttonId).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		// Counts data rows only: for example, a getCount of 22 with one header and one footer
		// gives 20 names.
		for (int i = 0; i < lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++) {
			names.add(((TextView) row(lv, i).findViewById(R.id.tvName)).getText().toString());
		}
		return names;
	}
}
