/*
 * Answers catalog queries by scanning the seeded State maps on every call, filtered by role:
 * comeFrom "2" for nurses, anything else for doctors. Categories and hospitals appear only when at
 * least one person of that role belongs to them, and FindDoctor matches a code, a hospital id or a
 * substring of the joined name, specialty, intro, hospital and department before State.page cuts
 * out the page. Follows and authorisations are per-user LinkedHashSets, so following twice or
 * dropping a doctor not followed fails. MyDoctor merges doctors from video records, consults and
 * follows, highest id first; it and the evaluations list, newest first, are paged by State.cursor.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stub server: the catalog (departments, diseases, hospitals, doctors and nurses from the seed),
 * follows and authorisations, my doctors, video availability, evaluations.
 */
class CatalogApi {
	static void register(StubServer s) {
		s.on("DiseaseBase", r -> categories(r, "dept"));
		s.on("DiseaseList", r -> categories(r, "ill"));
		s.on("FindHospital", CatalogApi::hospitals);
		s.on("FindDoctor", CatalogApi::findDoctors);
		s.on("DoctorInfo", CatalogApi::doctorInfo);
		s.on("AttentionDoctor", r -> follow(r, true));
		s.on("UnAttentionDoctor", r -> follow(r, false));
		s.on("MyDoctor", CatalogApi::myDoctors);
		s.on("CheckOutcallSet", CatalogApi::checkOutcall);
		s.on("EvaluateDoctor", CatalogApi::evaluate);
		s.on("DoctorEvaluate", CatalogApi::evaluations);
	}

	/** The role of comeFrom: "1" doctors (default), "2" nurses. */
	private static String role(Req r) {
		return r.p("comeFrom").equals("2") ? "2" : "1";
	}

	/** Departments or diseases that have someone of comeFrom's role. */
	static Json categories(Req r, String kind) {
		List<Object> list = Json.list();
		for (State.Category c : State.categories.values()) {
			boolean used = false;
			for (State.Doctor d : State.doctors.values()) {
				used |= d.role.equals(role(r)) && (c.code.equals(d.dept) || d.ills.contains(c.code));
			}
			if (c.kind.equals(kind) && used) {
				list.add(Json.of("category_code", c.code, "name", c.name, "pic_url", State.picUrl(r.base, c.pic)));
			}
		}
		return Json.ok().put("Data", list);
	}

	/** Key (part of the name), comeFrom; count = that role's people there. */
	static Json hospitals(Req r) {
		List<Object> list = Json.list();
		for (State.Hospital h : State.hospitals.values()) {
			int count = 0;
			for (State.Doctor d : State.doctors.values()) {
				count += d.role.equals(role(r)) && h.id.equals(d.hospitalId) ? 1 : 0;
			}
			if (count > 0 && h.name.contains(r.p("Key"))) {
				list.add(Json.of("info_hospital_id", h.id, "hospital_name", h.name, "count", String.valueOf(count)));
			}
		}
		return Json.ok().put("Count", String.valueOf(list.size())).put("Data", list);
	}

	/** Type 3: Key is a department or disease code; 4: a hospital id; else Key is text to find. */
	static Json findDoctors(Req r) {
		String type = r.p("Type"), key = r.p("Key");
		List<State.Doctor> found = new ArrayList<State.Doctor>();
		for (State.Doctor d : State.doctors.values()) {
			State.Hospital h = State.hospitals.get(d.hospitalId);
			State.Category c = State.categories.get(d.dept);
			boolean match = type.equals("3") ? key.equals(d.dept) || d.ills.contains(key)
					: type.equals("4") ? key.equals(d.hospitalId)
					: (d.name + d.specialty + d.intro + (h == null ? "" : h.name) + (c == null ? "" : c.name)).contains(key);
			if (match && d.role.equals(role(r))) {
				found.add(d);
			}
		}
		List<Object> list = Json.list();
		for (State.Doctor d : State.page(found, r.p("Page"))) {
			list.add(State.doctorJson(d));
		}
		return Json.ok().put("Count", String.valueOf(found.size())).put("Data", list);
	}

	static State.Doctor doctor(String id) throws Fail {
		State.Doctor d = State.doctors.get(id);
		if (d == null) {
			throw new Fail("医生不存在");
		}
		return d;
	}

	/** DoctorInfo/DoctorID/id: the outcall slots, video price, calls (video records), evaluations. */
	static Json doctorInfo(Req r) throws Fail {
		State.Doctor d = doctor(r.p("DoctorID"));
		List<Object> slots = Json.list();
		for (State.Slot s : d.slots) {
			slots.add(Json.of("date", s.date, "period", s.period, "surplus", String.valueOf(s.surplus), "money", s.money));
		}
		int calls = 0, evaluate = 0;
		for (State.Video v : State.videos.values()) {
			calls += v.doctorId.equals(d.id) ? 1 : 0;
		}
		for (State.Evaluation e : State.evaluations) {
			evaluate += e.doctorId.equals(d.id) ? 1 : 0;
		}
		return Json.ok().put("Data", State.doctorJson(d).put("outcall_set", slots).put("video_price", d.videoPrice)
				.put("calls", String.valueOf(calls)).put("evaluate", String.valueOf(evaluate)));
	}

	/** user_id (the account or a member), doctor_id; with /Type/5 the authorisation instead of the follow. */
	static Json follow(Req r, boolean on) throws Fail {
		State.User u = member(r, r.p("user_id"));
		State.Doctor d = doctor(r.p("doctor_id"));
		boolean accredit = r.p("Type").equals("5");
		String what = accredit ? "授权" : "关注";
		Set<String> set = (accredit ? State.accredits : State.follows).computeIfAbsent(u.id, k -> new LinkedHashSet<String>());
		if (on ? !set.add(d.id) : !set.remove(d.id)) {
			throw new Fail(on ? "您已" + what + "该医生" : "您尚未" + what + "该医生");
		}
		return Json.ok().put("Msg", (on ? "" : "取消") + what + "成功");
	}

	/** The logged-in account, or the member of it that id names. */
	static State.User member(Req r, String id) throws Fail {
		State.User u = State.memberOf(r.login(), id);
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	/** MyDoctor/UserID/u/Type/t (0 all, 1 video, 2 question; 0 adds the follows)/HeadID or TailID. */
	static Json myDoctors(Req r) throws Fail {
		State.User u = member(r, r.p("UserID"));
		String type = r.p("Type");
		Set<String> ids = new LinkedHashSet<String>();
		if (!type.equals("2")) {
			for (State.Video v : State.videos.values()) {
				if (v.userId.equals(u.id) || v.accountId.equals(u.id)) {
					ids.add(v.doctorId);
				}
			}
		}
		if (!type.equals("1")) {
			ids.addAll(State.consults.getOrDefault(u.id, Set.of()));
		}
		if (type.equals("0") || type.length() == 0) {
			ids.addAll(State.follows.getOrDefault(u.id, Set.of()));
		}
		List<State.Doctor> list = new ArrayList<State.Doctor>();
		for (String id : ids) {
			list.add(State.doctors.get(id));
		}
		list.sort((a, b) -> Long.compare(Long.parseLong(b.id), Long.parseLong(a.id)));
		List<Object> data = Json.list();
		for (State.Doctor d : State.cursor(list, d -> d.id, r.p("HeadID"), r.p("TailID"))) {
			data.add(State.doctorJson(d));
		}
		return Json.ok().put("Data", data);
	}

	/** DoctorId: may the logged-in user book a video call with the doctor? */
	static Json checkOutcall(Req r) throws Fail {
		openSlot(r.login(), doctor(r.p("DoctorId")));
		return Json.ok().put("Msg", "可以预约");
	}

	/** The doctor's first slot with seats left, for an account holding one of the doctor's video packages. */
	static State.Slot openSlot(State.User account, State.Doctor d) throws Fail {
		if (d.slots.isEmpty()) {
			throw new Fail("该医生暂未开通视频问诊");
		}
		if (!QaApi.holdsVideo(account.id, d.id)) {
			throw new Fail("您尚未购买该医生的视频服务");
		}
		for (State.Slot s : d.slots) {
			if (s.surplus > 0) {
				return s;
			}
		}
		throw new Fail("该医生的视频问诊已约满");
	}

	/** user_id, doctor_id, integral_type "4" to "7", rem. */
	static Json evaluate(Req r) throws Fail {
		State.User u = member(r, r.p("user_id"));
		State.Doctor d = doctor(r.p("doctor_id"));
		int type = State.number(r.p("integral_type"), 0);
		if (type < 4 || type > 7) {
			throw new Fail("请选择评价");
		}
		State.Evaluation e = new State.Evaluation();
		e.id = State.nextId();
		e.userId = u.id;
		e.doctorId = d.id;
		e.type = String.valueOf(type);
		e.rem = r.p("rem");
		e.date = State.now().substring(0, 10);
		State.evaluations.add(e);
		return Json.ok().put("Msg", "评价成功");
	}

	/** DoctorEvaluate/DoctorID/id/HeadID or TailID: newest first; phone = the login name of the rater's account. */
	static Json evaluations(Req r) throws Fail {
		State.Doctor d = doctor(r.p("DoctorID"));
		List<State.Evaluation> list = new ArrayList<State.Evaluation>();
		for (State.Evaluation e : State.evaluations) {
			if (e.doctorId.equals(d.id)) {
				list.add(0, e);
			}
		}
		List<Object> data = Json.list();
		for (State.Evaluation e : State.cursor(list, e -> e.id, r.p("HeadID"), r.p("TailID"))) {
			State.User u = State.users.get(e.userId);
			State.User account = u.ownerId == null ? u : State.users.get(u.ownerId);
			data.add(Json.of("log_integral_id", e.id, "phone", account.loginName, "rem", e.rem, "insert_date", e.date));
		}
		return Json.ok().put("Data", data);
	}
}
