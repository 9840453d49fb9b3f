/*
 * Walks SignUpScreen through its whole form and its failure paths. The first test follows a new
 * parent from the gate through both terms pages, a taken and then a free nickname, SMS
 * certification and the school picker. It then finishes and logs in to check the stored member.
 * The second test triggers each refusal message in turn on one screen, then posts addMember
 * directly to show that the backend checks the code as well. The third test covers SelectSchool's
 * own checks and SelectSchoolList searching again after being stopped.
 */
package com.dorvirel.genikidsmobile.authentication;

import static com.dorvirel.genikidsmobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;

import stubbackend.Backend;

/** Sign-up from MainActivity: terms, nickname check, phone certification, school and class, addMember, then login. */
@RunWith(GeniRunner.class)
public class SignUpTest {
	@Test
	public void aNewParentSignsUpAndLogsIn() {
		SignUpScreen signUp = Screens.follow(clickOn(Screens.behindGate(), R.id.btSignUp), SignUpScreen.class);
		readAndAgree(signUp, R.id.Button1, ShowCondition.class, R.id.textViewCond, R.id.btCloseCond, R.id.checkBox1);
		readAndAgree(signUp, R.id.Button2, ShowPrivacy.class, R.id.textViewPri, R.id.btClosePri, R.id.checkBox2);
		Screens.type(signUp, R.id.txtParentName, "최엄마");

		// Another parent is created first so that this nickname is already taken, and the
		// duplicate check on button2 answers with msg93.
		Screens.newParent("01030000303", "먼저온엄마", "서하", "21");
		Screens.type(signUp, R.id.txtNickName, "먼저온엄마");
		Screens.click(signUp, R.id.button2);
		Screens.answerDialog("\"먼저온엄마\"" + signUp.getString(R.string.msg93));
		Screens.type(signUp, R.id.txtNickName, "가입엄마");
		Screens.click(signUp, R.id.button2);
		Screens.answerDialog("\"가입엄마\"" + signUp.getString(R.string.msg92));

		certify(signUp, "01030000301");
		Screens.type(signUp, R.id.editText1, Backend.lastSms("01030000301"));
		Screens.click(signUp, R.id.button1);
		Screens.answerDialog(signUp.getString(R.string.msg18));

		Screens.click(signUp, R.id.txtSelectSchoolName);
		// The started intent is kept before following it, because receiveResult below needs that
		// same intent to deliver SelectSchool's result to SignUpScreen.
		Intent asked = shadowOf(signUp).peekNextStartedActivityForResult().intent;
		SelectSchool select = Screens.follow(signUp, SelectSchool.class);
		Steps.pickSchoolAndClass(select, "햇살", 1);
		Screens.type(select, R.id.editText1, "최새싹");
		// A six-digit birthday comes back in the result as a full date: 090301 becomes 2009-03-01
		// in the next assertion.
		Screens.type(select, R.id.editText2, "090301");
		Screens.click(select, R.id.button1);
		assertEquals("2009-03-01", shadowOf(select).getResultIntent().getStringExtra("birthday"));
		// Robolectric does not pass results between activities on its own, so SelectSchool's
		// result code and intent are handed to SignUpScreen by hand.
		shadowOf(signUp).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// After the result, the label joins the child's name, the localized child word and the
		// school name.
		assertEquals("최새싹 " + signUp.getString(R.string.child) + " 햇살유치원", text(signUp, R.id.txtSelectSchoolName));

		Screens.click(signUp, R.id.btFinished);
		Screens.answerDialog(signUp.getString(R.string.msg80));
		Screens.follow(signUp, MainActivity.class);

		Screens.login("01030000301", MenuScreen.class);
		assertEquals("가입엄마", MainActivity.loginData.getNickName());
		assertEquals("최엄마", MainActivity.loginData.getMembername());
		assertEquals("최새싹", MainActivity.loginData.getChildname());
		assertEquals("달님반", MainActivity.loginData.getClassname());
	}

	@Test
	public void finishingEarlyOrWithoutACertifiedPhoneGetsTheCodesOwnMessages() {
		SignUpScreen signUp = Screens.launch(SignUpScreen.class, new Intent());
		Screens.click(signUp, R.id.btFinished);
		// With nothing filled in, finishing shows msg28.
		assertEquals(signUp.getString(R.string.msg28), Screens.dialogMessage());

		// Ten digits, one fewer than the numbers used elsewhere, get msg17 with its error code.
		Screens.type(signUp, R.id.editText1, "0103000030");
		Screens.click(signUp, R.id.button1);
		assertEquals(signUp.getString(R.string.msg17) + " 오류 코드: 402006", Screens.dialogMessage());

		// a number that already has a member gets no code
		Screens.newParent("01030000302", "이미회원", "한솔", "12");
		Screens.type(signUp, R.id.editText1, "01030000302");
		Screens.click(signUp, R.id.button1);
		Screens.waitUntil("the refusal", () -> (signUp.getString(R.string.msg37) + " 오류 코드: 402010").equals(Screens.dialogMessage()));
		// The null shows that no SMS was sent to a number that already has a member.
		assertEquals(null, Backend.lastSms("01030000302"));

		// everything but the typed code
		Screens.type(signUp, R.id.txtNickName, "코드안친엄마");
		Screens.click(signUp, R.id.button2);
		Screens.answerDialog("\"코드안친엄마\"" + signUp.getString(R.string.msg92));
		certify(signUp, "01030000304");
		Screens.click(signUp, R.id.checkBox1);
		Screens.click(signUp, R.id.checkBox2);
		// The terms are ticked and a code was requested but never typed, which singles out the
		// msg32 case.
		Screens.click(signUp, R.id.btFinished);
		assertEquals(signUp.getString(R.string.msg32), Screens.dialogMessage());

		// a wrong code: the number is asked again, and a new code certifies it; then the class is still missing
		Screens.type(signUp, R.id.editText1, "12");
		Screens.click(signUp, R.id.button1);
		// A wrong code sets button1 back to its number-request label, so the number has to be
		// certified again.
		Screens.answerDialog(signUp.getString(R.string.msg19));
		assertEquals(signUp.getString(R.string.signupscreen6), text(signUp, R.id.button1));
		certify(signUp, "01030000304");
		Screens.type(signUp, R.id.editText1, Backend.lastSms("01030000304"));
		Screens.click(signUp, R.id.button1);
		Screens.answerDialog(signUp.getString(R.string.msg18));
		Screens.click(signUp, R.id.btFinished);
		// The phone is certified now, but no school and class were picked, so finishing gives
		// msg35.
		assertEquals(signUp.getString(R.string.msg35), Screens.dialogMessage());

		// the backend wants the code it sent, too
		for (String code : new String[] { null, "x" + Backend.lastSms("01030000304") })
			assertTrue(Requests.post("cmd", "addMember", "NickName", "코드안친엄마", "Mobile1", "010", "Mobile2", "3000", "Mobile3", "0304",
					"TTCNO", "11", "CertificationNum", code).contains("<massage>wrong certification number.</massage>"));
	}

	@Test
	public void theSchoolPickerWantsASchoolAndAGoodBirthday() {
		SelectSchool select = Screens.launch(SelectSchool.class, new Intent());
		Screens.type(select, R.id.editText1, "박새싹");
		// Month 13 in the birthday: with no school picked the click gets msg24, and after a school
		// and class are picked the same birthday gets msg25 with the screen left open.
		Screens.type(select, R.id.editText2, "091301");
		Screens.click(select, R.id.button1);
		assertEquals(select.getString(R.string.msg24) + " 오류 코드: 402001", Screens.dialogMessage());

		Steps.pickSchoolAndClass(select, "숲속", 0);
		Screens.click(select, R.id.button1);
		assertEquals(select.getString(R.string.msg25) + " 오류 코드: 402002", Screens.dialogMessage());
		assertTrue(!select.isFinishing());

		// left while it searches, the list searches again on return
		ActivityController<SelectSchoolList> list = Robolectric.buildActivity(SelectSchoolList.class,
				new Intent().putExtra("schoolname", "햇살")).setup();
		// Pausing, stopping and restarting while the search may still be running checks that the
		// list searches again and ends with exactly one matching school.
		list.pause().stop().restart().resume();
		Screens.waitUntil("the search", () -> true);
		assertEquals(1, ((ListView) list.get().findViewById(R.id.listView1)).getAdapter().getCount());
	}

	/**
	 * Returns the screen so that the click can be nested inside Screens.follow.
	 */
	private static Activity clickOn(Activity screen, int id) {
		Screens.click(screen, id);
		return screen;
	}

	/**
	 * Opens one terms page, checks that it shows text, closes it and sees it finish, then ticks
	 * the matching box on the sign-up form.
	 */
	private static void readAndAgree(SignUpScreen signUp, int button, Class<? extends Activity> page, int textId, int close, int check) {
		Screens.click(signUp, button);
		Activity terms = Screens.follow(signUp, page);
		assertTrue(text(terms, textId).length() > 0);
		Screens.click(terms, close);
		assertTrue(terms.isFinishing());
		Screens.click(signUp, check);
	}

	private static void certify(SignUpScreen signUp, String phone) {
		Screens.type(signUp, R.id.editText1, phone);
		Screens.click(signUp, R.id.button1);
		// Waits until the backend's last SMS for the number equals the screen's private checkNum
		// field, read by reflection. The null check comes first so that equals is never called on
		// null.
		Screens.waitUntil("the code for " + phone, () -> Backend.lastSms(phone) != null
				&& Backend.lastSms(phone).equals(Steps.field(signUp, "checkNum")));
	}
}
