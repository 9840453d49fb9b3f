// Stand-in backend for GeniKids (the real server can't be had): phone check, sign-up, login, members, institutes, classes, contacts.
package stubbackend;

import java.util.List;
import stubbackend.Backend.Req;
import stubbackend.Backend.X;
import stubbackend.Store.Cls;
import stubbackend.Store.Hist;
import stubbackend.Store.Inst;
import stubbackend.Store.Member;

class MemberCommands {
	static boolean run(String cmd, Req r, X x) {
		switch (cmd) {
		case "chkmobile": {
			x.el("checkboolean", Store.byPhone(r.phone()) != null);
			break;
		}
		case "chknickname": {
			x.el("checkboolean", Store.byNick(r.s("NickName")) != null);
			break;
		}
		case "phonecertificationjoin": {
			x.el("CertificationNum", Backend.sendSms(r.phone()));
			break;
		}
		case "phonecertification": {
			x.el("CertificationNum", Backend.sendSms(r.phone()));
			Member m = Store.byPhone(r.phone());
			Hist h = m == null ? null : Store.find(Store.hists, e -> e.member == m.id);
			x.el("ttmid", m == null ? 0 : m.id).el("ttcid", h == null ? "" : h.id).el("nickname", m == null ? "" : m.nick)
					.el("membertype", h == null ? 0 : h.type).el("isreapprove", h != null && h.reapprove);
			break;
		}
		case "addmember": {
			addMember(r, x);
			break;
		}
		case "loginbynickname": {
			login(r, x);
			break;
		}
		case "getchildsearch": {
			List<Hist> kids = Store.all(Store.hists, h -> h.member == r.i("TTMID") && h.type == 3);
			for (Hist h : kids) {
				x.rec("Child", "TTCID", h.id, "ChildName", h.child, "InstName", Store.instOf(h).name, "ClassName", Store.cls(h.cls).name, "ChildImage", h.image);
			}
			break;
		}
		case "modifymember": {
			modifyMember(r, x);
			break;
		}
		case "modifychild": {
			Hist h = Store.hist(r.i("TTCID"));
			if (h == null) {
				x.fail("no such member.");
				break;
			}
			h.child = r.s("ChildName", h.child);
			if (r.s("ChildImage") != null) {
				h.image = r.s("ChildImage").equals("delete") ? "" : r.s("ChildImage");
			}
			x.ok();
			break;
		}
		case "addclasshistory": { // re-approval request: the row joins the class and, with nobody to approve here, is approved at once
			Hist h = Store.hist(r.i("TTCID"));
			if (h == null || Store.cls(r.i("TTCNO")) == null) {
				x.fail("no such class.");
				break;
			}
			h.cls = r.i("TTCNO");
			h.reapprove = false;
			x.ok();
			break;
		}
		case "endclasshistory": { // not the app's: the institute's admin side ends a member's class, who must then ask for re-approval
			Hist h = Store.hist(r.i("TTCID"));
			if (h == null) {
				x.fail("no such member.");
				break;
			}
			h.reapprove = true;
			x.ok();
			break;
		}
		case "modifyclasshistory": {
			Hist h = Store.hist(r.i("TTCID"));
			boolean moved = h != null && h.cls == r.i("BeforeTTCNO") && Store.cls(r.i("AfterTTCNO")) != null;
			if (moved) {
				h.cls = r.i("AfterTTCNO");
			}
			x.el("result", moved ? 0 : 2);
			break;
		}
		case "getmodifydatabyttcid": {
			Hist h = Store.hist(r.i("TTCID"));
			if (h == null) {
				break;
			}
			Cls c = Store.cls(h.cls);
			Inst i = Store.inst(c.inst);
			String[] p = i.phone.split("-");
			// a principal edits the institute intro, and its screen compares the text with classintro
			x.rec("authdata", "memberimage", h.image, "instname", i.name, "instintro", i.intro, "instaddress", i.addr, "classname", c.name,
					"classintro", h.type == 1 ? i.intro : c.intro, "phone1", p[0], "phone2", p[1], "phone3", p[2]);
			break;
		}
		case "setinstituteintro": {
			Inst i = Store.inst(r.i("TTINO"));
			if (i == null) {
				x.fail("no such institute.");
				break;
			}
			i.skin = r.s("InstSkinType", i.skin);
			i.intro = r.s("InstIntro", i.intro);
			i.tokTok = r.s("InstImageTokTok", i.tokTok);
			x.ok();
			break;
		}
		case "setclassintro": {
			Cls c = Store.cls(r.i("TTCNO"));
			if (c == null) {
				x.fail("no such class.");
				break;
			}
			c.intro = r.s("ClassIntro", c.intro);
			x.ok();
			break;
		}
		case "getversion": {
			x.el("version", Backend.APP_VERSION);
			break;
		}
		case "getinstitutesearch": {
			String q = r.s("strSearch", "").trim();
			for (Inst i : Store.all(Store.insts, e -> e.name.contains(q))) {
				String[] p = i.phone.split("-");
				x.rec("Institute", "TTINO", i.id, "InstName", i.name, "Phone1", p[0], "Phone2", p[1], "Phone3", p[2], "InstAddress", i.addr);
			}
			break;
		}
		case "getclasssearch": {
			for (Cls c : Store.all(Store.classes, e -> e.inst == r.i("TTINO"))) {
				x.rec("class", "ClassName", c.name, "TTCNO", c.id);
			}
			break;
		}
		case "getinstituteintro": {
			instituteIntro(r, x);
			break;
		}
		case "setattachments": {
			Inst i = Store.inst(r.i("TTINO"));
			if (i == null) {
				x.fail("no such institute.");
				break;
			}
			i.useAtt = r.s("isUseAttachments", i.useAtt);
			String[] suffix = { "", "Title", "Width", "Height" };
			for (int n = 0; n < 4; n++) {
				for (int k = 0; k < 4; k++) {
					if (r.s("InstImage" + (n + 1) + suffix[k]) != null) {
						i.att[n][k] = r.s("InstImage" + (n + 1) + suffix[k]);
					}
				}
			}
			x.ok();
			break;
		}
		case "getmyclassinfo": {
			Hist me = Store.hist(r.i("TTCID"));
			if (me == null) {
				break;
			}
			for (Hist h : Store.all(Store.hists, e -> e.cls == me.cls && e.type == 3)) {
				x.rec("class", "ChildName", h.child, "ChildImage", h.image);
			}
			Hist t = Store.teacherOf(me.cls);
			String[] p = t == null ? new String[] { "", "", "" } : Store.phoneParts(Store.member(t.member).phone);
			x.rec("myclassinfo", "teachername", t == null ? "" : Store.member(t.member).name, "teacherimage", t == null ? "" : t.image,
					"phone1", p[0], "phone2", p[1], "phone3", p[2], "classintro", Store.cls(me.cls).intro);
			break;
		}
		case "getteachercontactlist": {
			for (Hist h : Store.all(Store.hists, e -> e.type == 2 && Store.cls(e.cls).inst == r.i("TTINO"))) {
				Member m = Store.member(h.member);
				String[] p = Store.phoneParts(m.phone);
				x.rec("teachercontactlist", "TeacherName", m.name, "TeacherImage", h.image, "Mobile1", p[0], "Mobile2", p[1], "Mobile3", p[2],
						"TTCID", h.id, "Memo", h.memo, "TTCNO", h.cls, "ChildName", h.child, "ParentName", m.name);
			}
			break;
		}
		case "getclasscontactlist": {
			for (Hist h : Store.all(Store.hists, e -> e.type == 3 && e.cls == r.i("TTCNO"))) {
				Member m = Store.member(h.member);
				String[] p = Store.phoneParts(m.phone);
				x.rec("classcontactlist", "ChildName", h.child, "ChildImage", h.image, "ParentName", m.name,
						"Mobile1", p[0], "Mobile2", p[1], "Mobile3", p[2], "TTCID", h.id, "Memo", h.memo);
			}
			break;
		}
		case "setclasshistorymemo": {
			Hist h = Store.hist(r.i("TTCID"));
			if (h == null) {
				x.fail("no such member.");
				break;
			}
			h.memo = r.s("Memo", "");
			x.ok();
			break;
		}
		default:
			return false;
		}
		return true;
	}

	/** a parent signs up with one child in the chosen class, with the code last sent to the phone; with nobody to approve here, the row is approved at once */
	private static void addMember(Req r, X x) {
		String phone = r.phone();
		String nick = r.s("NickName");
		if (phone == null || phone.isEmpty() || Store.byPhone(phone) != null) {
			x.fail("mobile in use.");
			return;
		}
		if (nick == null || nick.isEmpty() || Store.byNick(nick) != null) {
			x.fail("nickname in use.");
			return;
		}
		if (Store.cls(r.i("TTCNO")) == null) {
			x.fail("no such class.");
			return;
		}
		if (!Backend.smsUsed(phone, r.s("CertificationNum"))) {
			x.fail("wrong certification number.");
			return;
		}
		Member m = new Member();
		m.id = Store.newId();
		m.name = r.s("MemberName");
		m.nick = nick;
		m.phone = phone;
		Hist h = new Hist();
		h.id = Store.newId();
		h.member = m.id;
		h.cls = r.i("TTCNO");
		h.type = 3;
		h.child = r.s("ChildName");
		Store.members.add(m);
		Store.hists.add(h);
		x.ok().el("ttmid", m.id).el("ttcid", h.id);
	}

	private static void login(Req r, X x) {
		Hist h = Store.hist(r.i("TTCID"));
		Member m = h == null ? null : Store.member(h.member);
		if (m == null || !m.nick.equals(r.s("NickName")) || h.reapprove) {
			x.el("ttmid", m == null ? 0 : m.id).el("result", m != null && h.reapprove ? 2 : 1); // 2: waits for re-approval
			return;
		}
		Cls c = Store.cls(h.cls);
		Inst i = Store.inst(c.inst);
		Hist t = Store.teacherOf(c.id);
		String[] p = Store.phoneParts(m.phone);
		x.el("ttmid", m.id).el("result", 0).el("membertype", h.type).el("membername", m.name).el("myttcid", h.id)
				.el("ttcno", c.id).el("classname", c.name).el("ttino", i.id).el("instname", i.name).el("insttype", i.type)
				.el("teacherttcid", t == null ? "" : t.id).el("phone1", p[0]).el("phone2", p[1]).el("phone3", p[2])
				.el("memberimage", h.image).el("ChildImage", h.image).el("childname", h.child);
	}

	/** nickname or phone change (a new phone with the code last sent to it); null parts keep the old value */
	private static void modifyMember(Req r, X x) {
		Member m = Store.member(r.i("TTMID"));
		String phone = r.phone();
		String nick = r.s("NickName");
		if (m == null) {
			x.fail("no such member.");
			return;
		}
		Member other = nick == null ? null : Store.byNick(nick);
		if (other != null && other != m) {
			x.fail("nickname in use.");
			return;
		}
		other = phone == null ? null : Store.byPhone(phone);
		if (other != null && other != m) {
			x.fail("mobile in use.");
			return;
		}
		if (phone != null && !phone.equals(m.phone) && !Backend.smsUsed(phone, r.s("CertificationNum"))) {
			x.fail("wrong certification number.");
			return;
		}
		m.name = r.s("MemberName", m.name);
		if (nick != null) {
			m.nick = nick;
		}
		if (phone != null) {
			m.phone = phone;
		}
		x.ok();
	}

	private static void instituteIntro(Req r, X x) {
		Inst i = Store.inst(r.i("TTINO"));
		if (i == null) {
			return;
		}
		String[] p = i.phone.split("-");
		x.b.append("<InstituteIntro>");
		x.el("TTINO", i.id).el("InstName", i.name).el("InstAddress", i.addr).el("Phone1", p[0]).el("Phone2", p[1]).el("Phone3", p[2])
				.el("InstIntro", i.intro).el("InstSkinType", i.skin).el("InstImageSkin", i.skinImage).el("InstImageTokTok", i.tokTok)
				.el("isUseAttachments", i.useAtt);
		for (int n = 0; n < 4; n++) {
			x.el("InstImage" + (n + 1), i.att[n][0]).el("InstImage" + (n + 1) + "Title", i.att[n][1])
					.el("InstImage" + (n + 1) + "Width", i.att[n][2]).el("InstImage" + (n + 1) + "Height", i.att[n][3]);
		}
		x.b.append("</InstituteIntro>");
	}
}
