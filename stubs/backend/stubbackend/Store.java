// Stand-in backend for GeniKids (the real server can't be had): in-memory entities and seed loading.
package stubbackend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Store {
	static class Inst {
		int id;
		int type;
		String name;
		String addr;
		String phone;
		String intro;
		String skin = "1";
		String skinImage = "";
		String tokTok = "";
		String useAtt = "0";
		String[][] att = new String[4][];
		{
			for (int i = 0; i < 4; i++) {
				att[i] = new String[] { "", "", "0", "0" };
			}
		}
	}

	static class Cls {
		int id;
		int inst;
		String name;
		String intro;
	}

	static class Member {
		int id;
		String name;
		String nick;
		String phone;
	}

	/** a member in a class (TTCID); image is the child photo or the staff profile image; reapprove: the class ended, the member must ask again */
	static class Hist {
		int id;
		int member;
		int cls;
		int type;
		String child;
		String image = "";
		String memo = "";
		boolean reapprove;
	}

	static class Talk {
		int id;
		int writer;
		int cat;
		int w;
		int h;
		String subj;
		String text;
		String image;
		LocalDateTime date = LocalDateTime.now();
		List<Integer> targets = new ArrayList<>();
	}

	static class Comment {
		int id;
		int talk;
		int writer;
		String text;
		LocalDateTime date = LocalDateTime.now();
	}

	static class Info {
		int id;
		int writer;
		int child;
		String subj;
		String text;
		String reply = "";
		LocalDate target;
		LocalDateTime date = LocalDateTime.now();
	}

	static class Admin {
		int id;
		int child;
		int teacher;
		String symptom;
		String type;
		String capacity;
		String time;
		String post = "";
		LocalDate target;
		LocalDate reg;
	}

	static class Album {
		int id;
		int writer;
		int child;
		String subj;
		LocalDate target;
		LocalDateTime date = LocalDateTime.now();
	}

	static class AImg {
		int id;
		int album;
		int w;
		int h;
		String name;
		LocalDateTime date = LocalDateTime.now();
	}

	static class Menu {
		int id;
		int cls;
		int w;
		int h;
		String memo;
		String image;
		LocalDate date;
	}

	static class Content {
		String group;
		String groupName;
		String id;
		String title;
	}

	static final List<Inst> insts = new ArrayList<>();
	static final List<Cls> classes = new ArrayList<>();
	static final List<Member> members = new ArrayList<>();
	static final List<Hist> hists = new ArrayList<>();
	static final List<Talk> talks = new ArrayList<>();
	static final List<Comment> comments = new ArrayList<>();
	static final List<Info> infos = new ArrayList<>();
	static final List<Admin> admins = new ArrayList<>();
	static final List<Album> albums = new ArrayList<>();
	static final List<AImg> images = new ArrayList<>();
	static final List<Menu> menus = new ArrayList<>();
	static final List<Content> contents = new ArrayList<>();
	/** uploaded files, key "folder/name" with the folder lower-cased */
	static final Map<String, byte[]> files = new HashMap<>();
	private static int next = 10001;

	static int newId() {
		return next++;
	}

	static void load(String path) throws Exception {
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "inst": {
				Inst i = new Inst();
				i.id = num(f[1]);
				i.type = num(f[2]);
				i.name = f[3];
				i.addr = f[4];
				i.phone = f[5];
				i.intro = f[6];
				insts.add(i);
				break;
			}
			case "class": {
				Cls c = new Cls();
				c.id = num(f[1]);
				c.inst = num(f[2]);
				c.name = f[3];
				c.intro = f[4];
				classes.add(c);
				break;
			}
			case "staff": {
				Member m = new Member();
				m.id = num(f[1]);
				m.name = f[5];
				m.nick = f[6];
				m.phone = f[7].replace("-", "");
				members.add(m);
				Hist h = new Hist();
				h.id = num(f[2]);
				h.member = m.id;
				h.cls = num(f[3]);
				h.type = num(f[4]);
				h.child = m.name;
				hists.add(h);
				next = Math.max(next, h.id + 1);
				break;
			}
			case "parent": {
				Member m = new Member();
				m.id = num(f[1]);
				m.name = f[2];
				m.nick = f[3];
				m.phone = f[4].replace("-", "");
				members.add(m);
				break;
			}
			case "child": {
				Hist h = new Hist();
				h.id = num(f[1]);
				h.member = num(f[2]);
				h.cls = num(f[3]);
				h.type = 3;
				h.child = f[4];
				hists.add(h);
				break;
			}
			case "skin": {
				Inst i = inst(num(f[1]));
				i.skinImage = f[2];
				files.put("institution_image/" + f[2], Backend.skin(i));
				break;
			}
			case "content": {
				Content c = new Content();
				c.group = f[1];
				c.groupName = f[2];
				c.id = f[3];
				c.title = f[4];
				contents.add(c);
				break;
			}
			default:
				throw new IllegalArgumentException("seed: " + line);
			}
		}
	}

	static <T> T find(List<T> list, Predicate<T> p) {
		for (T t : list) {
			if (p.test(t)) {
				return t;
			}
		}
		return null;
	}

	static <T> List<T> all(List<T> list, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (T t : list) {
			if (p.test(t)) {
				out.add(t);
			}
		}
		return out;
	}

	static Inst inst(int id) {
		return find(insts, i -> i.id == id);
	}

	static Cls cls(int id) {
		return find(classes, c -> c.id == id);
	}

	static Member member(int id) {
		return find(members, m -> m.id == id);
	}

	static Hist hist(int id) {
		return find(hists, h -> h.id == id);
	}

	static Member byPhone(String phone) {
		return find(members, m -> m.phone.equals(phone));
	}

	static Member byNick(String nick) {
		return find(members, m -> m.nick.equals(nick));
	}

	static Inst instOf(Hist h) {
		return inst(cls(h.cls).inst);
	}

	static String childName(int ttcid) {
		Hist h = hist(ttcid);
		return h == null ? "" : h.child;
	}

	static String memberName(int ttcid) {
		Hist h = hist(ttcid);
		return h == null ? "" : member(h.member).name;
	}

	/** the class teacher's row (membertype 2) of a class, or null */
	static Hist teacherOf(int cls) {
		return find(hists, h -> h.cls == cls && h.type == 2);
	}

	/** the children a staff row looks after: its class, or the whole institute for a principal */
	static List<Hist> kidsOf(Hist staff) {
		int inst = cls(staff.cls).inst;
		return all(hists, h -> h.type == 3 && (staff.type == 1 ? cls(h.cls).inst == inst : h.cls == staff.cls));
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** request dates come as y-M-d, padded or not */
	static LocalDate date(String s) {
		String[] p = s.trim().split("-");
		return LocalDate.of(num(p[0]), num(p[1]), num(p[2]));
	}

	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static String stamp(LocalDateTime t) {
		return t.format(STAMP);
	}

	/** written in the last 24 hours */
	static int isNew(LocalDateTime t) {
		return t.isAfter(LocalDateTime.now().minusDays(1)) ? 1 : 0;
	}

	/** a phone as the app's three parts: 3-4-4, or 3-3-4 for ten digits */
	static String[] phoneParts(String p) {
		int mid = p.length() - 4;
		return new String[] { p.substring(0, Math.min(3, p.length())), p.length() > 7 ? p.substring(3, mid) : "", p.length() > 7 ? p.substring(mid) : "" };
	}
}
