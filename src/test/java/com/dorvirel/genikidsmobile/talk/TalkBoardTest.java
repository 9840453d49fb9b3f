/*
 * Seeds talks through Talks.talk and checks the board as the parent's MenuScreen, PrincipalMain
 * and TeacherMain show it, each opened with board(). Rows are read as text of the form "[category]
 * |subject| (comments)| writer |" and polled with Talks.until, so the tests depend on that format.
 * Other tests read a talk with its image, check that a notice board's next page stays on notices,
 * and leave a talk while it is still loading. NATIVE graphics mode makes bitmaps really decode, so
 * the image test sees the uploaded size.
 */
package com.dorvirel.genikidsmobile.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import android.app.Activity;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.PrincipalMain;
import com.dorvirel.genikidsmobile.main.TeacherMain;

/** The talk board from the three hubs, and reading a talk. */
@RunWith(GeniRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkBoardTest {
	/** Opens the board from a hub and waits for its first page. */
	static TalkScreen board(Activity hub, int button) {
		// The hub's button is tapped, and the board it starts is followed.
		Screens.click(hub, button);
		TalkScreen board = Screens.follow(hub, TalkScreen.class);
		Talks.loaded("the board");
		return board;
	}

	/**
	 * Reads every spinner entry as text, in order, for comparison with the expected category list.
	 */
	static List<String> names(TalkScreen board) {
		Spinner s = (Spinner) board.findViewById(R.id.spinner1);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < s.getCount(); i++)
			out.add((String) s.getItemAtPosition(i));
		return out;
	}

	/**
	 * Callers wait for the list with Talks.until after this, since the reload does not happen at
	 * once.
	 */
	static void choose(TalkScreen board, int position) {
		((Spinner) board.findViewById(R.id.spinner1)).setSelection(position);
	}

	@Test
	public void eachHubListsItsCategoriesPageByPage() {
		// The parent's child is put in class "21", and the nine consults below are posted by that
		// child's TTCID to 2002.
		Screens.newParent("01050000101", "판부모", "판아이", "21");
		Activity menu = Screens.login("01050000101", MenuScreen.class);
		String me = MainActivity.loginData.getTTCID();
		// Nine consults (category 4) fill more than one page of eight.
		for (int n = 1; n <= 9; n++)
			Talks.talk(me, "상담" + n, "상담 내용 " + n, "", 4, "2002");
		Talks.talk("2002", "나무반소식", "나무반 이야기", "", 3);
		Talks.talk("2001", "숲속공지", "어린이집 공지", "", 2);

		TalkScreen board = board(menu, R.id.ImageView08);
		// A parent's spinner has six entries: index 4 is consults and 5 the member's own posts.
		assertEquals(Arrays.asList("全部", "班级消息", "园", "班", "咨询老师", "我的发表"), names(board));
		ListView list = (ListView) board.findViewById(R.id.listView1);
		// The institute notice, posted last, is at the top of a first page of eight.
		Talks.until(list, "8 talks, the institute's the newest", r -> r.size() == 8 && r.get(0).startsWith("  [园] |숲속공지| (0)| 숲속원장 | |"));
		choose(board, 4);
		// Newest first: 상담9 is at the top and 상담2 is eighth, which leaves 상담1 for the next page.
		Talks.until(list, "8 consults", r -> r.size() == 8 && r.get(0).startsWith("  [咨询老师] |상담9|") && r.get(7).contains("|상담2|"));
		choose(board, 5);
		// The member's own posts leave out the class talk posted by 2002.
		Talks.until(list, "my posts", r -> r.size() == 8 && !r.toString().contains("나무반소식"));
		Screens.click(board, R.id.bt1);
		// bt1 appends the second page, whose one row is 상담1.
		Talks.until(list, "the second page", r -> r.size() == 9 && r.get(8).contains("|상담1|"));
		// Once past the last page, bt1 gets msg8.
		Screens.click(board, R.id.bt1);
		Screens.answerDialog(board.getString(R.string.msg8));

		// The principal's spinner holds only 园, yet its list also shows the class talk and leaves
		// out the consults.
		board = board(Screens.login("01011110002", PrincipalMain.class), R.id.button1);
		assertEquals(Arrays.asList("园"), names(board));
		Talks.until((ListView) board.findViewById(R.id.listView1), "the institute's and the class's talks, not the consults",
				r -> r.toString().contains("숲속공지") && r.toString().contains("나무반소식") && !r.toString().contains("상담"));

		// The teacher sees six entries, and index 3 lists only the class talk.
		board = board(Screens.login("01022220002", TeacherMain.class), R.id.button9);
		assertEquals(6, names(board).size());
		choose(board, 3);
		Talks.until((ListView) board.findViewById(R.id.listView1), "the class talks",
				r -> r.size() == 1 && r.get(0).startsWith("  [班] |나무반소식| (0)| 나무선생 | |"));
	}

	@Test
	public void aParentReadsATeachersTalkWithItsImage() throws Exception {
		// A 40x30 black PNG is uploaded under TalkImage and attached to the talk by its name.
		Requests.upload("TalkImage", "read-photo.png", Requests.png(40, 30, Color.BLACK));
		Talks.talk("1002", "해님반사진", "오늘 찍은 사진", "read-photo.png", 3);
		Screens.newParent("01050000201", "읽는부모", "읽는아이", "11");
		TalkScreen board = board(Screens.login("01050000201", MenuScreen.class), R.id.ImageView08);
		Talks.tap((ListView) board.findViewById(R.id.listView1), "해님반사진");
		TalkRead read = Screens.follow(board, TalkRead.class);
		Talks.loaded("the talk");
		// The category label, subject, body and comment button are read together.
		assertEquals("班|해님반사진|오늘 찍은 사진|댓글 (0)", Screens.text(read, R.id.textView4) + "|" + Screens.text(read, R.id.textView1)
				+ "|" + Screens.text(read, R.id.textView3) + "|" + Screens.text(read, R.id.button1));
		// Only the shape of the time, yyyy-MM-dd HH:mm:ss, is checked, not its value.
		assertTrue(Screens.text(read, R.id.textView2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		BitmapDrawable image = (BitmapDrawable) ((ImageView) read.findViewById(R.id.imageView3)).getDrawable();
		assertEquals("40x30", image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight());
		assertEquals("only the writer may edit", View.INVISIBLE, read.findViewById(R.id.button3).getVisibility());
	}

	@Test
	public void theClassNoticesNextPageHoldsOnlyNotices() {
		// newParent returns the child's ID, and the nine notices (category 1) below are addressed
		// to it.
		String kid = Screens.newParent("01050000203", "소식더부모", "소식더아이", "11");
		// A talk in the same class that is not a notice must not show on the notice board's second
		// page.
		Talks.talk("1002", "반이야기", "공지가 아니에요", "", 3);
		for (int n = 1; n <= 9; n++)
			Talks.talk("1002", "공지" + n, "공지 내용 " + n, "", 1, kid);
		// ImageView02 opens the notice board.
		TalkScreen board = board(Screens.login("01050000203", MenuScreen.class), R.id.ImageView02);
		ListView list = (ListView) board.findViewById(R.id.listView1);
		Talks.until(list, "8 notices", r -> r.size() == 8);
		Screens.click(board, R.id.bt1);
		// The wait passes on more than eight rows; the assertion then needs exactly nine, ending
		// with 공지1.
		List<String> rows = Talks.until(list, "the second page", r -> r.size() > 8);
		assertTrue(rows.toString(), rows.size() == 9 && rows.get(8).contains("|공지1|"));
	}

	@Test
	public void aTalkLeftWhileLoadingIsThereWhenComeBackTo() throws Exception {
		Talks.talk("1002", "다시읽기", "돌아와서 읽어요", "", 3);
		Screens.newParent("01050000202", "돌아온부모", "돌아온아이", "11");
		TalkScreen board = board(Screens.login("01050000202", MenuScreen.class), R.id.ImageView08);
		Talks.tap((ListView) board.findViewById(R.id.listView1), "다시읽기");
		CountDownLatch slow = new CountDownLatch(1);
		// This task holds AsyncTask's serial executor until the latch opens, so any AsyncTask work
		// queued after it waits.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { // a slow network: the talk is still loading when the parent leaves
			try {
				slow.await();
			} catch (InterruptedException e) {
			}
		});
		// The talk screen is built from the intent the board started, so its lifecycle can be
		// driven by hand.
		ActivityController<TalkRead> read = Robolectric.buildActivity(TalkRead.class, shadowOf(board).getNextStartedActivity()).setup();
		// The screen goes through leaving and returning while the load is still held back.
		read.pause().stop().restart().start().resume(); // home, then back
		// Opening the latch lets the held-back work finish after the screen came back, and the
		// talk must then show.
		slow.countDown();
		Talks.loaded("the talk");
		assertEquals("다시읽기|돌아와서 읽어요", Screens.text(read.get(), R.id.textView1) + "|" + Screens.text(read.get(), R.id.textView3));
	}
}
