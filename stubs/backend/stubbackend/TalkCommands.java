// Stand-in backend for GeniKids (the real server can't be had): talk board, class notices and comments.
package stubbackend;

import java.util.List;
import stubbackend.Backend.Req;
import stubbackend.Backend.X;
import stubbackend.Store.Comment;
import stubbackend.Store.Hist;
import stubbackend.Store.Talk;

class TalkCommands {
	static boolean run(String cmd, Req r, X x) {
		switch (cmd) {
		case "settalk": {
			Talk t = new Talk();
			t.id = Store.newId();
			t.writer = r.i("TTCID");
			t.subj = r.s("TalkSubject");
			t.text = r.s("TalkContents");
			t.image = r.s("TalkImage", "");
			t.w = t.image.isEmpty() ? 0 : Math.max(0, r.i("TalkImageWidth"));
			t.h = t.image.isEmpty() ? 0 : Math.max(0, r.i("TalkImageHeight"));
			Store.talks.add(t);
			x.ok().el("TTTSEQ", t.id);
			break;
		}
		case "settalkcontents": {
			Talk t = talk(r);
			if (t == null) {
				x.fail("no such talk.");
				break;
			}
			t.subj = r.s("TalkSubject", t.subj);
			t.text = r.s("TalkContents", t.text);
			String img = r.s("TalkImage");
			if (img != null && !(img.equals(t.image) && r.i("TalkImageWidth") <= 0)) { // the same name with size 0 keeps the old size
				t.image = img;
				t.w = img.isEmpty() ? 0 : Math.max(0, r.i("TalkImageWidth"));
				t.h = img.isEmpty() ? 0 : Math.max(0, r.i("TalkImageHeight"));
			}
			x.ok();
			break;
		}
		case "settalktarget": {
			Talk t = talk(r);
			int cat = r.i("Category");
			if (t == null || Store.hist(r.i("TTCID")) == null || cat < 1 || cat > 4) {
				x.fail("no such talk or target.");
				break;
			}
			if (t.cat == 0) { // the first target gives the talk its category
				t.cat = cat;
			}
			if (!t.targets.contains(r.i("TTCID"))) {
				t.targets.add(r.i("TTCID"));
			}
			x.ok();
			break;
		}
		case "deltalk": {
			Talk t = talk(r);
			if (t == null) {
				x.fail("no such talk.");
				break;
			}
			Store.talks.remove(t);
			Store.comments.removeIf(c -> c.talk == t.id);
			x.ok();
			break;
		}
		case "gettalklist": {
			Hist me = Store.hist(r.i("TTCID"));
			String cat = r.s("Category"); // "" (or 5, which the board's next page sends) = my posts
			if (me == null) {
				break;
			}
			List<Talk> list = Store.all(Store.talks, t -> cat == null || cat.equals("0") ? sees(me, t)
					: cat.isEmpty() || cat.equals("5") ? t.cat > 0 && t.writer == me.id : t.cat == Store.num(cat) && sees(me, t));
			for (Talk t : r.page(list, t -> t.id, "BeforeTTTSEQHint")) {
				x.rec("talklist", "TTTSEQ", t.id, "NickName", nick(t.writer), "Category", t.cat, "TalkSubject", t.subj,
						"TalkWriteDate", Store.stamp(t.date), "CountComments", count(t), "aftertttcseqhint", t.id);
			}
			break;
		}
		case "gettalkcontents": {
			Talk t = talk(r);
			if (t == null) {
				break;
			}
			List<Integer> kids = Store.all(t.targets, id -> id != t.writer && Store.hist(id) != null && Store.hist(id).type == 3);
			if (kids.isEmpty()) {
				kids.add(null);
			}
			for (Integer kid : kids) { // one record per targeted child
				x.rec("talkcontents", "TTTSEQ", t.id, "TTCID", t.writer, "NickName", nick(t.writer), "Category", t.cat, "TalkSubject", t.subj,
						"contents", t.text, "TalkWriteDate", Store.stamp(t.date), "TalkImage", t.image, "TalkImageWidth", t.w,
						"TalkImageHeight", t.h, "CountComments", count(t), "ChildName", kid == null ? "" : Store.childName(kid));
			}
			break;
		}
		case "gettalkrecentnotice": { // the newest class notice for this reader
			Hist me = Store.hist(r.i("TTCID"));
			List<Talk> list = me == null ? List.of() : Store.all(Store.talks, t -> t.cat == 1 && sees(me, t));
			if (list.isEmpty()) {
				break;
			}
			Talk t = list.get(list.size() - 1);
			x.rec("recentnotice", "TTTSEQ", t.id, "TalkSubject", t.subj, "TalkWriteDate", Store.stamp(t.date), "isNew", Store.isNew(t.date));
			break;
		}
		case "gettalkrecenttalk": {
			Hist me = Store.hist(r.i("TTCID"));
			List<Talk> list = me == null ? List.of() : Store.all(Store.talks, t -> t.cat >= 2 && sees(me, t));
			for (int k = list.size() - 1; k >= Math.max(0, list.size() - 3); k--) {
				Talk t = list.get(k);
				x.rec("talkrecenttalk", "TTTSEQ", t.id, "Category", t.cat, "TalkSubject", t.subj, "TalkWriteDate", Store.stamp(t.date),
						"isExistImage", t.image.isEmpty() ? 0 : 1, "CountComments", count(t), "isNew", Store.isNew(t.date));
			}
			break;
		}
		case "gettalkcomments": {
			for (Comment c : r.page(Store.all(Store.comments, c -> c.talk == r.i("TTTSEQ")), c -> c.id, "BeforeTTTCSEQHint")) {
				x.rec("talkcomments", "TTTCSEQ", c.id, "TTCID", c.writer, "NickName", nick(c.writer), "Comment", c.text,
						"TCWriteDate", Store.stamp(c.date), "aftertttcseqhint", c.id);
			}
			break;
		}
		case "settalkcomment": {
			if (talk(r) == null) {
				x.fail("no such talk.");
				break;
			}
			Comment c = new Comment();
			c.id = Store.newId();
			c.talk = r.i("TTTSEQ");
			c.writer = r.i("TTCID");
			c.text = r.s("Comment");
			Store.comments.add(c);
			x.ok();
			break;
		}
		case "deltalkcomment": {
			if (Store.comments.removeIf(c -> c.id == r.i("TTTCSEQ"))) {
				x.ok();
			} else {
				x.fail("no such comment.");
			}
			break;
		}
		case "gettalkchildchoice": {
			Hist me = Store.hist(r.i("TTCID"));
			if (me != null) {
				for (Hist h : Store.kidsOf(me)) {
					x.rec("childchoice", "TTCID", h.id, "ChildName", h.child, "ChildImage", h.image);
				}
			}
			break;
		}
		default:
			return false;
		}
		return true;
	}

	private static Talk talk(Req r) {
		return Store.find(Store.talks, t -> t.id == r.i("TTTSEQ"));
	}

	private static int count(Talk t) {
		return Store.all(Store.comments, c -> c.talk == t.id).size();
	}

	private static String nick(int ttcid) {
		Hist h = Store.hist(ttcid);
		return h == null ? "" : Store.member(h.member).nick;
	}

	/** institute talks reach the institute, class talks the class (and the principal); notices and consults only their targets */
	static boolean sees(Hist me, Talk t) {
		if (t.cat == 0) { // no target set yet
			return false;
		}
		if (t.writer == me.id || t.targets.contains(me.id)) {
			return true;
		}
		Hist w = Store.hist(t.writer);
		if (w == null) {
			return false;
		}
		boolean sameInst = Store.cls(w.cls).inst == Store.cls(me.cls).inst;
		return t.cat == 2 && sameInst || t.cat == 3 && (w.cls == me.cls || me.type == 1 && sameInst);
	}
}
