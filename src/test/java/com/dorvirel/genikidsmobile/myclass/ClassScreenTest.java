/*
 * Checks ClassScreen opened from a parent's MenuScreen: two children of class 11 with photos, the
 * teacher's photo and the class intro are set straight at the backend, then the screen is awaited
 * until the teacher's card has text. Texts are checked through Screens.describe, photos by their
 * bitmap width, each half the uploaded width. The second test pauses and resumes the screen at
 * once and expects the class to load once, with no row doubled.
 */
package com.dorvirel.genikidsmobile.myclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.contact.Lists;
import com.dorvirel.genikidsmobile.extra.MenuScreen;

/** MenuScreen → ClassScreen: the classmates with their photos and the teacher's card (getMyClassInfo). */
@RunWith(GeniRunner.class)
public class ClassScreenTest {
	@Test
	public void parentSeesTheClassmatesAndTheTeacher() {
		Screens.parentWithPhoto("01080000301", "반부모301", "반아이301", "11", Requests.png(80, 80, Color.GREEN));
		Screens.parentWithPhoto("01080000302", "반부모302", "반아이302", "11", Requests.png(40, 40, Color.BLUE));
		// The teacher's photo, given to TTCID 1002 through modifyChild on the next line.
		Requests.upload("TeacherProfileImage", "1002s301.png", Requests.png(120, 100, Color.RED));
		Requests.postAccepted("cmd", "modifyChild", "TTCID", "1002", "ChildName", "이해님", "ChildImage", "1002s301.png");
		Requests.postAccepted("cmd", "setClassIntro", "TTCNO", "11", "ClassIntro", "해님반 소개 301");

		Activity menu = Screens.login("01080000301", MenuScreen.class);
		Screens.click(menu, R.id.ImageView04);
		ClassScreen screen = Screens.follow(menu, ClassScreen.class);
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		Screens.waitUntil("the teacher's card", () -> ((TextView) screen.findViewById(R.id.textView1)).length() > 0);
		String shown = Screens.describe(screen);
		assertTrue(shown, shown.contains("[선생님] 이해님") && shown.contains("햇살유치원") && shown.contains("해님반")
				&& shown.contains("해님반 소개 301"));
		// The 120 px wide photo is shown at half width, 60 px; the children's 80 and 40 px photos
		// likewise.
		assertEquals(120 / 2, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getWidth());
		assertEquals(80 / 2, photo(grid, "반아이301").getWidth());
		assertEquals(40 / 2, photo(grid, "반아이302").getWidth());

		Screens.click(screen, R.id.button1);
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button dials the teacher's number.
		assertEquals("tel:01022220001", dial.getData().toString());
	}

	@Test
	public void aLoadCutShortByAPauseRunsAgainOnResume() {
		Screens.newParent("01080000303", "반부모303", "반아이303", "21");
		Activity menu = Screens.login("01080000303", MenuScreen.class);
		Screens.click(menu, R.id.ImageView04);
		// Paused right after setup and resumed, so the first load is cut short and must run again.
		ClassScreen screen = Robolectric.buildActivity(ClassScreen.class, shadowOf(menu).getNextStartedActivity()).setup().pause().resume().get();
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		Screens.waitUntil("the class", () -> Screens.describe(screen).contains("[선생님] 최나무") && Lists.all(grid).contains("반아이303"));
		// With limit -1, one occurrence splits into 2 pieces; a doubled row would give 3.
		assertEquals(2, Lists.all(grid).split("반아이303", -1).length); // once: the load cut short added no row
	}

	private static Bitmap photo(GridView grid, String child) {
		ImageView image = (ImageView) Lists.row(grid, Lists.find(grid, child)).findViewById(R.id.grid_item_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}
}
