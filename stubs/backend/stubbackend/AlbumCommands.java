// Stand-in backend for GeniKids (the real server can't be had): albums and the lunch menu (식단표).
package stubbackend;

import java.time.LocalDate;
import java.util.List;
import stubbackend.Backend.Req;
import stubbackend.Backend.X;
import stubbackend.Store.AImg;
import stubbackend.Store.Album;
import stubbackend.Store.Hist;
import stubbackend.Store.Menu;

class AlbumCommands {
	static boolean run(String cmd, Req r, X x) {
		switch (cmd) {
		case "setalbum": {
			if (Store.hist(r.i("TTCID_R")) == null) {
				x.fail("no such child.");
				break;
			}
			Album a = new Album();
			a.id = Store.newId();
			a.writer = r.i("TTCID_W");
			a.child = r.i("TTCID_R");
			a.subj = r.s("AlbumSubject");
			a.target = Store.date(r.s("AlbumTargetDate"));
			Store.albums.add(a);
			x.ok().el("TTASEQ", a.id);
			break;
		}
		case "setalbumimage": {
			Album a = album(r);
			if (a == null || imagesOf(a).size() >= 2) {
				x.fail(a == null ? "no such album." : "album is full.");
				break;
			}
			AImg i = new AImg();
			i.id = Store.newId();
			i.album = a.id;
			i.name = r.s("AlbumImage");
			i.w = Math.max(0, r.i("AlbumImageWidth"));
			i.h = Math.max(0, r.i("AlbumImageHeight"));
			Store.images.add(i);
			x.ok();
			break;
		}
		case "setalbumcontents": {
			Album a = album(r);
			if (a == null) {
				x.fail("no such album.");
				break;
			}
			a.subj = r.s("AlbumSubject", a.subj);
			x.ok();
			break;
		}
		case "delalbumimage": {
			if (Store.images.removeIf(i -> i.id == r.i("TTAISEQ"))) {
				x.ok();
			} else {
				x.fail("no such image.");
			}
			break;
		}
		case "delalbum": {
			Album a = album(r);
			if (a == null) {
				x.fail("no such album.");
				break;
			}
			Store.albums.remove(a);
			Store.images.removeIf(i -> i.album == a.id);
			x.ok();
			break;
		}
		case "getalbumlist_r": { // one record per image of the child's albums
			for (AImg i : r.page(Store.all(Store.images, i -> albumOf(i).child == r.i("TTCID")), i -> i.id, "BeforeTTAISEQHint")) {
				Album a = albumOf(i);
				x.rec("albumlist_r", "TTAISEQ", i.id, "AlbumImage", i.name, "AlbumSubject", a.subj, "AlbumWriteDate", Store.stamp(a.date), "afterttaiseqhint", i.id);
			}
			break;
		}
		case "getalbumcontents_r": {
			AImg i = Store.find(Store.images, e -> e.id == r.i("TTAISEQ"));
			if (i != null) {
				x.rec("albumcontents_r", "TTAISEQ", i.id, "AlbumImage", i.name, "AlbumSubject", albumOf(i).subj, "AlbumTargetDate", albumOf(i).target);
			}
			break;
		}
		case "getalbumrecentimages": {
			List<AImg> list = Store.all(Store.images, i -> albumOf(i).child == r.i("TTCID"));
			for (int k = list.size() - 1; k >= Math.max(0, list.size() - 8); k--) {
				AImg i = list.get(k);
				x.rec("albumrecentimages", "TTAISEQ", i.id, "AlbumImage", i.name, "isNew", Store.isNew(i.date), "AlbumImageWidth", i.w, "AlbumImageHeight", i.h);
			}
			break;
		}
		case "getalbumlist_w": { // one record per album the teacher made for that day
			LocalDate day = Store.date(r.s("AlbumTargetDate"));
			for (Album a : r.page(Store.all(Store.albums, a -> a.writer == r.i("TTCID") && a.target.equals(day)), a -> a.id, "BeforeTTASEQHint")) {
				x.rec("albumlist", "TTASEQ", a.id, "ChildName", Store.childName(a.child), "AlbumSubject", a.subj, "AlbumWriteDate", Store.stamp(a.date), "afterttaiseqhint", a.id);
			}
			break;
		}
		case "getalbumcontents_w": { // always two image slots, the empty ones padded
			Album a = album(r);
			if (a == null) {
				break;
			}
			List<AImg> list = imagesOf(a);
			for (int k = 0; k < 2; k++) {
				x.rec("albumcontents", "TTASEQ", a.id, "AlbumImage", k < list.size() ? list.get(k).name : "", "TTAISEQ", k < list.size() ? list.get(k).id : "",
						"AlbumSubject", a.subj, "ChildName", Store.childName(a.child));
			}
			break;
		}
		case "getalbumchildchoice": {
			Hist me = Store.hist(r.i("TTCID"));
			if (me != null) {
				for (Hist h : Store.kidsOf(me)) {
					x.rec("AlbumChildChoice", "TTCID", h.id, "ChildName", h.child, "ChildImage", h.image);
				}
			}
			break;
		}
		case "getmenucontentsapp": { // always the five elements, empty for a day without a menu
			LocalDate day = Store.date(r.s("MenuTargetDate"));
			Menu m = Store.find(Store.menus, e -> e.cls == r.i("TTCNO") && e.date.equals(day));
			x.el("ttmseq", m == null ? "" : m.id).el("menumemo", m == null ? "" : m.memo).el("menuimage", m == null ? "" : m.image)
					.el("menuimagewidth", m == null ? "" : m.w).el("menuimageheight", m == null ? "" : m.h);
			break;
		}
		case "setmenu": { // one menu per class and day: a second write of the day updates it
			LocalDate day = Store.date(r.s("MenuTargetDate"));
			Menu m = Store.find(Store.menus, e -> e.cls == r.i("TTCNO") && e.date.equals(day));
			if (m == null) {
				if (Store.cls(r.i("TTCNO")) == null) {
					x.fail("no such class.");
					break;
				}
				m = new Menu();
				m.id = Store.newId();
				m.cls = r.i("TTCNO");
				m.date = day;
				Store.menus.add(m);
			} else {
				x.ok();
			}
			m.memo = r.s("MenuMemo", "");
			m.image = r.s("MenuImage", "");
			m.w = Math.max(0, r.i("MenuImageWidth"));
			m.h = Math.max(0, r.i("MenuImageHeight"));
			x.el("ttmseq", m.id); // LunchWrite: "ok." reads as 수정되었습니다, a ttmseq alone as 등록되었습니다
			break;
		}
		case "setmenucontents": {
			Menu m = Store.find(Store.menus, e -> e.id == r.i("TTMSEQ"));
			if (m == null) {
				x.fail("no such menu.");
				break;
			}
			m.memo = r.s("MenuMemo", m.memo);
			if (r.s("MenuImage") != null) {
				m.image = r.s("MenuImage");
				m.w = Math.max(0, r.i("MenuImageWidth"));
				m.h = Math.max(0, r.i("MenuImageHeight"));
			}
			x.ok();
			break;
		}
		case "delmenu": {
			if (Store.menus.removeIf(m -> m.id == r.i("TTMSEQ"))) {
				x.ok();
			} else {
				x.fail("no such menu.");
			}
			break;
		}
		default:
			return false;
		}
		return true;
	}

	private static Album album(Req r) {
		return Store.find(Store.albums, a -> a.id == r.i("TTASEQ"));
	}

	private static Album albumOf(AImg i) {
		return Store.find(Store.albums, a -> a.id == i.album);
	}

	private static List<AImg> imagesOf(Album a) {
		return Store.all(Store.images, i -> i.album == a.id);
	}
}
