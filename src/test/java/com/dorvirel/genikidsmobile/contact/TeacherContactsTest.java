/*
 * Follows a teacher from TeacherMain to the class contact list and a child's card, checking the
 * child's names, phone and photo. It then unlocks, edits and saves the memo, and reopens the card
 * to read it back. openChild is the path both visits share, and it also checks the row's parent
 * label.
 */
package com.dorvirel.genikidsmobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.main.TeacherMain;

/** TeacherMain → ContactListTeacher → ContactViewTeacher: the class list, and the memo saved. */
@RunWith(GeniRunner.class)
public class TeacherContactsTest {
	@Test
	public void teacherSeesTheClassWithPhotosAndSavesAMemo() {
		// The photo is 60 pixels wide, so the card's background bitmap can be matched to it.
		Screens.parentWithPhoto("01080000201", "연락부모201", "연락아이201", "11", Requests.png(60, 40, Color.ORANGE));
		Activity hub = Screens.login("01022220001", TeacherMain.class);
		ContactViewTeacher view = openChild(hub, "연락아이201");
		assertEquals("연락아이201 어린이", Screens.text(view, R.id.text1));
		assertEquals("연락부모201 부모", Screens.text(view, R.id.text2));
		assertEquals("010-8000-0201", Screens.text(view, R.id.text3));
		BitmapDrawable photo = (BitmapDrawable) view.findViewById(R.id.icon).getBackground();
		assertEquals(60, photo.getBitmap().getWidth());

		EditText memo = (EditText) view.findViewById(R.id.edit1);
		// The memo starts disabled: the first press of btSend enables it, and the second press
		// saves it.
		assertTrue(!memo.isEnabled());
		Screens.click(view, R.id.btSend);
		assertTrue(memo.isEnabled());
		Screens.type(view, R.id.edit1, "알레르기: 땅콩");
		Screens.click(view, R.id.btSend);
		Screens.waitUntil("the memo saved", view::isFinishing);
		assertEquals(view.getString(R.string.msg42), ShadowToast.getTextOfLatestToast());
		// Reopened through openChild, the card shows the saved memo.
		assertEquals("알레르기: 땅콩", ((EditText) openChild(hub, "연락아이201").findViewById(R.id.edit1)).getText().toString());
	}

	private static ContactViewTeacher openChild(Activity hub, String child) {
		Screens.click(hub, R.id.button5);
		ContactListTeacher contacts = Screens.follow(hub, ContactListTeacher.class);
		ListView list = (ListView) contacts.findViewById(R.id.listView1);
		Lists.await(list);
		// The child's row also shows the child's name followed by the parent label.
		assertTrue(Lists.text(Lists.row(list, Lists.find(list, child))).contains(child + " 학부모"));
		Lists.tap(list, child);
		return Screens.follow(contacts, ContactViewTeacher.class);
	}
}
