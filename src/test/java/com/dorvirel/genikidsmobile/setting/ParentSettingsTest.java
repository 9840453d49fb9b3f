/*
 * Drives a newly registered parent through the settings reached from the menu: the nickname change
 * and its refusals, the phone change with its SMS code, the child photo from gallery and camera
 * and its removal, the class change and logout. Each test starts with settings(), which logs in,
 * taps the menu's settings image and waits for the loading dialog to go. Results are checked on
 * screen and also by posting to the backend with Requests, so a screen that only looks right
 * fails. loggedOut() uses the menu field that settings() stores, so settings() must run first.
 */
package com.dorvirel.genikidsmobile.setting;

import static com.dorvirel.genikidsmobile.Screens.answerDialog;
import static com.dorvirel.genikidsmobile.Screens.click;
import static com.dorvirel.genikidsmobile.Screens.dialog;
import static com.dorvirel.genikidsmobile.Screens.dialogMessage;
import static com.dorvirel.genikidsmobile.Screens.type;
import static com.dorvirel.genikidsmobile.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.extra.MenuScreen;

import stubbackend.Backend;

/** A parent's settings, from the phone login: MenuScreen → SettingScreen and the screens it opens. */
@RunWith(GeniRunner.class)
public class ParentSettingsTest {
	/**
	 * Set by settings() and backed out of by loggedOut(); null until settings() has run.
	 */
	private MenuScreen menu;

	/** A fresh parent in 해님반 signs in and opens the settings from the menu. */
	private SettingScreen settings(String phone, String nick) {
		// The child goes into class "11", whose name the class test below expects to read as 해님반.
		Screens.newParent(phone, nick, nick + "아이", "11");
		menu = (MenuScreen) Screens.login(phone, MenuScreen.class);
		click(menu, R.id.ImageView10);
		SettingScreen s = Kit.open(menu, SettingScreen.class);
		// Passes once no dialog exists or the current one has stopped showing, so the first tap
		// cannot land while the screen is still loading.
		waitUntil("the settings loaded", () -> dialog() == null || !dialog().isShowing());
		return s;
	}

	/** The settings closed a logout: the menu gives way to the login screen, and the login file is gone. */
	private void loggedOut(Activity settings) {
		// A logout may already have finished the settings; if it has not, backing out of them must
		// finish them.
		if (!settings.isFinishing())
			Kit.back(settings);
		assertTrue(settings.isFinishing());
		Kit.back(menu);
		assertTrue(menu.isFinishing());
		Screens.follow(menu, MainActivity.class);
		// The login is kept in authentication.txt in the app's files directory, and a logout must
		// delete it.
		assertFalse(new File(menu.getFilesDir(), "authentication.txt").exists());
	}

	private static String childField(String field) {
		// Reads one field of the signed-in parent's child as the backend now holds it, keyed by
		// the TTMID in MainActivity.loginData, so checks do not depend on what the screen shows.
		return Kit.field(Requests.post("cmd", "getChildSearch", "TTMID", MainActivity.loginData.getTTMID()), field);
	}

	@Before
	@After
	public void freshProcess() {
		Kit.freshProcess();
	}

	@Test
	public void nicknameIsCheckedThenChanged() throws Exception {
		// The starting nickname contains '/', which is the separator of the login file's fields
		// checked at the end.
		SettingScreen s = settings("01090000001", "닉/하나");
		type(s, R.id.editText1, "닉둘");
		click(s, R.id.Button01);
		// The change first asks for confirmation; msg30 appears only once the backend has
		// answered.
		answerDialog(s.getString(R.string.msg86));
		waitUntil("nickname changed", () -> s.getString(R.string.msg30).equals(dialogMessage()));
		assertEquals("닉둘", MainActivity.loginData.getNickName());
		// checkboolean true means the name is in use: the new nickname is now taken and the old
		// one is free again.
		assertTrue(Requests.post("cmd", "chkNickName", "NickName", "닉둘").contains("<checkboolean>true"));
		assertTrue(Requests.post("cmd", "chkNickName", "NickName", "닉/하나").contains("<checkboolean>false"));
		// the old nickname's '/' shifted no field of the login file
		String[] saved = new String(Files.readAllBytes(new File(s.getFilesDir(), "authentication.txt").toPath()), "UTF-8").split("/");
		// After splitting on '/', index 2 must be the new nickname and index 3 the TTCID from the
		// login data.
		assertEquals("닉둘|" + MainActivity.loginData.getTTCID(), saved[2] + "|" + saved[3]);
	}

	@Test
	public void emptyOrTakenNicknameAndMissingPhotoAreRefused() {
		Screens.newParent("01090000011", "닉먼저", "먼저아이", "11");
		SettingScreen s = settings("01090000012", "닉나중");
		// With the field still empty, the tap is refused at once with msg27.
		click(s, R.id.Button01);
		assertEquals(s.getString(R.string.msg27), dialogMessage());
		type(s, R.id.editText1, "닉먼저");
		click(s, R.id.Button01);
		// A nickname held by the first parent is refused with a message that starts with msg29,
		// and both the login data and the backend keep 닉나중.
		waitUntil("nickname refused", () -> dialogMessage().startsWith(s.getString(R.string.msg29)));
		assertEquals("닉나중", MainActivity.loginData.getNickName());
		assertTrue(Requests.post("cmd", "chkNickName", "NickName", "닉나중").contains("<checkboolean>true"));

		// txt18 is the delete-photo choice, which removes the photo in the photo test below; with
		// no photo yet, it gets msg79 instead.
		Kit.choose(s, R.string.txt18);
		assertEquals(s.getString(R.string.msg79), dialogMessage());
	}

	@Test
	public void wrongCodeAndNumberInUseLeaveThePhoneAsItWas() {
		Screens.newParent("01090000013", "닉임자", "임자아이", "11");
		SettingScreen s = settings("01090000014", "닉그대로");
		click(s, R.id.button5);
		ChagePhoneNumber change = Kit.open(s, ChagePhoneNumber.class);
		EditText field = (EditText) change.findViewById(R.id.editText1);
		type(change, R.id.editText1, "010900000150"); // too long: nothing is sent
		click(change, R.id.button1);
		waitUntil("nothing", () -> true);
		Backend.offline(() -> { // the network down: the number's check fails, and the number is asked again
			type(change, R.id.editText1, "01090000015");
			click(change, R.id.button1);
			waitUntil("the failed check", () -> change.getString(R.string.changedfailed).equals(dialogMessage()));
			assertEquals(change.getString(R.string.main1), String.valueOf(field.getHint()));
		});
		type(change, R.id.editText1, "01090000015");
		click(change, R.id.button1);
		dialog().cancel(); // the check cancelled before its answer: a new tap checks again
		waitUntil("the check cancelled", () -> true);
		click(change, R.id.button1);
		// The hint switching to txt1 marks the step where the SMS code is typed into the same
		// field.
		waitUntil("code asked", () -> change.getString(R.string.txt1).equals(String.valueOf(field.getHint())));
		// The last code sent to 01090000015 with an 'x' in front, so it differs from that code.
		type(change, R.id.editText1, "x" + Backend.lastSms("01090000015"));
		click(change, R.id.button1);
		// The wrong code is refused at once, and the field goes back to asking for the number.
		assertEquals(change.getString(R.string.changedfailed), dialogMessage());
		assertEquals(change.getString(R.string.main1), String.valueOf(field.getHint()));
		// Asked directly, the backend gives the wrong-certification message both for no code and
		// for the altered one.
		for (String code : new String[] { null, "x" + Backend.lastSms("01090000015") })
			assertTrue(Kit.phoneArgs("modifyMember", "01090000015", "TTMID", MainActivity.loginData.getTTMID(), "CertificationNum", code)
					.contains("<massage>wrong certification number.</massage>"));

		// 01090000013 belongs to the first parent created in this test, so the backend reports it
		// as already used.
		type(change, R.id.editText1, "01090000013");
		click(change, R.id.button1);
		waitUntil("number refused", () -> change.getString(R.string.alreadyused).equals(dialogMessage()));
		// None of the attempts moved the parent: the new number is unregistered, the old one is
		// still registered, and the login data still joins to 01090000014.
		assertFalse(Kit.registered("01090000015"));
		assertTrue(Kit.registered("01090000014"));
		assertEquals("01090000014", MainActivity.loginData.getPhone1() + MainActivity.loginData.getPhone2()
				+ MainActivity.loginData.getPhone3());
		// the screen gone, the code's three minutes end with it
		ReflectionHelpers.<ActivityController<?>>getField(shadowOf(change), "controller").pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		// The last dialog is still alreadyused, so nothing showed once the three minutes had
		// passed.
		assertEquals(change.getString(R.string.alreadyused), dialogMessage());
	}

	@Test
	public void childPhotoFromGalleryAndCameraThenDeleted() throws Exception {
		SettingScreen s = settings("01090000002", "닉사진");
		Kit.choose(s, R.string.txt16);
		// The gallery pick is answered with gallery.png, and msg4 then reports the upload.
		Kit.answerPhoto(s, Intent.ACTION_GET_CONTENT, "gallery.png");
		waitUntil("photo uploaded", () -> s.getString(R.string.msg4).equals(dialogMessage()));
		String fromGallery = childField("ChildImage");
		// The stored name keeps the .png extension, and the same name is copied into the login
		// data.
		assertTrue(fromGallery, fromGallery.endsWith(".png") && fromGallery.equals(MainActivity.loginData.getChildImage()));
		// An HTTP 200 for the file under Member_Image shows that the image itself was stored, not
		// only its name.
		HttpURLConnection file = (HttpURLConnection) new URL("https://www.kids-portal.example/file/Member_Image/" + fromGallery)
				.openConnection();
		assertEquals(HttpURLConnection.HTTP_OK, file.getResponseCode());

		// Dismissed so that the next choice starts with no dialog showing.
		dialog().dismiss();
		Kit.choose(s, R.string.txt17);
		Kit.answerPhoto(s, MediaStore.ACTION_IMAGE_CAPTURE, "camera.png");
		// Done once the login data's image name differs from the gallery one; the backend must
		// hold that same name.
		waitUntil("camera photo uploaded", () -> !fromGallery.equals(MainActivity.loginData.getChildImage()));
		assertEquals(MainActivity.loginData.getChildImage(), childField("ChildImage"));

		dialog().dismiss();
		Kit.choose(s, R.string.txt18);
		waitUntil("photo deleted", () -> s.getString(R.string.msg7).equals(dialogMessage()));
		// Deleting leaves an empty image name both at the backend and in the login data.
		assertEquals("", childField("ChildImage"));
		assertEquals("", MainActivity.loginData.getChildImage());
	}

	@Test
	public void logoutReturnsToTheLoginScreen() {
		SettingScreen s = settings("01090000003", "닉로그아웃");
		click(s, R.id.button1);
		// Logout reports msg73 as a toast; loggedOut() then checks the screens and the login file.
		assertEquals(s.getString(R.string.msg73), ShadowToast.getTextOfLatestToast());
		loggedOut(s);
	}

	@Test
	public void phoneNumberChangedWithTheCodeSentToIt() {
		SettingScreen s = settings("01090000021", "닉번호");
		// Kit.changePhone goes from button5 through the number and its code. Afterwards only the
		// new number is registered, and the parent is logged out.
		Kit.changePhone(s, R.id.button5, "01090000022");
		assertTrue(Kit.registered("01090000022"));
		assertFalse(Kit.registered("01090000021"));
		loggedOut(s);
	}

	@Test
	public void schoolChangedToAnotherClassOverHttps() {
		SettingScreen s = settings("01090000004", "닉반변경");
		click(s, R.id.button4);
		ChangeSchoolInfo change = Kit.open(s, ChangeSchoolInfo.class);
		// First a class is picked under the current school.
		Kit.pickClass(change, 1);
		// then a school whose classes the backend does not list: the class picked before is not sent
		click(change, R.id.Button01);
		IntentForResult search = shadowOf(change).getNextStartedActivityForResult();
		// The school search is answered as if the school with ttino 9 had been chosen, and the
		// backend lists no classes for it, so msg26 is shown.
		shadowOf(change).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("schoolname", "없는어린이집").putExtra("ttino", "9"));
		waitUntil("no classes", () -> String.valueOf(dialogMessage()).startsWith(change.getString(R.string.msg26)));
		// Saving now must not send the class picked under the earlier school, so the child stays
		// in 해님반.
		click(change, R.id.button1);
		waitUntil("nothing sent", () -> true);
		assertEquals("해님반", childField("ClassName"));

		// A class picked again and confirmed is saved: the screen closes, the child is in 달님반, and
		// the settings end in a logout.
		Kit.pickClass(change, 1);
		click(change, R.id.button1);
		answerDialog(change.getString(R.string.fucku));
		assertTrue(change.isFinishing());
		assertEquals("달님반", childField("ClassName"));
		loggedOut(s);
	}
}
