/*
 * Tests the school pages under Robolectric: the backend is given an institute intro and one
 * attached picture, a parent opens SchoolScreen from the hub, and the shown texts, buttons, skin
 * image and the picture's page are checked. The attached picture is read back over its URL and
 * compared byte for byte with the upload. A second test cuts a guest's load short with a pause and
 * expects the resume to load it again.
 */
package com.dorvirel.genikidsmobile.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.io.InputStream;
import java.net.URL;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;

/** MenuScreen → SchoolScreen → SchoolInfoScreen: intro, phone, address, skin image and the attached pictures. */
@RunWith(GeniRunner.class)
public class SchoolScreenTest {
	@Test
	public void parentSeesTheSchoolAndItsAttachedPicture() throws Exception {
		// A 300 by 200 PNG is made in memory so the bytes served later can be compared with it.
		byte[] picture = Requests.png(300, 200, Color.PINK);
		Requests.upload("AttachedFileImage", "2001s401.png", picture);
		// The intro carries a <b> tag, and the check below expects the plain text without it.
		Requests.postAccepted("cmd", "setInstituteIntro", "TTINO", "2", "InstSkinType", "1", "InstIntro", "<b>숲속</b> 소개 401");
		// Only slot 2 carries a picture; slots 1, 3 and 4 are blank with zero size.
		Requests.postAccepted("cmd", "setattachments", "TTINO", "2", "isUseAttachments", "1", "InstImage1", "", "InstImage1Title", "",
				"InstImage1Width", "0", "InstImage1Height", "0", "InstImage2", "2001s401.png", "InstImage2Title", "숲 체험",
				"InstImage2Width", "300", "InstImage2Height", "200", "InstImage3", "", "InstImage3Title", "", "InstImage3Width", "0",
				"InstImage3Height", "0", "InstImage4", "", "InstImage4Title", "", "InstImage4Width", "0", "InstImage4Height", "0");
		Screens.newParent("01080000401", "학교부모401", "학교아이401", "21");

		Activity menu = Screens.login("01080000401", MenuScreen.class);
		Screens.click(menu, R.id.ImageView05);
		SchoolScreen school = Screens.follow(menu, SchoolScreen.class);
		Button second = (Button) school.findViewById(R.id.button1); // the app's second slot
		Screens.waitUntil("the school's attachments", () -> "숲 체험".equals(second.getText().toString()));
		String shown = Screens.describe(school);
		// The shown text is also the assertion's message, so a failure prints everything the
		// screen shows.
		assertTrue(shown, shown.contains("숲속어린이집") && shown.contains("숲속 소개 401") && shown.contains("051-777-0202")
				&& shown.contains("부산광역시 해운대구 센텀중앙로 202"));
		// The empty slot's button keeps the default schoolscreen1 label.
		assertEquals(school.getString(R.string.schoolscreen1), ((Button) school.findViewById(R.id.button2)).getText().toString());
		assertEquals(480, ((BitmapDrawable) ((ImageView) school.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getWidth());

		Screens.click(school, R.id.button2); // a free slot opens nothing
		assertEquals(null, shadowOf(school).getNextStartedActivity());
		Screens.click(school, R.id.button1);
		SchoolInfoScreen info = Screens.follow(school, SchoolInfoScreen.class);
		assertTrue(Screens.describe(info).contains("숲 체험"));
		// The info screen shows the picture in a WebView loaded from the file's URL, and the same
		// URL must serve the uploaded bytes.
		String url = shadowOf((WebView) info.findViewById(R.id.imgContents)).getLastLoadedUrl();
		assertEquals("https://www.kidsschool.example/file/AttachedFile_Image/2001s401.png", url);
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
	}

	@Test
	public void aLoadCutShortByAPauseRunsAgainOnResume() {
		Intent guest = new Intent().putExtra("type", "guest").putExtra("ttino", "1").putExtra("schoolname", "햇살유치원");
		// Pausing right after setup interrupts the first load; the resume must start it again for
		// the phone number to appear.
		SchoolScreen school = Robolectric.buildActivity(SchoolScreen.class, guest).setup().pause().resume().get();
		Screens.waitUntil("the school", () -> Screens.describe(school).contains("02-555-0101"));
	}
}
