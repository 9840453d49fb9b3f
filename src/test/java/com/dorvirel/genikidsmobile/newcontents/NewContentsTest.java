package com.dorvirel.genikidsmobile.newcontents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.album.AlbumPictureViewer;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.MainViewPager;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;
import com.dorvirel.genikidsmobile.reminder.ReminderScreen;
import com.dorvirel.genikidsmobile.talk.TalkRead;

/**
 * The parent's new-contents page (MainViewPager, page 0). Nothing in the app starts MainViewPager
 * (MainActivity only keeps its onActivityResult vestige), so the test logs the parent in through
 * MainActivity as usual and then opens MainViewPager itself, as that vestige says MainActivity once did.
 */
@RunWith(GeniRunner.class)
public class NewContentsTest {
	private static final String TEACHER = "1002", PRINCIPAL = "1001";

	@Test
	public void theNewContentsPageShowsTheLatestOfEachAndOpensIt() throws Exception {
		Screens.newParent("01100000001", "새소식맘", "새소식아이", "11");
		Activity menu = Screens.login("01100000001", MenuScreen.class);
		String kid = MainActivity.loginData.getTTCID();
		// the teacher and the principal write, as their screens would
		String notice = talk(TEACHER, "새소식 공지", 1, kid);
		talk(TEACHER, "새소식 오래된반글", 3);
		talk(PRINCIPAL, "새소식 원글", 2);
		talk(TEACHER, "새소식 반글", 3);
		String consult = talk(TEACHER, "새소식 상담글", 4, kid);
		post("cmd", "setInformation", "TTCID_W", TEACHER, "TTCID_R", kid, "InfoSubject", "새소식 알림장", "InfoContents", "내일 소풍", "TargetDate", today());
		List<String> images = new ArrayList<String>(); // nine pictures in five albums: the oldest one drops out
		for (int a = 0; a < 5; a++)
			images.addAll(0, album(kid, "새소식앨범" + a, a < 4 ? 2 : 1));

		MainViewPager hub = open(menu);
		Screens.waitUntil("the new contents", () -> text(hub, R.id.textView1).equals("새소식 공지") && text(hub, R.id.textView3).equals("새소식 알림장")
				&& ((ImageView) hub.findViewById(R.id.imageView5)).getBackground() != null);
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
		for (String kid : post("cmd", "getTalkChildChoice", "TTCID", TEACHER).split("<childchoice>"))
			if (kid.contains("<ChildName>새소식옆친구</ChildName>"))
				other = value(kid, "TTCID");
		talk(TEACHER, "같은반 반글", 3);
		talk(TEACHER, "옆친구 공지", 1, other);
		talk(TEACHER, "옆친구 상담", 4, other);
		post("cmd", "setInformation", "TTCID_W", TEACHER, "TTCID_R", other, "InfoSubject", "옆친구 알림장", "InfoContents", "-", "TargetDate", today());
		album(other, "옆친구앨범", 1);

		MainViewPager hub = open(menu);
		Screens.waitUntil("the new contents", () -> text(hub, R.id.textView5).length() > 0);
		assertEquals(" 같은반 반글", text(hub, R.id.textView5)); // the newer consult is the classmate's only
		assertEquals("", text(hub, R.id.textView1) + text(hub, R.id.textView3));
		Screens.click(hub, R.id.imageView6); // no picture of this child: nothing opens
		assertEquals(null, shadowOf(hub).getNextStartedActivity());
	}

	private static MainViewPager open(Activity menu) {
		return Robolectric.buildActivity(MainViewPager.class, new Intent(menu, MainViewPager.class)).setup().get();
	}

	private static String today() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	/** an album as AlbumWriteTeacher makes it: the uploads, setAlbum, then setAlbumImage for each; the names newest first */
	private static List<String> album(String kid, String subject, int pictures) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int k = 0; k < pictures; k++)
			names.add(0, value(upload(subject + k + ".png"), "filename"));
		String album = value(post("cmd", "setAlbum", "TTCID_W", TEACHER, "TTCID_R", kid, "AlbumSubject", subject, "AlbumTargetDate", today()), "TTASEQ");
		for (int k = pictures - 1; k >= 0; k--)
			assertTrue(post("cmd", "setAlbumImage", "TTASEQ", album, "AlbumImage", names.get(k), "AlbumImageWidth", "40", "AlbumImageHeight", "30").contains("ok."));
		return names;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void shows(Activity screen, String text) {
		Screens.waitUntil(text + " on " + screen.getClass().getSimpleName(), () -> Screens.describe(screen).contains(text));
	}

	private static Intent open(Activity hub, int id, Class<?> screen) {
		Screens.click(hub, id);
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** a talk as TalkWrite writes it: setTalk, then its targets (the writer itself, and a child for notices and consults) */
	private static String talk(String writer, String subject, int category, String... kids) {
		String seq = value(post("cmd", "setTalk", "TTCID", writer, "TalkSubject", subject, "TalkContents", subject + " 내용", "TalkImage", "",
				"TalkImageWidth", "0", "TalkImageHeight", "0"), "TTTSEQ");
		post("cmd", "setTalkTarget", "TTTSEQ", seq, "TTCID", writer, "Category", "" + category);
		for (String kid : kids)
			post("cmd", "setTalkTarget", "TTTSEQ", seq, "TTCID", kid, "Category", "" + category);
		return seq;
	}

	private static String post(String... kv) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2)
			values.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return new HttpRequestClient("http://www.kidsapp.example/Mobile/android/?", "POST").excute(values);
	}

	private static String value(String xml, String element) {
		int start = xml.indexOf("<" + element + ">") + element.length() + 2;
		return xml.substring(start, xml.indexOf("</" + element + ">"));
	}

	/** the album upload of AlbumWriteTeacher: multipart with the asterisk boundary */
	private static String upload(String name) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", png);
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.school-portal.example/file/AlbumImage_Mobile.asp").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=*************");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("\r\n--*************\r\nContent-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + name
					+ "\"\r\nContent-Type: image/png;\r\n\r\n").getBytes("UTF-8"));
			out.write(png.toByteArray());
			out.write("\r\n--*************--\r\n\r\n".getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
