/*
 * Tests the class teacher's reminder screens under Robolectric: the day's list, writing one
 * reminder to chosen children, reading and editing it, and the parent's reply coming back. Each
 * test logs the teacher in through TeacherMain and keeps the list's ActivityController, so it can
 * pause and resume the screen as a phone would. Children are picked in TeacherReminderSelectKid,
 * and its result is handed back to the write screen by hand. Parents are registered in class "11"
 * so that the teacher's list includes their children.
 */
package com.dorvirel.genikidsmobile.reminder;

import static com.dorvirel.genikidsmobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.TeacherMain;

import stubbackend.Backend;

/** The class teacher's 알림장: the day's list, writing to chosen kids, reading and editing, and the parent's reply. */
@RunWith(GeniRunner.class)
public class TeacherReminderTest {
	/**
	 * The same teacher login is used by every test here; each test adds its own parents.
	 */
	private static final String TEACHER_PHONE = "01022220001";

	/** TeacherMain → TeacherReminderScreen, kept with its controller so it can be resumed later. */
	private static ActivityController<TeacherReminderScreen> reminders() {
		TeacherMain main = (TeacherMain) Screens.login(TEACHER_PHONE, TeacherMain.class);
		Screens.click(main, R.id.button2);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TeacherReminderScreen.class.getName(), next.getComponent().getClassName());
		// The list is built from the intent TeacherMain started, and setup runs it to the resumed
		// state; the controller is returned for later lifecycle steps.
		return Robolectric.buildActivity(TeacherReminderScreen.class, next).setup();
	}

	private static TeacherReminderWrite write(TeacherReminderScreen list) {
		// The write button is tapped only after the day's progress dialog is gone.
		Screens.waitUntil("the day's list", TeacherReminderTest::progressGone);
		Screens.click(list, R.id.button2);
		return Screens.follow(list, TeacherReminderWrite.class);
	}

	/** TeacherReminderSelectKid from the write screen: ticks the named kids and hands the choice back. */
	private static void choose(TeacherReminderWrite write, String... kids) {
		choose(write, false, kids);
	}

	/** As above; {@code off}: the screen goes off and on again while the kids are loading. */
	private static void choose(TeacherReminderWrite write, boolean off, String... kids) {
		Screens.click(write, R.id.selectKid);
		// The request is peeked before getNextStartedActivity takes it, because receiveResult
		// needs the request intent.
		Intent asked = shadowOf(write).peekNextStartedActivityForResult().intent;
		ActivityController<TeacherReminderSelectKid> c = Robolectric.buildActivity(TeacherReminderSelectKid.class,
				shadowOf(write).getNextStartedActivity()).setup();
		// The screen goes through a full pause, stop, restart and resume right after setup, while
		// the kids may still be loading.
		if (off)
			c.pause().stop().restart().resume();
		TeacherReminderSelectKid select = c.get();
		GridView grid = (GridView) select.findViewById(R.id.gridView1);
		Screens.waitUntil("the kids", () -> grid.getAdapter() != null);
		// A kid's row position is its index in the label texts; a name not shown gives -1.
		List<String> names = Steps.rows(grid, R.id.grid_item_label);
		for (String kid : kids)
			grid.performItemClick(null, names.indexOf(kid), 0);
		Screens.click(select, R.id.button3);
		assertTrue(select.isFinishing());
		// With no kids ticked, the result handed back still holds an empty choice.
		shadowOf(write).receiveResult(asked, Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	private static boolean progressGone() {
		// With no dialog at all, the progress counts as gone.
		return Screens.dialog() == null || !Screens.dialog().isShowing();
	}

	@Test
	public void teacherWritesToChosenKidsEditsAndSeesTheParentsReply() {
		Screens.newParent("01040000401", "사사선물", "사사리하나", "11");
		Screens.newParent("01040000402", "사사선율", "사사리둘", "11");
		ActivityController<TeacherReminderScreen> screen = reminders();
		TeacherReminderScreen list = screen.get();
		TeacherReminderWrite write = write(list);
		choose(write, "사사리하나", "사사리둘");
		// Chosen names are joined with ", " in the order they were ticked.
		assertEquals("사사리하나, 사사리둘", text(write, R.id.selectKid));
		Screens.type(write, R.id.titleEdit, "소풍 안내");
		Screens.type(write, R.id.contentsEdit, "내일은 소풍 가요.");
		Screens.click(write, R.id.confirmBt);
		Screens.waitUntil("written", write::isFinishing);

		screen.pause().resume(); // back on the day's list
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// The list titles each reminder with its child's name in brackets, so one write to two
		// children gives two rows.
		Screens.waitUntil("the new reminders", () -> Steps.rows(lv, R.id.titleTxt).containsAll(
				Arrays.asList("[사사리하나] 소풍 안내", "[사사리둘] 소풍 안내")));
		lv.performItemClick(null, Steps.rows(lv, R.id.titleTxt).indexOf("[사사리하나] 소풍 안내"), 0);
		ActivityController<TeacherReminderRead> reading = Robolectric.buildActivity(TeacherReminderRead.class,
				shadowOf(list).getNextStartedActivity()).setup();
		TeacherReminderRead read = reading.get();
		Screens.waitUntil("the reminder", () -> "내일은 소풍 가요.".equals(text(read, R.id.contentsTxt)));
		// The read screen's contents field is editable; the edit is typed before the pause and
		// resume so the test can check that it survives them.
		Screens.type(read, R.id.contentsTxt, "내일은 소풍 가요. 도시락을 챙겨 주세요.");
		reading.pause().resume(); // the screen went off and on: the edit stays
		Screens.waitUntil("resumed", () -> true);
		assertEquals("내일은 소풍 가요. 도시락을 챙겨 주세요.", text(read, R.id.contentsTxt));
		// Saving asks for confirmation with msg85; once saved, the screen finishes and shows the
		// msg42 toast.
		Screens.click(read, R.id.button2);
		Screens.answerDialog(read.getString(R.string.msg85));
		Screens.waitUntil("saved", read::isFinishing);
		assertEquals(read.getString(R.string.msg42), ShadowToast.getTextOfLatestToast());

		// the parent sees the edited reminder of today and replies
		MenuScreen hub = (MenuScreen) Screens.login("01040000401", MenuScreen.class);
		Screens.click(hub, R.id.ImageView01);
		ReminderScreen r = Screens.follow(hub, ReminderScreen.class);
		// The write set no date, and the parent's view is expected to show the reminder on today.
		Steps.shows(r, "소풍 안내", Calendar.getInstance());
		assertEquals("내일은 소풍 가요. 도시락을 챙겨 주세요.", text(r, R.id.contentsTxt));
		Screens.click(r, R.id.editText1);
		((EditText) Screens.dialog().findViewById(R.id.editTextRemind)).setText("네 챙길게요");
		Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.answerDialog(r.getString(R.string.msg40));

		// the teacher sees the reply: the list's reply mark and the text in the reminder
		TeacherReminderScreen again = reminders().get();
		// The list is a new TeacherReminderScreen, so the reply mark reflects the backend after
		// the reply was sent.
		ListView lv2 = (ListView) again.findViewById(R.id.listView1);
		Screens.waitUntil("the list", () -> Steps.rows(lv2, R.id.titleTxt).contains("[사사리하나] 소풍 안내"));
		int at = Steps.rows(lv2, R.id.titleTxt).indexOf("[사사리하나] 소풍 안내");
		// numberTxt is visible only on the reminder that got a reply; the other child's row keeps
		// it invisible.
		assertEquals(View.VISIBLE, lv2.getAdapter().getView(at, null, lv2).findViewById(R.id.numberTxt).getVisibility());
		assertEquals(View.INVISIBLE, lv2.getAdapter().getView(Steps.rows(lv2, R.id.titleTxt).indexOf("[사사리둘] 소풍 안내"),
				null, lv2).findViewById(R.id.numberTxt).getVisibility());
		lv2.performItemClick(null, at, 0);
		TeacherReminderRead read2 = Screens.follow(again, TeacherReminderRead.class);
		Screens.waitUntil("the reply", () -> "네 챙길게요".equals(text(read2, R.id.replyTxt)));
	}

	@Test
	public void writeRefusesNoKidBlankTitleOrBlankBodyAndStaysWhenTheSaveFails() {
		Screens.newParent("01040000601", "사사빈글", "사사리빈글", "11");
		TeacherReminderWrite write = write(reminders().get());
		Screens.type(write, R.id.titleEdit, "제목");
		Screens.type(write, R.id.contentsEdit, "내용");
		// Without a chosen child, the save is refused with msg51 before title or body are checked.
		Screens.click(write, R.id.confirmBt);
		Screens.answerDialog(write.getString(R.string.msg51));
		// An empty choice handed back still counts as no child.
		choose(write); // the choice handed back holds no kid
		Screens.click(write, R.id.confirmBt);
		Screens.answerDialog(write.getString(R.string.msg51));
		assertTrue(!write.isFinishing());

		choose(write, true, "사사리빈글");
		assertEquals("사사리빈글", text(write, R.id.selectKid));
		// A title of blanks is refused with msg10, a body of blanks with msg52, and the screen
		// stays open each time.
		Screens.type(write, R.id.titleEdit, "  ");
		Screens.click(write, R.id.confirmBt);
		Screens.answerDialog(write.getString(R.string.msg10));
		Screens.type(write, R.id.titleEdit, "제목");
		Screens.type(write, R.id.contentsEdit, " ");
		Screens.click(write, R.id.confirmBt);
		Screens.answerDialog(write.getString(R.string.msg52));
		assertTrue(!write.isFinishing());

		Screens.type(write, R.id.contentsEdit, "내용");
		// Backend.offline runs the block with the network down; the failed save shows msg9 and
		// keeps the chosen child.
		Backend.offline(() -> { // the network down: the save says so and the screen stays with what was typed
			Screens.click(write, R.id.confirmBt);
			Screens.answerDialog(write.getString(R.string.msg9));
			assertTrue(!write.isFinishing());
			assertEquals("사사리빈글", text(write, R.id.selectKid));
		});
		Screens.click(write, R.id.confirmBt); // saved again once the network is back
		Screens.waitUntil("written", write::isFinishing);
	}

	@Test
	public void dayListReloadsOnTheUiThreadAndMorePagesOnlyItsDay() {
		// newParent returns the child's TTCID, which the reminders are addressed to.
		String kid = Screens.newParent("01040000701", "사사여럿", "사사리여럿", "11");
		// Nine reminders today are one more than the first page's 8 rows, so 여럿 2 is on the first
		// page and 여럿 1 only on the more page.
		for (int i = 1; i <= 9; i++)
			Steps.remind(kid, Calendar.getInstance(), "여럿 " + i, "알림 " + i);
		ActivityController<TeacherReminderScreen> screen = reminders();
		TeacherReminderScreen list = screen.get();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		Screens.waitUntil("the first page", () -> Steps.rows(lv, R.id.titleTxt).contains("[사사리여럿] 여럿 2"));
		// a tap while the day's list is loaded again opens the row shown
		screen.pause().resume();
		// Screens.backgroundDone is called before the tap so that the reload started by the resume
		// is under way when the row is tapped.
		Screens.backgroundDone();
		// The tap during the reload must still open the reminder read screen for the row shown.
		lv.performItemClick(null, 0, 0);
		assertEquals(TeacherReminderRead.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// After the reload the list is back to the first page's 8 rows.
		Screens.waitUntil("the first page again", () -> Steps.rows(lv, R.id.titleTxt).size() == 8);

		Screens.click(list, R.id.bt1);
		Screens.waitUntil("the more page", () -> Steps.rows(lv, R.id.titleTxt).contains("[사사리여럿] 여럿 1"));
		Screens.click(list, R.id.next); // the next day shows only its own reminders
		Screens.waitUntil("the next day", () -> true);
		// The list's rows are the failure message, so a stale more-page row shows in the report.
		assertTrue(Steps.rows(lv, R.id.titleTxt).toString(), Steps.rows(lv, R.id.titleTxt).stream().noneMatch(r -> r.contains("여럿")));
	}

	@Test
	public void backOnAReminderThatDidNotLoadLeaves() {
		// The read screen gets the TTISEQ "0", for which nothing is expected to load; back must
		// still close it.
		TeacherReminderRead read = Screens.launch(TeacherReminderRead.class, new Intent().putExtra("ttiseq", "0"));
		Screens.waitUntil("the answer", () -> true);
		read.onBackPressed();
		assertTrue(read.isFinishing());
	}
}
