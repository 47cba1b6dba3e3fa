package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stub server: health records (records of entries of text and picture items, per account) and
 * video consultations (a booking becomes a video record holding the posts about it).
 */
class RecordApi {
	static void register(StubServer s) {
		s.on("QdUpdate", RecordApi::qdUpdate);
		s.on("AppQdContent", RecordApi::entryItems);
		s.on("UnArchiveChange", RecordApi::change);
		s.on("UserAppQdUpdateFrontVideo", RecordApi::book);
		s.on("LogVideo", RecordApi::videos);
		s.on("UserAppLogVideoInfo", RecordApi::videoPosts);
	}

	/** text_content0 (when not empty) and the pic_content parts, as items. */
	static List<State.Item> items(Req r) {
		List<State.Item> items = new ArrayList<State.Item>();
		if (r.has("text_content0")) {
			items.add(item("1", r.p("text_content0")));
		}
		for (String pic : r.pics()) {
			items.add(item("2", pic));
		}
		return items;
	}

	private static State.Item item(String type, String content) {
		State.Item i = new State.Item();
		i.id = State.nextId();
		i.type = type;
		i.content = content;
		return i;
	}

	private static State.Record record(State.User u, String id) throws Fail {
		State.Record rec = State.records.get(id);
		if (rec == null || !rec.userId.equals(u.id)) {
			throw new Fail("档案不存在");
		}
		return rec;
	}

	/**
	 * qd_from 2: a new record (title) or an entry added to one (QdID); qd_from 3: a question about
	 * a record (user_arch_id; kept in the record and asked as a question) or a follow-up to a video
	 * record (log_video_id).
	 */
	static Json qdUpdate(Req r) throws Fail {
		State.User u = r.login();
		String from = r.p("qd_from");
		State.Record rec = null;
		State.Video video = null;
		if (from.equals("2") && r.has("QdID") || from.equals("3") && r.has("user_arch_id")) {
			rec = record(u, r.has("QdID") ? r.p("QdID") : r.p("user_arch_id"));
		} else if (from.equals("3") && r.has("log_video_id")) {
			video = video(u, r.p("log_video_id"));
		} else if (from.equals("2")) {
			r.need("title", "请填写标题");
		} else {
			throw new Fail("参数错误");
		}
		List<State.Item> items = items(r);
		if (items.isEmpty()) {
			throw new Fail("请填写内容");
		}
		if (video != null) {
			post(video, "1", video.userId, items);
			return Json.ok().put("Msg", "提交成功");
		}
		if (rec == null) {
			rec = new State.Record();
			rec.id = State.nextId();
			rec.userId = u.id;
			rec.title = r.p("title");
			rec.time = State.now();
			State.records.put(rec.id, rec);
		}
		State.Entry e = new State.Entry();
		e.id = State.nextId();
		e.recordId = rec.id;
		e.kind = from;
		e.time = State.now();
		e.items.addAll(items);
		rec.entries.add(e);
		if (from.equals("3")) {
			// the question goes to the doctors as one of the account's questions (qa_from 2: about a record)
			synchronized (QaApi.class) {
				QaApi.Qa q = QaApi.newQa("2", u.id, u.id, "");
				q.from = "2";
				QaApi.Msg m = QaApi.post(q, "1", u.id);
				for (State.Item i : items) {
					m.parts.add(QaApi.part(i.type, i.content));
				}
			}
		}
		return Json.ok().put("Msg", "提交成功").put("QdID", rec.id);
	}

	/** The account's entry with this id, or the one holding the item with this id; else null. */
	static State.Entry entry(State.User u, String id) {
		for (State.Record rec : State.records.values()) {
			for (State.Entry e : rec.entries) {
				if (rec.userId.equals(u.id) && (e.id.equals(id) || find(e, id) != null)) {
					return e;
				}
			}
		}
		return null;
	}

	private static State.Item find(State.Entry e, String itemId) {
		for (State.Item i : e.items) {
			if (i.id.equals(itemId)) {
				return i;
			}
		}
		return null;
	}

	/** AppQdContent/QdDataID/id: the items of that entry (none when there is no such entry). */
	static Json entryItems(Req r) throws Fail {
		State.Entry e = entry(r.login(), r.p("QdDataID"));
		List<Object> list = Json.list();
		if (e != null) {
			r.session.lastEntryId = e.id;
			for (State.Item i : e.items) {
				list.add(Json.of("qd_data_id", i.id, "data_type", i.type, "data_content", i.content));
			}
		}
		return Json.ok().put("Data", list);
	}

	/**
	 * DeleteID: item ids joined by |; TextChangeFlag 2 with QdDataID (a text item) and text_contentx;
	 * new pictures join the entry of those items, else the entry last read in this session.
	 */
	static Json change(Req r) throws Fail {
		State.User u = r.login();
		State.Entry at = null;
		List<String> delete = new ArrayList<String>();
		for (String id : r.p("DeleteID").split("\\|")) {
			if (id.length() > 0) {
				at = entry(u, id);
				if (at == null || find(at, id) == null) {
					throw new Fail("要删除的图片不存在");
				}
				delete.add(id);
			}
		}
		State.Item text = null;
		if (r.p("TextChangeFlag").equals("2")) {
			at = entry(u, r.p("QdDataID"));
			text = at == null ? null : find(at, r.p("QdDataID"));
			if (text == null || !text.type.equals("1")) {
				throw new Fail("档案内容不存在");
			}
		}
		if (at == null) {
			at = r.session.lastEntryId == null ? null : entry(u, r.session.lastEntryId);
		}
		if (at == null) {
			throw new Fail("请先打开要修改的档案");
		}
		for (String id : delete) {
			State.Entry e = entry(u, id);
			e.items.remove(find(e, id));
		}
		if (text != null) {
			text.content = r.p("text_contentx");
		}
		for (String pic : r.pics()) {
			at.items.add(item("2", pic));
		}
		return Json.ok().put("Msg", "修改成功");
	}

	static State.Video video(State.User u, String id) throws Fail {
		State.Video v = State.videos.get(id);
		if (v == null || !v.accountId.equals(u.id)) {
			throw new Fail("视频记录不存在");
		}
		return v;
	}

	private static void post(State.Video v, String role, String who, List<State.Item> items) {
		State.Post p = new State.Post();
		p.role = role;
		p.who = who;
		p.time = State.now();
		p.items.addAll(items);
		v.posts.add(p);
	}

	/**
	 * UserId (the account or a member), DoctorId, text_content0, pic_content*: for an account holding
	 * one of the doctor's video packages, takes a seat of the doctor's first open outcall slot and
	 * makes the video record, its first post the description.
	 */
	static Json book(Req r) throws Fail {
		State.User u = CatalogApi.member(r, r.p("UserId"));
		State.Doctor d = CatalogApi.doctor(r.p("DoctorId"));
		List<State.Item> items = items(r);
		if (items.isEmpty()) {
			throw new Fail("请填写病情描述");
		}
		State.Slot open = CatalogApi.openSlot(r.user(), d);
		open.surplus--;
		State.Video v = new State.Video();
		v.id = State.nextId();
		v.accountId = r.user().id;
		v.userId = u.id;
		v.doctorId = d.id;
		v.time = State.now();
		post(v, "1", u.id, items);
		State.videos.put(v.id, v);
		return Json.ok().put("Msg", "预约成功").put("log_video_id", v.id);
	}

	/** UserID (account or member), DoctorID, HeadID, TailID (form fields); Count = all matching. */
	static Json videos(Req r) throws Fail {
		State.User u = r.login();
		List<State.Video> list = new ArrayList<State.Video>();
		for (State.Video v : State.videos.values()) {
			if (v.accountId.equals(u.id) && (!r.has("UserID") || r.p("UserID").equals(v.userId) || r.p("UserID").equals(v.accountId))
					&& (!r.has("DoctorID") || r.p("DoctorID").equals(v.doctorId))) {
				list.add(0, v);
			}
		}
		List<Object> data = Json.list();
		for (State.Video v : State.cursor(list, v -> v.id, r.p("HeadID"), r.p("TailID"))) {
			data.add(Json.of("log_video_id", v.id, "time", v.time, "call_time", v.callTime));
		}
		return Json.ok().put("Count", String.valueOf(list.size())).put("Data", data);
	}

	/** LogVideoId: the posts of the record, oldest first, with the poster's name, level and picture. */
	static Json videoPosts(Req r) throws Fail {
		State.Video v = video(r.login(), r.p("LogVideoId"));
		List<Object> data = Json.list();
		for (State.Post p : v.posts) {
			List<Object> items = Json.list();
			for (State.Item i : p.items) {
				items.add(Json.of("qd_data_id", i.id, "data_type", i.type, "data", i.content));
			}
			State.User u = State.users.get(p.who);
			State.Doctor d = State.doctors.get(p.who);
			boolean user = p.role.equals("1");
			data.add(Json.of("role", p.role, "name", user ? u.name : d.name, "insert_time", p.time,
					"class", user ? u.level : "0", "pic_url", user ? u.pic : d.photo, "qd_data", items));
		}
		return Json.ok().put("Data", data);
	}
}
