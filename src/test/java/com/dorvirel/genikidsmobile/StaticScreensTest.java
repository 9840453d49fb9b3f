package com.dorvirel.genikidsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dorvirel.genikidsmobile.album.AlbumViewTeacher;
import com.dorvirel.genikidsmobile.contact.AddContactTeacher;
import com.dorvirel.genikidsmobile.contact.CreateContactPrincipal;
import com.dorvirel.genikidsmobile.contact.CreateContactTeacherPrincipal;
import com.dorvirel.genikidsmobile.extra.AddToListScreen;
import com.dorvirel.genikidsmobile.extra.DisplayListScreen;
import com.dorvirel.genikidsmobile.talk.TalkWritePrincipal;
import com.dorvirel.genikidsmobile.talk.TalkWriteTeacher;
import com.dorvirel.genikidsmobile.update.UpdatePrincipal;
import com.dorvirel.genikidsmobile.update.UpdateScreen;
import com.dorvirel.genikidsmobile.update.UpdateWritePrincipal;

/** The screens that only show their layout; nothing in the app starts them, so the test opens each. */
@RunWith(GeniRunner.class)
public class StaticScreensTest {
	@Test
	public void theStaticScreensOpen() {
		Class<?>[] screens = { AddContactTeacher.class, AlbumViewTeacher.class, CreateContactPrincipal.class,
				CreateContactTeacherPrincipal.class, AddToListScreen.class, DisplayListScreen.class, TalkWritePrincipal.class,
				TalkWriteTeacher.class, UpdatePrincipal.class, UpdateScreen.class, UpdateWritePrincipal.class };
		for (Class<?> screen : screens) {
			// asSubclass throws if a listed class is not an Activity.
			Activity a = Screens.launch(screen.asSubclass(Activity.class), new Intent());
			// The screen must not close itself while it is created.
			assertTrue(screen.getSimpleName(), !a.isFinishing());
			// Exactly one child under the content frame: the screen's layout was set, and only
			// once.
			assertEquals(screen.getSimpleName(), 1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
		}
	}
}
