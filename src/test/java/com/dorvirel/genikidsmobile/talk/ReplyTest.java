/*
 * Seeds a class talk and its comments through Requests, signs in a new parent, and reaches the
 * comments through read(), which opens the board from the menu and taps the talk. The main test
 * pages through eight teacher comments and writes its own comment. It checks that only that row
 * can be deleted, that the board's count went up, and that a second page holds the ninth comment
 * while a third is refused, then deletes the comment. The other test sends an empty comment.
 */
package com.dorvirel.genikidsmobile.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.extra.ReplyScreen;

/** Comments on a talk: the list page by page, writing one, deleting one's own, the count on the board. */
@RunWith(GeniRunner.class)
public class ReplyTest {
	/**
	 * Opens the board behind the menu's ImageView08, finds the talk by subject and waits until it
	 * has loaded.
	 */
	static TalkRead read(Activity menu, String subject) {
		TalkScreen board = TalkBoardTest.board(menu, R.id.ImageView08);
		Talks.tap((ListView) board.findViewById(R.id.listView1), subject);
		TalkRead read = Screens.follow(board, TalkRead.class);
		Talks.loaded("the talk");
		return read;
	}

	static View deleteIcon(ListView list, int position) {
		// Builds the row view at that position from the adapter and returns the delete button's
		// parent, whose visibility tells whether the row is the member's own.
		return (View) list.getAdapter().getView(position, null, list).findViewById(R.id.deleteBtn).getParent();
	}

	static void write(ReplyScreen replies, String comment) {
		Screens.click(replies, R.id.button2);
		// The comment goes into the dialog's editTextReply field, the positive button sends it,
		// and idling the main looper lets the click's work run.
		AlertDialog d = Screens.dialog();
		((EditText) d.findViewById(R.id.editTextReply)).setText(comment);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aParentCommentsPagesThroughAndDeletesOwnComment() {
		// Eight comments by 1002 exactly fill a first page.
		String seq = Talks.talk("1002", "댓글모음", "댓글을 달아 주세요", "", 3);
		for (int n = 1; n <= 8; n++)
			Requests.postAccepted("cmd", "SetTalkComment", "TTTSEQ", seq, "TTCID", "1002", "Comment", "선생님 댓글 " + n);
		Screens.newParent("01050000401", "댓글부모", "댓글아이", "11");
		Activity menu = Screens.login("01050000401", MenuScreen.class);

		TalkRead read = read(menu, "댓글모음");
		// The button already counts the eight comments before the comments screen opens.
		assertEquals("댓글 (8)", Screens.text(read, R.id.button1));
		Screens.click(read, R.id.button1);
		ReplyScreen replies = Screens.follow(read, ReplyScreen.class);
		Talks.loaded("the comments");
		ListView list = (ListView) replies.findViewById(R.id.list1);
		Talks.until(list, "8 comments", r -> r.size() == 8);
		// Row 0 is a teacher's comment, so its delete icon is hidden.
		assertEquals("another's comment can't be deleted", View.INVISIBLE, deleteIcon(list, 0).getVisibility());

		write(replies, "잘 부탁드립니다");
		Screens.answerDialog(replies.getString(R.string.msg40));
		// After writing, the first page still has eight rows, with the new comment at the top.
		Talks.until(list, "the comments again", r -> r.size() == 8 && r.get(0).contains("잘 부탁드립니다"));
		assertEquals(View.VISIBLE, deleteIcon(list, 0).getVisibility());
		assertTrue(Talks.row(list, 0), Talks.row(list, 0).startsWith("댓글부모 | |"));
		// The board, opened again, shows nine comments on the talk.
		Talks.until((ListView) TalkBoardTest.board(menu, R.id.ImageView08).findViewById(R.id.listView1),
				"the count on the board", r -> r.toString().contains("|댓글모음| (9)|"));

		Screens.click(replies, R.id.bt1);
		// bt1 appends the next page, giving nine rows whose last is the oldest teacher comment.
		Talks.until(list, "the second page", r -> r.size() == 9 && r.get(8).contains("|선생님 댓글 1|"));
		assertEquals(View.INVISIBLE, deleteIcon(list, 8).getVisibility());
		// With no third page, bt1 now gets msg8.
		Screens.click(replies, R.id.bt1);
		Screens.answerDialog(replies.getString(R.string.msg8));

		// Two dialogs, msg79 then msg41, are answered before the list reloads without the comment.
		deleteIcon(list, 0).findViewById(R.id.deleteBtn).performClick();
		Screens.answerDialog(replies.getString(R.string.msg79));
		Screens.answerDialog(replies.getString(R.string.msg41));
		Talks.until(list, "the comments after the delete", r -> r.size() == 8 && !r.toString().contains("잘 부탁"));
		// receiveResult passes the comments screen's result to the talk screen, after which the
		// button reads 댓글(8) with no space.
		shadowOf(read).receiveResult(replies.getIntent(), Activity.RESULT_OK, shadowOf(replies).getResultIntent());
		assertEquals("댓글(8)", Screens.text(read, R.id.button1));
	}

	@Test
	public void anEmptyCommentGetsItsMessage() {
		Talks.talk("1002", "빈댓글", "댓글 없이", "", 3);
		Screens.newParent("01050000402", "빈댓글부모", "빈댓글아이", "11");
		TalkRead read = read(Screens.login("01050000402", MenuScreen.class), "빈댓글");
		Screens.click(read, R.id.button1);
		ReplyScreen replies = Screens.follow(read, ReplyScreen.class);
		Talks.loaded("the comments");
		write(replies, "");
		// An empty comment gets msg38 at once, with no confirmation asked as for a written one.
		assertEquals(replies.getString(R.string.msg38), Screens.dialogMessage());
	}
}
