/*
 * Tests the device screens against the stub server State: the device list, adding by serial,
 * binding meter buttons to family members, opening data, deleting, and the measurement push that
 * opens HightTipActivity. setUp clears every stub device's owner and button bindings, logs in and
 * clears MyGlobal.arrayMember, so no test sees devices or members left over from another. Tests
 * claim devices with free and set ownership directly in State to mirror changes made on the
 * server. typeSerial, openMeter and push drive the add form, open a meter screen for a device from
 * the user's list, and broadcast a push and return the intent it starts.
 */
package com.alralix.awjk.activity;

import static com.alralix.awjk.activity.Screens.clickRow;
import static com.alralix.awjk.activity.Screens.layOut;
import static com.alralix.awjk.activity.Screens.start;
import static com.alralix.awjk.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.entity.Device;
import com.alralix.awjk.tools.MyGlobal;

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

/** My devices, adding one, its buttons, and the measurement push. */
@RunWith(AppTestRunner.class)
public class DevicesTest {
	/**
	 * The logged-in stub user; expected as owner and as the user bound to button 0.
	 */
	private State.User user;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// State.devices is static and outlives a test, so every device is made unowned with empty
		// bindings again.
		for (State.Device d : State.devices.values()) {
			d.ownerId = null;
			d.button0 = "";
			d.button1 = "";
		}
		user = State.userByName(TestUsers.login(RuntimeEnvironment.getApplication()));
		// The global member list is cleared so each test loads members afresh.
		MyGlobal.arrayMember.clear();
	}

	/**
	 * Returns the first unowned device of a type, or fails the test when none is left. The caller
	 * must set ownerId to claim it, or the next call returns the same device.
	 */
	private State.Device free(String type) {
		for (State.Device d : State.devices.values()) {
			if (d.type.equals(type) && d.ownerId == null) {
				return d;
			}
		}
		throw new AssertionError("no free device of type " + type);
	}

	@Test
	public void listShowsMyDevicesOpensMetersAndReloads() throws Exception {
		// Two devices of different types; only type "1" opens the button-binding screen when
		// clicked.
		State.Device bp = free("1"), bg = free("2");
		bp.ownerId = user.id;
		bg.ownerId = user.id;
		// The My page shows members loaded at login, so they are fetched here before it is built.
		MyGlobal.netService.getMenber(); // the My page shows the members the login loads
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		clickRow(my, R.id.lvMyOper, my.getString(R.string.m_device));
		DeviceListActivity a = start(my, DeviceListActivity.class);
		ListView lv = a.findViewById(R.id.lvDevice);
		assertEquals(3, lv.getAdapter().getCount()); // the pull header and two devices
		// Row 1 shows the model followed by the name; row 2 shows the serial label followed by the
		// serial.
		assertEquals(bp.model + bp.name, text(lv, 1, R.id.tvDeviceName));
		assertEquals(a.getString(R.string.device_sn) + bg.sn, text(lv, 2, R.id.tvDeviceSn));

		shadowOf(lv).performItemClick(2); // not a blood-pressure meter
		assertNull(shadowOf(a).getNextStartedActivity());
		// Clicking the type "1" device opens DeviceBindBloodActivity with that device as a
		// serializable extra.
		shadowOf(lv).performItemClick(1);
		Intent bind = shadowOf(a).getNextStartedActivity();
		assertEquals(DeviceBindBloodActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(bp.sn, ((Device) bind.getSerializableExtra("device")).getSn());

		// tvPublic opens DeviceAddActivity.
		a.findViewById(R.id.tvPublic).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
		free("1").ownerId = user.id; // what the add form did on the server
		// Any returned result reloads the list, even with code 0 and no data. After layout and
		// idling, the count is 4: the header plus three devices.
		shadowOf(a).receiveResult(add, 0, null);
		layOut(lv);
		ShadowLooper.idleMainLooper();
		assertEquals(4, lv.getAdapter().getCount());
	}

	/**
	 * Splits the serial into four fields of four characters. For the 15-character serial used
	 * below, et4 gets characters 12 to 14, because Math.min caps the end at the serial's length.
	 * It then clicks bCheck and idles until the server reply is handled.
	 */
	private void typeSerial(DeviceAddActivity a, String sn) {
		int[] ids = { R.id.et1, R.id.et2, R.id.et3, R.id.et4 };
		for (int i = 0; i < 4; i++) {
			((EditText) a.findViewById(ids[i])).setText(sn.substring(i * 4, Math.min(sn.length(), i * 4 + 4)));
		}
		a.findViewById(R.id.bCheck).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addBindsTheSerialAndOpensItsButtons() {
		State.Device d = free("1");
		DeviceAddActivity a = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et1)).setText(d.sn.substring(0, 4));
		assertTrue(a.findViewById(R.id.et2).isFocused());
		typeSerial(a, d.sn);

		// A successful check binds the device to the user on the server, puts the user on button
		// 0, toasts, starts the binding screen with deviceID and finishes the add form.
		assertEquals(user.id, d.ownerId);
		assertEquals(user.id, d.button0);
		assertEquals("请绑定血压仪按键对应的用户", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(d.id, next.getStringExtra("deviceID"));
		assertTrue(a.isFinishing());
		DeviceBindBloodActivity b = Robolectric.buildActivity(DeviceBindBloodActivity.class, next).setup().get();
		assertEquals(MyGlobal.lu.getUsername(), text(b.findViewById(R.id.lvDeviceButton), 0, R.id.tvContent));
	}

	@Test
	public void addRefusesShortAndTakenSerials() {
		State.Device taken = free("1");
		taken.ownerId = State.userByName("13800000000").id;
		DeviceAddActivity a = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		// A 15-character serial is refused as incomplete.
		typeSerial(a, "BPA100000000001");
		assertEquals("请填写完整序列号", ShadowToast.getTextOfLatestToast());
		// A serial already owned by another user is refused, its owner stays unchanged, and no
		// screen starts.
		typeSerial(a, taken.sn);
		assertEquals("该设备已被其他用户绑定", ShadowToast.getTextOfLatestToast());
		assertEquals(State.userByName("13800000000").id, taken.ownerId);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Looks up the user's devices through netService and keeps the one whose serial matches, the
	 * last match if several. The extra is null if none matches, and idling after setup lets the
	 * screen's own loading finish.
	 */
	private DeviceBindBloodActivity openMeter(State.Device d) throws Exception {
		Device device = null;
		for (Device mine : MyGlobal.netService.getUserDeviceList()) {
			device = mine.getSn().equals(d.sn) ? mine : device;
		}
		Intent intent = new Intent().putExtra("device", device);
		DeviceBindBloodActivity b = Robolectric.buildActivity(DeviceBindBloodActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return b;
	}

	@Test
	public void buttonsShowChooseAndSaveMembers() throws Exception {
		// Adds a family member for the user on the stub server.
		State.User member = State.addMember(user, "李四");
		State.Device d = free("1");
		d.ownerId = user.id;
		d.button0 = user.id;
		DeviceBindBloodActivity b = openMeter(d);
		ListView lv = b.findViewById(R.id.lvDeviceButton);
		assertEquals(user.name, text(lv, 0, R.id.tvContent));
		// Button 1 has no binding yet, so its row is empty.
		assertEquals("", text(lv, 1, R.id.tvContent));

		b.findViewById(R.id.tvPublic).performClick();
		// Saving before any change only toasts.
		assertEquals("没做任何更改", ShadowToast.getTextOfLatestToast());

		// The first click only loads the members and shows no dialog; the second opens the
		// chooser, where item 1 is the added member.
		shadowOf(lv).performItemClick(1); // the members load
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(lv).performItemClick(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("李四", text(lv, 1, R.id.tvContent));

		// Saving shows the success tip, hides the save control, and stores button0 unchanged and
		// button1 as the member.
		b.findViewById(R.id.tvPublic).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, b.findViewById(R.id.rlSuccessTip).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.tvPublic).getVisibility());
		assertEquals(user.id, d.button0);
		assertEquals(member.id, d.button1);
	}

	@Test
	public void meterOpensItsDataPageAndDeletes() throws Exception {
		State.Device d = free("1");
		d.ownerId = user.id;
		DeviceBindBloodActivity b = openMeter(d);

		b.findViewById(R.id.bToLook).performClick();
		assertEquals(WebActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		// bToLook sets MyGlobal.webUrl to pressUrl + session before starting WebActivity.
		assertEquals(MyGlobal.pressUrl + MyGlobal.session, MyGlobal.webUrl);

		b.findViewById(R.id.bDel).performClick();
		// Deleting needs confirmation; the positive button removes the binding, toasts, finishes
		// and clears ownerId.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(b.isFinishing());
		assertNull(d.ownerId);
	}

	/**
	 * Wraps the JSON in a Bundle under "payload" with action 10001 and broadcasts it to the whole
	 * application. The receiver is expected to start HightTipActivity from the application, and
	 * that intent is returned to build the screen.
	 */
	private Intent push(String json) {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10001);
		bundle.putByteArray("payload", json.getBytes());
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1").putExtras(bundle));
		ShadowLooper.idleMainLooper();
		Intent tip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HightTipActivity.class.getName(), tip.getComponent().getClassName());
		return tip;
	}

	@Test
	public void measurementPushOpensTheTipAndTheMembersDataPage() {
		State.User member = State.addMember(user, "李四");
		// A payload without dpType makes the tip screen toast and finish at once.
		Intent bad = push("{\"type\":\"6\",\"interlocutor\":\"" + member.id + "\",\"msg\":\"李四\"}");
		ActivityController<HightTipActivity> c = Robolectric.buildActivity(HightTipActivity.class, bad).setup();
		assertEquals("血压测量推送BUG", ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
		// The first tip screen is fully torn down before the second push.
		c.pause().stop().destroy();

		Intent tip = push("{\"type\":\"6\",\"interlocutor\":\"" + member.id + "\",\"msg\":\"李四\",\"dpType\":\"2\"}");
		HightTipActivity h = Robolectric.buildActivity(HightTipActivity.class, tip).setup().get();
		// With dpType "2", the tip names the member from msg and ends with htip_tip2.
		assertEquals("您的家庭成员李四测量了血压，家庭自测血压" + h.getString(R.string.htip_tip2),
				((TextView) h.findViewById(R.id.tvTip)).getText().toString());
		h.findViewById(R.id.buttonOk).performClick();
		assertEquals(WebActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		// OK opens WebActivity at pressUrl + session + "/selectUser/" + the member id, then closes
		// the tip.
		assertEquals(MyGlobal.pressUrl + MyGlobal.session + "/selectUser/" + member.id, MyGlobal.webUrl);
		assertTrue(h.isFinishing());
	}
}
