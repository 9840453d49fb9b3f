/*
 * Follows a class notice from a teacher's write screen to a parent's read screen. newNotice opens
 * the write screen from the teacher hub, and chooseChild runs the child picker and hands its
 * result back. The test then sends the notice, edits it, and reads it as the chosen child's
 * parent. A send that fails under Backend.offline must keep the screen open, so the same notice
 * can be sent again. The other tests cover the toast messages for missing input and the list
 * keeping its rows through a stop and restart.
 */
package com.dorvirel.genikidsmobile.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.TeacherMain;
import com.dorvirel.genikidsmobile.reminder.TeacherReminderSelectKid;
import com.dorvirel.genikidsmobile.talk.TalkRead;
import com.dorvirel.genikidsmobile.talk.TalkScreen;
import com.dorvirel.genikidsmobile.talk.Talks;

import stubbackend.Backend;

/** Class notices (category 1): a teacher writes one to chosen children and edits it; the children's parents read it. */
@RunWith(GeniRunner.class)
public class TeacherNoticeTest {
	static TeacherUpdateWrite newNotice(TeacherMain hub) {
		Screens.click(hub, R.id.button1);
		TeacherUpdateList list = Screens.follow(hub, TeacherUpdateList.class);
		// The list's loading dialog must be gone before its button2 is pressed.
		Talks.loaded("the notices");
		Screens.click(list, R.id.button2);
		return Screens.follow(list, TeacherUpdateWrite.class);
	}

	/** The child picker: taps the child's picture, then 선택 hands the choice back. */
	static void chooseChild(TeacherUpdateWrite write, String child) {
		Screens.click(write, R.id.selectKid);
		TeacherReminderSelectKid picker = Screens.follow(write, TeacherReminderSelectKid.class);
		GridView grid = (GridView) picker.findViewById(R.id.gridView1);
		// The grid's adapter is waited for before any cell is read.
		Screens.waitUntil("the children", () -> grid.getAdapter() != null);
		// Every cell whose label equals the name is clicked, with no break, so two children of the
		// same name would both be tapped.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_item_label)).getText().equals(child))
				grid.performItemClick(null, i, 0);
		Screens.click(picker, R.id.button3);
		// The picker's own starting intent serves as the request. Its result code and intent, as
		// set on button3, are passed to the write screen.
		shadowOf(write).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void aTeacherWritesAndEditsANoticeThatTheChosenChildsParentReads() {
		Screens.newParent("01050000501", "소식부모", "소식아이", "11");
		// The second parent exists only to show later that a child not chosen receives nothing.
		Screens.newParent("01050000502", "옆부모", "옆아이", "11");
		TeacherMain hub = (TeacherMain) Screens.login("01022220001", TeacherMain.class);
		TeacherUpdateWrite write = newNotice(hub);
		chooseChild(write, "소식아이");
		assertEquals("소식아이", Screens.text(write, R.id.selectKid));
		Screens.click(write, R.id.autoBt);
		TeacherUpdateAutoPop auto = Screens.follow(write, TeacherUpdateAutoPop.class);
		((ListView) auto.findViewById(R.id.listView1)).performItemClick(null, 2, 0);
		shadowOf(write).receiveResult(auto.getIntent(), shadowOf(auto).getResultCode(), shadowOf(auto).getResultIntent());
		assertEquals("活动通知。", Screens.text(write, R.id.titleEdit));
		Screens.type(write, R.id.contentsEdit, "내일은 소풍 가요.");
		Backend.offline(() -> { // the network down: the screen says the notice was not sent and keeps it
			Screens.click(write, R.id.confirmBt);
			// The failure message is msg9, a space, errcodeName, then ": 205001".
			Screens.answerDialog(write.getString(R.string.msg9) + " " + write.getString(R.string.errcodeName) + ": 205001");
		});
		// After the failure the write screen stays open with the notice typed, so the next click
		// sends it as it is.
		assertTrue(!write.isFinishing());
		Screens.click(write, R.id.confirmBt);
		Screens.waitUntil("the notice sent", write::isFinishing);
		// A new notice reports success with a toast and closes, while the edit below answers with
		// a msg40 dialog.
		assertEquals(write.getString(R.string.msg40), ShadowToast.getTextOfLatestToast());

		Screens.click(hub, R.id.button1);
		TeacherUpdateList list = Screens.follow(hub, TeacherUpdateList.class);
		// List rows show the writer's name in brackets before the title.
		Talks.tap((ListView) list.findViewById(R.id.listView1), "[해님선생] 活动通知。");
		TalkRead read = Screens.follow(list, TalkRead.class);
		Talks.loaded("the notice");
		Screens.click(read, R.id.button3);
		Screens.waitUntil("the edit screen", read::isFinishing);
		TeacherUpdateWrite edit = Screens.follow(read, TeacherUpdateWrite.class);
		Talks.loaded("the notice to edit");
		// The edit screen reloads the chosen child, title and text as they were sent.
		assertEquals("소식아이|活动通知。|내일은 소풍 가요.", Screens.text(edit, R.id.selectKid) + "|" + Screens.text(edit, R.id.titleEdit)
				+ "|" + Screens.text(edit, R.id.contentsEdit));
		Screens.type(edit, R.id.contentsEdit, "소풍은 모레로 바뀌었어요.");
		Screens.click(edit, R.id.confirmBt);
		Screens.answerDialog(edit.getString(R.string.msg40));
		assertTrue(edit.isFinishing());

		// The second parent's TTCID comes from phoneCertification, with the phone 01050000502
		// split into 010, 5000 and 0502.
		String other = Requests.values(Requests.postAccepted("cmd", "phoneCertification", "Mobile1", "010", "Mobile2", "5000",
				"Mobile3", "0502"), "ttcid").get(0);
		// Only the chosen child was targeted, so this parent's first page in category 1 is empty.
		assertEquals("a child not chosen gets nothing", "[]", Talks.firstPage(other, "1").toString());
		Activity menu = Screens.login("01050000501", MenuScreen.class);
		Screens.click(menu, R.id.ImageView02);
		TalkScreen board = Screens.follow(menu, TalkScreen.class);
		assertEquals("우리반 소식", Screens.text(board, R.id.textView1));
		Spinner names = (Spinner) board.findViewById(R.id.spinner1);
		// The parent's board spinner has exactly one entry, 班级消息, and it is selected.
		assertEquals("1 班级消息", names.getCount() + " " + names.getSelectedItem());
		Talks.tap((ListView) board.findViewById(R.id.listView1), "活动通知。");
		TalkRead parentRead = Screens.follow(board, TalkRead.class);
		Talks.loaded("the notice for the parent");
		// The parent reads the edited text, not the first one.
		assertEquals("班级消息|活动通知。|소풍은 모레로 바뀌었어요.", Screens.text(parentRead, R.id.textView4) + "|"
				+ Screens.text(parentRead, R.id.textView1) + "|" + Screens.text(parentRead, R.id.textView3));
	}

	@Test
	public void anEmptyTitleOrContentsOrNoChildGetsItsMessage() {
		TeacherUpdateWrite write = newNotice((TeacherMain) Screens.login("01022220001", TeacherMain.class));
		Screens.type(write, R.id.contentsEdit, "제목이 없어요");
		Screens.click(write, R.id.confirmBt);
		// Missing input is reported by toasts here, not dialogs, and the screen never closes.
		assertEquals(write.getString(R.string.msg10), ShadowToast.getTextOfLatestToast());
		Screens.type(write, R.id.titleEdit, "제목");
		// A single space counts as empty contents and gives inputcontents rather than msg60.
		Screens.type(write, R.id.contentsEdit, " ");
		Screens.click(write, R.id.confirmBt);
		assertEquals(write.getString(R.string.inputcontents), ShadowToast.getTextOfLatestToast());
		Screens.type(write, R.id.contentsEdit, "아이를 고르지 않았어요");
		Screens.click(write, R.id.confirmBt);
		// With title and text set, the missing child gives msg60.
		assertEquals(write.getString(R.string.msg60), ShadowToast.getTextOfLatestToast());
		assertTrue(!write.isFinishing());
	}

	@Test
	public void theNoticeListShowsItsRowsWhenLoadedAndAgainWhenComeBackTo() throws Exception {
		// The notice goes to category 1 from member 1002, with no other target, so the list has a
		// known row.
		Talks.talk("1002", "돌아올공지", "다시 보는 공지", "", 1);
		TeacherMain hub = (TeacherMain) Screens.login("01022220001", TeacherMain.class);
		Screens.click(hub, R.id.button1);
		ActivityController<TeacherUpdateList> list = Robolectric.buildActivity(TeacherUpdateList.class,
				shadowOf(hub).getNextStartedActivity()).setup();
		ListView rows = (ListView) list.get().findViewById(R.id.listView1);
		// Talks.inStep also asserts, between looper steps, that the ListView's count matches its
		// adapter's.
		Talks.inStep(rows, "the notices");
		assertTrue(Talks.rows(rows).toString().contains("돌아올공지"));
		// The list goes through stop and restart and must show the row again, with rows and
		// adapter in step meanwhile.
		list.pause().stop().restart().start().resume(); // back from reading a notice
		Talks.inStep(rows, "the notices again");
		assertTrue(Talks.rows(rows).toString().contains("돌아올공지"));
	}
}
