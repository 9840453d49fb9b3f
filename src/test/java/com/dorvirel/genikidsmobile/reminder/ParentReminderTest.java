/*
 * Tests a parent's reminder screens end to end under Robolectric: reminders are written at the
 * backend with Steps.remind before a screen opens, since each screen loads its month or page when
 * it starts. A test then drives the screen through Screens helpers and waits with
 * Screens.waitUntil until the shown views match. Each test registers its own parent with a
 * distinct phone number, and MainActivity.loginData then holds that parent's child. That child's
 * TTCID is what the reminders are addressed to.
 */
package com.dorvirel.genikidsmobile.reminder;

import static com.dorvirel.genikidsmobile.Screens.text;
import static com.dorvirel.genikidsmobile.reminder.Steps.day;
import static com.dorvirel.genikidsmobile.reminder.Steps.remind;
import static com.dorvirel.genikidsmobile.reminder.Steps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.locks.LockSupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.extra.MenuScreen;

/** A parent's 알림장: the day view, the list with its "more" page and the month grid. */
@RunWith(GeniRunner.class)
public class ParentReminderTest {
	/** A parent of class 11 logged in at the hub; the child's TTCID is MainActivity.loginData's. */
	private static MenuScreen parent(String phone, String nick) {
		// Class "11" is the class Steps.TEACHER writes for, so reminders from Steps.remind reach
		// this child; the child's name is the nickname with "아이" appended.
		Screens.newParent(phone, nick, nick + "아이", "11");
		return (MenuScreen) Screens.login(phone, MenuScreen.class);
	}

	private static ReminderScreen openDayView(MenuScreen hub) {
		// ImageView01 on the hub starts the day view; follow takes the activity the hub started.
		Screens.click(hub, R.id.ImageView01);
		return Screens.follow(hub, ReminderScreen.class);
	}

	@Test
	public void dayViewGoesByDayAndMonthAndSavesTheReply() {
		MenuScreen hub = parent("01040000101", "사사하루");
		String kid = MainActivity.loginData.getTTCID();
		// day(-1, 0) is the last day of the previous month, whatever its length; if today is in
		// March, prevLast is February 28 or 29.
		Calendar prevLast = day(-1, 0), first = day(0, 1), second = day(0, 2);
		remind(kid, prevLast, "지난달 끝", "지난달 마지막 날");
		remind(kid, first, "첫날", "이달 첫날 알림");
		// The TTISEQ of the 2nd's reminder is kept so the saved reply can be read back from the
		// backend.
		String ttiseq = remind(kid, second, "둘째 날", "이달 둘째 날 알림");

		ReminderScreen r = openDayView(hub);
		shows(r, "둘째 날", second); // the month's last reminder
		assertEquals("이달 둘째 날 알림", text(r, R.id.contentsTxt));
		// Two previous taps go from the 2nd to the 1st and then across the month boundary to last
		// month's last day; the next taps must reverse exactly that path.
		Screens.click(r, R.id.previous);
		shows(r, "첫날", first);
		Screens.click(r, R.id.previous);
		shows(r, "지난달 끝", prevLast);
		Screens.click(r, R.id.next);
		shows(r, "첫날", first);
		Screens.click(r, R.id.next);
		shows(r, "둘째 날", second);

		Screens.click(r, R.id.editText1);
		// Tapping the reply field asks for the reply in a dialog whose message is msg50, rather
		// than editing in place.
		assertEquals(r.getString(R.string.msg50), Screens.dialogMessage());
		AlertDialog ask = Screens.dialog();
		((EditText) ask.findViewById(R.id.editTextRemind)).setText("네, 9시까지 꼭 보낼게요.");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the reply is sent, the screen confirms with msg40, and the field then shows the
		// reply.
		Screens.answerDialog(r.getString(R.string.msg40));
		assertEquals("네, 9시까지 꼭 보낼게요.", text(r, R.id.editText1));
		// The reply is checked at the backend itself, not only on screen.
		assertTrue(Requests.post("cmd", "getInformationContents_R", "TTISEQ", ttiseq).contains("<Reply>네, 9시까지 꼭 보낼게요.</Reply>"));

		// the month's load waits behind a slow one and is cut short, then a day arrow: the month is loaded then
		AsyncTask.SERIAL_EXECUTOR.execute(() -> LockSupport.parkNanos(1000000000L));
		// The task parked for one second holds AsyncTask's serial executor, so the new screen's
		// month load queues behind it while its progress dialog shows.
		ReminderScreen again = openDayView(hub);
		Screens.dialog().cancel();
		// Idling the main looper runs what the cancel posted before the arrow is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		// On the 1st, the previous arrow would leave this month, so next is tapped instead; either
		// way the month is loaded at the tap and the 2nd's reminder is expected.
		Screens.click(again, Calendar.getInstance().get(Calendar.DATE) == 1 ? R.id.next : R.id.previous);
		shows(again, "둘째 날", second);
	}

	@Test
	public void listShowsEightThenTheMorePageThenNoMore() {
		parent("01040000201", "사사목록");
		String kid = MainActivity.loginData.getTTCID();
		// Eleven slots so ids[i] holds reminder i for i from 1 to 10; slot 0 stays unused.
		String[] ids = new String[11];
		for (int i = 1; i <= 10; i++)
			ids[i] = remind(kid, day(0, 1), "목록 " + i, "알림 " + i);

		// nothing in the app starts ReminderListView: it is opened here as the logged-in parent
		ReminderListView list = Screens.launch(ReminderListView.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// The first page holds 8 rows, newest first: reminders 10 down to 3.
		Screens.waitUntil("first page", () -> lv.getAdapter().getCount() == 8);
		assertEquals("  목록 10", Steps.rows(lv, R.id.titleTxt).get(0));
		// Row titles carry two leading spaces; row 7, the last on the page, is reminder 3.
		assertEquals("  목록 3", Steps.rows(lv, R.id.titleTxt).get(7));
		// the wait for the more page is cut short: the list keeps the rows it shows, and their reminders
		list.findViewById(R.id.bt1).performClick();
		// Cancelling the progress dialog of the "more" request cuts that load short.
		Screens.dialog().cancel();
		Screens.waitUntil("the cut page", () -> true);
		// Row 7 must still open reminder 3 after the cut load.
		lv.performItemClick(null, 7, 0);
		assertEquals(ids[3], shadowOf(list).getNextStartedActivity().getStringExtra("ttiseq"));

		Screens.click(list, R.id.bt1);
		// The more page replaces the rows instead of adding to them: only reminders 2 and 1 are
		// left, so the count is 2.
		Screens.waitUntil("more page", () -> lv.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("  목록 2", "  목록 1"), Steps.rows(lv, R.id.titleTxt));
		Screens.click(list, R.id.bt1);
		// A third press finds no further page and says so with msg8.
		Screens.answerDialog(list.getString(R.string.msg8));

		// On the more page, position 1 is reminder 1.
		lv.performItemClick(null, 1, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ReminderScreen.class.getName(), open.getComponent().getClassName());
		assertEquals(ids[1], open.getStringExtra("ttiseq"));
	}

	@Test
	public void monthGridReturnsOrOpensTheChosenDay() {
		MenuScreen hub = parent("01040000301", "사사달력");
		String kid = MainActivity.loginData.getTTCID();
		// This month's 3rd and last month's 5th are chosen so that each month's grid marks a
		// different day.
		Calendar third = day(0, 3), prevFifth = day(-1, 5);
		remind(kid, third, "셋째 날", "이달 셋째 날");
		remind(kid, prevFifth, "지난달 닷새", "지난달 5일");
		ReminderScreen r = openDayView(hub);
		shows(r, "셋째 날", third);
		// the grid starts at a DatePicker's date, which reads the device clock: Robolectric's starts in 1970
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

		// from the day view: the grid answers with the chosen day's reminder
		Screens.click(r, R.id.button2);
		// The request is peeked, not taken, so follow can still start the grid; the kept intent is
		// needed later to hand the grid's result back.
		Intent asked = shadowOf(r).peekNextStartedActivityForResult().intent;
		ReminderCalendarView cal = Screens.follow(r, ReminderCalendarView.class);
		// With a calling activity set, the grid returns the chosen day as a result and finishes
		// instead of opening a day view.
		shadowOf(cal).setCallingActivity(r.getComponentName());
		GridView grid = (GridView) cal.findViewById(R.id.gridView1);
		Screens.waitUntil("this month's grid", () -> marked(grid, 3));
		Screens.click(cal, R.id.previous);
		// Both checks are needed: the 5th marked and the 3rd unmarked show that the grid has been
		// redrawn for last month, not merely still showing this one.
		Screens.waitUntil("last month's grid", () -> marked(grid, 5) && !marked(grid, 3));
		grid.performItemClick(null, Steps.cell(grid, 5), 0);
		assertTrue(cal.isFinishing());
		// The grid's result intent is delivered to the day view as the answer to the request kept
		// above.
		shadowOf(r).receiveResult(asked, Activity.RESULT_OK, shadowOf(cal).getResultIntent());
		shows(r, "지난달 닷새", prevFifth);
		// the day arrows now go through that month's reminders: none on its 4th or 3rd
		Screens.click(r, R.id.previous);
		Screens.click(r, R.id.previous);
		// On a day without a reminder the title shows the date and the subject falls back to
		// R.string.title; the wait needs both.
		Calendar prevThird = day(-1, 3);
		Screens.waitUntil("no reminder on " + Steps.title(prevThird), () -> Steps.title(prevThird).equals(text(r, R.id.title))
				&& r.getString(R.string.title).equals(text(r, R.id.titleTxt)));

		// from the list: nobody waits for an answer, so the grid opens the day view itself
		ReminderListView list = Screens.launch(ReminderListView.class, new Intent());
		// From the list, button3 opens the grid and finishes the list itself.
		Screens.click(list, R.id.button3);
		assertTrue(list.isFinishing());
		ReminderCalendarView cal2 = Screens.follow(list, ReminderCalendarView.class);
		GridView grid2 = (GridView) cal2.findViewById(R.id.gridView1);
		Screens.waitUntil("this month's grid", () -> marked(grid2, 3));
		Screens.click(cal2, R.id.next);
		// Going to the next month and back checks that the grid reloads its marks on each month
		// change.
		Screens.waitUntil("next month's grid", () -> !marked(grid2, 3));
		Screens.click(cal2, R.id.previous);
		Screens.waitUntil("this month's grid again", () -> marked(grid2, 3));
		// This grid has no calling activity, so tapping the 3rd starts ReminderScreen itself.
		grid2.performItemClick(null, Steps.cell(grid2, 3), 0);
		shows(Screens.follow(cal2, ReminderScreen.class), "셋째 날", third);
	}

	@Test
	public void emptyMonthAndBlankReplyAreRefused() {
		MenuScreen hub = parent("01040000501", "사사빈칸");
		ReminderScreen empty = openDayView(hub);
		// With no reminder this month the day view shows msg72, the error-code label and 304004
		// joined by spaces, and leaves the subject empty.
		Screens.answerDialog(empty.getString(R.string.msg72) + " " + empty.getString(R.string.errcodeName) + ": 304004");
		assertEquals("", text(empty, R.id.titleTxt));
		ReminderListView list = Screens.launch(ReminderListView.class, new Intent());
		// An empty list shows msg1 and closes the screen.
		Screens.answerDialog(list.getString(R.string.msg1));
		assertTrue(list.isFinishing());

		String ttiseq = remind(MainActivity.loginData.getTTCID(), day(0, 1), "빈 답장", "답장 없이");
		ReminderScreen r = openDayView(hub);
		shows(r, "빈 답장", day(0, 1));
		Screens.click(r, R.id.editText1);
		AlertDialog ask = Screens.dialog();
		((EditText) ask.findViewById(R.id.editTextRemind)).setText("   ");
		// A reply of spaces only is refused with inputcontents, and the backend keeps an empty
		// Reply.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.answerDialog(r.getString(R.string.inputcontents));
		assertTrue(Requests.post("cmd", "getInformationContents_R", "TTISEQ", ttiseq).contains("<Reply></Reply>"));
	}

	/** Whether the grid marks the day as having a reminder. */
	private static boolean marked(GridView grid, int day) {
		// The grid gives a day with a reminder a ColorDrawable background; other kinds of
		// background count as unmarked.
		return grid.getAdapter().getView(Steps.cell(grid, day), null, grid).getBackground() instanceof ColorDrawable;
	}
}
