/*
 * Drives a re-approval from start to finish. A parent is created, and the class history is ended
 * by a direct backend request. The phone login then runs until the app asks to re-approve and
 * opens ReApproveRequest. That screen picks a school and class through the shared steps. A fresh
 * login confirms that the member keeps the same TTCID but now reports the newly chosen class.
 */
package com.dorvirel.genikidsmobile.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;

import stubbackend.Backend;

/** A member whose class has ended is asked at login to request re-approval: ReApproveRequest, addclasshistory. */
@RunWith(GeniRunner.class)
public class ReApproveTest {
	@Test
	public void aMemberWithAnEndedClassAsksAgainForANewClass() {
		String ttcid = Screens.newParent("01030000401", "재승인엄마", "정나래", "11");
		// the school's admin side, not the app
		assertTrue(Requests.post("cmd", "endclasshistory", "TTCID", ttcid).contains("<massage>ok.</massage>"));

		MainActivity main = Steps.certifiedPhone("01030000401");
		Screens.type(main, R.id.editText1, Backend.lastSms("01030000401"));
		Screens.click(main, R.id.button1);
		// The first dialog confirms the typed code, and only after it is answered does the
		// re-approval question appear, so the answers follow that order.
		Screens.answerDialog(main.getString(R.string.msg18));
		Screens.answerDialog(main.getString(R.string.asktoreapprove));

		ReApproveRequest again = Screens.follow(main, ReApproveRequest.class);
		// The request screen gets the existing TTCID through its intent extra, so the re-approval
		// is tied to the member who already exists.
		assertEquals(ttcid, again.getIntent().getStringExtra("ttcid"));
		Steps.pickSchoolAndClass(again, "햇살", 1);
		Screens.click(again, R.id.button1);
		Screens.waitUntil("the request", () -> again.isFinishing());
		assertEquals(again.getString(R.string.successreapprove), ShadowToast.getTextOfLatestToast());

		Screens.login("01030000401", MenuScreen.class);
		assertEquals(ttcid, MainActivity.loginData.getTTCID());
		assertEquals("달님반", MainActivity.loginData.getClassname());
	}
}
