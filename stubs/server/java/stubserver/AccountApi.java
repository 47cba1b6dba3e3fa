/*
 * Registers the account actions on the StubServer by name; each handler reads request values from
 * Req, changes the shared static State and answers Json.ok() with its fields, or throws Fail.
 * Password login, uid login and third-party binding all check login_pass against md5(stored md5 +
 * login_name + State.key + login_time) before signIn ties the session to the user. signIn also
 * hands back voip and sub-account values derived from the user id by md5, so they come out the
 * same on every login. Password reset needs FindPassword first in the same session: it keeps the
 * code and user id that ChangePassword checks and then clears.
 */
package stubserver;

import java.util.List;

/**
 * Stub server: accounts and sessions (register, log in by password or third-party uid, bind,
 * log out, passwords, the verification code), family members, the avatar, the version check,
 * tips, push client ids and feedback.
 */
class AccountApi {
	static void register(StubServer s) {
		s.on("UserRegister", AccountApi::signUp);
		s.on("AppLogin", AccountApi::login);
		s.on("userThirdLogin", AccountApi::thirdLogin);
		s.on("AppLogout", r -> {
			State.sessions.remove(r.session.id);
			return Json.ok().put("Msg", "已退出登录");
		});
		s.on("FamilyMember", AccountApi::members);
		s.on("UserAppChangePass", AccountApi::changePass);
		s.on("FindPassword", AccountApi::sendCode);
		s.on("ChangePassword", AccountApi::resetPass);
		s.on("UpdateaPicUrl", AccountApi::avatar);
		s.on("CheckVersion", AccountApi::version);
		s.on("GetTipTopShow", AccountApi::tips);
		s.on("SaveCID", AccountApi::saveCid);
		s.on("UpdatePropose", AccountApi::propose);
	}

	/** login_name, login_pass, login_pass_check (plain text), referees (a doctor id or ""), user_name. */
	static Json signUp(Req r) throws Fail {
		String name = r.p("login_name").trim(), pass = r.p("login_pass");
		if (name.length() == 0 || pass.length() == 0) {
			throw new Fail("请填写用户名和密码");
		}
		if (!pass.equals(r.p("login_pass_check"))) {
			throw new Fail("两次输入的密码不一致");
		}
		if (State.userByName(name) != null) {
			throw new Fail("该用户名已被注册");
		}
		if (r.has("referees") && !State.doctors.containsKey(r.p("referees"))) {
			throw new Fail("推荐医生不存在");
		}
		State.User u = State.addUser(name, pass, r.has("user_name") ? r.p("user_name") : name);
		u.referee = r.p("referees");
		return Json.ok().put("Msg", "注册成功");
	}

	/**
	 * By password: login_pass = md5(md5(pw) + login_name + key + login_time). By uid (then
	 * login_name = uid): md5(md5(uid) + uid + key + login_time); an unlinked uid answers uidFlag "1"
	 * (the app then offers to bind it) and logs nobody in.
	 */
	static Json login(Req r) throws Fail {
		String name = r.p("login_name");
		if (r.has("uid")) {
			String uid = r.p("uid");
			if (!uid.equals(name) || !signed(State.md5(uid), r)) {
				throw new Fail("登录验证失败");
			}
			State.User u = State.userByUid(uid);
			if (u == null) {
				return Json.ok().put("Msg", "该账号尚未绑定").put("uidFlag", "1");
			}
			return signIn(r, u).put("uidFlag", "0");
		}
		State.User u = State.userByName(name);
		if (u == null || !signed(u.md5Pass, r)) {
			throw new Fail("用户名或密码错误");
		}
		return signIn(r, u);
	}

	/**
	 * Links the third-party uid to the account login_name/login_pass names (signed as in login), or
	 * without them to the uid's own account, made on first use; then logs it in.
	 */
	static Json thirdLogin(Req r) throws Fail {
		String uid = r.need("uid", "缺少第三方账号");
		State.User u;
		if (r.has("login_name")) {
			u = State.userByName(r.p("login_name"));
			if (u == null || !signed(u.md5Pass, r)) {
				throw new Fail("用户名或密码错误");
			}
			State.User old = State.userByUid(uid);
			if (old != null) {
				old.uid = null;
			}
			u.uid = uid;
		} else {
			u = State.userByUid(uid);
			if (u == null) {
				if (State.userByName(uid) != null) {
					throw new Fail("该账号已存在");
				}
				u = State.addUser(uid, uid, r.has("name") ? r.p("name") : uid);
				u.uid = uid;
			}
		}
		return signIn(r, u);
	}

	private static boolean signed(String md5Pass, Req r) {
		return State.md5(md5Pass + r.p("login_name") + State.key + r.p("login_time")).equalsIgnoreCase(r.p("login_pass"));
	}

	private static Json signIn(Req r, State.User u) {
		r.session.userId = u.id;
		if (r.has("client_id")) {
			u.clientId = r.p("client_id");
		}
		String sid = "sub" + State.md5(u.id).substring(0, 12);
		return Json.ok().put("Msg", "登录成功").put("Data", Json.of("name", u.name, "user_id", u.id,
				"voip_account", "9000" + u.id, "voip_pwd", State.md5("voip" + u.id).substring(0, 8),
				"sub_account_sid", sid, "sub_token", State.md5(sid).substring(0, 16), "class", u.level,
				"infoFlag", u.infoFlag, "pic_url", u.pic));
	}

	static Json members(Req r) throws Fail {
		List<Object> list = Json.list();
		for (State.User m : State.members(r.login())) {
			list.add(Json.of("user_id", m.id, "name", m.name, "pic_url", m.pic));
		}
		return Json.ok().put("Data", list);
	}

	/** login_pass (old), new_login_pass, check_new_login_pass: plain text. */
	static Json changePass(Req r) throws Fail {
		State.User u = r.login();
		if (!State.md5(r.p("login_pass")).equals(u.md5Pass)) {
			throw new Fail("原密码错误");
		}
		u.md5Pass = newPass(r.p("new_login_pass"), r.p("check_new_login_pass"));
		return Json.ok().put("Msg", "密码修改成功");
	}

	/** Makes a code for login_name, keeps it with the session and "sends" it (the log, State.sms). */
	static Json sendCode(Req r) throws Fail {
		State.User u = State.userByName(r.need("login_name", "请输入用户名"));
		if (u == null) {
			throw new Fail("该用户不存在");
		}
		r.session.code = State.digits(6);
		r.session.codeUserId = u.id;
		State.sms.put(u.loginName, r.session.code);
		StubServer.log("短信 -> " + u.loginName + "：您的验证码是" + r.session.code);
		return Json.ok().put("Msg", "验证码已发送");
	}

	/** verificationCode (from this session's FindPassword), newPassword, newPasswordCheck. */
	static Json resetPass(Req r) throws Fail {
		if (r.session.code == null || !r.session.code.equals(r.p("verificationCode"))) {
			throw new Fail("验证码错误");
		}
		State.users.get(r.session.codeUserId).md5Pass = newPass(r.p("newPassword"), r.p("newPasswordCheck"));
		r.session.code = null;
		return Json.ok().put("Msg", "密码已重置");
	}

	private static String newPass(String p1, String p2) throws Fail {
		if (p1.length() == 0) {
			throw new Fail("新密码不能为空");
		}
		if (!p1.equals(p2)) {
			throw new Fail("两次输入的密码不一致");
		}
		return State.md5(p1);
	}

	/** The file part pic_url becomes the account's picture; Data.pic_url is its stored name. */
	static Json avatar(Req r) throws Fail {
		State.User u = r.login();
		String name = r.save("pic_url");
		if (name == null) {
			throw new Fail("请选择头像图片");
		}
		u.pic = name;
		return Json.ok().put("Msg", "头像已上传").put("Data", Json.of("pic_url", name));
	}

	/** VersionNumber (the app's versionCode) against the seed's newest and oldest allowed versions. */
	static Json version(Req r) {
		int v = State.number(r.p("VersionNumber"), 0);
		boolean newer = v < State.number(State.versionCode, 0);
		return Json.ok().put("newFlag", newer ? "0" : "1")
				.put("updateFlag", v < State.number(State.versionMin, 0) ? "2" : "1")
				.put("rem", newer ? State.versionText : "").put("Url", newer ? State.versionUrl : "");
	}

	/** GetTipTopShow/Row/n: the first n tips. */
	static Json tips(Req r) {
		List<Object> list = Json.list();
		int n = State.number(r.p("Row"), State.tips.size());
		for (State.Tip t : State.tips.subList(0, Math.max(0, Math.min(n, State.tips.size())))) {
			list.add(Json.of("info_tips_id", t.id, "cont_title", t.title, "pic_url", t.pic));
		}
		return Json.ok().put("Data", list);
	}

	/** client_id: kept with the session, and with the account when one is logged in. */
	static Json saveCid(Req r) throws Fail {
		r.session.clientId = r.need("client_id", "缺少client_id");
		if (r.user() != null) {
			r.user().clientId = r.session.clientId;
		}
		return Json.ok();
	}

	static Json propose(Req r) throws Fail {
		String text = r.need("propose", "请填写您的意见");
		State.proposals.add(new String[] { text, r.p("email"), r.user() == null ? "" : r.user().id });
		return Json.ok().put("Msg", "感谢您的反馈");
	}
}
