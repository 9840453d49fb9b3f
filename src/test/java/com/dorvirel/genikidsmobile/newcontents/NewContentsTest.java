/*
 * Sets up a parent's new-contents page: as the teacher and principal, posts talks, a reminder and
 * albums straight to the backend, then builds MainViewPager and waits for its first page to fill.
 * Each item is checked by the intent its tap starts, and some of those intents are launched to see
 * their content. The second test posts only to a classmate and checks that none of it reaches this
 * child's page. album mirrors how the app writes albums, and open clicks a view and returns the
 * intent it started.
 */
package com.dorvirel.genikidsmobile.newcontents;

import static com.dorvirel.genikidsmobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.album.AlbumPictureViewer;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.MainViewPager;
import com.dorvirel.genikidsmobile.reminder.ReminderScreen;
import com.dorvirel.genikidsmobile.talk.TalkRead;
import com.dorvirel.genikidsmobile.talk.Talks;

/**
 * The parent's new-contents page (MainViewPager, page 0). Nothing in the app starts MainViewPager
 * (MainActivity only keeps its onActivityResult vestige), so the test logs the parent in through
 * MainActivity as usual and then opens MainViewPager itself, as that vestige says MainActivity once did.
 */
@RunWith(GeniRunner.class)
public class NewContentsTest {
	/**
	 * TTCIDs of the teacher and the principal, used as writers of the posts.
	 */
	private static final String TEACHER = "1002", PRINCIPAL = "1001";

	@Test
	public void theNewContentsPageShowsTheLatestOfEachAndOpensIt() throws Exception {
		Screens.newParent("01100000001", "새소식맘", "새소식아이", "11");
		Activity menu = Screens.login("01100000001", MenuScreen.class);
		String kid = MainActivity.loginData.getTTCID();
		// the teacher and the principal write, as their screens would
		String notice = Talks.talk(TEACHER, "새소식 공지", "새소식 공지 내용", "", 1, kid);
		Talks.talk(TEACHER, "새소식 오래된반글", "새소식 오래된반글 내용", "", 3);
		Talks.talk(PRINCIPAL, "새소식 원글", "새소식 원글 내용", "", 2);
		// Written after the older class post, so the page must show this newer one.
		Talks.talk(TEACHER, "새소식 반글", "새소식 반글 내용", "", 3);
		String consult = Talks.talk(TEACHER, "새소식 상담글", "새소식 상담글 내용", "", 4, kid);
		Requests.post("cmd", "setInformation", "TTCID_W", TEACHER, "TTCID_R", kid, "InfoSubject", "새소식 알림장", "InfoContents", "내일 소풍",
				"TargetDate", Requests.today());
		List<String> images = new ArrayList<String>(); // nine pictures in five albums: the oldest one drops out
		for (int a = 0; a < 5; a++)
			images.addAll(0, album(kid, "새소식앨범" + a, a < 4 ? 2 : 1));

		MainViewPager hub = open(menu);
		// Waits as well for the last of the eight album slots to get its image.
		Screens.waitUntil("the new contents", () -> text(hub, R.id.textView1).equals("새소식 공지") && text(hub, R.id.textView3).equals("새소식 알림장")
				&& ((ImageView) hub.findViewById(R.id.imageView5)).getBackground() != null);
		// The page puts a space before these titles.
		assertEquals(" 새소식 상담글", text(hub, R.id.textView5));
		assertEquals(" 새소식 반글", text(hub, R.id.TextView01));
		assertEquals(" 새소식 원글", text(hub, R.id.TextView03));

		Intent read = open(hub, R.id.textView1, TalkRead.class);
		assertEquals(notice, read.getStringExtra("tttseq"));
		shows(Screens.launch(TalkRead.class, read), "새소식 공지 내용");
		read = open(hub, R.id.textView5, TalkRead.class);
		assertEquals(consult, read.getStringExtra("tttseq"));
		assertEquals("상담", read.getStringExtra("category"));
		Intent reminder = open(hub, R.id.textView3, ReminderScreen.class);
		shows(Screens.launch(ReminderScreen.class, reminder), "내일 소풍");
		// The album image views in the order the page fills them, matched to images 0 to 7.
		int[] albums = { R.id.imageView6, R.id.imageView7, R.id.imageView8, R.id.imageView9, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5 };
		for (int i = 0; i < 8; i++) {
			Intent picture = open(hub, albums[i], AlbumPictureViewer.class);
			assertEquals(images.get(i), picture.getStringExtra("image"));
			assertNotNull(picture.getStringExtra("ttaiseq"));
			if (i == 0)
				shows(Screens.launch(AlbumPictureViewer.class, picture), "새소식앨범4");
		}
	}

	@Test
	public void aClassmatesPageShowsOnlyWhatReachesTheClass() throws Exception {
		Screens.newParent("01100000005", "옆반맘", "새소식옆친구", "11");
		Screens.newParent("01100000004", "같은반맘", "새소식같은반", "11");
		Activity menu = Screens.login("01100000004", MenuScreen.class);
		String other = null; // the classmate, from the teacher's list of the class
		// The backend answer is split per child, and the classmate's TTCID is taken from the part
		// with its name.
		for (String kid : Requests.post("cmd", "getTalkChildChoice", "TTCID", TEACHER).split("<childchoice>"))
			if (kid.contains("<ChildName>새소식옆친구</ChildName>"))
				other = Requests.values(kid, "TTCID").get(0);
		Talks.talk(TEACHER, "같은반 반글", "같은반 반글 내용", "", 3);
		Talks.talk(TEACHER, "옆친구 공지", "옆친구 공지 내용", "", 1, other);
		Talks.talk(TEACHER, "옆친구 상담", "옆친구 상담 내용", "", 4, other);
		Requests.post("cmd", "setInformation", "TTCID_W", TEACHER, "TTCID_R", other, "InfoSubject", "옆친구 알림장", "InfoContents", "-",
				"TargetDate", Requests.today());
		album(other, "옆친구앨범", 1);

		MainViewPager hub = open(menu);
		Screens.waitUntil("the new contents", () -> text(hub, R.id.textView5).length() > 0);
		assertEquals(" 같은반 반글", text(hub, R.id.textView5)); // the newer consult is the classmate's only
		// The notice and the reminder went to the classmate only, so both fields are empty.
		assertEquals("", text(hub, R.id.textView1) + text(hub, R.id.textView3));
		Screens.click(hub, R.id.imageView6); // no picture of this child: nothing opens
		assertEquals(null, shadowOf(hub).getNextStartedActivity());

		// the page made anew after a load: its resume reloads, and the first load's dialog goes too
		MainViewPager again = open(menu);
		Screens.waitUntil("the page again", () -> text(again, R.id.textView5).length() > 0);
		// Every progress dialog shown so far must be closed.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertTrue("a dialog is left on the page", !(d instanceof ProgressDialog) || !d.isShowing());
	}

	private static MainViewPager open(Activity menu) {
		// Built with Robolectric and run through setup, as nothing in the app starts this screen.
		return Robolectric.buildActivity(MainViewPager.class, new Intent(menu, MainViewPager.class)).setup().get();
	}

	/** an album as AlbumWriteTeacher makes it: the uploads, setAlbum, then setAlbumImage for each; the names newest first */
	private static List<String> album(String kid, String subject, int pictures) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int k = 0; k < pictures; k++)
			names.add(0, Requests.upload("AlbumImage", subject + k + ".png", Requests.png(40, 30, Color.BLACK)));
		// setAlbum answers with the new album's TTASEQ, which each picture is then added to.
		String album = Requests.values(Requests.post("cmd", "setAlbum", "TTCID_W", TEACHER, "TTCID_R", kid, "AlbumSubject", subject,
				"AlbumTargetDate", Requests.today()), "TTASEQ").get(0);
		// Runs from the last name back, which is upload order, since names is newest first.
		for (int k = pictures - 1; k >= 0; k--)
			assertTrue(Requests.post("cmd", "setAlbumImage", "TTASEQ", album, "AlbumImage", names.get(k), "AlbumImageWidth", "40",
					"AlbumImageHeight", "30").contains("ok."));
		return names;
	}

	private static void shows(Activity screen, String text) {
		Screens.waitUntil(text + " on " + screen.getClass().getSimpleName(), () -> Screens.describe(screen).contains(text));
	}

	private static Intent open(Activity hub, int id, Class<?> screen) {
		Screens.click(hub, id);
		Intent next = shadowOf(hub).getNextStartedActivity();
		// Checks the tapped item started the expected screen; the intent is returned for its
		// extras.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}
}
