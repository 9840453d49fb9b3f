/*
 * Drives the talk write screen from start to finish. newTalk and edit reach a TalkWrite from the
 * board, and pickPhoto feeds it a gallery result. Each test then checks the outcome at the backend
 * through contents and Talks.firstPage, not on the screen. The edit path goes from the board to
 * the read screen, then presses the edit button, and waits for the read screen to finish and the
 * loading dialog to close before the write screen is used. Each test signs up a parent with its
 * own phone number.
 */
package com.dorvirel.genikidsmobile.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.HostMediaStore;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.extra.MenuScreen;

/** Writing, editing and deleting a talk, with its image. */
@RunWith(GeniRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkWriteTest {
	/** The gallery hands back a new photo to the screen that asked for one. */
	static void pickPhoto(TalkWrite write, String name, int width, int height) {
		Screens.click(write, R.id.uploadimage);
		Intent asked = shadowOf(write).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", asked.getAction() + " " + asked.getType());
		Intent photo = new Intent().setData(HostMediaStore.picture(name, Requests.png(width, height, Color.BLUE)));
		// The gallery result is handed back by hand, against the very intent the screen started.
		shadowOf(write).receiveResult(asked, Activity.RESULT_OK, photo);
	}

	/** From the board, the talk's read screen and its edit button. */
	static TalkWrite edit(Activity menu, String subject) {
		TalkScreen board = TalkBoardTest.board(menu, R.id.ImageView08);
		Talks.tap((ListView) board.findViewById(R.id.listView1), subject);
		TalkRead read = Screens.follow(board, TalkRead.class);
		// The edit button is pressed only once imageView3 holds a drawable.
		Screens.waitUntil("the talk and its image", () -> ((ImageView) read.findViewById(R.id.imageView3)).getDrawable() != null);
		Screens.click(read, R.id.button3);
		// The TalkWrite is looked up only after the read screen has finished.
		Screens.waitUntil("the edit screen", read::isFinishing);
		TalkWrite write = Screens.follow(read, TalkWrite.class);
		// Talks.loaded returns once no ProgressDialog is showing, so the caller acts only after
		// the screen's loading is done.
		Talks.loaded("the edit screen");
		return write;
	}

	/** A new parent's board and a new talk on it. */
	static TalkWrite newTalk(String phone, String nick, String child) {
		Screens.newParent(phone, nick, child, "11");
		TalkScreen board = TalkBoardTest.board(Screens.login(phone, MenuScreen.class), R.id.ImageView08);
		Screens.click(board, R.id.button2);
		return Screens.follow(board, TalkWrite.class);
	}

	/**
	 * Reads a talk back as "[subject] [image] [width]x[height]", each part being the bracketed
	 * list of that element's values. A talk with a 64x48 photo gives "[아이 상담] [name] [64]x[48]". A
	 * deleted talk gives "[] [] []x[]", because every list is empty.
	 */
	static String contents(String tttseq) {
		String xml = Requests.postAccepted("cmd", "getTalkContents", "TTTSEQ", tttseq);
		return Requests.values(xml, "TalkSubject") + " " + Requests.values(xml, "TalkImage") + " "
				+ Requests.values(xml, "TalkImageWidth") + "x" + Requests.values(xml, "TalkImageHeight");
	}

	@Test
	public void aParentWritesAConsultWithAPhotoForTheClassTeacher() {
		TalkWrite write = newTalk("01050000301", "쓰는부모", "쓰는아이");
		// For a new talk from a parent, the write screen must show the TextView 咨询老师 before
		// anything is typed.
		assertTrue(Screens.describe(write), Screens.describe(write).contains("TextView: 咨询老师"));
		Screens.click(write, R.id.btHelpPop);
		Activity help = Screens.follow(write, TalkWriteHelpPopUp.class);
		Screens.click(help, R.id.btClose);
		assertTrue(help.isFinishing());

		// The picked photo's 64x48 are the sizes the backend must record, as the last assertion
		// checks.
		pickPhoto(write, "consult.png", 64, 48);
		Screens.type(write, R.id.editText1, "아이 상담");
		Screens.type(write, R.id.contentsEdit, "요즘 밥을 잘 안 먹어요.");
		Screens.click(write, R.id.button3);
		Screens.answerDialog(write.getString(R.string.msg40));
		assertTrue(write.isFinishing());

		// The new talk is found at index 0 of the writer's own first page over all categories,
		// since this parent has written nothing else. It must also appear in member 1002's first
		// page in category 4.
		String me = MainActivity.loginData.getTTCID();
		List<String> teachers = Talks.firstPage("1002", "4");
		String seq = Talks.firstPage(me, "").get(0);
		assertTrue("the class teacher is a target", teachers.contains(seq));
		// The stored image is renamed to the writer's TTCID, "s", digits and ".png", and keeps the
		// 64x48 of the picked photo.
		assertTrue(contents(seq), contents(seq).matches("\\[아이 상담\\] \\[" + me + "s\\d+\\.png\\] \\[64\\]x\\[48\\]"));
	}

	@Test
	public void anEditKeepsOrReplacesThePhotoAndTheTalkCanBeDeleted() throws Exception {
		Screens.newParent("01050000302", "고치는부모", "고치는아이", "11");
		Activity menu = Screens.login("01050000302", MenuScreen.class);
		Requests.upload("TalkImage", "before.png", Requests.png(50, 40, Color.BLACK));
		// Talks.talk stores width and height as 0; before.png was uploaded just above so the
		// screens can show it.
		String seq = Talks.talk(MainActivity.loginData.getTTCID(), "고칠글", "고칠 내용", "before.png", 4, "1002");

		TalkWrite write = edit(menu, "고칠글");
		BitmapDrawable shown = (BitmapDrawable) write.findViewById(R.id.uploadimage).getBackground();
		// The upload button shows the kept photo at its file size, 50x40, even though the backend
		// holds 0x0 for it.
		assertEquals("the photo is kept", "50x40", shown.getBitmap().getWidth() + "x" + shown.getBitmap().getHeight());
		Screens.type(write, R.id.editText1, "고친글");
		Screens.click(write, R.id.button3);
		Screens.answerDialog(write.getString(R.string.msg40));
		// Keeping the photo sends back its name and the backend's 0x0, so only the subject
		// changes.
		assertTrue(contents(seq), contents(seq).startsWith("[고친글] [before.png] [0]x[0]"));

		write = edit(menu, "고친글");
		pickPhoto(write, "after.png", 30, 20);
		Screens.click(write, R.id.button3);
		Screens.answerDialog(write.getString(R.string.msg40));
		// Picking a new photo replaces the name with a generated one and the sizes with the picked
		// 30x20.
		assertTrue(contents(seq), contents(seq).matches("\\[고친글\\] \\[\\d+s\\d+\\.png\\] \\[30\\]x\\[20\\]"));

		write = edit(menu, "고친글");
		Screens.click(write, R.id.button4);
		// Deleting goes through two dialogs, msg79 then msg41, answered in this order.
		Screens.answerDialog(write.getString(R.string.msg79));
		Screens.answerDialog(write.getString(R.string.msg41));
		// After the delete, every element of getTalkContents is missing, so each list prints as
		// [].
		assertEquals("[] [] []x[]", contents(seq));
	}

	@Test
	public void anEmptySubjectOrTextGetsItsMessageAndNothingIsSent() {
		TalkWrite write = newTalk("01050000303", "빈글부모", "빈글아이");
		Screens.type(write, R.id.contentsEdit, "내용만 있어요");
		Screens.click(write, R.id.button3);
		// With the subject empty and the text filled, the screen answers with msg10.
		assertEquals(write.getString(R.string.msg10), Screens.dialogMessage());
		Screens.type(write, R.id.editText1, "제목만");
		// The text is cleared while the subject is set, so the msg52 check isolates the empty-text
		// case.
		Screens.type(write, R.id.contentsEdit, "");
		Screens.click(write, R.id.button3);
		assertEquals(write.getString(R.string.msg52), Screens.dialogMessage());
		// The parent's first page over all categories stays empty, so neither refused send reached
		// the backend.
		assertEquals("[]", Talks.firstPage(MainActivity.loginData.getTTCID(), "").toString());
	}
}
