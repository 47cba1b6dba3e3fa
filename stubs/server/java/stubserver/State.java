package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stub server: all of its state, in memory, one per JVM (tests read and mark it in-process through
 * these statics). The seed file (seed.txt) fills the catalog, the demo accounts and the device
 * serials; everything else comes from requests. Ids are numeric strings from one counter, so a
 * later record has a larger id.
 */
public class State {
	/** The shared secret of the login hash (MyGlobal.key in the app). */
	public static String key = System.getProperty("awjk.key", "YOUR_KEY_HERE");
	/** Ret_Code of "log in first". */
	public static final int NOT_LOGGED_IN = 9;
	public static final int PAGE = 20;

	public static class User {
		public String id, loginName, md5Pass, name, pic = "", level = "1", infoFlag = "1";
		/** Third-party uid linked to this account; ownerId: the account a family member belongs to. */
		public String uid, ownerId, clientId, referee;
	}

	public static class Session {
		public final String id;
		public String userId;
		/** Verification code sent by FindPassword, and the account it resets. */
		public String code, codeUserId;
		/** Last health-record entry read (AppQdContent), the anchor of UnArchiveChange. */
		public String lastEntryId;
		public String clientId;
		/** Room for other areas' per-session values. */
		public final Map<String, String> data = new HashMap<String, String>();

		Session(String id) {
			this.id = id;
		}
	}

	public static class Hospital {
		public String id, name, address;
	}

	public static class Category {
		/** kind "dept" (DiseaseBase) or "ill" (DiseaseList). */
		public String code, kind, name, pic;
	}

	public static class Slot {
		public String date, period, money;
		public int surplus;
	}

	public static class Product {
		public String code, name, price, days, info, exp;
		/** Includes video consultations with the doctor who sold it. */
		public boolean video;
	}

	public static class Doctor {
		/** role "1" doctor, "2" nurse (the app's comeFrom). */
		public String id, role, name, positional, sex, photo, dept, hospitalId, specialty, videoPrice, intro;
		public final List<String> ills = new ArrayList<String>();
		public final List<Slot> slots = new ArrayList<Slot>();
		public final List<Product> products = new ArrayList<Product>();

		public String voip() {
			return "8000" + id;
		}
	}

	public static class Tip {
		public String id, title, pic;
	}

	public static class Device {
		public String id, sn, type, model, name, pic, ownerId;
		/** User ids bound to the left (0) and right (1) buttons, "" when none. */
		public String button0 = "", button1 = "";
	}

	/** One part of a record entry, a video post: type "1" text, "2" picture (stored file name). */
	public static class Item {
		public String id, type, content;
	}

	/** A health record (user_arch) with its entries (Qd); an entry of kind "3" is a question about it. */
	public static class Record {
		public String id, userId, title, time;
		public final List<Entry> entries = new ArrayList<Entry>();
	}

	public static class Entry {
		public String id, recordId, kind, time;
		public final List<Item> items = new ArrayList<Item>();
	}

	/** A video consultation: booked by accountId for userId (a member) with doctorId. */
	public static class Video {
		public String id, accountId, userId, doctorId, time, callTime = "00:00";
		public final List<Post> posts = new ArrayList<Post>();
	}

	/** role "1": the user (who = user id), "2": the doctor (who = doctor id). */
	public static class Post {
		public String role, who, time;
		public final List<Item> items = new ArrayList<Item>();
	}

	public static class Evaluation {
		public String id, userId, doctorId, type, rem, date;
	}

	// the seed's data
	public static String versionCode = "1", versionMin = "1", versionUrl = "", versionText = "";
	public static final Map<String, Hospital> hospitals = new LinkedHashMap<String, Hospital>();
	public static final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	public static final Map<String, Doctor> doctors = new LinkedHashMap<String, Doctor>();
	public static final Map<String, Product> products = new LinkedHashMap<String, Product>();
	public static final List<Tip> tips = new ArrayList<Tip>();
	public static final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	// accounts and what users do
	public static final Map<String, User> users = new LinkedHashMap<String, User>();
	public static final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Text messages the server would have sent: login name to the last verification code. */
	public static final Map<String, String> sms = new HashMap<String, String>();
	/** Follows and authorisations (AttentionDoctor, .../Type/5): user id to doctor ids. */
	public static final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	public static final Map<String, Set<String>> accredits = new HashMap<String, Set<String>>();
	/** Doctors a user asked (questions, chats): other areas call consult(); MyDoctor Type 2. */
	public static final Map<String, Set<String>> consults = new HashMap<String, Set<String>>();
	public static final List<Evaluation> evaluations = new ArrayList<Evaluation>();
	public static final Map<String, Record> records = new LinkedHashMap<String, Record>();
	public static final Map<String, Video> videos = new LinkedHashMap<String, Video>();
	/** Feedback (UpdatePropose): {propose, email, user id}. */
	public static final List<String[]> proposals = new ArrayList<String[]>();
	/** Stored files by name (uploads and the seed's placeholder pictures). */
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private static final AtomicInteger ids = new AtomicInteger(1000);
	private static final Random random = new Random();

	public static String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Lowercase hex md5, as PHP md5() and the app's MyUtil.getMD5By32. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The integer in s, or otherwise. */
	public static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	public static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	public static synchronized Session newSession() {
		String id;
		do {
			id = Long.toString(random.nextLong() & Long.MAX_VALUE, 36) + Long.toString(random.nextInt() & 0xffffff, 36);
		} while (sessions.containsKey(id));
		Session s = new Session(id);
		sessions.put(id, s);
		return s;
	}

	// users and members

	public static User userByName(String loginName) {
		for (User u : users.values()) {
			if (u.ownerId == null && loginName.equals(u.loginName)) {
				return u;
			}
		}
		return null;
	}

	public static User userByUid(String uid) {
		for (User u : users.values()) {
			if (uid.equals(u.uid)) {
				return u;
			}
		}
		return null;
	}

	/** A new account (its password kept as md5 of the plain text), its profile still to fill in. */
	public static User addUser(String loginName, String plainPass, String name) {
		User u = new User();
		u.id = nextId();
		u.loginName = loginName;
		u.md5Pass = md5(plainPass);
		u.name = name;
		u.infoFlag = "2";
		users.put(u.id, u);
		return u;
	}

	/** A family member of an account (the app's members are made on a web page; tests call this). */
	public static synchronized User addMember(User account, String name) {
		User m = new User();
		m.id = nextId();
		m.name = name;
		m.ownerId = account.id;
		users.put(m.id, m);
		return m;
	}

	/** The account holder first, then its members. */
	public static List<User> members(User account) {
		List<User> list = new ArrayList<User>();
		list.add(account);
		for (User u : users.values()) {
			if (account.id.equals(u.ownerId)) {
				list.add(u);
			}
		}
		return list;
	}

	/** The user with this id if it is the account or one of its members, else null. */
	public static User memberOf(User account, String userId) {
		for (User u : members(account)) {
			if (u.id.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	public static void consult(String userId, String doctorId) {
		consults.computeIfAbsent(userId, k -> new LinkedHashSet<String>()).add(doctorId);
	}

	/** The last verification code sent to this login name (the SMS it would send), or null. */
	public static synchronized String codeFor(String loginName) {
		return sms.get(loginName);
	}

	/** Page n (from 1) of PAGE items. */
	public static <T> List<T> page(List<T> all, String n) {
		int from = (Math.max(number(n, 1), 1) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/**
	 * HeadID/TailID paging over a newest-first list of numeric ids: TailID gives a page of older
	 * items, HeadID the newer ones oldest first (the app inserts them one by one at the top), neither
	 * the first page.
	 */
	public static <T> List<T> cursor(List<T> newestFirst, Function<T, String> id, String head, String tail) {
		List<T> out = new ArrayList<T>();
		for (T t : newestFirst) {
			long n = Long.parseLong(id.apply(t));
			if (head.length() > 0 ? n > Long.parseLong(head) : tail.length() == 0 || n < Long.parseLong(tail)) {
				out.add(t);
			}
		}
		if (head.length() > 0) {
			Collections.reverse(out);
		}
		return out.size() > PAGE ? out.subList(0, PAGE) : out;
	}

	// catalog

	/** The doctor fields the app's lists read (paraDoctor and getDoctorList). */
	public static Json doctorJson(Doctor d) {
		Hospital h = hospitals.get(d.hospitalId);
		Category c = categories.get(d.dept);
		return Json.of("doctor_id", d.id, "name", d.name, "positional", d.positional, "sex", d.sex,
				"photo", d.photo, "category", d.specialty, "department_name", c == null ? "" : c.name,
				"hospital_name", h == null ? "" : h.name, "intro", d.intro, "voip_account", d.voip(),
				"hospital_address", h == null ? "" : h.address);
	}

	/** The address of a stored picture as an absolute URL (for the keys the app uses unprefixed). */
	public static String picUrl(String base, String name) {
		return base + "web/index.php/Public/ReadImage/Name/" + name;
	}

	// files

	/** Keeps uploaded bytes under a new name with the original's extension; returns the name. */
	public static String saveFile(String original, byte[] data) {
		int dot = original == null ? -1 : original.lastIndexOf('.');
		String ext = dot >= 0 ? original.substring(dot).toLowerCase() : "";
		String name = "f" + nextId() + ext;
		files.put(name, data);
		return name;
	}

	/** A plain one-colour PNG for a picture the seed names, its colour taken from the name. */
	static void placeholder(String name) {
		if (name == null || name.length() == 0 || files.containsKey(name)) {
			return;
		}
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		files.put(name, out.toByteArray());
	}

	// the seed

	/**
	 * Reads the seed file: one record a line, fields split by |, lines starting with # skipped.
	 * The record kinds and their fields are described at the top of seed.txt.
	 */
	public static synchronized void load(Path seed) throws IOException {
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = Arrays.copyOf(line.split("\\|", -1), 14);
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i] == null ? "" : f[i].trim();
			}
			switch (f[0]) {
			case "version":
				versionCode = f[1];
				versionMin = f[2];
				versionUrl = f[3];
				versionText = f[4];
				break;
			case "hospital": {
				Hospital h = new Hospital();
				h.id = f[1];
				h.name = f[2];
				h.address = f[3];
				hospitals.put(h.id, h);
				break;
			}
			case "category": {
				Category c = new Category();
				c.code = f[1];
				c.kind = f[2];
				c.name = f[3];
				c.pic = f[4];
				placeholder(c.pic);
				categories.put(c.code, c);
				break;
			}
			case "doctor": {
				Doctor d = new Doctor();
				d.id = f[1];
				d.role = f[2];
				d.name = f[3];
				d.positional = f[4];
				d.sex = f[5];
				d.photo = f[6];
				d.dept = f[7];
				for (String ill : f[8].split(",")) {
					if (ill.length() > 0) {
						d.ills.add(ill);
					}
				}
				d.hospitalId = f[9];
				d.specialty = f[10];
				d.videoPrice = f[11];
				d.intro = f[12];
				placeholder(d.photo);
				doctors.put(d.id, d);
				break;
			}
			case "outcall": {
				Slot s = new Slot();
				s.date = f[2];
				s.period = f[3];
				s.surplus = Integer.parseInt(f[4]);
				s.money = f[5];
				doctors.get(f[1]).slots.add(s);
				break;
			}
			case "product": {
				Product p = new Product();
				p.code = f[1];
				p.name = f[2];
				p.price = f[3];
				p.days = f[4];
				p.video = f[5].equals("1");
				p.info = f[6];
				p.exp = f[7];
				products.put(p.code, p);
				for (String d : f[8].split(",")) {
					if (d.length() > 0) {
						doctors.get(d).products.add(p);
					}
				}
				break;
			}
			case "tip": {
				Tip t = new Tip();
				t.id = f[1];
				t.title = f[2];
				t.pic = f[3];
				placeholder(t.pic);
				tips.add(t);
				break;
			}
			case "device":
				for (String sn : f[5].split(",")) {
					Device d = new Device();
					d.id = nextId();
					d.sn = sn.toUpperCase();
					d.type = f[1];
					d.model = f[2];
					d.name = f[3];
					d.pic = f[4];
					placeholder(d.pic);
					devices.put(d.id, d);
				}
				break;
			case "user": {
				User u = addUser(f[1], f[2], f[3]);
				u.level = f[4];
				u.infoFlag = f[5];
				u.pic = f[6];
				placeholder(u.pic);
				break;
			}
			case "member":
				addMember(userByName(f[1]), f[2]);
				break;
			default:
				throw new IOException("seed: unknown record " + f[0]);
			}
		}
	}
}
