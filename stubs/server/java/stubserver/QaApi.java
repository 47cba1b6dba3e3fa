package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stub server: questions and the square, chats and doctor conversations, the message centre,
 * family-doctor products and purchases, pay requests, balances and WeChat top-ups. Every reply is computed from the request and the state kept
 * here.
 *
 * A question (kind "2") is public: QaList, QaContent, the square (freeQaList, freeQaContent). A
 * conversation (kind "1") is one account with one doctor, private to the account: getQaContent,
 * FamilyMsgContent, DoctorLinkUserMsgContentU and the lists of the user's conversations. Both keep
 * their messages (posts) in time order; a post's parts are text ("1"), picture ("2"), voice ("3")
 * and pay requests ("5" awaiting payment, "6" paid).
 *
 * There is no doctor client and no real payment: tests call doctorReply, doctorMessage,
 * doctorPayRequest, markPaid, addBalance and backdate. Balances start at 0; nothing else pays.
 */
public class QaApi {
	/** Hours a doctor has to answer a question before QaContent offers the health assistant. */
	public static final int ANSWER_HOURS = 24;

	public static class Qa {
		/** kind "1" conversation with doctorId, "2" question (doctorId "" unless asked of a doctor). */
		public String id, kind, accountId, userId, doctorId = "", category = "", from = "", videoId = "", time;
		/** When the doctor's answer clock started (asked, or handed to the assistant). */
		public long clock;
		/** The last post the account has read. */
		public long readTo;
		public final List<Msg> msgs = new ArrayList<Msg>();
	}

	/** role "1": the user (who = user id), "2": a doctor (who = doctor id). */
	public static class Msg {
		public String id, role, who, time;
		public final List<Part> parts = new ArrayList<Part>();
	}

	public static class Part {
		public String id, type, content;
		/** Pay requests: price, status "1" awaiting / "2" paid, payType "1" money / "2" package. */
		public String pay = "", status = "", payType = "", payTime = "", showMsg = "";
		public Qa qa;
	}

	public static class Purchase {
		public String userId, doctorId, code;
		public long until;
	}

	/** A WeChat top-up order (unifiedOrder.php). */
	public static class PayLog {
		public String id, userId, money;
		public boolean paid;
	}

	public static final Map<String, Qa> qas = new LinkedHashMap<String, Qa>();
	public static final List<Purchase> purchases = new ArrayList<Purchase>();
	public static final Map<String, BigDecimal> balances = new HashMap<String, BigDecimal>();
	/** Pay requests by qa_data_id. */
	public static final Map<String, Part> pays = new LinkedHashMap<String, Part>();
	public static final Map<String, PayLog> payLogs = new LinkedHashMap<String, PayLog>();

	// test accessors (there is no doctor client and no real payment)

	/** A doctor's reply to a question or conversation; returns the new post's id. */
	public static synchronized String doctorReply(String qaId, String doctorId, String text) {
		Qa q = known(qaId);
		Msg m = post(q, "2", doctorId);
		m.parts.add(part("1", text));
		return m.id;
	}

	/** A doctor writes to a user: the account's conversation with the doctor (made if new); returns its QaID. */
	public static synchronized String doctorMessage(String userId, String doctorId, String text) {
		if (!State.users.containsKey(userId) || !State.doctors.containsKey(doctorId)) {
			throw new IllegalArgumentException("no user " + userId + " or doctor " + doctorId);
		}
		Qa q = talkOf(userId, doctorId);
		doctorReply(q.id, doctorId, text);
		return q.id;
	}

	/**
	 * The doctor asks for payment in a conversation or question (data_type 5, status "1"): paid from
	 * the balance, or from a package ("2") when the user holds one of this doctor's. Returns the
	 * part's qa_data_id.
	 */
	public static synchronized String doctorPayRequest(String qaId, String price, String text) {
		Qa q = known(qaId);
		Msg m = post(q, "2", q.doctorId);
		Part p = part("5", text);
		p.pay = price;
		p.status = "1";
		p.payType = active(q.accountId, q.doctorId, null) != null ? "2" : "1";
		p.showMsg = text;
		p.qa = q;
		m.parts.add(p);
		pays.put(p.id, p);
		return p.id;
	}

	/** WeChat reports a top-up order paid: the order is marked paid and its money added to the balance. */
	public static synchronized void markPaid(String logPayId) {
		PayLog l = payLogs.get(logPayId);
		if (l == null) {
			throw new IllegalArgumentException("no top-up order " + logPayId);
		}
		if (!l.paid) {
			l.paid = true;
			addBalance(l.userId, l.money);
		}
	}

	public static synchronized void addBalance(String userId, String money) {
		balances.put(userId, balance(userId).add(new BigDecimal(money)));
	}

	public static synchronized BigDecimal balance(String userId) {
		BigDecimal b = balances.get(userId);
		return b == null ? BigDecimal.ZERO : b;
	}

	/** Moves a question's ask time (and its answer clock) the given hours into the past. */
	public static synchronized void backdate(String qaId, int hours) {
		Qa q = known(qaId);
		q.clock -= hours * 3600000L;
		q.time = time(q.clock);
		if (!q.msgs.isEmpty()) {
			q.msgs.get(0).time = q.time;
		}
	}

	private static Qa known(String qaId) {
		Qa q = qas.get(qaId);
		if (q == null) {
			throw new IllegalArgumentException("no question or conversation " + qaId);
		}
		return q;
	}

	// handlers

	/** Handlers run one at a time with the test accessors. */
	private static void on(StubServer s, String action, StubServer.Handler h) {
		s.on(action, r -> {
			synchronized (QaApi.class) {
				return h.handle(r);
			}
		});
	}

	static void register(StubServer s) {
		// questions
		on(s, "QaUpdate", r -> {
			State.User a = r.login();
			List<Part> parts = parts(r);
			Qa q;
			if (r.has("QaID")) {
				q = qa(r.p("QaID"), a);
				if (!q.accountId.equals(a.id)) {
					throw new Fail("只能追问自己的问题");
				}
			} else {
				State.User u = r.has("user_id") ? State.memberOf(a, r.p("user_id")) : a;
				if (u == null) {
					throw new Fail("成员不存在");
				}
				String from = r.p("qa_from");
				String doctorId = "";
				if (from.equals("3")) {
					doctorId = doctor(r.p("doctor_id")).id;
				}
				q = newQa("2", a.id, u.id, doctorId);
				q.from = from;
				q.category = r.p("category_code0").equals("null") ? "" : r.p("category_code0");
				q.videoId = r.p("log_video_id");
			}
			post(q, "1", q.userId).parts.addAll(parts);
			return Json.ok();
		});
		on(s, "QaList", r -> {
			String type = r.p("Type"), key = r.p("KeyID");
			if (type.equals("1") && key.length() == 0) {
				key = r.login().id;
			}
			List<Qa> list = new ArrayList<Qa>();
			for (Qa q : questions()) {
				if (type.equals("1") ? key.equals(q.accountId) || key.equals(q.userId)
						: !type.equals("2") || inCategory(q, key)) {
					list.add(q);
				}
			}
			Collections.reverse(list);
			return rows(anchored(list, r, q -> q.id, -1)).put("Count", String.valueOf(list.size()));
		});
		on(s, "QaContent", r -> {
			State.User a = r.user();
			Qa q = qa(r.p("QaID"), a);
			List<Msg> show = anchored(q.msgs, r, m -> m.id, 1);
			read(q, a);
			boolean late = a != null && a.id.equals(q.accountId) && !answered(q)
					&& System.currentTimeMillis() - q.clock > ANSWER_HOURS * 3600000L;
			return msgs(q, show, a).put("check_flag", late ? "2" : "1");
		});
		on(s, "changeQaDoctor", r -> {
			State.User a = r.login();
			Qa q = qa(r.p("qa_id"), a);
			if (!q.accountId.equals(a.id) || !q.kind.equals("2")) {
				throw new Fail("只能转交自己的问题");
			}
			q.doctorId = "";
			q.clock = System.currentTimeMillis();
			return Json.ok().put("Msg", "已转交健康助理");
		});
		on(s, "UserAppMyQaList", r -> {
			List<Qa> list = mine(r.login(), null);
			return rows(page(list, num(r.p("page")))).put("Count", String.valueOf(list.size()));
		});
		on(s, "UserArchList", r -> rows(page(mine(r.login(), "2"), num(r.p("page")))));
		on(s, "freeQaList", r -> {
			State.User a = r.login();
			List<Qa> list = new ArrayList<Qa>();
			for (Qa q : questions()) {
				if ((!r.p("type").equals("2") || about(q, a)) && (!r.has("key") || has(q, r.p("key")))) {
					list.add(0, q);
				}
			}
			return rows(page(list, num(r.p("page"))));
		});

		// chats
		on(s, "getQaContent", r -> chat(r, false));
		on(s, "freeQaContent", r -> chat(r, true));
		on(s, "newQaUpdate", r -> send(r, r.p("type"), r.p("qa_id")));
		on(s, "newUserQaUpdate", r -> send(r, r.p("qa_type"), r.p("QaID")));
		on(s, "newQaList", r -> {
			State.User a = r.login();
			// type "1" conversations, "2" questions, "3" conversations with the account's family doctors
			List<Qa> list = r.p("type").equals("3") ? talks(a, true) : new ArrayList<Qa>();
			for (Qa q : byActivity()) {
				if (q.accountId.equals(a.id) && q.kind.equals(r.p("type"))) {
					list.add(q);
				}
			}
			return rows(page(list, num(r.p("Page"))));
		});
		on(s, "getQaListU", r -> {
			List<Object> data = Json.list();
			for (Qa q : talks(r.login(), false)) {
				State.Doctor d = State.doctors.get(q.doctorId);
				data.add(Json.of("qa_id", q.id, "doctor_id", d.id, "name", d.name, "doctor_name", d.name, "title", title(q),
						"insert_time", last(q), "qa_flag", unread(q) ? "2" : "1", "class", "0", "pic_url", d.photo));
			}
			return Json.ok().put("Data", data);
		});

		// doctor conversations and the message centre
		on(s, "UserAppTalkToDoctor", r -> {
			List<Qa> list = talks(r.login(), false);
			return rows(page(list, num(r.p("page")))).put("Count", String.valueOf(list.size()));
		});
		// a conversation by QaID, or the account's with doctor_id: read older pages, add to it
		for (String action : new String[] { "DoctorLinkUserMsgContentU", "FamilyMsgContent", "newQaContent" }) {
			on(s, action, QaApi::older);
		}
		for (String action : new String[] { "DoctorLinkUserMsgUser", "FamilyUserQaUpdate" }) {
			on(s, action, r -> {
				State.User a = r.login();
				Qa q = convo(r, a);
				List<Part> parts = parts(r);
				post(q, "1", a.id).parts.addAll(parts);
				return Json.ok();
			});
		}
		on(s, "UserAppListTask", r -> {
			State.User a = r.login();
			int talks = 0, answers = 0;
			for (Qa q : qas.values()) {
				if (q.accountId.equals(a.id) && unread(q)) {
					if (q.kind.equals("1")) {
						talks++;
					} else {
						answers++;
					}
				}
			}
			List<Object> data = Json.list();
			data.add(Json.of("type", "4", "title", "医生消息", "tasks", String.valueOf(talks), "picUrl", "", "netUrl", ""));
			data.add(Json.of("type", "1", "title", "问题回复", "tasks", String.valueOf(answers), "picUrl", "",
					"netUrl", r.base + "web/index/Msg/QaReply/SId/" + r.session.id));
			return Json.ok().put("Data", data);
		});
		on(s, "UserAppNewListTask", r -> {
			State.User a = r.login();
			List<Object> data = Json.list();
			for (Purchase b : purchases) {
				if (b.userId.equals(a.id) && b.until > System.currentTimeMillis()) {
					State.Doctor d = State.doctors.get(b.doctorId);
					Qa q = find(a.id, d.id);
					data.add(Json.of("type", "1", "title", d.name + " " + State.products.get(b.code).name,
							"tasks", q != null && unread(q) ? "1" : "0", "picUrl", State.picUrl(r.base, d.photo), "netUrl", ""));
				}
			}
			return Json.ok().put("Data", data);
		});

		// pay requests and top-ups
		on(s, "getQaPayInfo", r -> {
			State.User a = r.login();
			Part p = pays.get(r.p("qa_data_id"));
			if (p == null || !p.qa.accountId.equals(a.id)) {
				throw new Fail("订单不存在");
			}
			State.Doctor d = State.doctors.get(p.qa.doctorId);
			List<Object> products = Json.list();
			if (d != null) {
				for (State.Product x : d.products) {
					products.add(product(x, d, a));
				}
			}
			return Json.ok().put("qa_id", p.qa.id).put("qa_data_id", p.id).put("doctor_id", d == null ? "" : d.id)
					.put("doctor_name", d == null ? "健康助理" : d.name).put("show_msg", p.showMsg).put("type", p.payType)
					.put("pay", p.pay).put("status", p.status).put("pay_time", p.payTime).put("productInfo", products);
		});
		on(s, "userPayAbilityQaMsg", r -> {
			try {
				return payQa(r);
			} catch (Fail f) {
				return Json.fail(f.code, f.getMessage()).put("payUrl", "").put("needPay", "");
			}
		});
		on(s, "unifiedOrder.php", r -> {
			State.User a = r.login();
			BigDecimal money = r.p("money").matches("\\d+(\\.\\d+)?") ? new BigDecimal(r.p("money")) : BigDecimal.ZERO;
			if (money.signum() <= 0) {
				throw new Fail("金额不正确");
			}
			PayLog l = new PayLog();
			l.id = State.nextId();
			l.userId = a.id;
			l.money = money(money);
			payLogs.put(l.id, l);
			String nonce = State.digits(16), stamp = String.valueOf(System.currentTimeMillis() / 1000);
			String prepay = "wx" + l.id;
			return Json.ok().put("prepay_id", prepay).put("log_pay_id", l.id).put("nonce_str", nonce).put("timeTemp", stamp)
					.put("sign", State.md5(prepay + nonce + stamp + State.key).toUpperCase());
		});
		on(s, "orderQuery.php", r -> {
			State.User a = r.login();
			PayLog l = payLogs.get(r.p("log_pay_id"));
			if (l == null || !l.userId.equals(a.id)) {
				throw new Fail("订单不存在");
			}
			if (!l.paid) {
				throw new Fail("订单未支付");
			}
			return Json.ok().put("Msg", "支付成功");
		});

		// family doctors
		on(s, "FamilyCheckUser", r -> Json.ok().put("Check", active(r.login().id, null, null) != null ? "0" : "1"));
		on(s, "FamilyDoctorList", r -> doctors(r, null));
		on(s, "FamilyGetUserBuyDoctor", r -> doctors(r, r.login()));
		on(s, "FamilyDoctorInfoV3", r -> {
			State.Doctor d = doctor(r.p("doctor_id"));
			List<Object> products = Json.list();
			for (State.Product p : d.products) {
				products.add(product(p, d, r.user()));
			}
			return Json.ok().put("Data", State.doctorJson(d).put("specialty", d.specialty).put("info_product", products));
		});
		on(s, "FamilyDoctorProductInfo", r -> {
			State.Product p = State.products.get(r.p("product_code"));
			if (p == null) {
				throw new Fail("服务不存在");
			}
			return Json.ok().put("product_code", p.code).put("product_name", p.name).put("price", p.price)
					.put("ProductInfo", p.info).put("ProductExp", p.exp);
		});
		on(s, "BuyProductInterface", r -> {
			State.User a = r.login();
			State.Doctor d = doctor(r.p("doctor_id"));
			State.Product p = State.products.get(r.p("product_code"));
			if (p == null || !d.products.contains(p)) {
				throw new Fail("该医生没有这项服务");
			}
			BigDecimal price = new BigDecimal(p.price), have = balance(a.id);
			if (have.compareTo(price) < 0) {
				BigDecimal need = price.subtract(have);
				return Json.fail(995, "余额不足，请充值").put("Url", topUp(r, a, need)).put("needPay", money(need));
			}
			balances.put(a.id, have.subtract(price));
			Purchase b = active(a.id, d.id, p.code);
			if (b == null) {
				b = new Purchase();
				b.userId = a.id;
				b.doctorId = d.id;
				b.code = p.code;
				b.until = System.currentTimeMillis();
				purchases.add(b);
			}
			b.until += Long.parseLong(p.days) * 86400000L;
			return Json.ok().put("Msg", "购买成功").put("Url", "").put("needPay", "0");
		});
		on(s, "FamilyUserQaList", r -> rows(page(talks(r.login(), true), num(r.p("page")))));
	}

	/** Doctors selling family-doctor services, or those the buyer holds an unexpired one of. */
	private static Json doctors(Req r, State.User buyer) {
		List<Object> list = new ArrayList<Object>();
		for (State.Doctor d : State.doctors.values()) {
			if (buyer == null ? !d.products.isEmpty() : active(buyer.id, d.id, null) != null) {
				list.add(State.doctorJson(d));
			}
		}
		return Json.ok().put("Data", page(list, num(r.p("page"))));
	}

	/** getQaContent / freeQaContent: page 1 is the newest messages, each page in time order. */
	private static Json chat(Req r, boolean square) throws Fail {
		State.User a = r.login();
		Qa q;
		if (r.has("qa_id")) {
			q = qa(r.p("qa_id"), a);
		} else if (!square && r.has("doctor_id")) {
			q = talk(a, r.p("doctor_id"));
		} else {
			throw new Fail("会话不存在");
		}
		int page = num(r.p("page"));
		int end = q.msgs.size() - (page - 1) * State.PAGE;
		List<Msg> show = end <= 0 ? new ArrayList<Msg>() : q.msgs.subList(Math.max(0, end - State.PAGE), end);
		if (page == 1) {
			read(q, a);
		}
		return msgs(q, show, a);
	}

	/** newQaUpdate / newUserQaUpdate: type "1" one-to-one (qa id or doctor), "2" square (a new question without qa id). */
	private static Json send(Req r, String type, String qaId) throws Fail {
		State.User a = r.login();
		Qa q;
		if (qaId.length() > 0) {
			q = qa(qaId, a);
		} else if (type.equals("1")) {
			q = talk(a, r.need("doctor_id", "请选择医生"));
		} else if (type.equals("2")) {
			q = null;
		} else {
			throw new Fail("会话不存在");
		}
		List<Part> parts = parts(r);
		if (q == null) {
			q = newQa("2", a.id, a.id, "");
		}
		Msg m = post(q, "1", a.id);
		m.parts.addAll(parts);
		List<Msg> one = new ArrayList<Msg>();
		one.add(m);
		return msgs(q, one, a);
	}

	/** FamilyMsgContent and the like: without TailID the newest page, with it the page before that message. */
	private static Json older(Req r) throws Fail {
		State.User a = r.login();
		Qa q = convo(r, a);
		List<Msg> before = new ArrayList<Msg>();
		for (Msg m : q.msgs) {
			if (!r.has("TailID") || id(m.id) < id(r.p("TailID"))) {
				before.add(m);
			}
		}
		if (!r.has("TailID")) {
			read(q, a);
		}
		return msgs(q, before.subList(Math.max(0, before.size() - State.PAGE), before.size()), a);
	}

	private static Json payQa(Req r) throws Fail {
		State.User a = r.login();
		Qa q = qa(r.p("qa_id"), a);
		Part p = null;
		for (Part x : pays.values()) {
			p = x.qa == q && x.status.equals("1") ? x : p;
		}
		if (p == null || !q.accountId.equals(a.id)) {
			throw new Fail("没有待支付的订单");
		}
		if (p.payType.equals("1")) {
			BigDecimal price = new BigDecimal(p.pay), have = balance(a.id);
			if (have.compareTo(price) < 0) {
				BigDecimal need = price.subtract(have);
				return Json.fail(995, "余额不足，请充值").put("payUrl", topUp(r, a, need)).put("needPay", money(need));
			}
			balances.put(a.id, have.subtract(price));
		}
		p.type = "6";
		p.status = "2";
		p.payTime = State.now();
		return Json.ok().put("Msg", "支付成功").put("payUrl", "").put("needPay", "0");
	}

	// state helpers

	static Qa newQa(String kind, String accountId, String userId, String doctorId) {
		Qa q = new Qa();
		q.id = State.nextId();
		q.kind = kind;
		q.accountId = accountId;
		q.userId = userId;
		q.doctorId = doctorId;
		q.clock = System.currentTimeMillis();
		q.time = time(q.clock);
		qas.put(q.id, q);
		if (doctorId.length() > 0) {
			State.consult(userId, doctorId);
		}
		return q;
	}

	static Msg post(Qa q, String role, String who) {
		Msg m = new Msg();
		m.id = State.nextId();
		m.role = role;
		m.who = who;
		m.time = State.now();
		q.msgs.add(m);
		if (role.equals("1")) {
			q.readTo = id(m.id);
		}
		return m;
	}

	static Part part(String type, String content) {
		Part p = new Part();
		p.id = State.nextId();
		p.type = type;
		p.content = content;
		return p;
	}

	/** The text, pictures and voice of a multipart post; at least one of them. */
	private static List<Part> parts(Req r) throws Fail {
		List<Part> parts = new ArrayList<Part>();
		String text = r.p("text_content0").trim();
		if (text.length() > 0) {
			parts.add(part("1", text));
		}
		for (String name : r.pics()) {
			parts.add(part("2", name));
		}
		String voice = r.save("voice");
		if (voice != null) {
			parts.add(part("3", voice));
		}
		if (parts.isEmpty()) {
			throw new Fail("请输入内容");
		}
		return parts;
	}

	/** A question anyone may read, or one of this account's conversations. */
	private static Qa qa(String id, State.User a) throws Fail {
		Qa q = qas.get(id);
		if (q == null || q.kind.equals("1") && (a == null || !a.id.equals(q.accountId))) {
			throw new Fail("会话不存在");
		}
		return q;
	}

	private static State.Doctor doctor(String id) throws Fail {
		State.Doctor d = State.doctors.get(id);
		if (d == null) {
			throw new Fail("医生不存在");
		}
		return d;
	}

	private static Qa convo(Req r, State.User a) throws Fail {
		return r.has("QaID") || !r.has("doctor_id") ? qa(r.p("QaID"), a) : talk(a, r.p("doctor_id"));
	}

	/** The account's conversation with the doctor, begun if there is none. */
	private static Qa talk(State.User a, String doctorId) throws Fail {
		return talkOf(a.id, doctor(doctorId).id);
	}

	private static Qa talkOf(String accountId, String doctorId) {
		Qa q = find(accountId, doctorId);
		return q != null ? q : newQa("1", accountId, accountId, doctorId);
	}

	private static Qa find(String accountId, String doctorId) {
		for (Qa q : qas.values()) {
			if (q.kind.equals("1") && q.accountId.equals(accountId) && q.doctorId.equals(doctorId)) {
				return q;
			}
		}
		return null;
	}

	/** The account's conversations, latest activity first; family: only with doctors it bought from. */
	private static List<Qa> talks(State.User a, boolean family) {
		List<Qa> list = new ArrayList<Qa>();
		for (Qa q : byActivity()) {
			if (q.kind.equals("1") && q.accountId.equals(a.id) && (!family || active(a.id, q.doctorId, null) != null)) {
				list.add(q);
			}
		}
		return list;
	}

	private static List<Qa> byActivity() {
		List<Qa> list = new ArrayList<Qa>(qas.values());
		list.sort((x, y) -> Long.compare(lastId(y), lastId(x)));
		return list;
	}

	private static long lastId(Qa q) {
		return q.msgs.isEmpty() ? id(q.id) : id(q.msgs.get(q.msgs.size() - 1).id);
	}

	private static List<Qa> questions() {
		List<Qa> list = new ArrayList<Qa>();
		for (Qa q : qas.values()) {
			if (q.kind.equals("2")) {
				list.add(q);
			}
		}
		return list;
	}

	/** The account's questions, newest first; from: only those with this qa_from. */
	private static List<Qa> mine(State.User a, String from) {
		List<Qa> list = new ArrayList<Qa>();
		for (Qa q : questions()) {
			if (q.accountId.equals(a.id) && (from == null || from.equals(q.from))) {
				list.add(0, q);
			}
		}
		return list;
	}

	/** The square's "about me": asked by the account or posted in by it. */
	private static boolean about(Qa q, State.User a) {
		for (Msg m : q.msgs) {
			State.User u = State.users.get(m.who);
			if (m.role.equals("1") && u != null && (u.id.equals(a.id) || a.id.equals(u.ownerId))) {
				return true;
			}
		}
		return q.accountId.equals(a.id);
	}

	/** Type 2's key is the question's disease, or a department (the square's grid) treating it. */
	private static boolean inCategory(Qa q, String key) {
		for (State.Doctor d : State.doctors.values()) {
			if (key.equals(d.dept) && d.ills.contains(q.category)) {
				return true;
			}
		}
		return key.equals(q.category);
	}

	private static boolean has(Qa q, String key) {
		for (Msg m : q.msgs) {
			for (Part p : m.parts) {
				if (p.type.equals("1") && p.content.contains(key)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean answered(Qa q) {
		for (Msg m : q.msgs) {
			if (m.role.equals("2")) {
				return true;
			}
		}
		return false;
	}

	private static boolean unread(Qa q) {
		for (Msg m : q.msgs) {
			if (m.role.equals("2") && id(m.id) > q.readTo) {
				return true;
			}
		}
		return false;
	}

	private static void read(Qa q, State.User a) {
		if (a != null && a.id.equals(q.accountId) && !q.msgs.isEmpty()) {
			q.readTo = Math.max(q.readTo, lastId(q));
		}
	}

	/** Does the account hold an unexpired package of this doctor's that includes video consultations? */
	static synchronized boolean holdsVideo(String userId, String doctorId) {
		for (State.Product p : State.products.values()) {
			if (p.video && active(userId, doctorId, p.code) != null) {
				return true;
			}
		}
		return false;
	}

	/** An unexpired purchase of the user (doctor and product when given), else null. */
	private static Purchase active(String userId, String doctorId, String code) {
		for (Purchase b : purchases) {
			if (b.userId.equals(userId) && (doctorId == null || b.doctorId.equals(doctorId))
					&& (code == null || b.code.equals(code)) && b.until > System.currentTimeMillis()) {
				return b;
			}
		}
		return null;
	}

	// replies

	private static String title(Qa q) {
		for (Msg m : q.msgs) {
			for (Part p : m.parts) {
				if (m.role.equals("1") && p.type.equals("1")) {
					return p.content.length() > 20 ? p.content.substring(0, 20) : p.content;
				}
			}
		}
		return q.kind.equals("1") ? "与" + State.doctors.get(q.doctorId).name + "的对话" : "";
	}

	private static String last(Qa q) {
		return q.msgs.isEmpty() ? q.time : q.msgs.get(q.msgs.size() - 1).time;
	}

	/** List rows: a question shows its asker, a conversation its doctor. */
	private static Json rows(List<?> qs) {
		List<Object> data = Json.list();
		for (Object o : qs) {
			Qa q = (Qa) o;
			boolean talk = q.kind.equals("1");
			String[] f = face(talk, talk ? q.doctorId : q.userId);
			State.Category c = State.categories.get(talk ? State.doctors.get(q.doctorId).dept : q.category);
			data.add(Json.of("qa_id", q.id, "title", title(q), "insert_time", talk ? last(q) : q.time, "user_name", f[0],
					"qa_flag", unread(q) ? "2" : "1", "class", f[1], "user_pic_url", f[2], "category_code_name", c == null ? "" : c.name));
		}
		return Json.ok().put("Data", data);
	}

	/** Name, class and picture of a user, or of a doctor (the health assistant when none). */
	private static String[] face(boolean doctor, String id) {
		if (!doctor) {
			State.User u = State.users.get(id);
			return new String[] { u.name, u.level, u.pic };
		}
		State.Doctor d = State.doctors.get(id);
		return d == null ? new String[] { "健康助理", "0", "" } : new String[] { d.name, "0", d.photo };
	}

	/** Messages as the app's paraQuestion reads them; type "1" is the viewer's own. */
	private static Json msgs(Qa q, List<Msg> ms, State.User viewer) {
		List<Object> data = Json.list();
		for (Msg m : ms) {
			String[] f = face(m.role.equals("2"), m.who);
			State.User u = State.users.get(m.who);
			boolean mine = m.role.equals("1") && viewer != null && (u.id.equals(viewer.id) || viewer.id.equals(u.ownerId));
			List<Object> info = Json.list();
			for (Part p : m.parts) {
				info.add(Json.of("qa_data_id", p.id, "data_type", p.type, "qa_content", p.content, "pay", p.pay,
						"status", p.status, "type", p.payType));
			}
			data.add(Json.of("qa_id", m.id, "type", mine ? "1" : "2", "insert_time", m.time, "name", f[0],
					"class", f[1], "pic_url", f[2], "info", info));
		}
		return Json.ok().put("QaID", q.id).put("Data", data);
	}

	private static Json product(State.Product p, State.Doctor d, State.User a) {
		Purchase b = a == null ? null : active(a.id, d.id, p.code);
		return Json.of("product_name", p.name, "product_code", p.code, "price", p.price, "ProductInfo", p.info,
				"ProductExp", p.exp, "show_text", b == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(b.until)) + "到期",
				"buy_flag", b == null ? "0" : "1");
	}

	/** The web top-up page for the missing amount. */
	private static String topUp(Req r, State.User a, BigDecimal need) {
		return r.base + "awjk/zfb_app_pay/pay/index.php?user_id=" + a.id + "&money=" + money(need);
	}

	private static String money(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/**
	 * A page of a list in shown order (ids rising when dir is 1, falling when -1): the ones after
	 * TailID, or those before HeadID nearest first (the app puts each on top in turn), else the first.
	 */
	private static <T> List<T> anchored(List<T> list, Req r, Function<T, String> id, int dir) {
		List<T> show = new ArrayList<T>();
		for (int i = 0; i < list.size() && show.size() < State.PAGE; i++) {
			T x = r.has("HeadID") ? list.get(list.size() - 1 - i) : list.get(i);
			long at = id(id.apply(x));
			if (r.has("HeadID") ? Long.compare(at, id(r.p("HeadID"))) == -dir
					: !r.has("TailID") || Long.compare(at, id(r.p("TailID"))) == dir) {
				show.add(x);
			}
		}
		return show;
	}

	private static <T> List<T> page(List<T> list, int page) {
		int from = (page - 1) * State.PAGE;
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + State.PAGE));
	}

	private static int num(String s) {
		try {
			return Math.max(1, Integer.parseInt(s.trim()));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static long id(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
