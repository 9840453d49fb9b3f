// Stand-in backend for GeniKids (the real server can't be had): reminders (알림장) and medication requests (투약의뢰서).
package stubbackend;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import stubbackend.Backend.Req;
import stubbackend.Backend.X;
import stubbackend.Store.Admin;
import stubbackend.Store.Hist;
import stubbackend.Store.Info;

class DiaryCommands {
	static boolean run(String cmd, Req r, X x) {
		switch (cmd) {
		case "setinformation": {
			if (Store.hist(r.i("TTCID_R")) == null) {
				x.fail("no such child.");
				break;
			}
			Info n = new Info();
			n.id = Store.newId();
			n.writer = r.i("TTCID_W");
			n.child = r.i("TTCID_R");
			n.subj = r.s("InfoSubject");
			n.text = r.s("InfoContents");
			n.target = Store.date(r.s("TargetDate"));
			Store.infos.add(n);
			x.ok();
			break;
		}
		case "setinformationcontents": {
			Info n = info(r);
			if (n == null) {
				x.fail("no such reminder.");
				break;
			}
			n.subj = r.s("InfoSubject", n.subj);
			n.text = r.s("InfoContents", n.text);
			n.reply = r.s("Reply", n.reply);
			x.ok();
			break;
		}
		case "getinformationlist_r": {
			for (Info n : r.page(Store.all(Store.infos, e -> e.child == r.i("TTCID")), e -> e.id, "BeforeTTISEQHint")) {
				x.rec("informationlist", "TTISEQ", n.id, "InfoSubject", n.subj, "InfoWriteDate", Store.stamp(n.date), "afterttiseqhint", n.id);
			}
			break;
		}
		case "getinformationlist_rcalendar": {
			List<Info> list = Store.all(Store.infos, e -> e.child == r.i("TTCID") && e.target.getYear() == r.i("RCalYear") && e.target.getMonthValue() == r.i("RCalMonth"));
			list.sort(Comparator.comparing((Info e) -> e.target).thenComparingInt(e -> e.id));
			for (Info n : list) {
				x.rec("informationlist", "TTISEQ", n.id, "TargetDate", n.target, "TargetDay", n.target.getDayOfMonth());
			}
			break;
		}
		case "getinformationcontents_r":
		case "getinformationcontents_w": {
			Info n = info(r);
			if (n != null) {
				x.rec("informationcontents", "TTISEQ", n.id, "childname", Store.childName(n.child), "InfoSubject", n.subj, "InfoContents", n.text,
						"TargetDate", n.target, "InfoWriteDate", Store.stamp(n.date), "Reply", n.reply);
			}
			break;
		}
		case "getinformationlist_w": {
			LocalDate day = Store.date(r.s("TargetDate"));
			for (Info n : r.page(Store.all(Store.infos, e -> e.writer == r.i("TTCID") && e.target.equals(day)), e -> e.id, "BeforeTTISEQHint")) {
				x.rec("informationlist", "TTISEQ", n.id, "childname", Store.childName(n.child), "InfoSubject", n.subj,
						"InfoWriteDate", Store.stamp(n.date), "isExistReply", n.reply.isEmpty() ? 0 : 1, "afterttiseqhint", n.id);
			}
			break;
		}
		case "getinformationchildchoice": {
			Hist me = Store.hist(r.i("TTCID"));
			if (me != null) {
				for (Hist h : Store.kidsOf(me)) {
					x.rec("childchoice", "TTCID", h.id, "ChildName", h.child, "ChildImage", h.image);
				}
			}
			break;
		}
		case "setadministration": {
			if (Store.hist(r.i("TTCID_W")) == null) {
				x.fail("no such child.");
				break;
			}
			Admin a = new Admin();
			a.id = Store.newId();
			a.child = r.i("TTCID_W");
			a.teacher = r.i("TTCID_R");
			a.symptom = r.s("Symptom");
			a.type = r.s("MedicineType");
			a.capacity = r.s("Capacity");
			a.time = r.s("AdminTime");
			a.target = Store.date(r.s("AdminTargetDate"));
			Store.admins.add(a);
			x.ok();
			break;
		}
		case "getadministrationlist_w":
		case "getadministrationlist_r": { // _W: a parent's list by child; _R: a teacher's list
			boolean parent = cmd.endsWith("_w");
			List<Admin> list = Store.all(Store.admins, a -> (parent ? a.child : a.teacher) == r.i("TTCID"));
			for (Admin a : r.page(list, a -> a.id, "BeforeTTADSEQHint")) {
				x.rec(parent ? "getadministrationlist_w" : "administrationlist_r", "TTADSEQ", a.id, "ChildName", Store.childName(a.child),
						"Symptom", a.symptom, "AdminTargetDate", a.target, "isRegistered", a.reg == null ? 0 : 1, "afterttadseqhint", a.id);
			}
			break;
		}
		case "getadministrationcontents": {
			Admin a = admin(r);
			Hist child = a == null ? null : Store.hist(a.child);
			if (child != null) {
				x.rec("administrationcontents", "TTADSEQ", a.id, "AdminTargetDate", a.target, "ClassName", Store.cls(child.cls).name,
						"ChildName", child.child, "Symptom", a.symptom, "MedicineType", a.type, "Capacity", a.capacity, "AdminTime", a.time,
						"PostScript", a.post, "TeacherName", Store.memberName(a.teacher), "AdminRegDate", a.reg == null ? "" : a.reg,
						"RegDayOfTheWeek", a.target.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.KOREAN),
						"isRegistered", a.reg == null ? 0 : 1);
			}
			break;
		}
		case "setadministrationcontents": {
			Admin a = admin(r);
			if (a == null) {
				x.fail("no such request.");
				break;
			}
			if (r.s("AdminTargetDate") != null) {
				a.target = Store.date(r.s("AdminTargetDate"));
			}
			a.symptom = r.s("Symptom", a.symptom);
			a.type = r.s("MedicineType", a.type);
			a.capacity = r.s("Capacity", a.capacity);
			a.time = r.s("AdminTime", a.time);
			a.post = r.s("PostScript", a.post);
			if (r.s("AdminRegDate") != null && !r.s("AdminRegDate").isEmpty()) { // the teacher's report
				a.reg = Store.date(r.s("AdminRegDate"));
			}
			x.ok();
			break;
		}
		case "deladministration": {
			Admin a = admin(r);
			if (a == null || a.child != r.i("TTCID_W") && a.teacher != r.i("TTCID_R")) {
				x.fail("no such request.");
				break;
			}
			Store.admins.remove(a);
			x.ok();
			break;
		}
		default:
			return false;
		}
		return true;
	}

	private static Info info(Req r) {
		return Store.find(Store.infos, e -> e.id == r.i("TTISEQ"));
	}

	private static Admin admin(Req r) {
		return Store.find(Store.admins, a -> a.id == r.i("TTADSEQ"));
	}
}
