/*
 * Follows a principal from PrincipalMain to a teacher's card, then to the children of that
 * teacher's class and to one child's card. It then saves a memo on the teacher's card and reopens
 * the card to read the memo back. The second test reloads the class list after a new child joins,
 * and checks that the old rows stay until the new list arrives. teacherCard is the shared path to
 * the teacher's card.
 */
package com.dorvirel.genikidsmobile.contact;

import static com.dorvirel.genikidsmobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.main.PrincipalMain;

/** PrincipalMain → ContactPrincipal (teachers) → ContactViewPrincipal: a teacher's class, and the memo saved. */
@RunWith(GeniRunner.class)
public class PrincipalContactsTest {
	@Test
	public void principalSeesTheTeachersAndTheirClassAndSavesAMemo() {
		// Adding a parent to the class gives the class list a known child and phone number to
		// find.
		Screens.newParent("01080000101", "연락부모101", "연락아이101", "11");
		Activity hub = Screens.login("01011110001", PrincipalMain.class);
		ContactViewPrincipal teacher = teacherCard(hub);
		assertEquals("이해님 선생님", text(teacher, R.id.text1));
		assertEquals("010-2222-0001", text(teacher, R.id.text3));

		Screens.click(teacher, R.id.viewBt);
		ContactPrincipal kids = Screens.follow(teacher, ContactPrincipal.class);
		ListView kidList = (ListView) kids.findViewById(R.id.listView1);
		Lists.await(kidList);
		assertTrue(Lists.text(Lists.row(kidList, Lists.find(kidList, "연락아이101"))).contains("010-8000-0101"));
		Lists.tap(kidList, "연락아이101");
		ContactViewPrincipal kid = Screens.follow(kids, ContactViewPrincipal.class);
		assertEquals("연락아이101 어린이", text(kid, R.id.text1));
		assertEquals("연락부모101 부모", text(kid, R.id.text2));
		// A child's card hides the memo field, the send button and the view button.
		for (int hidden : new int[] { R.id.edit1, R.id.btSend, R.id.viewBt }) // a child's card has no memo
			assertEquals(View.GONE, kid.findViewById(hidden).getVisibility());

		// nanoTime makes the memo differ from any value saved earlier, so reading it back proves
		// this save.
		String memo = "상담 " + System.nanoTime();
		Screens.type(teacher, R.id.edit1, memo);
		Screens.click(teacher, R.id.btSend);
		// The card finishes once the save succeeds and then shows msg42.
		Screens.waitUntil("the memo saved", teacher::isFinishing);
		assertEquals(teacher.getString(R.string.msg42), ShadowToast.getTextOfLatestToast());

		// A new card is opened from the hub, so the memo is read by a fresh screen and not by the
		// one that saved it.
		ContactViewPrincipal reopened = teacherCard(hub);
		assertEquals(memo, ((EditText) reopened.findViewById(R.id.edit1)).getText().toString());
	}

	@Test
	public void theClassListReloadedOnReturnKeepsItsRowsUntilTheNewOnesCome() throws Exception {
		Screens.newParent("01080000102", "연락부모102", "연락아이102", "11");
		Activity hub = Screens.login("01011110001", PrincipalMain.class);
		ContactViewPrincipal teacher = teacherCard(hub);
		Screens.click(teacher, R.id.viewBt);
		// The class list is built by hand from the intent the card started, so the test holds its
		// controller and can pause and resume it.
		ActivityController<ContactPrincipal> kids = Robolectric.buildActivity(ContactPrincipal.class, shadowOf(teacher).getNextStartedActivity()).setup();
		ListView list = (ListView) kids.get().findViewById(R.id.listView1);
		Lists.await(list);
		int shown = list.getCount();

		// a child joins the class; back on the list, it loads again, and holds the rows it shows until then
		Screens.newParent("01080000103", "연락부모103", "연락아이103", "11");
		kids.pause().resume();
		Screens.backgroundDone();
		// Right after the resume, the adapter still has the earlier count and is not emptied while
		// the reload runs.
		assertEquals(shown, list.getAdapter().getCount());
		// The count then rises by exactly one, and the new child's row can be found.
		Screens.waitUntil("the reloaded list", () -> list.getAdapter().getCount() == shown + 1);
		Lists.find(list, "연락아이103");
	}

	/** The hub's teacher list, and the card of the class 해님반's teacher. */
	private static ContactViewPrincipal teacherCard(Activity hub) {
		Screens.click(hub, R.id.button2);
		ContactPrincipal teachers = Screens.follow(hub, ContactPrincipal.class);
		ListView list = (ListView) teachers.findViewById(R.id.listView1);
		Lists.await(list);
		// Tapping by shown text picks the first row whose texts contain it.
		Lists.tap(list, "이해님 선생님");
		return Screens.follow(teachers, ContactViewPrincipal.class);
	}
}
