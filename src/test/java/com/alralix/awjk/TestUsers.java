/*
 * Test helper that creates numbered accounts on the stub server and clears or sets the app's
 * static sign-in state in MyGlobal.
 */
package com.alralix.awjk;

import android.content.Context;

import com.alralix.awjk.service.NetService;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

import stubserver.State;

/** Accounts for tests: made on the stub server, logged in through the app's own NetService. */
public final class TestUsers {

	public static final String PASSWORD = "123456";
	private static int count;

	/** A new account on the stub server; returns its login name. */
	public static synchronized String create() {
		// Names are 137 plus an 8-digit counter, starting with 13700000001, so they never repeat
		// within one JVM.
		String name = String.format("137%08d", ++count);
		State.addUser(name, PASSWORD, "用户" + count);
		return name;
	}

	/**
	 * Signed out, with a fresh session, as after the app's logout. Picture loads left running by an
	 * earlier test go through the shared NetService: one sent while a new sign-in waits for its
	 * answer would bring back a second, signed-out session, so they are let finish first.
	 */
	public static void signOut() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Waits up to 500 x 10 ms, that is 5 s, for each AsyncImageLoader thread to sit idle
			// in WAITING.
			for (int i = 0; i < 500 && t.getName().equals("AsyncImageLoader") && t.getState() != Thread.State.WAITING; i++) {
				Thread.sleep(10);
			}
		}
		MyGlobal.lu = null;
		MyGlobal.session = "";
		MyGlobal.currentMemberID = null;
		MyGlobal.currentMemberPosition = 0;
		// Each test then signs in through a new NetService instance.
		MyGlobal.netService = new NetService();
	}

	/** A new account, logged in as LoginActivity does it (MyGlobal.lu and the session set). */
	public static String login(Context context) throws Exception {
		signOut();
		String name = create();
		// Passes the MD5 of the password, the same form the saved credentials use.
		MyGlobal.netService.login(null, name, MyUtil.getMD5By32(PASSWORD), context);
		return name;
	}
}
