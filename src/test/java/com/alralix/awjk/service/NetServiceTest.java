/*
 * Tests NetService's calls against the stub server without any screens: register, login, members,
 * logout, refused passwords, password change and reset by code, the version check and tips.
 * Results are read from the MyGlobal fields NetService fills and from the stub's State. Each test
 * starts signed out.
 */
package com.alralix.awjk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.alralix.awjk.AppTestRunner;
import com.alralix.awjk.TestUsers;
import com.alralix.awjk.entity.MyApp;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** The data layer as the app calls it, against the stub server. */
@RunWith(AppTestRunner.class)
public class NetServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void signOut() throws Exception {
		TestUsers.signOut();
	}

	private void login(String name, String password) throws Exception {
		// The password is hashed with MyUtil.getMD5By32 before being sent.
		MyGlobal.netService.login(null, name, MyUtil.getMD5By32(password), context);
	}

	/**
	 * Expects login to throw MyException whose message equals the server's text exactly.
	 */
	private void assertRefused(String name, String password, String msg) throws Exception {
		try {
			login(name, password);
			fail("logged in with a wrong password");
		} catch (MyException e) {
			assertEquals(msg, e.getMessage());
		}
	}

	@Test
	public void registerLoginMembersAndLogout() throws Exception {
		MyGlobal.netService.register("13611112222", "pw2222", "", "李雷");
		login("13611112222", "pw2222");
		assertEquals("李雷", MyGlobal.lu.getNikeName());
		assertTrue(State.sessions.containsKey(MyGlobal.session));

		State.addMember(State.userByName("13611112222"), "李小雷");
		MyGlobal.netService.getMenber();
		assertEquals(2, MyGlobal.arrayMember.size());
		// The added member is the second of the two loaded.
		assertEquals("李小雷", MyGlobal.arrayMember.get(1).getName());

		// The old service object is kept so its session can be tried after logout, where it must
		// be refused.
		NetService before = MyGlobal.netService;
		MyGlobal.netService.logout(context);
		assertNull(MyGlobal.lu);
		try {
			before.getMenber();
			fail("the old session still answers");
		} catch (MyException expected) {
		}
	}

	@Test
	public void wrongPasswordCarriesTheServersMessage() throws Exception {
		assertRefused(TestUsers.create(), "wrong", "用户名或密码错误");
		assertNull(MyGlobal.lu);
	}

	@Test
	public void changePasswordThenOnlyTheNewOneWorks() throws Exception {
		String name = TestUsers.login(context);
		MyGlobal.netService.changePassword(TestUsers.PASSWORD, "new789");
		TestUsers.signOut();
		assertRefused(name, TestUsers.PASSWORD, "用户名或密码错误");
		login(name, "new789");
		assertEquals(name, MyGlobal.lu.getUsername());
	}

	@Test
	public void findPasswordWithTheServersCode() throws Exception {
		String name = TestUsers.create();
		MyGlobal.netService.getCheckCode(name, "1");
		try {
			// A code that is not the one issued must be refused.
			MyGlobal.netService.changePasswordByUsername("000000x", "abc123", "abc123");
			fail("a wrong code was taken");
		} catch (MyException expected) {
		}
		// State.codeFor reads back the code the stub issued for this user.
		MyGlobal.netService.changePasswordByUsername(State.codeFor(name), "abc123", "abc123");
		login(name, "abc123");
		assertEquals(name, MyGlobal.lu.getUsername());
	}

	@Test
	public void versionCheckAndTipsComeFromTheServersData() throws Exception {
		// Saved and restored in finally because State is shared with other tests.
		String code = State.versionCode;
		try {
			State.versionCode = "5";
			State.versionUrl = "http://127.0.0.1/awjk.apk";
			// With server version 5 and 1 passed in, newFlag is 0 and the download URL is given;
			// with server version 1 newFlag becomes 1.
			MyApp ma = MyGlobal.netService.checkSoft(1);
			assertEquals("http://127.0.0.1/awjk.apk", ma.getDownloadURL());
			assertEquals("0", ma.getNewFlag());
			State.versionCode = "1";
			assertEquals("1", MyGlobal.netService.checkSoft(1).getNewFlag());
		} finally {
			State.versionCode = code;
		}
		MyGlobal.netService.getTip(3);
		// getTip(3) loads three tips in the stub's order.
		assertEquals(3, MyGlobal.arrayTip.size());
		assertEquals(State.tips.get(0).id, MyGlobal.arrayTip.get(0).getId());
	}
}
