/*
 * Fills institute 2's four slots at the backend, then has the principal press confirm on
 * UploadFile three times. The first try has no title, the second a title too long, and the third a
 * valid title and a picture while every slot is taken; each is answered by its dialog. Slot 4 is
 * read back at the end to show nothing was replaced.
 */
package com.dorvirel.genikidsmobile.upload;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.contact.Lists;
import com.dorvirel.genikidsmobile.main.PrincipalMain;

/** UploadFile's rules: a title is needed and has at most 12 letters, and an institute has four pictures at most. */
@RunWith(GeniRunner.class)
public class UploadRefusalsTest {
	@Test
	public void noTitleATooLongTitleAndAFifthPictureAreRefused() {
		Requests.upload("AttachedFileImage", "2001s701.png", Requests.png(50, 50, Color.CYAN));
		// The same uploaded file fills all four slots, so the list shows four rows.
		AttachmentsTest.slots("2", "2001s701.png", "하나", "2001s701.png", "둘", "2001s701.png", "셋", "2001s701.png", "넷");
		Activity hub = Screens.login("01011110002", PrincipalMain.class);
		Screens.click(hub, R.id.button3);
		UploadedFileList list = Screens.follow(hub, UploadedFileList.class);
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		Lists.await(rows);
		assertEquals(4, rows.getAdapter().getCount());
		Screens.click(list, R.id.button2);
		UploadFile upload = Screens.follow(list, UploadFile.class);

		Screens.click(upload, R.id.confirmBt);
		Screens.answerDialog(upload.getString(R.string.msg10));
		// This title is 15 characters long, spaces included.
		Screens.type(upload, R.id.titleEdit, "열세 글자가 넘는 사진 제목");
		Screens.click(upload, R.id.confirmBt);
		Screens.answerDialog(upload.getString(R.string.msg11));
		AttachmentsTest.pick(upload, Requests.png(100, 100, Color.MAGENTA));
		Screens.type(upload, R.id.titleEdit, "다섯째");
		Screens.click(upload, R.id.confirmBt);
		Screens.answerDialog(upload.getString(R.string.msg62) + " " + upload.getString(R.string.errcodeName) + ": 115006");
		// Slot 4 still holds its title after the refused fifth picture.
		assertEquals("넷", AttachmentsTest.slot("2", "InstImage4Title"));
	}
}
