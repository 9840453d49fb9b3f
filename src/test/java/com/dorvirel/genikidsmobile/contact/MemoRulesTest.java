/*
 * Checks the memo rules on ContactViewPrincipal for a principal. A teacher's memo is seeded
 * through the backend, and the teacher is opened from PrincipalMain's list. Then a memo of only
 * spaces and the unchanged memo are each sent. The blank one shows msg65 and keeps the screen
 * open, and the unchanged one shows no toast and also keeps it open.
 */
package com.dorvirel.genikidsmobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.main.PrincipalMain;

/** The memo's rules on ContactViewPrincipal: a blank memo gets the code's own message; an unchanged one is not sent. */
@RunWith(GeniRunner.class)
public class MemoRulesTest {
	@Test
	public void aBlankMemoIsRefusedAndAnUnchangedOneIsNotSent() {
		Requests.postAccepted("cmd", "setClassHistoryMemo", "TTCID", "2002", "Memo", "면담 예정 601");
		Activity hub = Screens.login("01011110002", PrincipalMain.class);
		Screens.click(hub, R.id.button2);
		ContactPrincipal teachers = Screens.follow(hub, ContactPrincipal.class);
		ListView list = (ListView) teachers.findViewById(R.id.listView1);
		Lists.await(list);
		// The list holds only teachers of this principal's institute, so a teacher of another
		// institute must not appear.
		assertFalse(Lists.all(list), Lists.all(list).contains("이해님")); // another institute's teacher
		Lists.tap(list, "최나무 선생님");
		ContactViewPrincipal view = Screens.follow(teachers, ContactViewPrincipal.class);

		assertEquals("면담 예정 601", ((EditText) view.findViewById(R.id.edit1)).getText().toString());
		// A memo made only of spaces counts as blank.
		Screens.type(view, R.id.edit1, "   ");
		Screens.click(view, R.id.btSend);
		assertEquals(view.getString(R.string.msg65), ShadowToast.getTextOfLatestToast());
		assertFalse(view.isFinishing());

		Screens.type(view, R.id.edit1, "면담 예정 601");
		// The toast count is taken before sending, so the test can show that an unchanged memo
		// produces no toast at all.
		int toasts = ShadowToast.shownToastCount();
		Screens.click(view, R.id.btSend);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(view.isFinishing());
	}
}
