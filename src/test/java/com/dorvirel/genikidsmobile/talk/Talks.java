package com.dorvirel.genikidsmobile.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;

/** Talk data made straight at the backend, and reading the talk lists, for the talk and notice tests. */
public final class Talks {
	private Talks() {
	}

	/** A talk written at the backend and targeted (the first target gives its category); its TTTSEQ. */
	public static String talk(String writer, String subject, String text, String image, int category, String... targets) {
		// The image size is always sent as 0x0.
		String seq = Requests.values(Requests.postAccepted("cmd", "setTalk", "TTCID", writer, "TalkSubject", subject, "TalkContents", text,
				"TalkImage", image, "TalkImageWidth", "0", "TalkImageHeight", "0"), "TTTSEQ").get(0);
		// The writer is always targeted first, so the talk is on their own list; every target gets
		// the same category.
		Requests.postAccepted("cmd", "setTalkTarget", "TTTSEQ", seq, "TTCID", writer, "Category", "" + category);
		for (String t : targets)
			Requests.postAccepted("cmd", "setTalkTarget", "TTTSEQ", seq, "TTCID", t, "Category", "" + category);
		return seq;
	}

	/** The TTTSEQs of a member's first page of talks in a category ("" for all), as the backend lists them. */
	public static List<String> firstPage(String ttcid, String category) {
		// Eight per page, as the boards show them; a hint of 0 asks for the first page.
		return Requests.values(Requests.postAccepted("cmd", "getTalkList", "TTCID", ttcid, "isFirst", "1", "Category", category,
				"ContentsPerPage", "8", "BeforeTTTSEQHint", "0"), "TTTSEQ");
	}

	/** Waits until the screen's loading dialog has gone. */
	public static void loaded(String what) {
		// Any other dialog, such as an alert, counts as loaded.
		Screens.waitUntil(what, () -> !(Screens.dialog() instanceof ProgressDialog && Screens.dialog().isShowing()));
	}

	/** Runs the app until its loading dialog has gone; between its steps the list must show as many rows as its adapter holds. */
	public static void inStep(ListView list, String what) throws InterruptedException {
		// This polls every 20 ms for up to 20 s, idling the main looper between checks.
		for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(20)) {
			// The count is checked before the dialog test, so it must also hold at the final step.
			assertEquals(what + ": rows shown", list.getCount(), list.getAdapter().getCount());
			if (!(Screens.dialog() instanceof ProgressDialog && Screens.dialog().isShowing()))
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** What a list row shows, its texts joined. */
	public static String row(ListView list, int position) {
		StringBuilder out = new StringBuilder();
		texts(list.getAdapter().getView(position, null, list), out);
		return out.toString();
	}

	/** The rows a list shows now; the app fills its lists from background threads, so a row may go while it is read. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		try {
			// The count is read again each turn; if the adapter shrinks mid-read, "(changing)"
			// makes the check fail and retry.
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				out.add(row(list, i));
		} catch (IndexOutOfBoundsException e) {
			out.add("(changing)");
		}
		return out;
	}

	/** Waits until the list's rows pass the check; they are returned. */
	public static List<String> until(ListView list, String what, Predicate<List<String>> check) {
		Screens.waitUntil(what, () -> check.test(rows(list)));
		return rows(list);
	}

	/** Taps the first row showing the text. */
	public static void tap(ListView list, String text) {
		List<String> rows = until(list, "a row " + text, r -> r.toString().contains(text));
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text)) {
				list.performItemClick(null, i, 0);
				return;
			}
	}

	private static void texts(View v, StringBuilder out) {
		// Only visible texts count, each followed by '|'. For example, "a" and "" give "a||", and
		// a hidden text adds nothing.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			out.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}
}
