/*
 * Checks the parent's MenuScreen after login. The institute banner set through the backend loads
 * into the WebImageView, each menu button starts its screen, and back asks before leaving. tokTok
 * seeds the banner the way the institute's office would, uploading the file and then naming it in
 * setInstituteIntro.
 */
package com.dorvirel.genikidsmobile.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.WebImageView;
import com.dorvirel.genikidsmobile.album.AlbumScreen;
import com.dorvirel.genikidsmobile.lunch.LunchList;
import com.dorvirel.genikidsmobile.medication.MedicationList;
import com.dorvirel.genikidsmobile.myclass.ClassScreen;
import com.dorvirel.genikidsmobile.reminder.ReminderScreen;
import com.dorvirel.genikidsmobile.school.SchoolScreen;
import com.dorvirel.genikidsmobile.setting.SettingScreen;
import com.dorvirel.genikidsmobile.talk.TalkScreen;

/** The parent's hub, MenuScreen, after the login. */
@RunWith(GeniRunner.class)
public class ParentHubTest {
	@Test
	public void hubOpensItsScreensShowsTheBannerAndAsksBeforeLeaving() throws Exception {
		tokTok(1, "toktok_4000.png", 120, 40);
		Screens.newParent("01040000001", "사사허브", "사사허브아이", "11");
		MenuScreen hub = (MenuScreen) Screens.login("01040000001", MenuScreen.class);

		WebImageView banner = (WebImageView) hub.findViewById(R.id.menu_banner);
		// The banner's drawable is a BitmapDrawable only once the image is in, so the wait checks
		// that type before the width is read.
		Screens.waitUntil("the banner", () -> banner.getDrawable() instanceof BitmapDrawable);
		assertEquals(120, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());

		// Each pair maps a button id to the activity it must start. Two buttons open TalkScreen
		// and are told apart by MenuScreen.talkCategory.
		Object[][] buttons = { { R.id.ImageView01, ReminderScreen.class }, { R.id.ImageView02, TalkScreen.class },
				{ R.id.ImageView03, AlbumScreen.class }, { R.id.ImageView001, MedicationList.class },
				{ R.id.ImageView002, LunchList.class }, { R.id.ImageView04, ClassScreen.class },
				{ R.id.ImageView05, SchoolScreen.class }, { R.id.ImageView08, TalkScreen.class },
				{ R.id.ImageView10, SettingScreen.class } };
		for (Object[] b : buttons) {
			Screens.click(hub, (Integer) b[0]);
			// getNextStartedActivity takes the intent off the queue, so each pass sees only the
			// activity its own click started.
			Intent opened = shadowOf(hub).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), opened.getComponent().getClassName());
			if ((Integer) b[0] == R.id.ImageView02)
				assertEquals(1, MenuScreen.talkCategory); // 원톡 notices
			if ((Integer) b[0] == R.id.ImageView08)
				assertEquals(0, MenuScreen.talkCategory);
			if ((Integer) b[0] == R.id.ImageView05)
				assertEquals("menu", opened.getStringExtra("type"));
		}

		hub.onBackPressed();
		assertEquals(hub.getString(R.string.msg81), Screens.dialogMessage());
		// The negative button keeps the hub open, and answering the same question again finishes
		// it.
		Screens.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(!hub.isFinishing());
		hub.onBackPressed();
		Screens.answerDialog(hub.getString(R.string.msg81));
		assertTrue(hub.isFinishing());
	}

	/** The institute's banner image, as its office would put it on the backend: the file, then the name. */
	private static void tokTok(int ttino, String name, int width, int height) {
		Requests.upload("InstitutionImage", name, Requests.png(width, height, Color.BLACK));
		// The number is turned into a string by concatenation because post takes string pairs.
		String answer = Requests.post("cmd", "setInstituteIntro", "TTINO", "" + ttino, "InstImageTokTok", name);
		assertTrue(answer, answer.contains("<massage>ok.</massage>"));
	}
}
