/*
 * Tests the child picker that follows phone certification. Each test seeds the backend with
 * parents, children and photos through direct requests, then certifies the phone on MainActivity.
 * It then launches SelectChild directly and waits for its list to fill. Tapping a row either logs
 * in and leads to MenuScreen, where the login data and the saved authentication file are checked.
 * For a child whose class has ended, it shows a dialog instead and finishes without writing that
 * file.
 */
package com.dorvirel.genikidsmobile.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.SelectChild;
import com.dorvirel.genikidsmobile.main.StudentInfo;

/**
 * SelectChild after the phone certification: getChildSearch with the child's photo, the pick, loginbyNickName,
 * MenuScreen. No code of the app starts SelectChild, so the test opens it where the certification leaves off.
 */
@RunWith(GeniRunner.class)
public class SelectChildTest {
	@Test
	public void aParentPicksTheChildAndLogsIn() throws Exception {
		String ttcid = Screens.newParent("01030000501", "선택엄마", "윤별", "21");
		// The photo is uploaded first and then attached by modifyChild, so the list's download
		// finds a 40-pixel-wide image to check below.
		Requests.upload("MemberChildImage", "yoonbyul.png", Requests.png(40, 30, Color.BLACK));
		assertTrue(Requests.post("cmd", "modifyChild", "TTCID", ttcid, "ChildName", "윤별", "ChildImage", "yoonbyul.png")
				.contains("<massage>ok.</massage>"));
		Steps.certifiedPhone("01030000501");

		SelectChild select = Screens.launch(SelectChild.class, new Intent());
		ListView list = (ListView) select.findViewById(android.R.id.list);
		Screens.waitUntil("the children", () -> list.getAdapter().getCount() == 1);
		StudentInfo child = (StudentInfo) list.getAdapter().getItem(0);
		// Name, school and class are joined with single spaces, so one assertion covers all three
		// fields of the row's StudentInfo.
		assertEquals("윤별 숲속어린이집 나무반", child.getStudentName() + " " + child.getStudentSchoolName() + " " + child.getStudentClassName());
		assertEquals(40, child.getChildBitmap().getWidth());
		// getView with a null convertView builds a fresh row, which shows what the adapter
		// actually renders and not only the data it holds.
		assertEquals("윤별", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.outtextstudentname)).getText().toString());

		list.performItemClick(null, 0, 0);
		Screens.waitUntil("the login", () -> select.isFinishing());
		Screens.follow(select, MenuScreen.class);
		assertEquals("0", MainActivity.loginData.getResult());
		assertEquals("나무반", MainActivity.loginData.getClassname());
		// The file is read as UTF-8 because it holds a non-ASCII nickname. It must start with the
		// phone number and a slash, with the nickname and TTCID between slashes further on.
		String saved = new String(Files.readAllBytes(new File(select.getFilesDir(), "authentication.txt").toPath()), "UTF-8");
		assertTrue(saved, saved.startsWith("01030000501/") && saved.contains("/선택엄마/" + ttcid + "/"));
	}

	@Test
	public void thePickedChildsOwnPhotoIsKept() {
		// the seed's family of two: 서가람 (3001) and 서나래 (3002), whose photo is downloaded last
		Requests.upload("MemberChildImage", "seogaram.png", Requests.png(40, 30, Color.BLACK));
		// The second photo is 20 pixels wide against the first one's 40, so the check at the end
		// tells which child's file is on disk.
		Requests.upload("MemberChildImage", "seonarae.png", Requests.png(20, 10, Color.BLACK));
		Requests.postAccepted("cmd", "modifyChild", "TTCID", "3001", "ChildName", "서가람", "ChildImage", "seogaram.png");
		Requests.postAccepted("cmd", "modifyChild", "TTCID", "3002", "ChildName", "서나래", "ChildImage", "seonarae.png");
		Steps.certifiedPhone("01033330001");

		SelectChild select = Screens.launch(SelectChild.class, new Intent());
		ListView list = (ListView) select.findViewById(android.R.id.list);
		Screens.waitUntil("the children", () -> list.getAdapter().getCount() == 2);
		assertEquals("서가람", ((StudentInfo) list.getAdapter().getItem(0)).getStudentName());
		list.performItemClick(null, 0, 0);
		Screens.waitUntil("the login", () -> select.isFinishing());
		// After the pick, the first child's file under SelectChild.PATH still decodes to width 40,
		// although the second child's 20-pixel photo was downloaded last.
		assertEquals(40, BitmapFactory.decodeFile(new File(SelectChild.PATH, "seogaram.png").getPath()).getWidth());
	}

	@Test
	public void aFamilyOfFourPicksTheFourthChild() {
		// the seed's family of four (사남매맘, 010-3333-0002), all in 달님반; a pause cuts the first load short
		Steps.certifiedPhone("01033330002");
		// Pausing and resuming right after setup cuts the first load short. The wait below shows
		// that the list still reaches all four rows.
		SelectChild select = Robolectric.buildActivity(SelectChild.class, new Intent()).setup().pause().resume().get();
		ListView list = (ListView) select.findViewById(android.R.id.list);
		Screens.waitUntil("the four children", () -> list.getAdapter().getCount() == 4);
		// Position 3 is the fourth row, and the login data then names that child.
		list.performItemClick(null, 3, 0);
		Screens.waitUntil("the login", () -> select.isFinishing());
		Screens.follow(select, MenuScreen.class);
		assertEquals("윤네리", MainActivity.loginData.getChildname());
	}

	@Test
	public void aChildWhoseClassEndedIsNotLoggedIn() {
		String ttcid = Screens.newParent("01030000502", "끝난반엄마", "문새봄", "11");
		assertTrue(Requests.post("cmd", "endclasshistory", "TTCID", ttcid).contains("<massage>ok.</massage>"));
		Steps.certifiedPhone("01030000502");
		SelectChild select = Screens.launch(SelectChild.class, new Intent());
		ListView list = (ListView) select.findViewById(android.R.id.list);
		Screens.waitUntil("the children", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// For a child whose class has ended, the pick shows msg23 instead of logging in, and
		// answering it finishes the screen.
		Screens.answerDialog(select.getString(R.string.msg23));
		assertTrue(select.isFinishing());
		// No authentication file exists afterwards, so a refused pick leaves nothing saved.
		assertTrue(!new File(select.getFilesDir(), "authentication.txt").exists());
	}
}
