package com.dorvirel.genikidsmobile.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.WebImageView;
import com.dorvirel.genikidsmobile.album.AlbumScreen;
import com.dorvirel.genikidsmobile.lunch.LunchList;
import com.dorvirel.genikidsmobile.medication.MedicationList;
import com.dorvirel.genikidsmobile.myclass.ClassScreen;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;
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
		Screens.waitUntil("the banner", () -> banner.getDrawable() instanceof BitmapDrawable);
		assertEquals(120, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());

		Object[][] buttons = { { R.id.ImageView01, ReminderScreen.class }, { R.id.ImageView02, TalkScreen.class },
				{ R.id.ImageView03, AlbumScreen.class }, { R.id.ImageView001, MedicationList.class },
				{ R.id.ImageView002, LunchList.class }, { R.id.ImageView04, ClassScreen.class },
				{ R.id.ImageView05, SchoolScreen.class }, { R.id.ImageView08, TalkScreen.class },
				{ R.id.ImageView10, SettingScreen.class } };
		for (Object[] b : buttons) {
			Screens.click(hub, (Integer) b[0]);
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
		Screens.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(!hub.isFinishing());
		hub.onBackPressed();
		Screens.answerDialog(hub.getString(R.string.msg81));
		assertTrue(hub.isFinishing());
	}

	/** The institute's banner image, as its office would put it on the backend: the file, then the name. */
	private static void tokTok(int ttino, String name, int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		String boundary = "*****";
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.smileapp.example/file/InstitutionImage_Mobile.asp").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + name
					+ "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(png.toByteArray());
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(answer, answer.contains("<filename>" + name + "</filename>"));

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("cmd", "setInstituteIntro"));
		values.add(new BasicNameValuePair("TTINO", "" + ttino));
		values.add(new BasicNameValuePair("InstImageTokTok", name));
		answer = new HttpRequestClient("http://www.kidsapp.example/Mobile/android/?", "POST").excute(values);
		assertTrue(answer, answer.contains("<massage>ok.</massage>"));
	}
}
