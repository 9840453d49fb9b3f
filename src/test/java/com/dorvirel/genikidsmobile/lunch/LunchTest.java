/*
 * Drives the lunch-menu screens in Robolectric against the backend. A teacher steps LunchWrite
 * forward from today, picks a gallery photo, then saves, edits and deletes a day's menu; a parent
 * pages through LunchList over menus posted straight to the backend. Every screen step is followed
 * by loaded, which waits until the dialog from Screens.dialog no longer shows, so each assertion
 * sees the finished load. Photos are compared as "WxH" strings, which shows how the app scaled
 * them. Each round reopens LunchWrite from the hub through day, so every check reads what the
 * backend returns afresh.
 */
package com.dorvirel.genikidsmobile.lunch;

import static com.dorvirel.genikidsmobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.time.LocalDate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.HostMediaStore;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.TeacherMain;

/** The lunch menu (식단표): the teacher writes a day's menu with a photo, the parents see it day by day. */
@RunWith(GeniRunner.class)
public class LunchTest {
	/**
	 * The teacher's mobile number, which is what Screens.login signs in with.
	 */
	private static final String TEACHER = "01022220001";

	@Test
	public void teacherWritesEditsAndDeletesADaysMenuWithPhoto() throws Exception {
		Activity hub = Screens.login(TEACHER, TeacherMain.class);
		LunchWrite write = day(hub, 3);
		// No menu exists yet for the day, so the delete button is hidden.
		assertEquals(View.GONE, write.findViewById(R.id.button2).getVisibility());
		Screens.click(write, R.id.bodyPic2);
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPhoto("lunch.png", 640, 480)));
		// The 640x480 pick is previewed 350 px wide with its ratio kept: 480 × 350 / 640 = 262.5,
		// cut to 262.
		assertEquals("350x262", shown(write, R.id.bodyPic2));
		save(write, "카레라이스", R.string.msg40);

		// the day again: the menu with the uploaded photo (the 350-px preview), fetched at half size, and a delete button
		write = day(hub, 3);
		// Half of the 350x262 preview: 350 / 2 = 175 and 262 / 2 = 131.
		assertEquals("카레라이스 175x131", text(write, R.id.titleTxt) + " " + shown(write, R.id.bodyPic2));
		assertEquals(View.VISIBLE, write.findViewById(R.id.button2).getVisibility());
		// Saving a day that already has a menu answers msg39, where the first save answered msg40.
		save(write, "비빔밥", R.string.msg39);

		write = day(hub, 3);
		assertEquals("비빔밥 175x131", text(write, R.id.titleTxt) + " " + shown(write, R.id.bodyPic2));
		Screens.click(write, R.id.button2);
		// First the delete confirmation, then the result; the screen closes after both.
		Screens.answerDialog(write.getString(R.string.msg79));
		Screens.answerDialog(write.getString(R.string.msg41));
		assertTrue(write.isFinishing());

		write = day(hub, 3);
		// The memo is empty, so the string starts with a space, and shown maps the placeholder
		// image to "no photo".
		assertEquals(" no photo", text(write, R.id.titleTxt) + " " + shown(write, R.id.bodyPic2));
		assertEquals(View.GONE, write.findViewById(R.id.button2).getVisibility());
	}

	@Test
	public void aMenuWithoutMemoIsRefused() {
		Activity hub = Screens.login(TEACHER, TeacherMain.class);
		LunchWrite write = day(hub, 5);
		Screens.click(write, R.id.submitBt);
		Screens.answerDialog(write.getString(R.string.msg10));
		assertFalse(write.isFinishing());
		// The backend's menu for that day and class 11 has an empty sequence element, so the
		// refused memo stored nothing.
		assertTrue(Requests.post("cmd", "getMenuContentsApp", "TTCNO", "11", "MenuTargetDate", LocalDate.now().plusDays(5).toString())
				.contains("<ttmseq></ttmseq>"));
	}

	@Test
	public void parentSeesTheMenusDayByDayWithTheirPhotos() throws Exception {
		Screens.newParent("01070000006", "급식부모", "급식아이", "21");
		// A 400x300 photo, which LunchList shows at half size as 200x150.
		String photo = Requests.upload("LunchMenuImage", "lunch-parent.png", Requests.png(400, 300, Color.BLACK));
		menu(LocalDate.now(), "김밥과 어묵국", photo);
		menu(LocalDate.now().plusDays(1), "짜장면", photo);

		Activity hub = Screens.login("01070000006", MenuScreen.class);
		Screens.click(hub, R.id.ImageView002);
		LunchList list = Screens.follow(hub, LunchList.class);
		loaded();
		assertEquals(title(0) + " 김밥과 어묵국 200x150", text(list, R.id.title) + " " + text(list, R.id.titleTxt) + " " + shown(list, R.id.contentsTxt));
		Screens.click(list, R.id.next);
		loaded();
		assertEquals(title(1) + " 짜장면 200x150", text(list, R.id.title) + " " + text(list, R.id.titleTxt) + " " + shown(list, R.id.contentsTxt));
		Screens.click(list, R.id.next);
		// Two days ahead has no menu: msg96 is shown, then the memo is empty and the image has no
		// photo, hence the two spaces.
		Screens.answerDialog(list.getString(R.string.msg96));
		assertEquals(title(2) + "  no photo", text(list, R.id.title) + " " + text(list, R.id.titleTxt) + " " + shown(list, R.id.contentsTxt));
	}

	/** LunchWrite from the teacher's hub, moved on from today by the given number of days. */
	private static LunchWrite day(Activity hub, int days) {
		Screens.click(hub, R.id.button7);
		LunchWrite write = Screens.follow(hub, LunchWrite.class);
		loaded();
		// Each step waits for its load before the next click, so days are not skipped while a load
		// still runs.
		for (int i = 0; i < days; i++) {
			Screens.click(write, R.id.next);
			loaded();
		}
		// The header must read the date that many days from today, which proves the steps landed
		// on the right day.
		assertEquals(title(days), text(write, R.id.title));
		return write;
	}

	/** The memo typed and sent: the app's answer, and the screen closes. */
	private static void save(LunchWrite write, String memo, int message) {
		Screens.type(write, R.id.titleTxt, memo);
		Screens.click(write, R.id.submitBt);
		Screens.answerDialog(write.getString(message));
		assertTrue(write.isFinishing());
	}

	private static String title(int days) {
		LocalDate d = LocalDate.now().plusDays(days);
		return d.getYear() + "년 " + d.getMonthValue() + "월 " + d.getDayOfMonth() + "일";
	}

	private static void loaded() {
		Screens.waitUntil("the day loaded", () -> !Screens.dialog().isShowing());
	}

	/** The photo an image view shows, as its size, or "no photo" for none or the upload placeholder. */
	private static String shown(Activity screen, int id) {
		Drawable d = ((ImageView) screen.findViewById(id)).getDrawable();
		// The drawable is taken to be a BitmapDrawable; the pix_upload placeholder counts as no
		// photo even though it has a bitmap.
		if (d == null || ((BitmapDrawable) d).getBitmap() == null || shadowOf(d).getCreatedFromResId() == R.drawable.pix_upload)
			return "no photo";
		return ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight();
	}

	/** A photo in the gallery. */
	private static Uri galleryPhoto(String name, int w, int h) {
		return HostMediaStore.picture(name, Requests.png(w, h, Color.BLACK));
	}

	/** A menu of class 21 (숲속어린이집), written by its teacher 나무선생 straight at the backend. */
	private static void menu(LocalDate day, String memo, String photo) {
		assertTrue(Requests.post("cmd", "setMenu", "TTCNO", "21", "TTCID", "2002", "MenuMemo", memo, "MenuImage", photo,
				"MenuImageWidth", "400", "MenuImageHeight", "300", "MenuTargetDate", day.toString()).contains("<ttmseq>"));
	}
}
