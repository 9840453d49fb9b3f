package com.dorvirel.genikidsmobile.reminder;

import static com.dorvirel.genikidsmobile.Screens.text;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.widget.AdapterView;
import android.widget.TextView;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;


/** What the reminder tests do besides the screens: reminders at the backend, dates, grid cells. */
final class Steps {
	static final String TEACHER = "1002"; // 해님선생, class 11

	private Steps() {
	}

	/** A day of this month (months 0) or of one before/after; day 0 is the month's last. */
	static Calendar day(int months, int day) {
		Calendar c = Calendar.getInstance();
		// The day is set to 1 before the month moves, and the wanted day only after, so a long
		// current day never spills into the following month; day(-1, 0) gives last month's 28th to
		// 31st, as it has.
		c.set(Calendar.DATE, 1);
		c.add(Calendar.MONTH, months);
		c.set(Calendar.DATE, day == 0 ? c.getActualMaximum(Calendar.DATE) : day);
		return c;
	}

	static String ymd(Calendar c) {
		// Calendar.MONTH counts from 0; the date is written unpadded, as Y-M-D, which is how
		// TargetDate is sent.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
	}

	/** What ReminderScreen's title shows for the day. */
	static String title(Calendar c) {
		// Month from 1 and no padding, as Y년 M월 D일.
		return c.get(Calendar.YEAR) + "년 " + (c.get(Calendar.MONTH) + 1) + "월 " + c.get(Calendar.DATE) + "일";
	}

	/** The class teacher writes a reminder to the child at the backend; returns its TTISEQ. */
	static String remind(String child, Calendar day, String subject, String text) {
		assertTrue(Requests.post("cmd", "setInformation", "TTCID_W", TEACHER, "TTCID_R", child, "InfoSubject", subject,
				"InfoContents", text, "TargetDate", ymd(day)).contains("<massage>ok.</massage>"));
		String month = Requests.post("cmd", "getInformationList_RCalendar", "TTCID", child, "RCalYear", "" + day.get(Calendar.YEAR),
				"RCalMonth", "" + (day.get(Calendar.MONTH) + 1));
		// The "<" after the day keeps day 1 from matching a TargetDay of 12; the three elements
		// must come in this order with nothing between them.
		Matcher m = Pattern.compile("<TTISEQ>(\\d+)</TTISEQ><TargetDate>[^<]*</TargetDate><TargetDay>" + day.get(Calendar.DATE) + "<")
				.matcher(month);
		String last = null;
		// With several reminders on one day, the last match in the answer is the one returned.
		while (m.find())
			last = m.group(1);
		assertTrue(month, last != null);
		return last;
	}

	/** Waits until ReminderScreen shows the reminder's subject on its day. */
	static void shows(ReminderScreen screen, String subject, Calendar day) {
		Screens.waitUntil(subject + " on " + title(day), () -> subject.equals(text(screen, R.id.titleTxt))
				&& title(day).equals(text(screen, R.id.title)));
	}

	/** The position of a day's cell in ReminderCalendarView's grid (week day names come first). */
	static int cell(AdapterView<?> grid, int day) {
		// Positions 0 to 6 hold the week day names, so the search starts at 7; a day missing from
		// the grid fails the test.
		for (int p = 7; p < grid.getAdapter().getCount(); p++)
			if (String.valueOf(day).equals(((TextView) grid.getAdapter().getView(p, null, grid)).getText().toString()))
				return p;
		throw new AssertionError("no cell for day " + day);
	}


	/** The texts of a list's rows (the views with the given id). */
	static List<String> rows(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<String>();
		for (int p = 0; p < list.getAdapter().getCount(); p++)
			out.add(((TextView) list.getAdapter().getView(p, null, list).findViewById(id)).getText().toString());
		return out;
	}
}
